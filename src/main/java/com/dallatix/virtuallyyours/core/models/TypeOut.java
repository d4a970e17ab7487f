/*
 * Models one row of the code table X_Type_Out: a Code, a Description and the row's _id. insert()
 * treats Code as the key, updating a matching row or adding a new one. QueryManager reads a type
 * by code or by _id, returns all rows, or maps each code to its _id. No lookup returns null; a
 * miss gives a blank TypeOut with id 0.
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

public class TypeOut {

    /**
     * Annotation with source retention and no members, so nothing of it remains at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface TypeOutDef {
    }

    public long id;
    public String code;
    public String description;

    public TypeOut(Cursor cursor) {
        this.id = cursor.getLong(cursor.getColumnIndex("_id"));
        this.description = Objects.toString(cursor.getString(cursor.getColumnIndex("Description")), "");
        this.code = Objects.toString(cursor.getString(cursor.getColumnIndex("Code")), "");
    }

    /**
     * id is left at 0; insert() hands back the stored row's id without assigning it to this field.
     */
    public TypeOut(String code, String description) {
        this.code = code;
        this.description = description;
    }

    public TypeOut() {
        this.code = "";
        this.description = "";
    }

    /**
     * Upsert on Code: the UPDATE runs first and the INSERT runs only if zero rows matched. The
     * result is the row's _id, or -1 if the insert fails. The insert path logs under DB_Query and
     * the update path under Db_Query.
     */
    public long insert() {
        long id;
        ContentValues cvType = new ContentValues();
        cvType.put("Code", code);
        cvType.put("Description", description);
        int rows = VirtuallyYoursSupport.getDatabase().update("X_Type_Out", cvType, "Code = ?", new String[]{code});
        if (rows == 0) {
            Log.d("DB_Query", "Inserting: " + toString());
            id = VirtuallyYoursSupport.getDatabase().insert("X_Type_Out", null, cvType);
        } else {
            Log.d("Db_Query", "Updated: " + toString());
            // Reads the _id back by code, since the update gives only a count; with duplicate
            // codes the first row returned is used.
            Cursor query = VirtuallyYoursSupport.getDatabase().rawQuery("SELECT _id FROM X_Type_Out WHERE Code = ?",
                    new String[]{code});
            query.moveToFirst();
            id = query.getLong(0);
            query.close();
        }
        return id;
    }

    @Override
    public String toString() {
        return "TypeOut{" +
                "id=" + id +
                ", code='" + code + '\'' +
                ", description='" + description + '\'' +
                '}';
    }


    public static class QueryManager {

        public static ArrayList<TypeOut> exeQuery(String query, String[] args) {
            ArrayList<TypeOut> temp = new ArrayList<>();
            Cursor cursor = VirtuallyYoursSupport.getDatabase().rawQuery(query, args);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                TypeOut typeOut = new TypeOut(cursor);
                temp.add(typeOut);
                cursor.moveToNext();
            }
            cursor.close();
            return temp;
        }

        /**
         * A miss returns a blank TypeOut (id 0, empty code and description) instead of null.
         */
        public static TypeOut getType(String code) {
            ArrayList<TypeOut> list = exeQuery("SELECT * FROM X_Type_Out WHERE Code = ?", new String[]{code});
            return list.size() > 0 ? list.get(0) : new TypeOut();
        }

        /**
         * Looks a type up by its local _id, with the same blank result on a miss.
         */
        public static TypeOut getType(long _id) {
            ArrayList<TypeOut> list = exeQuery("SELECT * FROM X_Type_Out WHERE _id = ?", new String[]{String.valueOf(_id)});
            return list.size() > 0 ? list.get(0) : new TypeOut();
        }

        /**
         * Collects code to _id over all rows, e.g. (1, "X") and (4, "Y") give {X=1, Y=4}. The last
         * row read wins for a repeated code.
         */
        public static HashMap<String, Long> getTypes() {
            ArrayList<TypeOut> list = exeQuery("SELECT * FROM X_Type_Out", null);
            HashMap<String, Long> map = new HashMap<>();
            for (TypeOut typeOut : list) {
                map.put(typeOut.code, typeOut.id);
            }
            return map;
        }

        public static ArrayList<TypeOut> getListTypes() {
            return exeQuery("SELECT * FROM X_Type_Out", null);
        }

    }
}
