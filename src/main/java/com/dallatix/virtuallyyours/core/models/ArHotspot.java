/*
 * Maps rows of the AR_HOTSPOT table, each tied to an AR through _idAr and to a media type, to
 * ArHotspot objects and writes them back. Loading a row also loads its own language texts under
 * the "AR_HOTSPOT" type and a list of texts filed under ArHotspotItem.TYPE with this hotspot's id.
 * insert follows the same update-then-insert pattern keyed on UUID as Ar, and delete removes both
 * the hotspot row and its "AR_HOTSPOT" language texts.
 */
package com.dallatix.virtuallyyours.core.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.dallatix.virtuallyyours.core.support.VirtuallyYoursSupport;

import java.util.ArrayList;
import java.util.Objects;

public class ArHotspot {
    public static final String TYPE = "AR_HOTSPOT";
    public long id;
    public long idTypeMedia;
    public long idAr;
    public String uuid;
    public String tag;
    public String hotspotId;
    public String logoId;
    public ToLanguage toLanguage;
    public ArrayList<ToLanguage> arHotspotItemsToLanguage;

    public ArHotspot(Cursor cursor) {
        id = cursor.getLong(cursor.getColumnIndex("_id"));
        // getArHotspotsFromAr selects on _idAr, which is how Ar collects its hotspots.
        idTypeMedia = cursor.getLong(cursor.getColumnIndex("_idTypeMedia"));
        idAr = cursor.getLong(cursor.getColumnIndex("_idAr"));
        uuid = Objects.toString(cursor.getString(cursor.getColumnIndex("UUID")), "");
        toLanguage = ToLanguage.QueryManager.getToLanguage(id, TYPE);
        tag = Objects.toString(cursor.getString(cursor.getColumnIndex("Tag")), "");
        hotspotId = Objects.toString(cursor.getString(cursor.getColumnIndex("HotspotId")), "");
        logoId = Objects.toString(cursor.getString(cursor.getColumnIndex("LogoId")), "");
        // Item texts are looked up by this hotspot's id together with ArHotspotItem.TYPE.
        arHotspotItemsToLanguage = ToLanguage.QueryManager.getToLanguageList(id, ArHotspotItem.TYPE);
    }

    /**
     * Blank hotspot with every id at -1; toLanguage gets an empty object so toString works, but
     * arHotspotItemsToLanguage stays null.
     */
    public ArHotspot() {
        this.id = -1L;
        this.idTypeMedia = -1L;
        this.idAr = -1L;
        this.uuid = "";
        this.tag = "";
        this.hotspotId = "";
        this.logoId = "";
        toLanguage = new ToLanguage();
    }

    /**
     * Set idAr and idTypeMedia before calling, since both are written with the row; the UUID
     * decides between update and insert, and the row id is returned. Language texts are not
     * written here.
     */
    public long insert() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("UUID", uuid);
        contentValues.put("Tag", tag);
        contentValues.put("HotspotId", hotspotId);
        contentValues.put("LogoId", logoId);
        contentValues.put("_idAr", idAr);
        contentValues.put("_idTypeMedia", idTypeMedia);

        int rowsAffected = VirtuallyYoursSupport.getDatabase().update("AR_HOTSPOT", contentValues,
                "UUID = ?",
                new String[]{uuid});
        long insertedID = -1L;
        if (rowsAffected == 0) {
            Log.d("Db_Query", "Inserting: " + toString());
            insertedID = VirtuallyYoursSupport.getDatabase().insert("AR_HOTSPOT", null, contentValues);
        } else {
            Log.d("Db_Query", "Updated: " + toString());
            Cursor cursor = VirtuallyYoursSupport.getDatabase().rawQuery(
                    "SELECT _id FROM AR_HOTSPOT WHERE UUID = ?", new String[]{uuid});
            // Reached only after the update matched, so the UUID lookup finds at least one row.
            cursor.moveToFirst();
            insertedID = cursor.getLong(0);
            cursor.close();
        }
        return insertedID;
    }

    /**
     * Removes the row by _id, then the language texts stored for that id under "AR_HOTSPOT"; texts
     * under ArHotspotItem.TYPE are not touched by this call.
     */
    public void delete() {
        Log.d("Db_Query", "Deleting: " + toString());
        VirtuallyYoursSupport.getDatabase().delete("AR_HOTSPOT", "_id = ?", new String[]{String.valueOf(id)});
        ToLanguage.QueryManager.delete(id,TYPE);
    }

    @Override
    public String toString() {
        return "ArHotspot{" +
                "id=" + id +
                ", idTypeMedia=" + idTypeMedia +
                ", idAr=" + idAr +
                ", uuid='" + uuid + '\'' +
                ", tag='" + tag + '\'' +
                ", hotspotId='" + hotspotId + '\'' +
                ", logoId='" + logoId + '\'' +
                ", toLanguage=" + toLanguage.toString() +
                '}';
    }

    public static class QueryManager {
        public static ArrayList<ArHotspot> exeQuery(String query, String[] args) {
            ArrayList<ArHotspot> list = new ArrayList<>();
            Cursor cursor = VirtuallyYoursSupport.getDatabase().rawQuery(query, args);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                list.add(new ArHotspot(cursor));
                cursor.moveToNext();
            }
            cursor.close();
            return list;
        }

        /**
         * Returns an empty list when the AR has no hotspots, and each hotspot found runs its own
         * language queries.
         */
        public static ArrayList<ArHotspot> getArHotspotsFromAr(long arId) {
            return exeQuery("SELECT * FROM AR_HOTSPOT Where _idAr = ?",
                    new String[]{String.valueOf(arId)});
        }
    }
}
