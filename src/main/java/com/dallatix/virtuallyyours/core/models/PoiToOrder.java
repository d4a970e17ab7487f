/*
 * Maps rows of the POI_TO_ORDER table to and from the database returned by
 * VirtuallyYoursSupport.getDatabase(). Each row links one POI to one path and holds its position,
 * visit, hidden, accessibility, enabled and favourite flags, and an index. Instances come from a
 * cursor row or from fields set by hand, and insert writes them back keyed on the path and POI
 * pair. The nested QueryManager sends every list read through exeQuery, sets flags in bulk, and
 * compares Order values to find the next, following and previous POIs on a path, turning POI ids
 * into Poi objects through Poi.QueryManager.
 */
package com.dallatix.virtuallyyours.core.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.dallatix.virtuallyyours.core.support.VirtuallyYoursSupport;

import java.util.ArrayList;

public class PoiToOrder {

    /**
     * id is the row's own _id and is what delete matches on, while insert ignores it and finds the
     * row by the idPath and idPoi pair.
     */
    public long id, idPoi, idPath;
    /**
     * Boxed so a NULL Order survives a round trip; isOrdered treats a path as ordered once any of
     * its rows has a non-null value.
     */
    public Integer order;
    /**
     * Stored as 0 or 1; the cursor constructor maps only the value 1 to true, so any other stored
     * number reads as false.
     */
    public boolean isVisited, isHidden, isAccessibility, isEnabled, isFavorite;
    public long index;

    /**
     * Reads the cursor's current row, which the caller must already have positioned and must close
     * afterwards; every column below has to be in the result, as SELECT * provides.
     */
    public PoiToOrder(Cursor cursor){
        this.id = cursor.getLong(cursor.getColumnIndex("_id"));
        this.idPoi = cursor.getLong(cursor.getColumnIndex("_idPoi"));
        this.idPath = cursor.getLong(cursor.getColumnIndex("_idPath"));
        // A NULL order stays null, so a row saved again keeps its path unordered.
        int orderColumn = cursor.getColumnIndex("Order");
        this.order = cursor.isNull(orderColumn) ? null : cursor.getInt(orderColumn);
        this.isVisited = cursor.getLong(cursor.getColumnIndex("IsVisited")) == 1;
        this.isHidden = cursor.getLong(cursor.getColumnIndex("IsHidden")) == 1;
        this.isAccessibility = cursor.getLong(cursor.getColumnIndex("IsAccessibility")) == 1;
        this.isEnabled = cursor.getLong(cursor.getColumnIndex("IsEnabled")) == 1;
        this.isFavorite = cursor.getLong(cursor.getColumnIndex("IsFavorite")) == 1;
        this.index = cursor.getLong(cursor.getColumnIndex("Index"));
    }

    /**
     * Leaves id at 0, order null and every flag false, so callers set the fields directly before
     * calling insert.
     */
    public PoiToOrder(){

    }

    /**
     * Writes the object as an update or an insert and returns the row id in both cases, without
     * storing it back into the id field. For idPath 3 and idPoi 7, an existing row is overwritten
     * and its _id read back, and otherwise a new row is added and SQLiteDatabase.insert returns
     * its rowid, or -1 on failure.
     */
    public long insert(){
        ContentValues contentValues = new ContentValues();
        contentValues.put("_idPoi", idPoi);
        contentValues.put("_idPath", idPath);
        // Order and Index are SQL keywords, hence the brackets; a null order is written as NULL.
        contentValues.put("[Order]", order);
        contentValues.put("IsVisited", isVisited);
        contentValues.put("IsHidden", isHidden);
        contentValues.put("IsAccessibility", isAccessibility);
        contentValues.put("IsEnabled", isEnabled);
        contentValues.put("IsFavorite", isFavorite);
        contentValues.put("[Index]", index);

        // Updating first keeps the path and POI pair from getting a second row; only when no row
        // matched does the code insert.
        int rows = VirtuallyYoursSupport.getDatabase().update("POI_TO_ORDER", contentValues, "_idPath = ? AND _idPoi = ?", new String[]{String.valueOf(idPath), String.valueOf(idPoi)});
        if (rows == 0){
            Log.d("Db_Query", "Inserting: " + toString());
            return VirtuallyYoursSupport.getDatabase().insert("POI_TO_ORDER", null, contentValues);
        }

        Log.d("Db_Query", "Updated: " + toString());
        // update reports a count of rows, not an id, so the _id is fetched again; if several rows
        // share the pair, the first one returned is used.
        Cursor cursor = VirtuallyYoursSupport.getDatabase().rawQuery("SELECT _id FROM POI_TO_ORDER WHERE _idPath = ? AND _idPoi = ?", new String[]{String.valueOf(idPath), String.valueOf(idPoi)});
        cursor.moveToFirst();
        long id = cursor.getLong(0);
        cursor.close();
        return id;
    }

