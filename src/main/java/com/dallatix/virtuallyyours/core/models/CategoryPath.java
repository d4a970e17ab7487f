/*
 * Maps rows of X_CATEGORY_PATH, each a path category with a uuid, tag and color, to CategoryPath
 * objects and writes them back. Loading a row also fetches its language texts by id and the
 * "CATEGORY_PATH" type, and normalises the color to start with "#". insert upserts by UUID and
 * returns the row id; delete removes the category row and its rows in X_CATEGORY_PATH_TO_LANGUAGE.
 * The lookups by id, tag and uuid all return a blank category with id -1 instead of null when
 * nothing matches.
 */
package com.dallatix.virtuallyyours.core.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.dallatix.virtuallyyours.core.support.VirtuallyYoursSupport;

import java.util.ArrayList;
import java.util.Objects;

public class CategoryPath {
    public static final String TYPE ="CATEGORY_PATH";
    public long id;
    public String color,uuid,tag;
    public ToLanguage toLanguage;

    public CategoryPath (Cursor cursor){
        id = cursor.getLong(cursor.getColumnIndex("_id"));
        uuid = Objects.toString(cursor.getString(cursor.getColumnIndex("UUID")),"");
        color = Objects.toString(cursor.getString(cursor.getColumnIndex("Color")),"");
        // Adds the leading "#" only when it is missing: "FF8800" becomes "#FF8800", "#FF8800"
        // stays as it is, and a null or empty column becomes "#".
        if(!color.startsWith("#"))
            color = "#"+color;
        toLanguage = ToLanguage.QueryManager.getToLanguage(id, TYPE);
        tag = Objects.toString(cursor.getString(cursor.getColumnIndex("Tag")),"");
    }

    /**
     * Blank category with id -1; unlike the loaded form, color stays empty without a "#".
     */
    public CategoryPath (){
        id = -1L;
        uuid ="";
        color= "";
        toLanguage = new ToLanguage();
        tag ="";

    }

    /**
     * Color is written as held, so a category that was loaded and saved again keeps the added "#".
     * Language texts are not written.
     */
    public long insert() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("UUID", uuid);
        contentValues.put("Color", color);
        contentValues.put("Tag", tag);
        int rowsAffected = VirtuallyYoursSupport.getDatabase().update("X_CATEGORY_PATH", contentValues, "UUID = ?",
                new String[]{uuid});
        long insertedID = -1L;
        if(rowsAffected == 0) {
            Log.d("Db_Query", "Inserting: " + toString());
            insertedID = VirtuallyYoursSupport.getDatabase().insert("X_CATEGORY_PATH", null, contentValues);
        } else {
            Log.d("Db_Query", "Updated: " + toString());
            Cursor cursor = VirtuallyYoursSupport.getDatabase()
                    .rawQuery("SELECT _id FROM X_CATEGORY_PATH WHERE UUID = ?", new String[]{uuid});
            // Only reached after the update matched, so the lookup has a row; with duplicate uuids
            // the first _id returned wins.
            cursor.moveToFirst();
            insertedID = cursor.getLong(0);
            cursor.close();
        }
        return insertedID;
    }

    /**
     * Uses the stored id, so call it on an object read from the table; both deletes are keyed on
     * that id.
     */
    public void delete() {
        Log.d("Db_Query", "Deleting: " + toString());
        VirtuallyYoursSupport.getDatabase().delete("X_CATEGORY_PATH", "_id = ?", new String[]{String.valueOf(id)});
        VirtuallyYoursSupport.getDatabase().delete("X_CATEGORY_PATH_TO_LANGUAGE", "_idCategoryPath = ?", new String[]{String.valueOf(id)});
    }

    @Override
    public String toString() {
        return "CategoryPath{" +
                "id=" + id +
                ", UUID='" + uuid + '\'' +
                ", color='" + color + '\'' +
                ", toLanguage=" + toLanguage.toString() +
                ", tag='" + tag + '\'' +
                '}';
    }

    public static class QueryManager  {

        public static ArrayList<CategoryPath> exeQuery (String query,String[] args){
            Cursor cursor = VirtuallyYoursSupport.getDatabase().rawQuery(query,args);
            ArrayList<CategoryPath> list = new ArrayList<>();
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                list.add(new CategoryPath(cursor));
                cursor.moveToNext();
            }
            cursor.close();
            return list;
        }

        /**
         * Loads every category, and each one runs its own language query.
         */
        public static ArrayList<CategoryPath> getCategoryPathList () {
            return exeQuery("SELECT * FROM X_CATEGORY_PATH",null);
        }

        public static CategoryPath getCategoryPathFromId(long id) {
            ArrayList<CategoryPath> list = exeQuery("SELECT * FROM X_CATEGORY_PATH WHERE _id = ?",new String[]{String.valueOf(id)});
            if(list.size()>0){
                return list.get(0);
            }
            return new CategoryPath();
        }

        /**
         * When several rows share a tag, the first one returned by the query is used.
         */
        public static CategoryPath getCategoryPathFromTag(String tag) {
            ArrayList<CategoryPath> list = exeQuery("SELECT * FROM X_CATEGORY_PATH WHERE Tag = ?",new String[]{tag});
            if(list.size()>0){
                return list.get(0);
            }
            return new CategoryPath();
        }

        public static CategoryPath getCategoryPathFromUUID(String uuid) {
            ArrayList<CategoryPath> list = exeQuery("SELECT * FROM X_CATEGORY_PATH WHERE UUID = ?",new String[]{uuid});
            if(list.size()>0){
                return list.get(0);
            }
            return new CategoryPath();
        }
    }
}
