/*
 * Loads and stores gallery rows from the GALLERY table. Building a Gallery from a cursor also
 * loads all of its GALLERY_ITEM rows through GalleryItem.QueryManager, and each item then loads
 * its own translations, so one gallery read fans out into several queries. insert upserts only the
 * gallery row by UUID. delete removes the gallery's items and their translations itself, one
 * statement per table.
 */
package com.dallatix.virtuallyyours.core.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.dallatix.virtuallyyours.core.support.VirtuallyYoursSupport;

import java.util.ArrayList;
import java.util.Objects;

public class Gallery {

    public long                     id;
    public String                   uuid;
    public ArrayList<GalleryItem>   galleryItemList;
    public String                   tag;

    public static final String TYPE = "GLR";


    /**
     * id is read first because the item list is fetched by it; the items come back sorted by their
     * Order column.
     */
    public Gallery(Cursor extracted){
        this.id                 = extracted.getLong(extracted.getColumnIndex("_id"));
        this.uuid               = Objects.toString(extracted.getString(extracted.getColumnIndex("UUID")),"");
        this.galleryItemList    = GalleryItem.QueryManager.getGalleryItemsFromIdGallery(this.id);
        this.tag                = Objects.toString(extracted.getString( extracted.getColumnIndex("Tag")),"");
    }
    public Gallery(){
        this.id                 = -1;
        this.uuid               = "";
        this.galleryItemList    = new ArrayList<>();
        this.tag                = "";
    }

    // Updates the row matching the UUID, inserting it if none exists; returns the row id
    public long insert() {
        // galleryItemList is not saved here; each GalleryItem must be inserted on its own with its
        // idGallery set.
        ContentValues values = new ContentValues();
        values.put("UUID"        , this.uuid);
        values.put("Tag"         , this.tag);


        // Upserts as the other models do: update by UUID, insert when no row matched, and
        // otherwise read the _id back.
        int rowCount = VirtuallyYoursSupport.getDatabase().update("GALLERY"
                , values
                , "UUID = ?"
                , new String[] {this.uuid});
        if(rowCount==0){
            Log.d("Db_Query", "Inserting: " + this.toString());
            return VirtuallyYoursSupport.getDatabase().insert("GALLERY"
                    , null
                    , values);
        }
        else{
            Log.d("Db_Query", "Updated: " + this.toString());
            long _id;
            // When several rows share the UUID, the first _id the query returns is used.
            Cursor mCursor =
                    VirtuallyYoursSupport.getDatabase().rawQuery(""
                                    + "SELECT _id"
                                    + " FROM GALLERY"
                                    + " WHERE UUID = ?"
                            , new String[]{this.uuid});
            mCursor.moveToFirst();
            _id = mCursor.getLong(0);
            mCursor.close();
            return _id;
        }
    }

    /**
     * The row deletes run in this order: gallery, then its item translations, then its items.
     */
    public void delete() {
        Log.d("Db_Query", "Deleting: " + this.toString());
        VirtuallyYoursSupport.getDatabase().delete("GALLERY"
                , "_id = ?"
                , new String[] {String.valueOf(id)});
        //delete galleryItemToLanguage
        VirtuallyYoursSupport.getDatabase()
                .delete("GALLERY_ITEM_TO_LANGUAGE","_idGalleryItem IN (SELECT _id FROM GALLERY_ITEM WHERE _idGallery = ?)"
                        ,new String[]{String.valueOf(id)});
        // Items are deleted last because the previous statement's subquery reads their ids from
        // GALLERY_ITEM; deleting them earlier would leave their translation rows behind.
        VirtuallyYoursSupport.getDatabase().delete("GALLERY_ITEM"
                , "_idGallery = ?"
                , new String[] {String.valueOf(id)});
    }

    @Override
    public String toString() {
        return "Gallery{" +
                "id=" + id +
                ", UUID='" + uuid + '\'' +
                ", galleryItemList=" + galleryItemList.toString() +
                ", tag='" + tag + '\'' +
                '}';
    }

    public static class QueryManager{

        /**
         * Builds one Gallery per row and closes the cursor afterwards; each row triggers its own
         * item query, so a large result means many extra queries.
         */
        public static ArrayList<Gallery> exeQuery (String query, String[] conditions){
            ArrayList<Gallery> galleryList = new ArrayList<>();
            Cursor mCursor = VirtuallyYoursSupport.getDatabase().rawQuery(query , conditions);
            mCursor.moveToFirst();
            while (!mCursor.isAfterLast()) {
                Gallery entity = new Gallery(mCursor);
                galleryList.add(entity);
                mCursor.moveToNext();
            }
            mCursor.close();
            return galleryList;
        }

        public static Gallery getGallery(long idGallery){
            ArrayList<Gallery> galleryList = QueryManager.exeQuery(""
                + "SELECT * FROM GALLERY"
                + " Where _id = ?"
                , new String[]{String.valueOf(idGallery)});
            // A missing id gives a blank Gallery with id -1 and an empty item list rather than
            // null.
            return galleryList.size()>0?galleryList.get(0):new Gallery();
        }
    }
}