    /**
     * Matches on id, so the object needs to come from a cursor; one built with the empty
     * constructor still has id 0.
     */
    public void delete(){
        Log.d("Db_Query", "Deleting: " + toString());
        VirtuallyYoursSupport.getDatabase().delete("POI_TO_ORDER", "_id = ?", new String[]{String.valueOf(id)});
    }

    public static class QueryManager{

        /**
         * Runs any SELECT over this table and builds one object per row. On an empty result
         * moveToFirst leaves the cursor after the last row, so the loop is skipped and an empty
         * list comes back. The cursor is closed before returning.
         */
        public static ArrayList<PoiToOrder> exeQuery(String sql, String[] binding){
            ArrayList<PoiToOrder> poiToOrders = new ArrayList<>();
            Cursor cursor = VirtuallyYoursSupport.getDatabase().rawQuery(sql, binding);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()){
                poiToOrders.add(new PoiToOrder(cursor));
                cursor.moveToNext();
            }
            cursor.close();
            return poiToOrders;
        }

        public static ArrayList<PoiToOrder> getAllPoiToOrder(long idPath){
            // Ascending by Order, where SQLite places NULL orders first.
            return exeQuery("SELECT * FROM POI_TO_ORDER WHERE _idPath = ? ORDER BY [Order]", new String[]{String.valueOf(idPath)});
        }

        /**
         * Only ever sets the flag to 1; no method here clears it.
         */
        public static void setFavourite(long idPath, long idPoi){
            VirtuallyYoursSupport.getDatabase().execSQL("UPDATE POI_TO_ORDER SET IsFavorite = 1 WHERE _idPath = ? AND _idPoi = ?", new String[]{String.valueOf(idPath), String.valueOf(idPoi)});
        }

        /**
         * Counts rows of the path that have an Order; a single one makes the whole path count as
         * ordered.
         */
        public static boolean isOrdered(long idPath){
            Cursor cursor = VirtuallyYoursSupport.getDatabase().rawQuery("SELECT COUNT(*) FROM POI_TO_ORDER WHERE _idPath = ? AND [Order] IS NOT NULL", new String[]{String.valueOf(idPath)});
            cursor.moveToFirst();
            int count = cursor.getInt(0);
            cursor.close();
            return count > 0;
        }

        // The next POI is the visible one whose order follows the highest visited and enabled order on the path
        public static Poi getNextPOI(long idPath){
            // The subquery takes the highest Order among visited and enabled rows of the path, or
            // 0 if there are none, and adds 1. With orders 1 and 2 visited, the row with Order 3
            // is chosen, unless it is hidden; if nothing matches, an empty Poi is returned instead
            // of null.
            ArrayList<PoiToOrder> query = exeQuery("SELECT * FROM POI_TO_ORDER WHERE _idPath = ? AND [Order] = (SELECT CASE WHEN MAX([Order]) IS NULL THEN 0 ELSE MAX ([ORDER]) END FROM POI_TO_ORDER WHERE IsVisited = 1 AND IsEnabled = 1 AND _idPath = ?) + 1 AND IsHidden = 0", new String[]{String.valueOf(idPath), String.valueOf(idPath)});
            if (query.size() > 0){
                return Poi.QueryManager.getPoi(query.get(0).idPoi);
            }else{
                return new Poi();
            }
        }

        /**
         * Uses the same target position as getNextPOI but does not filter out hidden rows, and
         * also accepts a row whose Order is NULL, so every POI on an unordered path counts as
         * next. It returns false if the pair has no row.
         */
        public static boolean isNextPOI(long idPath, long idPoi){
            ArrayList<PoiToOrder> query = exeQuery("SELECT * FROM POI_TO_ORDER WHERE _idPath = ? AND _idPoi = ? AND ([Order] = (SELECT CASE WHEN MAX([Order]) IS NULL THEN 0 ELSE MAX ([ORDER]) END FROM POI_TO_ORDER WHERE IsVisited = 1 AND IsEnabled = 1 AND _idPath = ?) + 1 OR [Order] IS NULL)", new String[]{String.valueOf(idPath), String.valueOf(idPoi), String.valueOf(idPath)});
            return query.size() > 0;
        }

        /**
         * Keeps visible, visited rows whose Order is strictly after the given POI's, ascending. If
         * that POI has no row or a NULL Order, the comparison yields NULL and the list is empty.
         */
        public static ArrayList<Poi> getAllNextPOIVisited(long idPath, long idPoi){
            ArrayList<Poi> nextPois = new ArrayList<>();
            ArrayList<PoiToOrder> nextPoiToOrders = exeQuery("SELECT * FROM POI_TO_ORDER WHERE _idPath = ? AND ([ORDER] > (SELECT [ORDER] FROM POI_TO_ORDER WHERE _idPath = ? AND _idPoi = ?)) AND IsHidden = 0 AND IsVisited = 1 ORDER BY [Order]", new String[]{String.valueOf(idPath), String.valueOf(idPath), String.valueOf(idPoi)});
            for (PoiToOrder nextPoiToOrder : nextPoiToOrders) {
                nextPois.add(Poi.QueryManager.getPoi(nextPoiToOrder.idPoi));
            }
            return nextPois;
        }

