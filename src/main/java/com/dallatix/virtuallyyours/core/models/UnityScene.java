/*
 * Holds one row of UNITY_SCENE, with a name, extra text, a code and a last-update string,
 * identified by its UUID. A scene is read from a cursor or created blank. insert() writes it back
 * as an upsert keyed on UUID, while delete() removes it by the local _id. QueryManager loads a
 * scene by either key and returns a blank scene, never null, on a miss.
 */
package com.dallatix.virtuallyyours.core.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.dallatix.virtuallyyours.core.support.VirtuallyYoursSupport;

import java.util.ArrayList;
import java.util.Objects;

public class UnityScene {
    public static final String TYPE = "US_AC";
    public long id;
    public String name;
    public String extra;
    public String code;
    public String lastUpdate;
    public String uuid;

    /**
     * Null text columns are turned into empty strings so no field read from the table is null.
     */
    private UnityScene(Cursor cursor) {
        this.id = cursor.getLong(cursor.getColumnIndex("_id"));
        this.name = Objects.toString(cursor.getString(cursor.getColumnIndex("Name")), "");
        this.extra = Objects.toString(cursor.getString(cursor.getColumnIndex("Extra")), "");
        this.code = Objects.toString(cursor.getString(cursor.getColumnIndex("Code")), "");
        this.lastUpdate = Objects.toString(cursor.getString(cursor.getColumnIndex("LastUpdate")), "");
        this.uuid = Objects.toString(cursor.getString(cursor.getColumnIndex("UUID")), "");
    }

    /**
     * Blank scene with id -1 that the lookups return on a miss. Its uuid is empty, so inserting
     * blank scenes repeatedly updates the same row once one exists.
     */
    public UnityScene() {
        this.id = -1;
        this.name = "";
        this.extra = "";
        this.code = "";
        this.lastUpdate = "";
        this.uuid = "";
    }

    /**
     * Tries an UPDATE matched on UUID and inserts only if no row changed. Returns the row's _id in
     * both cases, or -1 if the insert fails. The id field itself is not set.
     */
    public long insert() {
        long id = -1;
        ContentValues cvContent = new ContentValues();
        cvContent.put("Name", name);
        cvContent.put("Extra", extra);
        cvContent.put("Code", code);
        cvContent.put("LastUpdate", lastUpdate);
        cvContent.put("UUID", uuid);
        int rows = VirtuallyYoursSupport.getDatabase().update("UNITY_SCENE", cvContent, "UUID = ?", new String[]{uuid});
        if (rows == 0) {
            Log.d("Db_Query", "Inserting: " + toString());
            id = VirtuallyYoursSupport.getDatabase().insert("UNITY_SCENE", null, cvContent);
        } else {
            Log.d("Db_Query", "Updated: " + toString());
            // The update yields only a count, so the _id is fetched by UUID; the first matching
            // row is used if UUIDs repeat.
            Cursor query = VirtuallyYoursSupport.getDatabase().rawQuery("SELECT _id FROM UNITY_SCENE WHERE UUID = ?",
                    new String[]{uuid});
            query.moveToFirst();
            id = query.getLong(0);
            query.close();
        }
        return id;
    }

    /**
     * Deletes by the id field, not by UUID. A scene just built and passed to insert() still has id
     * -1, so assign the returned id or reload the scene before deleting it.
     */
    public void delete() {
        Log.d("Db_Query", "Deleting: " + toString());
        VirtuallyYoursSupport.getDatabase().delete("UNITY_SCENE",
                "_id = ?",
                new String[]{String.valueOf(id)});
    }

    public static class QueryManager {
        /**
         * Maps every result row through the cursor constructor, so the query must return all the
         * columns that constructor reads. No rows gives an empty list, and the cursor is closed
         * either way.
         */
        public static ArrayList<UnityScene> exeQuery(String query, String[] args) {
            ArrayList<UnityScene> temp = new ArrayList<>();
            Cursor cursor = VirtuallyYoursSupport.getDatabase().rawQuery(query, args);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                UnityScene unityScene = new UnityScene(cursor);
                temp.add(unityScene);
                cursor.moveToNext();
            }
            cursor.close();
            return temp;
        }

        public static UnityScene getUnityScene(long _id) {
            ArrayList<UnityScene> list = exeQuery("SELECT * FROM UNITY_SCENE WHERE _id = ?",
                    new String[]{String.valueOf(_id)});
            return list.size() > 0 ? list.get(0) : new UnityScene();
        }

        /**
         * Lookup by UUID, the same key insert() matches on, returning the first match or a blank
         * scene.
         */
        public static UnityScene getUnityScene(String uuid) {
            ArrayList<UnityScene> list = exeQuery("SELECT * FROM UNITY_SCENE WHERE UUID = ?",
                    new String[]{uuid});
            return list.size() > 0 ? list.get(0) : new UnityScene();
        }

    }
}
