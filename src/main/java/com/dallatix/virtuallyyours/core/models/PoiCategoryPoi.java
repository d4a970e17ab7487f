/*
 * Maps one row of POI_CATEGORY_POI, the link table joining POI ids to category-POI ids, and adds
 * or removes such a pair. insert and delete both match on the two ids together, so the pair serves
 * as the row's key and a pair already present is not written again. QueryManager follows the links
 * in either direction, and one query also reaches categories from a path by going through
 * POI_TO_ORDER. Poi's cursor constructor calls getCategoryPoiFromPoi, and Poi.QueryManager
 * delegates to getPoiFromCategoryPoi.
 */
package com.dallatix.virtuallyyours.core.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.dallatix.virtuallyyours.core.support.VirtuallyYoursSupport;

import java.util.ArrayList;

public class PoiCategoryPoi {

    public long idPoi;
    public long idCategoryPoi;

    public PoiCategoryPoi() {
        idPoi = -1;
        idCategoryPoi = -1;
    }

    public PoiCategoryPoi(Cursor cursor) {
        idPoi = cursor.getLong(cursor.getColumnIndex("_idPoi"));
        idCategoryPoi = cursor.getLong(cursor.getColumnIndex("_idCategoryPoi"));
    }

    public long insert() {
        Log.d("Db_Query","Inserting: " + toString());
        ContentValues values = new ContentValues();
        values.put("_idPoi",idPoi);
        values.put("_idCategoryPoi",idCategoryPoi);
        // The update sets both columns to the values it matches on, so it leaves rows unchanged
        // and only reports whether the pair exists.
        int rows = VirtuallyYoursSupport.getDatabase().update("POI_CATEGORY_POI",values,"_idPoi = ? AND _idCategoryPoi = ?",new String[]{String.valueOf(idPoi),String.valueOf(idCategoryPoi)});
        if(rows == 0) {
            Log.d("Db_Query","Inserting: " + toString());
            return VirtuallyYoursSupport.getDatabase().insert("POI_CATEGORY_POI",null,values);
        }
        else {
            Log.d("Db_Query","Ignoring insert: " + toString());
            // -1 tells the caller the link was already present.
            return -1;
        }
    }

    public void delete() {
        Log.d("Db_Query","Deleting: " + toString());
        VirtuallyYoursSupport.getDatabase().delete("POI_CATEGORY_POI","_idPoi = ? AND _idCategoryPoi = ?",new String[]{String.valueOf(idPoi),String.valueOf(idCategoryPoi)});
    }

    @Override
    public String toString() {
        return "PoiCategoryPoi{" +
                "idPoi=" + idPoi +
                ", idCategoryPoi=" + idCategoryPoi +
                '}';
    }

    public static class QueryManager {
        /**
         * Builds a CategoryPoi from each row, so the query must return X_CATEGORY_POI columns; a
         * query with no rows gives an empty list.
         */
        public static ArrayList<CategoryPoi> exeQuery(String query, String[] queryArgs) {
            ArrayList<CategoryPoi> categoryPoiList = new ArrayList<>();
            Cursor cursor = VirtuallyYoursSupport.getDatabase().rawQuery(query,queryArgs);
            cursor.moveToFirst();
            while(!cursor.isAfterLast()){
                categoryPoiList.add(new CategoryPoi(cursor));
                cursor.moveToNext();
            }
            cursor.close();
            return categoryPoiList;
        }

        public static ArrayList<CategoryPoi> getCategoryPoiFromPoi(long idPoi) {
            String query = "SELECT * FROM X_CATEGORY_POI WHERE _id IN (SELECT _idCategoryPoi FROM POI_CATEGORY_POI Where _idPoi = ?)";
            String[] queryArgs = new String[]{String.valueOf(idPoi)};
            return exeQuery(query,queryArgs);
        }

        public static ArrayList<CategoryPoi> getCategoryPoiFromPath(long idPath) {
            // Three nested steps: the POI ids listed in POI_TO_ORDER for the path, then their
            // category ids, then the categories. IN keeps each category once, so if POIs 4 and 7
            // on path 2 are both in category 9, category 9 comes back a single time.
            String query = "SELECT * FROM X_CATEGORY_POI WHERE _id IN (SELECT _idCategoryPoi FROM POI_CATEGORY_POI WHERE _idPoi IN (SELECT _idPoi FROM POI_TO_ORDER WHERE _idPath = ?))";
            String[] queryArgs = new String[]{String.valueOf(idPath)};
            return exeQuery(query,queryArgs);
        }

        public static ArrayList<Poi> getPoiFromCategoryPoi(long idCategoryPoi) {
            ArrayList<Poi> poiList = new ArrayList<>();
            String query = "SELECT * FROM POI WHERE _id IN (SELECT _idPoi FROM POI_CATEGORY_POI Where _idCategoryPoi = ?)";
            String[] queryArgs = new String[]{String.valueOf(idCategoryPoi)};
            Cursor cursor = VirtuallyYoursSupport.getDatabase().rawQuery(query,queryArgs,null);
            cursor.moveToFirst();
            while(!cursor.isAfterLast()){
                // Each Poi built here runs its own translation and category lookups, one of which
                // calls back into getCategoryPoiFromPoi in this class.
                poiList.add(new Poi(cursor));
                cursor.moveToNext();
            }
            cursor.close();
            return poiList;
        }
    }
}
