/*
 * Builds the app's file layout from a single root directory: a Data folder, a Backup folder, the
 * database file, and its backup copy, all directly inside the root. It also keeps the database
 * name and version. Builder collects the root, and create() builds the Configurator and rejects a
 * null root.
 */
package com.dallatix.virtuallyyours.core.support;

import java.io.File;

public class Configurator {
    private File rootDirectory;
    private File appContentsPath;
    private File appContentsPathBackup;
    private File databaseFile;
    private File databaseFileBackup;
    private String databaseName;
    private int databaseVersion;

    public File getRootDirectory() {
        return rootDirectory;
    }

    public File getAppContentsPath() {
        return appContentsPath;
    }

    public File getAppContentsPathBackup() {
        return appContentsPathBackup;
    }

    public File getDatabaseFile() {
        return databaseFile;
    }

    public File getDatabaseFileBackup() {
        return databaseFileBackup;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public int getDatabaseVersion() {
        return databaseVersion;
    }

    /**
     * Every path is a direct child of the root; with root /r and the defaults, the database is
     * /r/virtually_database.db and its backup is /r/backup_virtually_database.db.
     */
    public Configurator(Builder builder) {
        this.rootDirectory = builder.rootDirectory;
        this.appContentsPath = new File(this.rootDirectory, "Data");
        this.appContentsPathBackup = new File(this.rootDirectory, "Backup");
        this.databaseFile = new File(this.rootDirectory, builder.databaseName);
        this.databaseFileBackup = new File(this.rootDirectory, builder.databaseBackupName);
        this.databaseName = builder.databaseName;
        this.databaseVersion = builder.databaseVersion;
    }

    public static class Builder {
        private File rootDirectory;
        /**
         * Only rootDirectory has a setter, so the name, version and backup prefix always keep
         * these defaults.
         */
        private String databaseName = "virtually_database.db";
        private int databaseVersion = 1;
        private String backupPrefix = "backup_";
        /**
         * Field initializers run in order, so this reads the defaults above and gives
         * "backup_virtually_database.db".
         */
        private String databaseBackupName = backupPrefix + databaseName;


        public Builder rootDirectory(File rootDirectory) {
            this.rootDirectory = rootDirectory;
            return this;
        }

        /**
         * A null root is only caught after construction, because File(null, name) is still valid.
         */
        public Configurator create() {
            Configurator configurator = new Configurator(this);
            if (configurator.rootDirectory == null) {
                throw new IllegalArgumentException("root directory is null");
            }
            return configurator;
        }
    }
}
