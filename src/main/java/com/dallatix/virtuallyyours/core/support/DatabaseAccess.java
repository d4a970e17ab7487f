package com.dallatix.virtuallyyours.core.support;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Opens the content database, the file name in the folder path, creating its tables from the
 * schema.sql asset when the file is new. One instance per process.
 */
public class DatabaseAccess {
    /**
     * An asset read by onCreate, one statement per line.
     */
    private static final String SCHEMA = "schema.sql";
    private static DatabaseAccess instance;
    private final Helper helper;
    private SQLiteDatabase database;

    private DatabaseAccess(Context context, String name, String path, int version, boolean canBeReset) {
        // The folder must exist before SQLite can create the file in it; an existing folder is
        // left as it is.
        new File(path).mkdirs();
        helper = new Helper(context, new File(path, name).getPath(), version, canBeReset);
    }

    public static DatabaseAccess init(Context context, String name, String path, int version, boolean canBeReset) {
        // Later calls ignore their arguments and return the first instance.
        if (instance == null)
            instance = new DatabaseAccess(context, name, path, version, canBeReset);
        return instance;
    }

    /** A new instance over the same file, for after the file was replaced. */
    public static DatabaseAccess resetInstance(Context context, String name, String path, int version, boolean canBeReset) {
        // The held instance is replaced, not closed.
        instance = new DatabaseAccess(context, name, path, version, canBeReset);
        return instance;
    }

    public static DatabaseAccess getInstance() {
        // Null until init or resetInstance has run.
        return instance;
    }

    public void open() {
        // Creates or upgrades the file on first open, through onCreate or onUpgrade as the version
        // requires.
        database = helper.getWritableDatabase();
    }

    public void close() {
        helper.close();
        // After close, getDatabase gives null until open runs again.
        database = null;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    private static class Helper extends SQLiteOpenHelper {
        private final Context context;
        private final boolean canBeReset;

        Helper(Context context, String file, int version, boolean canBeReset) {
            super(context, file, null, version);
            this.context = context;
            this.canBeReset = canBeReset;
            // BackupManager copies the database file: keep every change in that one file.
            setWriteAheadLoggingEnabled(false);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                    context.getAssets().open(SCHEMA), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    // Each line runs as a whole statement, so a statement may not span lines and a
                    // comment must begin its line.
                    if (!line.isBlank() && !line.startsWith("--"))
                        db.execSQL(line);
                }
            } catch (IOException e) {
                // Unchecked, so a missing asset fails the open; the helper's transaction rolls
                // back the tables already made.
                throw new IllegalStateException("Cannot read " + SCHEMA, e);
            }
        }

        /** A database that can be reset is made anew for a new version; another one is kept. */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // The tables and data stay, yet the helper still records the new version number.
            if (!canBeReset)
                return;
            for (String type : new String[]{"trigger", "view", "table"}) {
                // Names starting with sqlite_ belong to SQLite itself and are left out.
                try (Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = ? AND name NOT LIKE 'sqlite_%'", new String[]{type})) {
                    while (cursor.moveToNext())
                        db.execSQL("DROP " + type + " IF EXISTS " + cursor.getString(0));
                }
            }
            // Rebuilds from schema.sql in the same transaction as the drops, so all data of the
            // old version is gone.
            onCreate(db);
        }
    }
}
