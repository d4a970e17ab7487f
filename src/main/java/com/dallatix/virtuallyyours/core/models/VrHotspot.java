/*
 * Represents one hotspot row: an X/Y point tied to a VR element by idVr and identified by a UUID,
 * plus a ToLanguage loaded by this row's id and TYPE. insert() saves the four columns keyed by
 * UUID and returns the row id, and delete() removes the row by id. QueryManager runs a SELECT,
 * turns each cursor row into a VrHotspot, and returns a blank object with id -1 when a lookup
 * finds nothing.
 */
package com.dallatix.virtuallyyours.core.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;
import java.util.Objects;

import static com.dallatix.virtuallyyours.core.support.VirtuallyYoursSupport.getDatabase;

public class VrHotspot {
    /**
     * Serves as the table name in every query and as the type key for the ToLanguage lookup.
     */
    public static final String TYPE = "VR_HOTSPOT";
    public long id;
    public String uuid;
    public long idVr;
    public long X;
    public long Y;
    public ToLanguage toLanguage;

    /**
     * Reads the cursor's current row, so the query must select _id, UUID, _idVr, X and Y; a NULL
     * UUID becomes "". Each row also makes a separate ToLanguage lookup.
     */
    private VrHotspot(Cursor rs) {
        this.id = rs.getLong(rs.getColumnIndex("_id"));
        this.uuid = Objects.toString(rs.getString(rs.getColumnIndex("UUID")), "");
        this.idVr = rs.getLong(rs.getColumnIndex("_idVr"));
        this.X = rs.getLong(rs.getColumnIndex("X"));
        this.Y = rs.getLong(rs.getColumnIndex("Y"));
        this.toLanguage = ToLanguage.QueryManager.getToLanguage(id, TYPE);
    }

    /**
     * The -1 values mark an object with no stored row; the QueryManager lookups return this when
     * nothing matches.
     */
    public VrHotspot() {
        this.id = -1;
        this.uuid = "";
        this.idVr = -1;
        this.X = -1;
        this.Y = -1;
        this.toLanguage = new ToLanguage();
    }

    /**
     * Tries an UPDATE matched on UUID first and only INSERTs when no row changed, so saving twice
     * with the same uuid keeps one row. Only the four columns are written; toLanguage is not saved
     * and this.id is not set, so callers must use the returned id.
     */
    public long insert() {
        long toRet = -1;
        ContentValues contentValues = new ContentValues();
        contentValues.put("UUID", this.uuid);
        contentValues.put("_idVr", this.idVr);
        contentValues.put("X", this.X);
        contentValues.put("Y", this.Y);

        int rows = getDatabase().update(TYPE, contentValues, "UUID = ?", new String[]{this.uuid});
        if (rows == 0) {
            Log.d("Db_Query", "Inserting: " + this.toString());
            toRet = getDatabase().insert(TYPE, null, contentValues);
        } else {
            Log.d("Db_Query", "Updated: " + this.toString());
            // The UPDATE may have changed several rows with the same UUID; only the first _id
            // returned here is reported.
            Cursor cursor = getDatabase().rawQuery("SELECT _id FROM " + TYPE + " WHERE UUID = ?", new String[]{this.uuid});
            cursor.moveToFirst();
            toRet = cursor.getLong(0);
            cursor.close();
        }
        return toRet;
    }

    public void delete() {
        Log.d("Db_Query", "Deleting: " + this.toString());
        // Matches on this.id, so an unsaved object (id -1) deletes nothing; linked ToLanguage rows
        // are left as they are.
        getDatabase().delete(TYPE, "_id = ?", new String[]{String.valueOf(this.id)});
    }


    public static class QueryManager {
        /**
         * The cursor is closed only after every row has been mapped; a query with no rows gives an
         * empty list.
         */
        public static ArrayList<VrHotspot> exeQuery(String sql, String[] args) {
            ArrayList<VrHotspot> list = new ArrayList<>();
            Cursor rs = getDatabase().rawQuery(sql, args);
            for (rs.moveToFirst(); !rs.isAfterLast(); rs.moveToNext()) {
                list.add(new VrHotspot(rs));
            }
            rs.close();
            return list;
        }

        /**
         * Returns the first matching row, or a blank object with id -1, never null.
         */
        public static VrHotspot getVirtualTour(long id) {
            VrHotspot toRet;
            ArrayList<VrHotspot> list = exeQuery("SELECT * FROM " + TYPE + " WHERE _id = ?", new String[]{String.valueOf(id)});
            if (list.size() > 0) {
                toRet = list.get(0);
            } else {
                toRet = new VrHotspot();
            }
            return toRet;
        }

        public static VrHotspot getVirtualTour(String uuid) {
            VrHotspot toRet;
            ArrayList<VrHotspot> list = exeQuery("SELECT * FROM " + TYPE + " WHERE UUID = ?", new String[]{uuid});
            if (list.size() > 0) {
                toRet = list.get(0);
            } else {
                toRet = new VrHotspot();
            }
            return toRet;
        }

        /**
         * Returns every hotspot with this _idVr, or an empty list.
         */
        public static ArrayList<VrHotspot> getVrHotspotsFromVr(long idVr){
            return exeQuery("SELECT * FROM " + TYPE +" Where _idVr = ?", new String[]{String.valueOf(idVr)});
        }
    }
}
