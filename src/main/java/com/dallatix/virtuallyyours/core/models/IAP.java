/*
 * Reads in-app purchase records from the IAP table, each tied to a path by _idPath, and sets their
 * purchased and downloaded flags. Unlike the other models here it has no insert; rows are read
 * through QueryManager and changed only by delete or the two UPDATE helpers. The flag columns hold
 * 0 or 1 and become booleans when a row is read. Getters that return one object give a blank IAP
 * with id -1 when nothing matches, and list getters return an empty list.
 */
package com.dallatix.virtuallyyours.core.models;

import android.database.Cursor;
import android.util.Log;

import com.dallatix.virtuallyyours.core.support.VirtuallyYoursSupport;

import java.util.ArrayList;
import java.util.Objects;

public class IAP {

    public long     id;
    public long     idPath;
    public String   uuid;
    public String   productId;
    public boolean  isFree;
    public boolean  isPurchased;
    public boolean  isDownloaded;
    public String   code;
    /**
     * Ordering ranks the purchases of one path; getMaxPurchasedIapbyIdPath picks the highest
     * purchased value.
     */
    public long     ordering;
    public String   lastUpdate;


    public IAP(Cursor extracted) {
        this.id                 = extracted.getLong(extracted.getColumnIndex("_id"));
        this.idPath             = extracted.getLong(extracted.getColumnIndex("_idPath"));
        this.uuid               = Objects.toString(extracted.getString(extracted.getColumnIndex("UUID")),"");
        this.productId          = Objects.toString(extracted.getString(extracted.getColumnIndex("ProductId")),"");
        // Each flag is true only when the stored value is exactly 1; 0, any other number, or null
        // (read as 0) gives false.
        this.isFree             = extracted.getLong(extracted.getColumnIndex("IsFree"))==1;
        this.isPurchased        = extracted.getLong(extracted.getColumnIndex("IsPurchased"))==1;
        this.isDownloaded       = extracted.getLong(extracted.getColumnIndex("IsDownloaded"))==1;
        this.code               = Objects.toString(extracted.getString(extracted.getColumnIndex("Code")),"");
        this.lastUpdate         = Objects.toString(extracted.getString(extracted.getColumnIndex("LastUpdate")),"");
        this.ordering           = extracted.getLong(extracted.getColumnIndex("Ordering"));}



    /**
     * Blank record returned when a lookup finds nothing; test id against -1 to recognise it.
     */
    public IAP(){
        this.id                 = -1;
        this.idPath             = -1;
        this.uuid               = "";
        this.productId          = "";
        this.isFree             = false;
        this.isPurchased        = false;
        this.isDownloaded       = false;
        this.code               = "";
        this.ordering           = -1;
        this.lastUpdate         = "";
    }


    /**
     * Removes only this IAP row by id.
     */
    public void delete() {
        Log.d("Db_Query", "Deleting: " + this.toString());
        VirtuallyYoursSupport.getDatabase().delete("IAP"
                , "_id = ?"
                , new String[]{String.valueOf(id)});
    }


    @Override
    public String toString() {
        return "IAP{" +
                "id=" + id +
                ", idPath=" + idPath +
                ", UUID='" + uuid + '\'' +
                ", productId='" + productId + '\'' +
                ", isFree=" + isFree +
                ", isPurchased=" + isPurchased +
                ", isDownloaded=" + isDownloaded +
                ", code='" + code + '\'' +
                ", ordering=" + ordering +
                ", lastUpdate='" + lastUpdate + '\'' +
                '}';
    }



    public static class QueryManager{

        /**
         * Private, so every query on IAP goes through the named getters below; the cursor is
         * closed before the list is returned.
         */
        private static ArrayList<IAP> exeQuery (String query, String[] conditions){
            ArrayList<IAP> allIapList = new ArrayList<>();
            Cursor mCursor = VirtuallyYoursSupport.getDatabase().rawQuery(query , conditions);
            mCursor.moveToFirst();
            while (!mCursor.isAfterLast()) {
                IAP entity = new IAP(mCursor);
                allIapList.add(entity);
                mCursor.moveToNext();
            }
            mCursor.close();
            return allIapList;
        }


        public static ArrayList<IAP> getAllIAP() {
            return exeQuery(""
                            + "SELECT *"
                            + " FROM IAP"
                    , null);
        }

        /**
         * Paid items across all paths, meaning every row whose IsFree is 0.
         */
        public static ArrayList<IAP> getAllPaidIap() {
            return exeQuery(""
                            +"SELECT *"
                            + " FROM IAP"
                            + " WHERE IsFree = 0"//it's not free
                    ,null);
        }