        /**
         * Like getAllNextPOIVisited but keeps unvisited rows too.
         */
        public static ArrayList<Poi> getAllNextPOI(long idPath, long idPoi){
            ArrayList<Poi> nextPois = new ArrayList<>();
            ArrayList<PoiToOrder> nextPoiToOrders = exeQuery("SELECT * FROM POI_TO_ORDER WHERE _idPath = ? AND ([ORDER] > (SELECT [ORDER] FROM POI_TO_ORDER WHERE _idPath = ? AND _idPoi = ?)) AND IsHidden = 0 ORDER BY [Order]", new String[]{String.valueOf(idPath), String.valueOf(idPath), String.valueOf(idPoi)});
            for (PoiToOrder nextPoiToOrder : nextPoiToOrders) {
                nextPois.add(Poi.QueryManager.getPoi(nextPoiToOrder.idPoi));
            }
            return nextPois;
        }

        /**
         * Rows strictly before the given POI, sorted ascending, so the nearest preceding POI is
         * the last element.
         */
        public static ArrayList<Poi> getAllPreviousPOI(long idPath, long idPoi){
            ArrayList<Poi> previousPois = new ArrayList<>();
            ArrayList<PoiToOrder> previousPoiToOrders = exeQuery("SELECT * FROM POI_TO_ORDER WHERE _idPath = ? AND ([ORDER] < (SELECT [ORDER] FROM POI_TO_ORDER WHERE _idPath = ? AND _idPoi = ?)) AND IsHidden = 0 ORDER BY [Order]", new String[]{String.valueOf(idPath), String.valueOf(idPath), String.valueOf(idPoi)});
            for (PoiToOrder previousPoiToOrder : previousPoiToOrders) {
                previousPois.add(Poi.QueryManager.getPoi(previousPoiToOrder.idPoi));
            }
            return previousPois;
        }

        /**
         * Returns -1 when the pair has no row or its Index is NULL; otherwise the stored index.
         */
        public static long getIndexFrom(long idPath, long idPoi){
            Cursor cursor = VirtuallyYoursSupport.getDatabase().rawQuery("SELECT * FROM POI_TO_ORDER WHERE _idPath = ? AND _idPoi = ? AND [Index] IS NOT NULL", new String[]{String.valueOf(idPath), String.valueOf(idPoi)});
            if (cursor.moveToFirst()){
                PoiToOrder poiToOrder = new PoiToOrder(cursor);
                cursor.close();
                return poiToOrder.index;
            }
            cursor.close();
            return -1;
        }

        /**
         * Same filter and order as getAllNextPOI, returning the link rows rather than resolving
         * them to Poi objects.
         */
        public static ArrayList<PoiToOrder> getAllNextPoiToOrder(long idPath, long idPoi){
            return exeQuery("SELECT * FROM POI_TO_ORDER WHERE _idPath = ? AND ([ORDER] > (SELECT [ORDER] FROM POI_TO_ORDER WHERE _idPath = ? AND _idPoi = ?)) AND IsHidden = 0 ORDER BY [Order]", new String[]{String.valueOf(idPath), String.valueOf(idPath), String.valueOf(idPoi)});
        }

        /**
         * Same filter and order as getAllPreviousPOI, returning link rows.
         */
        public static ArrayList<PoiToOrder> getAllPreviousPoiToOrder(long idPath, long idPoi){
            return exeQuery("SELECT * FROM POI_TO_ORDER WHERE _idPath = ? AND ([ORDER] < (SELECT [ORDER] FROM POI_TO_ORDER WHERE _idPath = ? AND _idPoi = ?)) AND IsHidden = 0 ORDER BY [Order]", new String[]{String.valueOf(idPath), String.valueOf(idPath), String.valueOf(idPoi)});
        }

        /**
         * A disabled link, or no link at all, reads as false even when its accessibility flag is
         * set.
         */
        public static boolean isAccessibilityPOI(long idPath, long idPoi){
            ArrayList<PoiToOrder> query = exeQuery("SELECT * FROM POI_TO_ORDER WHERE _idPath = ? AND _idPoi = ? AND IsEnabled = 1", new String[]{String.valueOf(idPath), String.valueOf(idPoi)});
            return query.size() > 0 && query.get(0).isAccessibility;
        }

