package com.dallatix.ironvalley;

import com.dallatix.virtuallyyours.core.SingletonHolder;
import com.dallatix.virtuallyyours.core.support.DatabaseAccess;
import com.dallatix.virtuallyyours.core.support.LanguageManager;
import com.dallatix.virtuallyyours.core.support.VirtuallyYoursConfigurator;
import com.dallatix.virtuallyyours.core.support.VirtuallyYoursSupport;

/**
 * Robolectric keeps static fields from one test to the next, while each test gets a new
 * application and files folder: closes the database and forgets the library's singletons, so
 * the next test's application sets them up anew.
 */
public final class Singletons {
    public static void reset() throws ReflectiveOperationException {
        // The database is closed before its instance is dropped, since once cleared the open
        // handle can no longer be reached.
        if (DatabaseAccess.getInstance() != null)
            DatabaseAccess.getInstance().close();
        clear(DatabaseAccess.class, "instance");
        clear(VirtuallyYoursConfigurator.class, "instance");
        clear(VirtuallyYoursSupport.class, "database");
        // LanguageManager's instance lives in a field SingletonHolder declares, so it is cleared
        // on the Companion object rather than statically.
        java.lang.reflect.Field field = SingletonHolder.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(LanguageManager.Companion, null);
    }

    /**
     * Nulls a static field by name, private ones included; only fields declared on that class
     * itself are found.
     */
    private static void clear(Class<?> type, String name) throws ReflectiveOperationException {
        java.lang.reflect.Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
