/*
 * Maps rows of the AR table to Ar objects and writes them back. Reading a row through QueryManager
 * builds the object from the cursor and, in the same step, loads its language texts by id and the
 * "PAR_SCN" type plus every AR_HOTSPOT row with a matching _idAr, so one query fans out into more.
 * insert upserts by UUID and returns the row id, and delete removes by _id, so a delete needs an
 * object read from the database.
 */
package com.dallatix.virtuallyyours.core.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.dallatix.virtuallyyours.core.support.VirtuallyYoursSupport;

import java.util.ArrayList;
import java.util.Objects;

public class Ar {
    public static final String TYPE = "PAR_SCN";
    public long id;
    public String uuid;
    public String tag;
    public String mode;
    public String model;
    public String viewMode;
    public ArrayList<ArHotspot> arHotspots;
    public ToLanguage toLanguage;

    /**
     * Null text columns become empty strings, so no String field is null after loading.
     */
    private Ar(Cursor cursor) {
        id = cursor.getLong(cursor.getColumnIndex("_id"));
        uuid = Objects.toString(cursor.getString(cursor.getColumnIndex("UUID")), "");
        tag = Objects.toString(cursor.getString(cursor.getColumnIndex("Tag")), "");
        mode = Objects.toString(cursor.getString(cursor.getColumnIndex("Mode")), "");
        model = Objects.toString(cursor.getString(cursor.getColumnIndex("Model")), "");
        viewMode = Objects.toString(cursor.getString(cursor.getColumnIndex("ViewMode")), "");
        toLanguage = ToLanguage.QueryManager.getToLanguage(id, TYPE);
        arHotspots = ArHotspot.QueryManager.getArHotspotsFromAr(id);
    }
    /**
     * Marks a blank AR with id -1; toLanguage is left null here.
     */
    public Ar() {
        id = -1L;
        uuid = "";
        tag = "";
        mode = "";
        model = "";
        viewMode = "";
        arHotspots = new ArrayList<>();
    }

    /**
     * Tries an update keyed on UUID first; only when no row matched does it insert, otherwise it
     * reads back the existing _id. Hotspots and language texts are not written.
     */
    public long insert() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("UUID", uuid);
        contentValues.put("Tag", tag);
        contentValues.put("Mode", mode);
        contentValues.put("Model", model);
        contentValues.put("ViewMode", viewMode);


        int rowsAffected = VirtuallyYoursSupport.getDatabase().update("AR", contentValues,
                "UUID = ?",
                new String[]{uuid});
        long insertedID = -1L;
        if (rowsAffected == 0) {
            Log.d("Db_Query", "Inserting: " + toString());
            insertedID = VirtuallyYoursSupport.getDatabase().insert("AR", null, contentValues);
        } else {
            Log.d("Db_Query", "Updated: " + toString());
            Cursor cursor = VirtuallyYoursSupport.getDatabase().rawQuery(
                    "SELECT _id FROM AR WHERE UUID = ?", new String[]{uuid});
            // The update matched at least one row, so the lookup has a row to read; when several
            // rows share the uuid, the first one returned is used.
            cursor.moveToFirst();
            insertedID = cursor.getLong(0);
            cursor.close();
        }
        return insertedID;
    }

    public void delete() {
        Log.d("Db_Query", "Deleting: " + toString());
        VirtuallyYoursSupport.getDatabase().delete("AR", "_id = ?", new String[]{String.valueOf(id)});
    }

    @Override
    public String toString() {
        return "Ar{" +
                "uuid='" + uuid + '\'' +
                ", id=" + id +
                ", tag='" + tag + '\'' +
                ", mode='" + mode + '\'' +
                ", model='" + model + '\'' +
                ", viewMode='" + viewMode + '\'' +
                ", arHotspots=" + arHotspots.toString() +
                '}';
    }

    public static class QueryManager {

        public static ArrayList<Ar> exeQuery(String query, String[] args) {
            ArrayList<Ar> list = new ArrayList<Ar>();
            Cursor cursor = VirtuallyYoursSupport.getDatabase().rawQuery(query, args);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                list.add(new Ar(cursor));
                cursor.moveToNext();
            }
            cursor.close();
            return list;
        }

        /**
         * Returns a blank Ar with id -1 when no row has that id, never null.
         */
        public static Ar getAr(long arId) {
            ArrayList<Ar> arList = exeQuery("SELECT * FROM AR WHERE _id = ?", new String[]{String.valueOf(arId)});
            if (arList.size() > 0)
                return arList.get(0);
            return new Ar();
        }
    }
}
