/*
 * Holds one row of table VR, keyed by UUID: a media type id, a mode, a rotation and mapping, frame
 * and 3D layout strings. Reading a row from a cursor also loads its translated text from
 * TO_LANGUAGE and its hotspots through VrHotspot. For the translation, the Vr's _id is the remote
 * id and TYPE is the remote type. insert() writes only the VR columns as an upsert on UUID, and
 * delete() removes only the VR row, by local _id.
 */
package com.dallatix.virtuallyyours.core.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.dallatix.virtuallyyours.core.support.VirtuallyYoursSupport;

import java.util.ArrayList;
import java.util.Objects;

public class Vr {
    /**
     * Remote type under which this model's translations are kept in TO_LANGUAGE; the cursor
     * constructor passes it with the row's _id.
     */
    public static final String TYPE = "VR";
    public long id;
    public String uuid;
    public long idTypeMedia;
    public String mode;
    public float rotation;
    public String mappingLayout;
    public String frameType;
    public String layout3d;

    public ToLanguage toLanguage;
    public ArrayList<VrHotspot> vrHotspots;

    /**
     * Each row read triggers a translation lookup and a hotspot lookup while the cursor in
     * exeQuery is still open, so loading many rows runs many extra queries.
     */
    private Vr(Cursor cursor) {
        this.id = cursor.getLong(cursor.getColumnIndex("_id"));
        this.uuid = Objects.toString(cursor.getString(cursor.getColumnIndex("UUID")), "");
        this.idTypeMedia = cursor.getLong(cursor.getColumnIndex("_idTypeMedia"));
        this.mode = Objects.toString(cursor.getString(cursor.getColumnIndex("Mode")), "");
        this.rotation = cursor.getFloat(cursor.getColumnIndex("Rotation"));
        this.mappingLayout = Objects.toString(cursor.getString(cursor.getColumnIndex("MappingLayout")), "");
        this.frameType = Objects.toString(cursor.getString(cursor.getColumnIndex("FrameType")), "");
        this.layout3d = Objects.toString(cursor.getString(cursor.getColumnIndex("Layout3D")), "");
        this.toLanguage = ToLanguage.QueryManager.getToLanguage(id, TYPE);
        this.vrHotspots = VrHotspot.QueryManager.getVrHotspotsFromVr(id);
    }

    /**
     * Blank placeholder with ids and rotation at -1 and an empty ToLanguage. vrHotspots is left
     * null here, unlike on rows read from the table, so callers must check it before use.
     */
    public Vr() {
        this.id = -1;
        this.uuid = "";
        this.idTypeMedia = -1;
        this.mode = "";
        this.rotation = -1;
        this.mappingLayout = "";
        this.frameType = "";
        this.layout3d = "";
        this.toLanguage = new ToLanguage();
    }

    /**
     * Upsert on UUID that returns the row's _id, or -1 on a failed insert. toLanguage and
     * vrHotspots are not written here, and the id field is not updated.
     */
    public long insert() {
        long id = -1;
        ContentValues cvContent = new ContentValues();
        cvContent.put("UUID", uuid);
        cvContent.put("_idTypeMedia", idTypeMedia);
        cvContent.put("Mode", mode);
        cvContent.put("Rotation", rotation);
        cvContent.put("MappingLayout", mappingLayout);
        cvContent.put("FrameType", frameType);
        cvContent.put("Layout3D", layout3d);
        int rows = VirtuallyYoursSupport.getDatabase().update("VR", cvContent, "UUID = ?", new String[]{uuid});
        if (rows == 0) {
            Log.d("Db_Query", "Inserting: " + toString());
            id = VirtuallyYoursSupport.getDatabase().insert("VR", null, cvContent);
        } else {
            Log.d("Db_Query", "Updated: " + toString());
            // update() returns only a count, so the _id is read back by UUID, taking the first row
            // if UUIDs repeat.
            Cursor query = VirtuallyYoursSupport.getDatabase().rawQuery("SELECT _id FROM VR WHERE UUID = ?",
                    new String[]{uuid});
            query.moveToFirst();
            id = query.getLong(0);
            query.close();
        }
        return id;
    }

    /**
     * Removes only the VR row with this id. Translation rows stay unless
     * ToLanguage.QueryManager.delete(id, TYPE) is also called.
     */
    public void delete() {
        Log.d("Db_Query", "Deleting: " + toString());
        VirtuallyYoursSupport.getDatabase().delete("VR",
                "_id = ?",
                new String[]{String.valueOf(id)});
    }

    public static class QueryManager {
        /**
         * Each row goes through the cursor constructor, which needs every column it reads and runs
         * its own nested queries. An empty result gives an empty list.
         */
        public static ArrayList<Vr> exeQuery(String query, String[] args) {
            ArrayList<Vr> temp = new ArrayList<>();
            Cursor cursor = VirtuallyYoursSupport.getDatabase().rawQuery(query, args);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Vr vr = new Vr(cursor);
                temp.add(vr);
                cursor.moveToNext();
            }
            cursor.close();
            return temp;
        }

        /**
         * Returns the first row with this _id, or a blank Vr whose vrHotspots is null.
         */
        public static Vr getVr(long _id) {
            ArrayList<Vr> list = exeQuery("SELECT * FROM VR WHERE _id = ?",
                    new String[]{String.valueOf(_id)});
            return list.size() > 0 ? list.get(0) : new Vr();
        }

        /**
         * Lookup by UUID, the key insert() matches on, with the same blank result on a miss.
         */
        public static Vr getVr(String uuid) {
            ArrayList<Vr> list = exeQuery("SELECT * FROM VR WHERE UUID = ?",
                    new String[]{uuid});
            return list.size() > 0 ? list.get(0) : new Vr();
        }

    }
}
