/*
 * Models one row of the code table X_Type_In, pairing a Code with a Description and its row _id.
 * insert() upserts by Code, so a code leads to a single row unless duplicates already exist.
 * QueryManager reads one type by code, all types as a list, or a map from code to _id.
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

public class TypeIn {

    /**
     * Source-retained annotation with no members, so it leaves nothing behind after compiling.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface TypeInDef {
    }

    public long id;
    public String code;
    public String description;

    public TypeIn(Cursor cursor) {
        this.id = cursor.getLong(cursor.getColumnIndex("_id"));
        this.description = Objects.toString(cursor.getString(cursor.getColumnIndex("Description")), "");
        this.code = Objects.toString(cursor.getString(cursor.getColumnIndex("Code")), "");
    }

    /**
     * id keeps the long default 0 here; insert() returns the real id without storing it in the
     * field.
     */
    public TypeIn(String code, String description) {
        this.code = code;
        this.description = description;
    }

    public TypeIn() {
        this.code = "";
        this.description = "";
    }

    /**
     * Updates the row with this code, or inserts one if none matched, and returns its _id (-1 if
     * the insert fails). The insert path logs under the tag DB_Query and the update path under
     * Db_Query, so a log filter must match both.
     */
    public long insert() {
        long id;
        ContentValues cvType = new ContentValues();
        cvType.put("Code", code);
        cvType.put("Description", description);
        int rows = VirtuallyYoursSupport.getDatabase().update("X_Type_In", cvType, "Code = ?", new String[]{code});
        if (rows == 0) {
            Log.d("DB_Query", "Inserting: " + toString());
            id = VirtuallyYoursSupport.getDatabase().insert("X_Type_In", null, cvType);
        } else {
            Log.d("Db_Query", "Updated: " + toString());
            // The update does not return an id, so it is read back by code; if several rows share
            // the code, the first row's _id is used.
            Cursor query = VirtuallyYoursSupport.getDatabase().rawQuery("SELECT _id FROM X_Type_In WHERE Code = ?",
                    new String[]{code});
            query.moveToFirst();
            id = query.getLong(0);
            query.close();
        }
        return id;
    }

    @Override
    public String toString() {
        return "TypeIn{" +
                "id=" + id +
                ", code='" + code + '\'' +
                ", description='" + description + '\'' +
                '}';
    }


    public static class QueryManager {

        public static ArrayList<TypeIn> exeQuery(String query, String[] args) {
            ArrayList<TypeIn> temp = new ArrayList<>();

            Cursor cursor = VirtuallyYoursSupport.getDatabase().rawQuery(query, args);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                TypeIn typeIn = new TypeIn(cursor);
                temp.add(typeIn);
                cursor.moveToNext();
            }
            cursor.close();

            return temp;
        }

        public static TypeIn getType(String code) {
            ArrayList<TypeIn> list = exeQuery("SELECT * FROM X_Type_In WHERE Code = ?", new String[]{code});
            // An unknown code gives a blank TypeIn with id 0 and empty strings, never null.
            return list.size() > 0 ? list.get(0) : new TypeIn();
        }

        /**
         * Builds a map from code to _id, e.g. rows (1, "A") and (2, "B") give {A=1, B=2}. If two
         * rows share a code, the one read later wins.
         */
        public static HashMap<String, Long> getTypes() {
            ArrayList<TypeIn> list = exeQuery("SELECT * FROM X_Type_In", null);
            HashMap<String, Long> map = new HashMap<>();
            for (TypeIn typeIn : list) {
                map.put(typeIn.code, typeIn.id);
            }
            return map;
        }

        public static ArrayList<TypeIn> getListTypes() {
            return exeQuery("SELECT * FROM X_Type_In", null);
        }

    }
}
