/*
 * Copies the app contents path and the database file to backup locations, restores them by
 * deleting the live copies, copying the backups back and reopening the database, and deletes the
 * backups. Every path and database setting comes from the configurator singleton. Each method
 * returns whether the copies or deletes it performed succeeded and logs an error when they did
 * not.
 */
package com.dallatix.virtuallyyours.cms;

import android.content.Context;
import android.util.Log;

import com.dallatix.virtuallyyours.cms.support.FileSupportKt;
import com.dallatix.virtuallyyours.core.support.VirtuallyYoursConfigurator;
import com.dallatix.virtuallyyours.core.support.VirtuallyYoursSupport;

public class BackupManager {
    private static final String TAG = "BackupManager";

    public static boolean createBackup() {
        Log.d(TAG, "creating Backup");

        boolean creationResult;
        // A missing contents path counts as success and is not copied, because the copy only runs
        // when exists() is true.
        creationResult = !VirtuallyYoursConfigurator.getInstance().getConfigurator().getAppContentsPath().exists() ||
                FileSupportKt.copyFile(VirtuallyYoursConfigurator.getInstance().getConfigurator().getAppContentsPath(), VirtuallyYoursConfigurator.getInstance().getConfigurator().getAppContentsPathBackup());

        // Skipped when there is no database file; because of &&, the database copy is not
        // attempted at all if the contents copy already failed.
        if (VirtuallyYoursConfigurator.getInstance().getConfigurator().getDatabaseFile().exists())
            creationResult = creationResult && FileSupportKt.copyFile(VirtuallyYoursConfigurator.getInstance().getConfigurator().getDatabaseFile(), VirtuallyYoursConfigurator.getInstance().getConfigurator().getDatabaseFileBackup());

        if (!creationResult)
            Log.e(TAG, "Error creating backup");

        return creationResult;
    }

    public static boolean restoreBackup(Context context) {
        Log.d(TAG, "Restoring Backup");

        // Stays false when no contents backup exists, and the database step can only keep a true
        // value, never create one.
        boolean restorationResult = false;
        // The live contents are deleted before checking whether a backup exists to replace them.
        if (VirtuallyYoursConfigurator.getInstance().getConfigurator().getAppContentsPath().exists())
            FileSupportKt.delete(VirtuallyYoursConfigurator.getInstance().getConfigurator().getAppContentsPath());
        if (VirtuallyYoursConfigurator.getInstance().getConfigurator().getAppContentsPathBackup().exists())
            restorationResult = FileSupportKt.copyFile(VirtuallyYoursConfigurator.getInstance().getConfigurator().getAppContentsPathBackup(), VirtuallyYoursConfigurator.getInstance().getConfigurator().getAppContentsPath());

        if (VirtuallyYoursConfigurator.getInstance().getConfigurator().getDatabaseFile().exists())
            VirtuallyYoursConfigurator.getInstance().getConfigurator().getDatabaseFile().delete();
        if (VirtuallyYoursConfigurator.getInstance().getConfigurator().getDatabaseFileBackup().exists())
            restorationResult = restorationResult && FileSupportKt.copyFile(VirtuallyYoursConfigurator.getInstance().getConfigurator().getDatabaseFileBackup(), VirtuallyYoursConfigurator.getInstance().getConfigurator().getDatabaseFile());

        // The database is reopened even when restoration failed, against whichever file is present
        // at that point.
        dbReopen(context);
        if (!restorationResult)
            Log.e(TAG, "Error restoring backup");
        return restorationResult;
    }

    public static boolean removeBackup() {
        Log.d(TAG, "Removing backup");

        boolean deleteResult = false;
        // Short-circuit: the database backup is deleted only after deleting the contents backup
        // succeeded.
        if (FileSupportKt.delete(VirtuallyYoursConfigurator.getInstance().getConfigurator().getAppContentsPathBackup()) && FileSupportKt.delete(VirtuallyYoursConfigurator.getInstance().getConfigurator().getDatabaseFileBackup()))
            deleteResult = true;
        else
            Log.e(TAG, "removeBackup: An error has occured while removing backup");
        return deleteResult;
    }

    private static void dbReopen(Context parentContext) {
        // Uses the application context so the reset is not tied to the calling component's
        // lifetime.
        VirtuallyYoursSupport.resetDatabase(parentContext.getApplicationContext(), VirtuallyYoursConfigurator.getInstance().getConfigurator().getDatabaseName(), VirtuallyYoursConfigurator.getInstance().getConfigurator().getRootDirectory().getPath(), VirtuallyYoursConfigurator.getInstance().getConfigurator().getDatabaseVersion());
    }
}
