/*
 * Maps rows of the X_CATEGORY_POI table to CategoryPoi objects and writes them back. The cursor
 * constructor reads one row and then asks ToLanguage for this row's id under the CATEGORY_POI
 * type, so every loaded row costs one extra lookup. insert upserts by UUID and returns the row id.
 * delete removes the row together with its entries in X_CATEGORY_POI_TO_LANGUAGE. The nested
 * QueryManager turns SELECT results into lists or single objects, and falls back to a blank
 * CategoryPoi when nothing matches.
 */
package com.dallatix.virtuallyyours.core.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.dallatix.virtuallyyours.core.support.VirtuallyYoursSupport;

import java.util.ArrayList;
import java.util.Objects;

public class CategoryPoi {

    public long                 id;
    public String               uuid;
    public String               color;
    public ToLanguage           toLanguage;
    public String               tag;

    /**
     * Type key passed with the row id to ToLanguage.QueryManager.getToLanguage when this
     * category's translations are loaded.
     */
    public static final   String TYPE    = "CATEGORY_POI";

    /**
     * Reads the current cursor row without moving the cursor, so the caller must position it
     * first. Objects.toString turns null text columns into empty strings, so uuid, color and tag
     * are never null after this constructor.
     */
    public CategoryPoi(Cursor extracted){
        this.id         = extracted.getLong(extracted.getColumnIndex("_id"));
        this.uuid       = Objects.toString(extracted.getString(extracted.getColumnIndex("UUID")),"");
        this.color      = Objects.toString(extracted.getString(extracted.getColumnIndex("Color")),"");
        // Color is made to start with '#': a stored 'ff8800' becomes '#ff8800', and a null or
        // empty column becomes just '#'.
        if (!this.color.startsWith("#")) {
            this.color = "#" + this.color;
        }
        // id must already be set here, because the translation lookup is keyed by it.
        this.toLanguage = ToLanguage.QueryManager.getToLanguage(this.id, CategoryPoi.TYPE);
        this.tag = Objects.toString(extracted.getString(extracted.getColumnIndex("Tag")),"");

    }

    /**
     * Blank object returned by the QueryManager getters when nothing is found; an id of -1 marks
     * that it came from no row.
     */
    public CategoryPoi(){
        this.id             = -1;
        this.uuid           = "";
        this.color          = "";
        this.toLanguage     = new ToLanguage();
        this.tag            = "";
    }


    // Updates the row matching the UUID, inserting it if none exists; returns the row id
    public long insert() {
        // Only UUID, Color and Tag are written to the row; toLanguage is not saved here, and the
        // database assigns _id on insert.
        ContentValues values = new ContentValues();
        values.put("UUID"            , this.uuid);
        values.put("Color"           , this.color);
        values.put("Tag"             , this.tag);


        // The update runs first, and rowCount is the number of rows that share this UUID. An empty
        // uuid matches rows whose UUID is the empty string.
        int rowCount = VirtuallyYoursSupport.getDatabase().update("X_CATEGORY_POI"
                , values
                , "UUID = ?"
                , new String[] {this.uuid});
        if(rowCount==0){
            Log.d("Db_Query", "Inserting: " + this.toString());
            // SQLiteDatabase.insert returns the new row id, or -1 if the insert fails.
            return VirtuallyYoursSupport.getDatabase().insert("X_CATEGORY_POI"
                    , null
                    , values);
        }
        else{
            Log.d("Db_Query", "Updated: " + this.toString());
            long _id;
            // update reports only a count, so the id is read back by UUID; if several rows share
            // the UUID, the first one returned is used.
            Cursor mCursor =
                    VirtuallyYoursSupport.getDatabase().rawQuery(""
                    + "SELECT _id"
                    + " FROM X_CATEGORY_POI"
                    + " WHERE UUID = ?"
                    , new String[]{this.uuid});
            mCursor.moveToFirst();
            _id = mCursor.getLong(0);
            mCursor.close();
            return _id;
        }
    }

    /**
     * Deletes by id, not by UUID, so id must come from a loaded row or from insert's result.
     * Translation rows keyed by _idCategoryPoi are removed in the same call.
     */
    public void delete() {
        Log.d("Db_Query", "Deleting: " + this.toString());
        VirtuallyYoursSupport.getDatabase().delete("X_CATEGORY_POI"
                , "_id = ?"
                , new String[] {String.valueOf(id)});
        VirtuallyYoursSupport.getDatabase().delete("X_CATEGORY_POI_TO_LANGUAGE"
                , "_idCategoryPoi = ?"
                , new String[] {String.valueOf(id)});
    }

    @Override
    public String toString() {
        return "CategoryPoi{" +
                "id=" + id +
                ", UUID='" + uuid + '\'' +
                ", color='" + color + '\'' +
                ", toLanguage=" + toLanguage.toString() +
                ", tag='" + tag + '\'' +
                '}';
    }

    public static class QueryManager{

        /**
         * Runs any SELECT and builds one CategoryPoi per row, so the query must return the _id,
         * UUID, Color and Tag columns the constructor looks up by name. The cursor is closed
         * before returning, and an empty result gives an empty list.
         */
        public static ArrayList<CategoryPoi> exeQuery(String query, String[] conditions) {
            Cursor mCursor = VirtuallyYoursSupport.getDatabase().rawQuery(query , conditions);
            ArrayList<CategoryPoi> CategoryPoiList = new ArrayList<>();
            mCursor.moveToFirst();
            while (!mCursor.isAfterLast()) {
                CategoryPoiList.add(new CategoryPoi(mCursor));
                mCursor.moveToNext();
            }
            mCursor.close();
            return CategoryPoiList;
        }
        public static ArrayList<CategoryPoi> getCategoryPoiList(){
            return exeQuery(""
                            + "SELECT *"
                            + " FROM X_CATEGORY_POI"
                    ,null);
        }

        public static CategoryPoi getCategoryPoi(long id){
            ArrayList<CategoryPoi> CategoryPoiList = QueryManager.exeQuery(""
                            + "SELECT *"
                            + " FROM X_CATEGORY_POI"
                            + " WHERE _id = ?"
                    ,new String[]{String.valueOf(id)});
            // Returns the first match or a blank CategoryPoi with id -1, never null, so callers
            // test id rather than null.
            return (CategoryPoiList.size()>0)?CategoryPoiList.get(0):new CategoryPoi();
        }


        public static CategoryPoi getCategoryPoiByUUID(String uuid) {
            ArrayList<CategoryPoi> CategoryPoiList = QueryManager.exeQuery(""
                            + "SELECT *"
                            + " FROM X_CATEGORY_POI"
                            + " WHERE UUID = ?"
                    ,new String[]{uuid});
            return (CategoryPoiList.size() > 0) ? CategoryPoiList.get(0) : new CategoryPoi();
        }

        /**
         * This code does not require tags to be unique; when several rows share a tag, the first
         * row the query returns is used.
         */
        public static CategoryPoi getCategoryPoiFromTag(String Tag) {
            ArrayList<CategoryPoi> CategoryPoiList = QueryManager.exeQuery(""
                            + "SELECT *"
                            + " FROM X_CATEGORY_POI"
                            + " WHERE Tag = ?"
                    ,new String[] {Tag});
            return (CategoryPoiList.size()>0)?CategoryPoiList.get(0):new CategoryPoi();
        }

    }

}