        public static ArrayList<IAP> getPaidIapByIdPath(long idPath) {
            return exeQuery(""
                            +"SELECT *"
                            + " FROM IAP"
                            + " WHERE IsFree = 0"//it's not free
                            + " AND _idPath = ?"
                    ,new String[] {String.valueOf(idPath)});
        }

        /**
         * Purchased rows of one path; a free row is included only if its IsPurchased is also 1.
         */
        public static ArrayList<IAP> getPurchasedIapByIdPath(long idPath) {
            return exeQuery(""
                            +"SELECT *"
                            + " FROM IAP"
                            + " WHERE IsPurchased = 1"   //it's purchased
                            + " AND _idPath = ?"
                            +"",new String[] {String.valueOf(idPath)});
        }


        public static ArrayList<IAP> getIapByIdPath(long idPath) {
            return exeQuery(""
                            +"SELECT *"
                            + " FROM IAP"
                            + " WHERE _idPath = ?"
                    ,new String[] {String.valueOf(idPath)});
        }

        public static IAP getIapById(long idIAP){
            ArrayList<IAP> iapList = exeQuery(""
                            + "SELECT *"
                            + " FROM IAP"
                            + " WHERE _id = ?"
                    ,new String[] {String.valueOf(idIAP)});
            if(iapList.size()>0) return iapList.get(0);
            return new IAP();
        }

        public static IAP getIapByUUID(String uuidIAP){
            ArrayList<IAP> iapList = exeQuery(""
                            + "SELECT *"
                            + " FROM IAP"
                            + " WHERE UUID = ?"
                    ,new String[] {uuidIAP});
            if(iapList.size()>0) return iapList.get(0);
            return new IAP();
        }

        public static IAP getIapByProductId(String productId) {
            ArrayList<IAP> iapList = exeQuery(""
                            + "SELECT *"
                            + " FROM IAP"
                            + " WHERE ProductId = ?"
                    ,new String[] {productId});
            if(iapList.size()>0) return iapList.get(0);
            return new IAP();
        }


        /**
         * If a path has several free rows, the first one the query returns is used.
         */
        public static IAP getFreeIapByIdPath(long idPath) {
            ArrayList<IAP> iapList = exeQuery(""
                            + "SELECT *"
                            + " FROM IAP"
                            + " WHERE _idPath = ?"
                            + " AND IsFree = 1"
                    ,new String[] {String.valueOf(idPath)});
            if (iapList.size() > 0) return iapList.get(0);
            return new IAP();
        }


        /**
         * The inner SELECT finds the highest Ordering among this path's purchased rows and the
         * outer one returns those rows, which is why idPath is bound twice. Example: purchased
         * rows with Ordering 1 and 3 and an unpurchased row with 5 give the row with 3. With no
         * purchased row MAX is null, nothing matches, and a blank IAP is returned.
         */
        public static IAP getMaxPurchasedIapbyIdPath(long idPath) {
            ArrayList<IAP> iapList = exeQuery(""
                            + "SELECT *"
                            + " FROM IAP"
                            + " WHERE _idPath = ?"
                            + " AND IsPurchased = 1"   //it's purchased
                            + " AND (Ordering IN ("
                                        + "SELECT MAX(Ordering)"
                                        + " FROM IAP"
                                        + " WHERE _idPath = ?"
                                        + " AND IsPurchased = 1"   //it's purchased
                                        + "))"
                    ,new String[] {String.valueOf(idPath),String.valueOf(idPath)});
            // If two purchased rows share the top Ordering, the first one returned is used.
            if (iapList.size() > 0) return iapList.get(0);
            return new IAP();
        }

        /**
         * Marks every row with this product id as purchased; an unknown id changes nothing and
         * raises no error.
         */
        public static void setPurchased(String productId) {
            VirtuallyYoursSupport.getDatabase().execSQL(""
                            +"UPDATE IAP"
                            + " SET IsPurchased = 1"
                            + " WHERE ProductId = ?"
                    ,new String[] {productId});
        }

        /**
         * The boolean is passed as the text '1' or '0', to match the 0/1 values the constructor
         * tests for; every row with this product id is updated.
         */
        public static void setDownloaded(String productId, boolean isDownloaded) {
            VirtuallyYoursSupport.getDatabase().execSQL(""
                            +"UPDATE IAP"
                            + " SET IsDownloaded = ?"
                            + " WHERE ProductId = ?"
                    ,new String[] {isDownloaded?"1":"0",productId});
        }
    }
}
