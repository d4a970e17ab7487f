/*
 * Holds one map area, stored as a row of the MAP table: a latitude/longitude rectangle from its
 * top-left to its bottom-right corner, the size of its image, a UUID and a tag. Building a Map
 * from a cursor row also loads its MapItems and its ToLanguage entry, so each row read brings
 * further queries. insert() writes the fields by UUID, updating a matching row or adding a new
 * one, and returns the row's _id. delete() removes the map row and the MAP_ITEM, MAP_TILE and
 * MAP_TO_LANGUAGE rows whose _idMap is this id, then the ToLanguage entry. QueryManager runs the
 * reads and returns a blank Map with id -1 when a single-row lookup finds nothing.
 */
package com.dallatix.virtuallyyours.core.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.dallatix.virtuallyyours.core.support.VirtuallyYoursSupport;

import java.util.ArrayList;
import java.util.Objects;

public class Map {
    // _id
    public long id;
    // UUID
    public String uuid;
    // Coordinate Area
    // TopLeftLatitude
    public double topLeftLatitude;
    // TopLeftLongitude
    public double topLeftLongitude;
    // BottomRightLatitude
    public double bottomRightLatitude;
    // BottomRightLongitude
    public double bottomRightLongitude;
    // Image Dimension
    // ImageWidth
    public int imageWidth;
    // ImageHeight
    public int imageHeight;
    // Tag
    public String tag;
    /**
     * Other
     */
    public ArrayList<MapItem> mapItemList;
    /**
     * Loaded by map id together with TYPE, so the language rows for a map are told apart from
     * those of other types by the "MAP" tag.
     */
    public ToLanguage toLanguage;
    // Type for database Use
    public final static String TYPE = "MAP";

    /**
     * Reads the row the cursor is positioned on, so the caller must have moved it there. The id is
     * read before the item list and the language entry because both lookups use this.id.
     */
    private Map(Cursor cursor) {
        // _id
        this.id = cursor.getLong(cursor.getColumnIndex("_id"));
        // UUID
        this.uuid = Objects.toString(cursor.getString(cursor.getColumnIndex("UUID")), "");
        // TopLeftLatitude
        this.topLeftLatitude = cursor.getDouble(cursor.getColumnIndex("TopLeftLatitude"));
        // TopLeftLongitude
        this.topLeftLongitude = cursor.getDouble(cursor.getColumnIndex("TopLeftLongitude"));
        // BottomRightLatitude
        this.bottomRightLatitude = cursor.getDouble(cursor.getColumnIndex("BottomRightLatitude"));
        // BottomRightLongitude
        this.bottomRightLongitude = cursor.getDouble(cursor.getColumnIndex("BottomRightLongitude"));
        // ImageWidth
        this.imageWidth = cursor.getInt(cursor.getColumnIndex("ImageWidth"));
        // ImageHeight
        this.imageHeight = cursor.getInt(cursor.getColumnIndex("ImageHeight"));
        // Other
        // MapItemList
        this.mapItemList = MapItem.QueryManager.getMapItemsFromIdMap(this.id);
        // ToLanguage
        this.toLanguage = ToLanguage.QueryManager.getToLanguage(this.id, TYPE);
        // Tag
        this.tag = Objects.toString(cursor.getString(cursor.getColumnIndex("Tag")), "");
    }

    /**
     * Blank map with -1 in every numeric field. The lookups in QueryManager return it when no row
     * matches, so callers can test id == -1 to detect a miss.
     */
    public Map() {
        // _id
        this.id = -1;
        // UUID
        this.uuid = "";
        // Coordinate Area
        // TopLeftLatitude
        this.topLeftLatitude = -1;
        // TopLeftLongitude
        this.topLeftLongitude = -1;
        // BottomRightLatitude
        this.bottomRightLatitude = - 1;
        // BottomRightLongitude
        this.bottomRightLongitude = - 1;
        // ImageWidth
        this.imageWidth = -1;
        // ImageHeight
        this.imageHeight = -1;
        // Other
        // MapItemList
        this.mapItemList = new ArrayList<>();
        // ToLanguage
        this.toLanguage = new ToLanguage();
        // Tag
        this.tag = "";
    }


    /**
     * Database Related Functions
     *
     */

    public long insert() {
        // _id is not put, so on insert the database assigns it. On update the existing _id is
        // kept.
        ContentValues values = new ContentValues();
        // UUID
        values.put("UUID", uuid);
        // Coordinate Area
        // TopLeftLatitude
        values.put("TopLeftLatitude", topLeftLatitude);
        // TopLeftLongitude
        values.put("TopLeftLongitude", topLeftLongitude);
        // BottomRightLatitude
        values.put("BottomRightLatitude", bottomRightLatitude);
        // BottomRightLongitude
        values.put("BottomRightLongitude", bottomRightLongitude);
        // Image Dimension
        // ImageWidth
        values.put("ImageWidth", imageWidth);
        // ImageHeight
        values.put("ImageHeight", imageHeight);
        // Tag
        values.put("Tag", tag);

        // Tries an update first, matched on UUID. The count of changed rows picks the branch: for
        // example, a UUID already stored gives 1 and the row is rewritten, while a new UUID gives
        // 0 and a row is inserted.
        int numRow = VirtuallyYoursSupport.getDatabase().update("MAP", values, "UUID = ?", new String[]{uuid});

        if (numRow == 0) {
            Log.d("Db_Query", "Inserting: " + toString());

            // Returns the new row id that SQLiteDatabase.insert reports.
            long id = VirtuallyYoursSupport.getDatabase().insert("MAP", null, values);

            return id;
        } else {
            Log.d("Db_Query", "Updated: " + toString());

            // update() gives only a row count, so the _id is read back by UUID. If several rows
            // share the UUID, the first one the query yields is returned.
            Cursor cursor = VirtuallyYoursSupport.getDatabase().rawQuery("SELECT _id FROM MAP WHERE UUID = ?", new String[]{uuid});
            cursor.moveToFirst();

            long id = cursor.getLong(0);
            cursor.close();

            return id;
        }
    }

