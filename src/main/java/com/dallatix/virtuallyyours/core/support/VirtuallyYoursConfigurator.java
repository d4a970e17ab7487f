/*
 * Keeps one process-wide instance that holds the Configurator. Creating it opens the shared
 * database through the inherited initDatabase. init must run before getInstance or destroy return
 * anything usable, and destroy closes the database and clears the instance.
 */
package com.dallatix.virtuallyyours.core.support;

import android.content.Context;

public class VirtuallyYoursConfigurator extends VirtuallyYoursSupport {
    private static VirtuallyYoursConfigurator instance;
    private Configurator configurator;
    public static final int databaseVersion = 1;

    private VirtuallyYoursConfigurator(Context context, Configurator configurator) {
        this.configurator = configurator;

        // The database directory passed on is the parent of the database file, which is the root
        // directory. The application context is used rather than the caller's context.
        initDatabase(context.getApplicationContext(), configurator.getDatabaseName(), configurator.getDatabaseFile().getParent(), configurator.getDatabaseVersion(), false);
    }

    public static VirtuallyYoursConfigurator getInstance() {
        return instance;
    }

    /**
     * Only the first call builds the instance; later calls ignore their arguments and return the
     * existing one.
     */
    public static VirtuallyYoursConfigurator init(Context context, Configurator configurator) {
        if (instance == null) {
            instance = new VirtuallyYoursConfigurator(context, configurator);
        }
        return instance;
    }

    /**
     * Requires a prior init, otherwise getInstance() is null. The instance goes too, so a later
     * init sets up the configurator and opens the database again.
     */
    public static void destroy() {
        getInstance().configurator = null;
        destroyDatabase();
        instance = null;
    }

    public Configurator getConfigurator() {
        // Throws when the configurator field has been cleared, which destroy() does.
        if (configurator == null)
            throw new RuntimeException("Configurator is null. Call init on Application.");
        return configurator;
    }
}
