/*
 * Holds one marker on a map, stored as a row of MAP_ITEM. It links to its map by _idMap, to a POI
 * by _idPoi and to a media file by UUID, and keeps its position both as latitude/longitude and as
 * X/Y coordinates. Building an item from a cursor row also loads its Poi and MediaFile objects.
 * insert() writes the item by UUID, updating or inserting, and returns its _id. delete() removes
 * only the item's own row. QueryManager selects items by map, by the visible POIs of a path, by a
 * list of POI ids, by id, or by map and POI, and returns a blank item with id -1 when a single-row
 * lookup misses.
 */
package com.dallatix.virtuallyyours.core.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.dallatix.virtuallyyours.core.support.VirtuallyYoursSupport;

import java.util.ArrayList;
import java.util.Objects;

public class MapItem {
    // MAP_ITM  ID
    public long id;
    // UUID
    public String uuid;
    // IDMap
    public long idMap;
    // X Coord
    public double xCoord;
    // Y Coord
    public double yCoord;
    // Longitude
    public double longitude;
    // Latitude
    public double latitude;
    // IDPoiRef
    public long idPoi;
    // UuidMediaFile
    public String mediaUuid;
    // Type for database Use
    public final static String TYPE = "MAP_ITM";
    /**
     * Other
     */
    // Poi Linked
    public Poi poi;
    /**
     * Resolved from the UuidMedia column. toString() prints "null" here when no media object is
     * set.
     */
    public MediaFile mediaFile;

    /**
     * Fills poi and mediaFile with one lookup each per row.
     */
    private MapItem(Cursor cursor) {
        // _id
        this.id = cursor.getLong(cursor.getColumnIndex("_id"));
        // UUID
        this.uuid = Objects.toString(cursor.getString(cursor.getColumnIndex("UUID")), "");
        // IDMap
        this.idMap = cursor.getLong(cursor.getColumnIndex("_idMap"));
        // Latitude
        this.latitude = cursor.getDouble(cursor.getColumnIndex("Latitude"));
        // Longitude
        this.longitude = cursor.getDouble(cursor.getColumnIndex("Longitude"));
        // XCoord
        this.xCoord = cursor.getDouble(cursor.getColumnIndex("XCoord"));
        // YCoord
        this.yCoord = cursor.getDouble(cursor.getColumnIndex("YCoord"));
        // Poi Link
        this.idPoi = cursor.getLong(cursor.getColumnIndex("_idPoi"));
        // idPoi is read just before this line because the Poi lookup is keyed on it.
        this.poi = Poi.QueryManager.getPoi(this.idPoi);
        // Media Uuid
        this.mediaUuid = Objects.toString(cursor.getString(cursor.getColumnIndex("UuidMedia")), "");
        // Media Link
        this.mediaFile = MediaFile.QueryManager.getMedia(Objects.toString(cursor.getString(cursor.getColumnIndex("UuidMedia")), ""));
    }

    /**
     * Blank item used for misses. -1 is also a valid latitude or longitude, so callers should test
     * id, not the coordinates, to detect a miss.
     */
    public MapItem() {
        // _id
        this.id = -1;
        // UUID
        this.uuid = "";
        // IDMap
        this.idMap = -1;
        // Longitude
        this.longitude = -1;
        // Latitude
        this.latitude = -1;
        // XCoord
        this.xCoord = -1;
        // YCoord
        this.yCoord = -1;
        // Poi Link
        this.idPoi = -1;
        // Gives the blank item a non-null Poi, so code that follows poi does not need a null
        // check.
        this.poi = new Poi();
        // Media Link
        this.mediaUuid = "";
        // Likewise gives the blank item a non-null media object.
        this.mediaFile = new MediaFile();
    }

    /**
     * Database related functions
     *
     */

    public long insert() {
        // idMap must already hold the owning map's _id, for example the value Map.insert()
        // returned, because it is stored as the link.
        ContentValues values = new ContentValues();

        // UUID
        values.put("UUID", uuid);
        // IDMap
        values.put("_idMap", idMap);
        // latitude
        values.put("Latitude", latitude);
        // longitude
        values.put("Longitude", longitude);
        // XCoord
        values.put("XCoord", xCoord);
        // YCoord
        values.put("YCoord", yCoord);
        // IDPoi
        values.put("_idPoi", idPoi);
        // UuidMediaFile
        values.put("UuidMedia", mediaUuid);

        // The update is matched on UUID. When no row changes, the item is inserted; otherwise its
        // existing _id is read back.
        int numRow = VirtuallyYoursSupport.getDatabase().update("MAP_ITEM", values, "UUID = ?", new String[]{uuid});

        if (numRow == 0) {
            Log.d("Db_Query", "Inserting: " + toString());

            // Returns the row id from SQLiteDatabase.insert.
            long id = VirtuallyYoursSupport.getDatabase().insert("MAP_ITEM", null, values);

            return id;
        } else {
            Log.d("Db_Query", "Updated: " + toString());

            // update() returns only a count, so the _id is fetched by UUID. With duplicate UUIDs,
            // the first row yielded is returned.
            Cursor cursor = VirtuallyYoursSupport.getDatabase().rawQuery("SELECT _id FROM MAP_ITEM WHERE UUID = ?", new String[]{uuid});
            cursor.moveToFirst();

            long id = cursor.getLong(0);
            cursor.close();

            return id;
        }
    }

