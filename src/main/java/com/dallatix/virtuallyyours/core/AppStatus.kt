/*
 * Keeps string key/value pairs in the APP_STATUS table of the database from VirtuallyYoursSupport.
 * get reads one value, set updates or inserts, delete removes a key, and getAllKvP returns every
 * row as a read-only map. The companion constants are key names for this table.
 */
package com.dallatix.virtuallyyours.core

import android.content.ContentValues
import android.database.Cursor
import android.util.Log

import com.dallatix.virtuallyyours.core.support.VirtuallyYoursSupport

// NOTE Don't use for big amout of data, just simple string's tuples
class AppStatus {

    companion object {
        const val CURRENT_LANGUAGE = "current_language"
        const val FALLBACK_LANGUAGE = "fallback_language"
        const val VERSION = "version"
    }

    fun get(key: String): String? {

        val cursor: Cursor = VirtuallyYoursSupport.getDatabase().rawQuery("SELECT * FROM APP_STATUS WHERE [key] = ?", arrayOf(key))
        // An empty cursor means no row has this key, so the cursor is closed and null is returned.
        if (!cursor.moveToFirst()) {
            cursor.close()
            return null
        }
        val result = cursor.getString(cursor.getColumnIndex("value"))
        cursor.close()
        return result
    }

    fun set(key: String, value: String) {
        val cv = ContentValues()
        cv.put("key", key)
        cv.put("value", value)

        // Update first, insert only when no row matched
        val result = VirtuallyYoursSupport.getDatabase().update("APP_STATUS", cv, "[key] = ?", arrayOf(key))
        // update returns the number of rows it changed; 0 means the key has no row yet, so it is
        // inserted.
        if(result == 0) {
            Log.d("Db_Query", "Inserting: $this")
            VirtuallyYoursSupport.getDatabase().insert("APP_STATUS", null, cv)
        } else {
            Log.d("Db_Query", "Updated: $this")
        }
    }

    fun delete(key: String) {
        Log.d("Db_Query", "Deleting: $this")
        VirtuallyYoursSupport.getDatabase().delete("APP_STATUS", "[key] = ?", arrayOf(key))
    }

    fun getAllKvP(): Map<String, String> {

        var result: MutableMap<String, String> = mutableMapOf()

        val cursor = VirtuallyYoursSupport.getDatabase().rawQuery("SELECT * FROM APP_STATUS", emptyArray<String>())
        // On an empty table moveToFirst leaves the cursor after the last row, so the loop is
        // skipped and an empty map is returned.
        cursor.moveToFirst()
        while (!cursor.isAfterLast) {
            val key: String = cursor.getString(cursor.getColumnIndex("key"))
            val value: String = cursor.getString(cursor.getColumnIndex("value"))
            // A key seen twice keeps the value from the later row.
            result[key] = value
            cursor.moveToNext()
        }
        cursor.close()
        return result.toMap()
    }

}
