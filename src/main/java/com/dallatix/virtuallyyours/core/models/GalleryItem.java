/*
 * Maps GALLERY_ITEM rows, the ordered entries of a gallery, to GalleryItem objects. Reading a row
 * loads its translations through ToLanguage.QueryManager with the GLR_ITM type key. insert upserts
 * by UUID and returns the row id, and delete removes the row and then its translations through
 * ToLanguage. QueryManager lists one gallery's items in Order sequence or fetches a single item by
 * id.
 */
package com.dallatix.virtuallyyours.core.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.dallatix.virtuallyyours.core.support.VirtuallyYoursSupport;

import java.util.ArrayList;
import java.util.Objects;

public class GalleryItem {

    public long           id;
    public long           idGallery;
    public long           order;
    public String         uuid;
    public ToLanguage     toLanguage;

    /**
     * Type key paired with the item id when translations are loaded or deleted through ToLanguage.
     */
    public static final String TYPE = "GLR_ITM";

    public GalleryItem(Cursor extracted){
        this.id             = extracted.getLong(extracted.getColumnIndex("_id"));
        this.idGallery      = extracted.getLong(extracted.getColumnIndex("_idGallery"));
        this.uuid           = Objects.toString(extracted.getString(extracted.getColumnIndex("UUID")),"");
        // order is the position within the gallery, and getGalleryItemsFromIdGallery sorts its
        // results by it.
        this.order          = extracted.getLong(extracted.getColumnIndex("Order"));
        // Runs after id is set, because the translation lookup is keyed by it.
        this.toLanguage     = ToLanguage.QueryManager.getToLanguage(this.id, GalleryItem.TYPE);

    }
    /**
     * order is not assigned here, so it keeps Java's default of 0; an id and idGallery of -1 mark
     * an item that was read from no row.
     */
    public GalleryItem(){
        this.id             = -1;
        this.idGallery      = -1;
        this.uuid           = "";
        this.toLanguage     = new ToLanguage();
    }

    // Updates the row matching the UUID, inserting it if none exists; returns the row id
    public long insert() {
        // idGallery must be set before insert for the item to belong to a gallery; translations
        // are not written here.
        ContentValues values = new ContentValues();
        values.put("_idGallery"  , this.idGallery);
        values.put("UUID"        , this.uuid);
        values.put("[Order]"     , this.order);



        // Matching on UUID lets one call both create and refresh an item, so a changed idGallery
        // or order for an existing UUID is written by this update.
        int rowCount = VirtuallyYoursSupport.getDatabase().update("GALLERY_ITEM"
                , values
                , "UUID = ?"
                , new String[] {this.uuid});
        if(rowCount==0){
            Log.d("Db_Query", "Inserting: " + this.toString());
            return VirtuallyYoursSupport.getDatabase().insert("GALLERY_ITEM"
                    , null
                    , values);
        }
        else{
            Log.d("Db_Query", "Updated: " + this.toString());
            long _id;
            // Reads back the id of the first row with this UUID, because update reports only a
            // count.
            Cursor mCursor =
                    VirtuallyYoursSupport.getDatabase().rawQuery(""
                                    + "SELECT _id"
                                    + " FROM GALLERY_ITEM"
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
        VirtuallyYoursSupport.getDatabase().delete("GALLERY_ITEM"
                , "_id = ?"
                , new String[] {String.valueOf(id)});

        // Translations are removed after the row, using the same id and type that were used to
        // load them.
        ToLanguage.QueryManager.delete(this.id, GalleryItem.TYPE);

    }

    @Override
    public String toString() {
        return "GalleryItem{" +
                "id=" + id +
                ", idGallery=" + idGallery +
                ", UUID='" + uuid + '\'' +
                ", toLanguage=" + toLanguage.toString() +
                '}';
    }

    public static class QueryManager{

        public static ArrayList<GalleryItem> exeQuery (String query, String[] conditions){
            ArrayList<GalleryItem> galleryItemsList = new ArrayList<>();
            Cursor mCursor = VirtuallyYoursSupport.getDatabase().rawQuery(query , conditions);
            mCursor.moveToFirst();
            while (!mCursor.isAfterLast()) {
                GalleryItem entity = new GalleryItem(mCursor);
                galleryItemsList.add(entity);
                mCursor.moveToNext();
            }
            mCursor.close();
            return galleryItemsList;
        }

        /**
         * Results are sorted ascending by Order, so a gallery's items come back in their stored
         * sequence; an unknown idGallery gives an empty list.
         */
        public static ArrayList<GalleryItem> getGalleryItemsFromIdGallery(long idGallery){
            return QueryManager.exeQuery("" +
                            "SELECT * " +
                            "FROM GALLERY_ITEM" +
                            " WHERE _idGallery = ?" +
                            " Order BY [Order]"
                    , new String[]{String.valueOf(idGallery)});
        }
        public static GalleryItem getGalleryItemsFromId(long idItem){
            ArrayList<GalleryItem> galleryItemList = QueryManager.exeQuery("" +
                            "SELECT * " +
                            "FROM GALLERY_ITEM" +
                            " WHERE _id = ?"
                    , new String[]{String.valueOf(idItem)});
            // Returns a blank GalleryItem with id -1 instead of null when the id is not found.
            return galleryItemList.size()>0?galleryItemList.get(0):new GalleryItem();
        }
    }
}
