/*
 * Models one row of the media type table X_TYPE_MEDIA, a Code with a Description and its row _id,
 * plus fixed code strings for media kinds. insert() upserts by Code. QueryManager finds a type by
 * code or by _id, and lists all types or maps each code to its _id. Every lookup returns a blank
 * object instead of null when nothing matches.
 */
package com.dallatix.virtuallyyours.core.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.dallatix.virtuallyyours.core.support.VirtuallyYoursSupport;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

public class TypeMedia {

    /**
     * Fixed code strings; passing one to QueryManager.getType(String) returns the row whose Code
     * equals it, or a blank TypeMedia if the table has no such row.
     */
    public static final String TYPE_VIDEO = "VID";
    public static final String TYPE_VIDEO_360 = "VID360";
    public static final String TYPE_VIDEO_T = "VIDT";
    public static final String TYPE_IMAGE = "IMG";
    public static final String TYPE_IMAGE_360 = "IMG360";
    public static final String TYPE_CLT = "CLT";
    public static final String TYPE_AUDIO = "AUD";

    /**
     * Source-retained annotation with no members, dropped at compile time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface TypeMediaDef {
    }

    public long id;
    public String code;
    public String description;

    public TypeMedia(Cursor cursor) {
        this.id = cursor.getLong(cursor.getColumnIndex("_id"));
        this.description = Objects.toString(cursor.getString(cursor.getColumnIndex("Description")), "");
        this.code = Objects.toString(cursor.getString(cursor.getColumnIndex("Code")), "");
    }

    /**
     * Leaves id at 0 until the row is read back; the id that insert() returns is not written here.
     */
    public TypeMedia(String code, String description) {
        this.code = code;
        this.description = description;
    }

    public TypeMedia() {
        this.code = "";
        this.description = "";
    }

    /**
     * Updates the row with this code, or inserts one when the update matched nothing, and returns
     * the row's _id (-1 on a failed insert). The two paths log under different tags, DB_Query and
     * Db_Query.
     */
    public long insert() {
        long id;
        ContentValues cvType = new ContentValues();
        cvType.put("Code", code);
        cvType.put("Description", description);
        int rows = VirtuallyYoursSupport.getDatabase().update("X_TYPE_MEDIA", cvType, "Code = ?", new String[]{code});
        if (rows == 0) {
            Log.d("DB_Query", "Inserting: " + toString());
            id = VirtuallyYoursSupport.getDatabase().insert("X_TYPE_MEDIA", null, cvType);
        } else {
            Log.d("Db_Query", "Updated: " + toString());
            // A second query is needed because update() returns only a count. If duplicate codes
            // exist, the first row's _id is taken.
            Cursor query = VirtuallyYoursSupport.getDatabase().rawQuery("SELECT _id FROM X_TYPE_MEDIA WHERE Code = ?",
                    new String[]{code});
            query.moveToFirst();
            id = query.getLong(0);
            query.close();
        }
        return id;
    }

    @Override
    public String toString() {
        return "TypeMedia{" +
                "id=" + id +
                ", code='" + code + '\'' +
                ", description='" + description + '\'' +
                '}';
    }


    public static class QueryManager {

        public static ArrayList<TypeMedia> exeQuery(String query, String[] args) {
            ArrayList<TypeMedia> temp = new ArrayList<>();

            Cursor cursor = VirtuallyYoursSupport.getDatabase().rawQuery(query, args);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                TypeMedia typeMedia = new TypeMedia(cursor);
                temp.add(typeMedia);
                cursor.moveToNext();
            }
            cursor.close();

            return temp;
        }

        /**
         * Returns the first row with this code, or a blank TypeMedia with id 0 and empty strings.
         */
        public static TypeMedia getType(String code) {
            ArrayList<TypeMedia> list = exeQuery("SELECT * FROM X_TYPE_MEDIA WHERE Code = ?", new String[]{code});
            return list.size() > 0 ? list.get(0) : new TypeMedia();
        }

        /**
         * Same as the code lookup but matches _id. Passing the id 0 of a blank instance matches
         * only a row whose _id is 0.
         */
        public static TypeMedia getType(long _id) {
            ArrayList<TypeMedia> list = exeQuery("SELECT * FROM X_TYPE_MEDIA WHERE _id = ?", new String[]{String.valueOf(_id)});
            return list.size() > 0 ? list.get(0) : new TypeMedia();
        }

        /**
         * Builds code to _id from every row, e.g. (3, "IMG") gives {IMG=3}. A repeated code keeps
         * the id of the last row read.
         */
        public static HashMap<String, Long> getTypes() {
            ArrayList<TypeMedia> list = exeQuery("SELECT * FROM X_TYPE_MEDIA", null);
            HashMap<String, Long> map = new HashMap<>();
            for (TypeMedia typeMedia : list) {
                map.put(typeMedia.code, typeMedia.id);
            }
            return map;
        }

        public static ArrayList<TypeMedia> getListTypes() {
            return exeQuery("SELECT * FROM X_TYPE_MEDIA", null);
        }

    }
}
