/*
 * Stores GPS areas, each a centre point with a radius, in the GPS table. insert upserts by UUID
 * and delete removes by id. QueryManager reads every row and keeps only the areas whose circle
 * contains a given position. It measures the distance with android.location.Location, so the
 * filtering happens in Java rather than in SQL.
 */
package com.dallatix.virtuallyyours.core.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.location.Location;
import android.util.Log;

import com.dallatix.virtuallyyours.core.support.VirtuallyYoursSupport;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class Gps {

    public long         id;
    public String       uuid;
    public double       latitude;
    public double       longitude;
    /**
     * Radius in metres, since it is compared with Location.distanceTo, which returns metres.
     */
    public double       radius;
    public String       lastUpdate;

    public static final String TYPE = "GPS";


    public Gps(Cursor extracted){
        this.id         = extracted.getLong(extracted.getColumnIndex("_id"));
        this.uuid       = Objects.toString(extracted.getString(extracted.getColumnIndex("UUID")),"");
        this.lastUpdate = Objects.toString(extracted.getString(extracted.getColumnIndex("LastUpdate")),"");
        this.latitude   = extracted.getDouble(extracted.getColumnIndex("Latitude"));
        this.longitude  = extracted.getDouble(extracted.getColumnIndex("Longitude"));
        this.radius     = extracted.getDouble(extracted.getColumnIndex("Radius"));
    }

    /**
     * Latitude, longitude and radius default to -1, but -1 is a valid coordinate, so callers
     * should test id to recognise a blank object.
     */
    public Gps(){
        this.id         = -1;
        this.uuid       = "";
        this.latitude   = -1;
        this.longitude  = -1;
        this.radius     = -1;
        this.lastUpdate = "";
    }


    // Updates the row matching the UUID, inserting it if none exists; returns the row id
    public long insert() {
        ContentValues values = new ContentValues();
        values.put("UUID"         , this.uuid);
        values.put("Latitude"     , this.latitude);
        values.put("Longitude"    , this.longitude);
        values.put("Radius"       , this.radius);
        // lastUpdate is stored as given; this code checks no format.
        values.put("LastUpdate"   , this.lastUpdate);


        // Updates by UUID first; if no row changed, the area is new and is inserted.
        int rowCount = VirtuallyYoursSupport.getDatabase().update("GPS"
                , values
                , "UUID = ?"
                , new String[] {this.uuid});
        if(rowCount==0){
            Log.d("Db_Query", "Inserting: " + this.toString());
            return VirtuallyYoursSupport.getDatabase().insert("GPS"
                    , null
                    , values);
        }
        else{
            Log.d("Db_Query", "Updated: " + this.toString());
            long _id;
            // The row id is looked up again by UUID, because update reports only a count.
            Cursor mCursor =
                    VirtuallyYoursSupport.getDatabase().rawQuery(""
                    + "SELECT _id"
                    + " FROM GPS"
                    + " WHERE UUID = ?"
                    , new String[]{this.uuid});

            mCursor.moveToFirst();
            _id = mCursor.getLong(0);
            mCursor.close();
            return _id;

        }
    }

    public void delete() {
        Log.d("Db_Query", "Deleting: " + this.toString());
        VirtuallyYoursSupport.getDatabase().delete("GPS"
                , "_id = ?"
                , new String[] {String.valueOf(id)});
    }

    @Override
    public String toString() {
        return "Gps{" +
                "id=" + id +
                ", UUID='" + uuid + '\'' +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", radius=" + radius +
                ", lastUpdate='" + lastUpdate + '\'' +
                '}';
    }

    public static class QueryManager {

        // Returns only the entries whose radius contains the given position
        public static ArrayList<Gps> exeQuery(String query, String[] conditions,double mLat, double mLong) {
            ArrayList<Gps> gpsList = new ArrayList<>();
            // The query must return every column the Gps constructor reads; the caller's position
            // is applied only after the rows come back.
            Cursor mCursor = VirtuallyYoursSupport.getDatabase().rawQuery(query, conditions);
            mCursor.moveToFirst();
            while (!mCursor.isAfterLast()) {
                Gps item = new Gps(mCursor);
                mCursor.moveToNext();
                // The item was built before the cursor advanced, so it is unaffected by the move.
                // Example: an area at 0,0 and a position at 0,0.001 are about 111 m apart, so with
                // radius 100 the area is dropped and with radius 150 it is kept.
                if (calculateDistance(item.latitude, item.longitude, mLat, mLong) <= item.radius)
                    gpsList.add(item);
            }
            mCursor.close();
            return gpsList;
        }

        /**
         * Builds two Location objects with an empty provider name just to use distanceTo, whose
         * float result in metres is widened to double.
         */
        private static double calculateDistance(double lat1, double lng1, double lat2, double lng2) {
            Location loc1 = new Location("");
            loc1.setLatitude(lat1);
            loc1.setLongitude(lng1);
            Location loc2 = new Location("");
            loc2.setLatitude(lat2);
            loc2.setLongitude(lng2);
            return loc1.distanceTo(loc2);
        }
        /**
         * Scans the whole GPS table, so the cost grows with the number of areas, each one checked
         * in Java.
         */
        public static List<Gps> getGpsList(double mLat, double mLong){
            return exeQuery(""
                    + "SELECT *"
                    + " FROM GPS"
                    ,null, mLat, mLong);
        }


    }

}