    /**
     * Every delete is keyed on this.id, so the object must carry its database id, as it does when
     * loaded through QueryManager. A blank Map targets _id -1.
     */
    public void delete() {
        Log.d("Db_Query", "Deleting: " + toString());

        // Map
        VirtuallyYoursSupport.getDatabase().delete("MAP", "_id = ?", new String[]{String.valueOf(id)});
        // MapItem
        VirtuallyYoursSupport.getDatabase().delete("MAP_ITEM", "_idMap = ?", new String[]{String.valueOf(id)});
        // Map_Tile
        VirtuallyYoursSupport.getDatabase().delete("MAP_TILE", "_idMap = ?", new String[]{String.valueOf(id)});
        // MapLanguage
        VirtuallyYoursSupport.getDatabase().delete("MAP_TO_LANGUAGE", "_idMap = ?", new String[]{String.valueOf(id)});
        // ToLanguage
        ToLanguage.QueryManager.delete(id, TYPE);
    }

    @Override
    public String toString() {
        // Used in the Db_Query log lines. It also prints the whole mapItemList, so each item's own
        // toString, with its POI and media file, goes into the log.
        return "Map{" +
                "id=" + id +
                ", UUID='" + uuid + '\'' +
                ", topLeftLatitude=" + topLeftLatitude +
                ", topLeftLongitude=" + topLeftLongitude +
                ", bottomRightLatitude=" + bottomRightLatitude +
                ", bottomRightLongitude=" + bottomRightLongitude +
                ", imageWidth=" + imageWidth +
                ", imageHeight=" + imageHeight +
                ", mapItemList=" + mapItemList +
                ", tag='" + tag + '\'' +
                ", toLanguage=" + toLanguage.toString() +
                '}';
    }

    public static class QueryManager {
        /**
         * Generic Exe Query
         *
         * @param sql          Query
         * @param selectionArg arguments
         * @return ArrayList<Map>
         */
        public static ArrayList<Map> exeQuery(String sql, String[] selectionArg) {
            ArrayList<Map> mapArrayList = new ArrayList<>();
            // Runs raw SQL with ? placeholders bound from selectionArg, which may be null when the
            // SQL has none.
            Cursor cursor = VirtuallyYoursSupport.getDatabase().rawQuery(sql, selectionArg);
            // On an empty result moveToFirst fails and isAfterLast is true, so the loop is skipped
            // and an empty list is returned.
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                // Each row builds a Map through the private constructor, which runs its own
                // queries for items and language.
                mapArrayList.add(new Map(cursor));
                cursor.moveToNext();
            }

            cursor.close();

            return mapArrayList;
        }

        /**
         * Get one Map
         *
         * @param idMap id of Map
         * @return Map
         */
        public static Map getMap(long idMap) {
            // Looks up a single map by _id. A missing id gives the blank Map rather than null.
            ArrayList<Map> maps = exeQuery("SELECT * FROM MAP WHERE _id = ?", new String[]{String.valueOf(idMap)});

            if(maps.size() > 0){
                return maps.get(0);
            }else{
                return new Map();
            }
        }

        /**
         * Get all Maps
         *
         * @return ArrayList<Map>
         */
        public static ArrayList<Map> getMaps() {
            return exeQuery("SELECT * FROM MAP", null);
        }

        /** Get the ids of the given MapItems
         *
         * @param mapItemArrayList Map Item Array list
         * @return ArrayList<Long>
         */

        private static ArrayList<Long> getIdListFromMapItem(ArrayList<MapItem> mapItemArrayList){
            // Collects the item ids in list order, keeping duplicates.
            ArrayList<Long> idList = new ArrayList<>();

            for(MapItem mapItem: mapItemArrayList){
                idList.add(mapItem.id);
            }

            return idList;
        }

        public static ArrayList<Map> getMapsFromidMapItemList(ArrayList<MapItem> mapItemList) {
            // Puts the item ids into the SQL text as a comma-joined IN list; for example, items 3
            // and 7 give "_id IN (3,7)". The subquery turns them into their _idMap values, and the
            // outer IN returns each matching map row once, even when several items share a map.
            return exeQuery("SELECT * FROM MAP WHERE _id IN (SELECT _idMap FROM MAP_ITEM WHERE _id IN (" + TextUtils.join(",",getIdListFromMapItem(mapItemList)) + "))", null);
        }

        /**
         * Get a Map by UUID
         *
         * @param UUID UUID of map
         * @return Map
         */

        public static Map getMapByUUID(String UUID) {
            // Looks up a map by UUID and returns the first match, or the blank Map.
            ArrayList<Map> maps = exeQuery("SELECT * FROM MAP Where UUID = ?", new String[]{UUID});

            if(maps.size() > 0){
                return maps.get(0);
            }else{
                return new Map();
            }
        }

    }
}