    /**
     * Removes just this row by _id. The linked POI and media rows are left as they are.
     */
    public void delete() {
        Log.d("Db_Query", "Deleting: " + toString());

        // MapItem
        VirtuallyYoursSupport.getDatabase().delete("MAP_ITEM", "_id = ?", new String[]{String.valueOf(id)});
    }

    @Override
    public String toString() {
        // Used in the Db_Query log lines. It includes the Poi and media objects.
        return "MapItem{" +
                "idMap=" + idMap +
                ", id=" + id +
                ", UUID='" + uuid + '\'' +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", xCoord=" + xCoord +
                ", yCoord=" + yCoord +
                ", idPoi=" + idPoi +
                ", poi=" + poi +
                ", mediaUuid='" + mediaUuid + '\'' +
                ", mediaFile=" + (mediaFile != null ? mediaFile.toString() : null) +
                '}';
    }

    public static class QueryManager {
        /**
         * Generic Exe Query
         *
         * @param sql          Query
         * @param selectionArg arguments
         * @return ArrayList<MapItem>
         */
        public static ArrayList<MapItem> exeQuery(String sql, String[] selectionArg) {
            ArrayList<MapItem> mapItemArrayList = new ArrayList<>();
            // Binds selectionArg to the ? placeholders. It may be null for SQL that has none.
            Cursor cursor = VirtuallyYoursSupport.getDatabase().rawQuery(sql, selectionArg);
            // An empty result skips the loop and returns an empty list.
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                // Each row also runs a Poi lookup and a media lookup through the constructor.
                mapItemArrayList.add(new MapItem(cursor));
                cursor.moveToNext();
            }

            cursor.close();

            return mapItemArrayList;
        }


        /**
         * Get MapItems
         *
         * @param idMap id of Map
         * @return ArrayList<MapItem>
         */
        public static ArrayList<MapItem> getMapItemsFromIdMap(long idMap) {
            // This is the query the Map cursor constructor uses to fill mapItemList.
            return exeQuery("SELECT * FROM MAP_ITEM WHERE _idMap = ?", new String[]{String.valueOf(idMap)});
        }

        /**
         * Get Visible MapItem
         *
         * @param idMap id of Map
         * @param idPath id of path
         * @return ArrayList<MapItem>
         */
        public static ArrayList<MapItem> getMapItemsVisibleFromIdMap(long idMap, long idPath) {
            // Keeps the items of one map whose POI is listed for the given path in POI_TO_ORDER
            // with IsHidden = 0. Because the match is exact, rows whose IsHidden is NULL do not
            // count as visible here.
            return exeQuery("SELECT * FROM MAP_ITEM WHERE _idMap = ? AND _idPoi IN (SELECT _idPoi FROM POI_TO_ORDER WHERE _idPath = ? AND IsHidden = 0)", new String[]{String.valueOf(idMap), String.valueOf(idPath)});
        }

        /**
         * Get MapItems
         *
         * @param idPoi pois id
         * @return ArrayList<MapItem>
         */
        public static ArrayList<MapItem> getMapItemsFromPoiList(ArrayList<Long> idPoi) {
            // Writes the POI ids into the SQL as a comma-joined IN list instead of using bound
            // arguments; for example, [4, 9] gives "_idPoi IN (4,9)".
            return exeQuery("SELECT * FROM MAP_ITEM WHERE _idPoi IN (" + TextUtils.join(",", idPoi) + ")", null);
        }

        /**
         * Get MapItems
         *
         * @param id id of MapItem
         * @return MapItem
         */
        public static MapItem getMapItemFromId(long id) {
            // Single item by _id, or the blank item.
            ArrayList<MapItem> mapItems = exeQuery("SELECT * FROM MAP_ITEM WHERE _id = ?", new String[]{String.valueOf(id)});

            if(mapItems.size() > 0){
                return mapItems.get(0);
            }else{
                return new MapItem();
            }
        }

        /**
         * Get MapItem
         *
         * @param idMap id of Map
         * @param idPoi the id of the pois
         * @return MapItem
         */
        public static MapItem getMapItemFromIdPoi(long idMap, long idPoi) {
            // The argument array lists idPoi before idMap to match the order of the placeholders
            // in the SQL.
            ArrayList<MapItem> mapItems = exeQuery("SELECT * FROM MAP_ITEM WHERE _idPoi = ? AND _idMap = ?", new String[]{String.valueOf(idPoi), String.valueOf(idMap)});

            if(mapItems.size() > 0){
                return mapItems.get(0);
            }else{
                return new MapItem();
            }
        }
    }
}
