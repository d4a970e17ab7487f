/*
 * Represents a point of interest stored in the POI table, together with its translated text and
 * its categories. Reading a row through the cursor constructor also runs two further lookups, one
 * for the ToLanguage entry keyed by the POI id and the type "POI" and one for the linked
 * CategoryPoi list, so each loaded Poi arrives populated. insert writes only UUID and Tag,
 * upserting on UUID and returning the row id; translations and category links are not saved by it.
 * delete removes the row and the ToLanguage entries for the same id and type.
 */
package com.dallatix.virtuallyyours.core.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.dallatix.virtuallyyours.core.support.VirtuallyYoursSupport;

import java.util.ArrayList;
import java.util.Objects;

public class Poi {

    /**
     * Paired with the POI id to key this POI's ToLanguage entries, both when loading and when
     * deleting.
     */
    public static final String TYPE = "POI";

    public long id;
    public String uuid;
    public ToLanguage toLanguage;
    public ArrayList<CategoryPoi> categoryPoi;
    public String tag;

    public Poi() {
        id = -1;
        uuid = "";
        tag = "";
        toLanguage = new ToLanguage();
        categoryPoi = new ArrayList<>();
    }

    /**
     * _id is read first because both nested lookups need it; for a cursor of N rows,
     * QueryManager.exeQuery therefore runs 2N extra queries while its own cursor stays open.
     */
    public Poi(Cursor cursor) {
        id = cursor.getLong(cursor.getColumnIndex("_id"));
        uuid = Objects.toString(cursor.getString(cursor.getColumnIndex("UUID")),"");
        toLanguage = ToLanguage.QueryManager.getToLanguage(id,Poi.TYPE);
        categoryPoi = PoiCategoryPoi.QueryManager.getCategoryPoiFromPoi(id);
        tag = Objects.toString(cursor.getString(cursor.getColumnIndex("Tag")),"");
    }

    public long insert() {
        ContentValues values = new ContentValues();
        values.put("UUID",uuid);
        values.put("Tag",tag);
        // Updates the row sharing this UUID and then returns its _id below; with no match a new
        // row is inserted and the database insert's return value is passed back.
        int rows = VirtuallyYoursSupport.getDatabase().update("POI",values,"UUID = ?",new String[]{uuid});
        if(rows == 0) {
            Log.d("Db_Query","Inserting: " + toString());
            return VirtuallyYoursSupport.getDatabase().insert("POI",null,values);
        }
        else {
            Log.d("Db_Query","Updated: " + toString());
            Cursor cursor = VirtuallyYoursSupport.getDatabase().rawQuery("SELECT _id FROM POI WHERE UUID = ?",new String[]{uuid});
            cursor.moveToFirst();
            long res = cursor.getLong(0);
            cursor.close();
            return res;
        }
    }

    public void delete() {
        Log.d("Db_Query","Deleting: " + toString());
        VirtuallyYoursSupport.getDatabase().delete("POI","_id = ?",new String[]{String.valueOf(id)});
        ToLanguage.QueryManager.delete(id,Poi.TYPE);
    }

    @Override
    public String toString() {
        return "Poi{" +
                "id=" + id +
                ", UUID='" + uuid + '\'' +
                ", toLanguage=" + toLanguage.toString() +
                ", categoryPoi=" + categoryPoi +
                ", tag='" + tag + '\'' +
                '}';
    }

    public static class QueryManager {
        public static ArrayList<Poi> exeQuery(String query, String[] queryArgs) {
            ArrayList<Poi> poiList = new ArrayList<>();
            Cursor cursor = VirtuallyYoursSupport.getDatabase().rawQuery(query,queryArgs);
            cursor.moveToFirst();
            while(!cursor.isAfterLast()) {
                poiList.add(new Poi(cursor));
                cursor.moveToNext();
            }
            cursor.close();
            return poiList;
        }

        public static Poi getPoi(long id) {
            String query = "SELECT * FROM POI Where _id = ?";
            String[] queryArgs = new String[]{String.valueOf(id)};
            ArrayList<Poi> poiList = exeQuery(query,queryArgs);
            // A missing id yields a blank Poi with id -1 and an empty uuid, tag, translation and
            // category list rather than null.
            return (poiList.size() > 0 ? poiList.get(0) : new Poi());
        }

        public static Poi getPoi(String UUID) {
            String query = "SELECT * FROM Poi Where UUID = ?";
            String[] queryArgs = new String[]{UUID};
            ArrayList<Poi> poiList = exeQuery(query,queryArgs);
            return (poiList.size() > 0 ? poiList.get(0) : new Poi());
        }

        public static ArrayList<Poi> getPoisFromCategoryPoi(long idCategoryPoi) {
            return PoiCategoryPoi.QueryManager.getPoiFromCategoryPoi(idCategoryPoi);
        }

        public static ArrayList<Poi> getPoisFromCategoryPoi(String tag) {
            // The tag is resolved to a category id first, and the POIs are then fetched through
            // the POI_CATEGORY_POI link table.
            return getPoisFromCategoryPoi(CategoryPoi.QueryManager.getCategoryPoiFromTag(tag).id);
        }
    }
}