        /**
         * Only the first matching row is checked; a missing pair gives false.
         */
        public static boolean isEnablePOI(long idPath, long idPoi){
            ArrayList<PoiToOrder> query = exeQuery("SELECT * FROM POI_TO_ORDER WHERE _idPath = ? AND _idPoi = ?", new String[]{String.valueOf(idPath), String.valueOf(idPoi)});
            return query.size() > 0 && query.get(0).isEnabled;
        }

        public static void setVisited(long idPath, long idPoi){
            VirtuallyYoursSupport.getDatabase().execSQL("UPDATE POI_TO_ORDER SET IsVisited = 1 WHERE _idPath = ? AND _idPoi = ?", new String[]{String.valueOf(idPath), String.valueOf(idPoi)});
        }

        public static void setVisible(long idPath, long idPoi){
            VirtuallyYoursSupport.getDatabase().execSQL("UPDATE POI_TO_ORDER SET IsHidden = 0 WHERE _idPath = ? AND _idPoi = ?", new String[]{String.valueOf(idPath), String.valueOf(idPoi)});
        }

        /**
         * Enables every row of the path in one statement rather than a single POI.
         */
        public static void setEnabled(long idPath){
            VirtuallyYoursSupport.getDatabase().execSQL("UPDATE POI_TO_ORDER SET IsEnabled = 1 WHERE _idPath = ?", new String[]{String.valueOf(idPath)});
        }

        /**
         * Counts unvisited rows that are visible or have no hidden value at all; none left, or a
         * path without rows, gives true.
         */
        public static boolean isAllPoiVisited(long idPath){
            return exeQuery("SELECT * FROM POI_TO_ORDER WHERE _idPath = ? AND IsVisited = 0 AND (IsHidden = 0 OR IsHidden IS NULL)", new String[]{String.valueOf(idPath)}).size() <= 0;
        }

        /**
         * Clears only IsVisited; the favourite, hidden and enabled flags stay as they were.
         */
        public static void resetPath(long idPath){
            VirtuallyYoursSupport.getDatabase().execSQL("UPDATE POI_TO_ORDER SET IsVisited = 0 WHERE _idPath = ?", new String[]{String.valueOf(idPath)});
        }

        /**
         * Requires the row to be enabled as well, which matches the rows getNextPOI counts as
         * visited.
         */
        public static boolean isVisited(long idPath, long idPoi){
            ArrayList<PoiToOrder> query = exeQuery("SELECT * FROM POI_TO_ORDER WHERE _idPath = ? AND _idPoi = ?", new String[]{String.valueOf(idPath), String.valueOf(idPoi)});
            return query.size() > 0 && query.get(0).isVisited && query.get(0).isEnabled;
        }

        public static boolean isFavourite(long idPath, long idPoi){
            ArrayList<PoiToOrder> query = exeQuery("SELECT * FROM POI_TO_ORDER WHERE _idPath = ? AND _idPoi = ?", new String[]{String.valueOf(idPath), String.valueOf(idPoi)});
            return query.size() > 0 && query.get(0).isFavorite;
        }

        public static boolean isHidden(long idPath, long idPoi){
            ArrayList<PoiToOrder> query = exeQuery("SELECT * FROM POI_TO_ORDER WHERE _idPath = ? AND _idPoi = ?", new String[]{String.valueOf(idPath), String.valueOf(idPoi)});
            return query.size() > 0 && query.get(0).isHidden;
        }

        /**
         * The ids are joined into the SQL text instead of being bound, which is why null is passed
         * as the binding. Matches span all paths.
         */
        public static ArrayList<PoiToOrder> getAllFavouritePoi(ArrayList<Long> poiIds){
            return exeQuery("SELECT * FROM POI_TO_ORDER WHERE IsFavorite = 1 AND _idPoi IN(" + TextUtils.join(",", poiIds) + ")", null);
        }

        /**
         * Covers every path, so a POI marked favourite on two paths appears twice.
         */
        public static ArrayList<PoiToOrder> getAllFavouritePoi(){
            return exeQuery("SELECT * FROM POI_TO_ORDER WHERE IsFavorite = 1", null);
        }

        public static ArrayList<PoiToOrder> getAllFavouritePoi(long idPath){
            return exeQuery("SELECT * FROM POI_TO_ORDER WHERE _idPath = ? AND IsFavorite = 1", new String[]{String.valueOf(idPath)});
        }

    }

    /**
     * Its output is what insert and delete write to the Db_Query log.
     */
    @Override
    public String toString() {
        return "PoiToOrder{" +
                "id=" + id +
                ", idPoi=" + idPoi +
                ", idPath=" + idPath +
                ", order=" + order +
                ", isVisited=" + isVisited +
                ", isHidden=" + isHidden +
                ", isAccessibility=" + isAccessibility +
                ", isEnabled=" + isEnabled +
                ", isFavorite=" + isFavorite +
                ", index=" + index +
                '}';
    }
}
