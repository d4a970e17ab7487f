/*
 * Writes one value of any type SharedPreferences supports, choosing the put method from the
 * value's runtime type.
 */
package com.dallatix.utilities;

import android.content.SharedPreferences;

import java.util.Set;

public class PreferenceHelper {

    /** Stores a String, Integer, Boolean, Float, Long or Set of Strings under the key. */
    @SuppressWarnings("unchecked")
    public static void set(SharedPreferences prefs, String key, Object value) {
        SharedPreferences.Editor editor = prefs.edit();
        // Checked in order on boxed types, so set(prefs, "k", 5) stores an int and 5L stores a
        // long. A null value matches no branch and throws.
        if (value instanceof String)
            editor.putString(key, (String) value);
        else if (value instanceof Integer)
            editor.putInt(key, (Integer) value);
        else if (value instanceof Boolean)
            editor.putBoolean(key, (Boolean) value);
        else if (value instanceof Float)
            editor.putFloat(key, (Float) value);
        else if (value instanceof Long)
            editor.putLong(key, (Long) value);
        else if (value instanceof Set)
            editor.putStringSet(key, (Set<String>) value);
        else
            throw new UnsupportedOperationException("Not yet implemented");
        // apply updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();
    }
}
