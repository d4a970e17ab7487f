/*
 * Handles database cleanup for one path. The two query methods list the media file paths that the
 * path's content points to, so those files can be removed. deletePath removes the path's rows from
 * every related table, deleting child and translation rows before the rows they are found through.
 * RELATION links a path to its items through _idTypeOut and _idTypeIn numbers, each paired here
 * with one table. The media lists read RELATION rows, so they must be collected before deletePath
 * deletes those rows.
 */
package com.dallatix.virtuallyyours.core.support;

import android.database.Cursor;

import java.util.ArrayList;

import static com.dallatix.virtuallyyours.core.support.VirtuallyYoursSupport.getDatabase;

public class VirtuallyYoursDeleteManager {

    /**
     * Collects the media used in the current language by this path's VR items (_idTypeOut 4) and
     * gallery items (_idTypeOut 3). The EXCEPT clauses then drop any file still used by gallery
     * items or VR items in other languages, or by any POI, SHEET or SHEET_ITEM image in any path.
     * The result is the set of files used only by this path in this language.
     */
    public static ArrayList<String> getAllMediaToDeleteByLanguage(long idPath) {
        ArrayList<String> toRet = new ArrayList<>();
        //get all media content stored inside a path
        long idCurrentLanguage = LanguageManager.Companion.getInstance().getCurrentLanguage().id;
        // The six arguments fill the placeholders in order: language, path, language, path,
        // language, language.
        Cursor rs = getDatabase().rawQuery(
                "SELECT PathMedia FROM "+
                        "( "+
                            "SELECT PathMedia FROM VR_MAIN WHERE PathMedia <> '' AND  _id IN (SELECT _idMainElement FROM VR WHERE _id IN (SELECT _idVr FROM VR_TO_VR_LANGUAGE WHERE _idLanguage = ? AND _id IN (SELECT _idOut FROM RELATION WHERE _idPath = ? AND _idTypeOut = 4))) "+
                            "UNION "+
                            "SELECT PathMedia FROM GALLERY_ITEM_TO_LANGUAGE WHERE _idLanguage = ? AND PathMedia <> '' AND _idGalleryItem IN (SELECT _id FROM GALLERY_ITEM WHERE _IdGallery IN (SELECT _idOut FROM RELATION WHERE _idPath = ? AND _idTypeOut = 3)) "+
                        ") "+
                        "EXCEPT "+
                        "SELECT PathMedia FROM GALLERY_ITEM_TO_LANGUAGE WHERE _idLanguage <> ? AND PathMedia <> '' "+
                        "EXCEPT "+
                        "SELECT PathImage FROM POI WHERE PathImage <> '' "+
                        "EXCEPT "+
                        "SELECT PathImage FROM SHEET WHERE PathImage <> '' "+
                        "EXCEPT "+
                        "SELECT PathImage FROM SHEET_ITEM WHERE PathImage <> '' "+
                        "EXCEPT "+
                        "SELECT PathMedia FROM VR_MAIN WHERE PathMedia <> '' AND _id IN (SELECT _idMainElement FROM VR WHERE _id IN (SELECT _idVr FROM VR_TO_VR_LANGUAGE WHERE _idLanguage <> ?))"
                , new String[]{String.valueOf(idCurrentLanguage), String.valueOf(idPath),String.valueOf(idCurrentLanguage), String.valueOf(idPath), String.valueOf(idCurrentLanguage), String.valueOf(idCurrentLanguage)}
                , null);

            for (rs.moveToFirst(); !rs.isAfterLast(); rs.moveToNext()) {
                // A compound SELECT takes its column name from the first SELECT, so the column
                // here is PathMedia. UNION and EXCEPT already return distinct values, so the list
                // holds no duplicates.
                toRet.add(rs.getString(rs.getColumnIndex("PathMedia")) == null ? "" : rs.getString(rs.getColumnIndex("PathMedia")));
            }
            rs.close();


        return toRet;
    }

    /**
     * Collects the images of POIs ordered in this path and of sheets and sheet items linked with
     * _idTypeOut 2, with duplicates removed by UNION. Unlike the language variant, it does not
     * check whether other paths use the same files.
     */
    public static ArrayList<String> getAllMediaToDelete(long idPath) {
        ArrayList<String> toRet = new ArrayList<>();

        //get all media content stored inside a path
        Cursor rs = getDatabase().rawQuery(
                "SELECT PathImage FROM " +
                        "POI WHERE _id IN (SELECT _idPoi FROM POI_TO_ORDER WHERE _idPath = ?) AND PathImage IS NOT NULL AND PathImage <> ''" +
                        "UNION " +
                        "SELECT PathImage FROM SHEET WHERE _id IN (SELECT _idOut FROM RELATION WHERE _idPath = ? AND _idTypeOut = 2) AND PathImage IS NOT NULL AND PathImage <> ''" +
                        "UNION " +
                        "SELECT PathImage FROM SHEET_ITEM  WHERE _idSheet IN (SELECT _idOut FROM RELATION WHERE _idPath = ? AND _idTypeOut = 2) AND PathImage IS NOT NULL AND PathImage <> ''"
                , new String[]{String.valueOf(idPath), String.valueOf(idPath), String.valueOf(idPath)}
                , null);

        for (rs.moveToFirst(); !rs.isAfterLast(); rs.moveToNext()) {
            toRet.add(rs.getString(rs.getColumnIndex("PathImage")) == null ? "" : rs.getString(rs.getColumnIndex("PathImage")));
        }
        rs.close();


        return toRet;
    }

    /**
     * Each statement runs on its own with no transaction in this method, so an exception part way
     * through leaves the earlier deletions in place.
     */
    public static void deletePath(long idPath) {


        getDatabase().execSQL(
                "delete from POI_TO_LANGUAGE where _idPoi in " +
                        "  (select _idPoi from POI_TO_ORDER where _idPath = ?)"

                , new String[]{String.valueOf(idPath)});

        getDatabase().execSQL(
                "delete from POI_CATEGORY_POI where _idPoi in " +
                        " (select _idPoi from POI_TO_ORDER where _idPath = ?)"

                , new String[]{String.valueOf(idPath)});

        // POI rows are found through POI_TO_ORDER, so they must be deleted before the POI_TO_ORDER
        // delete that follows.
        getDatabase().execSQL(
                "delete from POI where _id in (select _idPoi from POI_TO_ORDER where _idPath = ?)"

                , new String[]{String.valueOf(idPath)});

        getDatabase().execSQL(
                "delete from POI_TO_ORDER where _idPath = ?"

                , new String[]{String.valueOf(idPath)});

        // BEACON, GPS and QRCODE rows are found through RELATION._idIn with _idTypeIn 1, 4 and 5,
        // so these deletes must run before RELATION is cleared.
        getDatabase().execSQL(
                "delete from BEACON where _id in (select _idIn from RELATION where _idPath = ? AND _idTypeIn = 1)"

                , new String[]{String.valueOf(idPath)});

        getDatabase().execSQL(
                "delete from GPS where _id in (select _idIn from RELATION where _idPath = ? AND _idTypeIn = 4)"

                , new String[]{String.valueOf(idPath)});

        getDatabase().execSQL(
                "delete from QRCODE where _id in (select _idIn from RELATION where _idPath = ? AND _idTypeIn = 5)"

                , new String[]{String.valueOf(idPath)});

        // Map items and map translations are found through the MAP row, so both deletes come
        // before MAP itself.
        getDatabase().execSQL(
                "delete from MAP_ITEM where _idMap in " +
                        "(SELECT _id from MAP where " +
                        "_id in (select _idOut from RELATION where _idPath = ? AND _idTypeOut = 1))"

                , new String[]{String.valueOf(idPath)});

        getDatabase().execSQL(
                "delete from MAP_TO_LANGUAGE where _idMap in " +
                        "(SELECT _id from MAP where " +
                        "_id in (select _idOut from RELATION where _idPath = ? AND _idTypeOut = 1))"

                , new String[]{String.valueOf(idPath)});

        getDatabase().execSQL(
                "delete from MAP where " +
                        "_id in (select _idOut from RELATION where _idPath = ? AND _idTypeOut = 1)"

                , new String[]{String.valueOf(idPath)});

        // Sheets follow the same pattern as maps, with _idTypeOut 2: items and translations first,
        // then SHEET.
        getDatabase().execSQL(
                "delete from SHEET_ITEM where _idSheet in " +
                        "(SELECT _id from SHEET where " +
                        "_id in (select _idOut from RELATION where _idPath = ? AND _idTypeOut = 2))"

                , new String[]{String.valueOf(idPath)});

        getDatabase().execSQL(
                "delete from SHEET_TO_LANGUAGE where _idSheet in " +
                        "(SELECT _id from SHEET where " +
                        "_id in (select _idOut from RELATION where _idPath = ? AND _idTypeOut = 2))"

                , new String[]{String.valueOf(idPath)});


        getDatabase().execSQL(
                "delete from SHEET where " +
                        "_id in (select _idOut from RELATION where _idPath = ? AND _idTypeOut = 2)"

                , new String[]{String.valueOf(idPath)});

        // Reaches translations through GALLERY_ITEM, then GALLERY, then RELATION with _idTypeOut
        // 3.
        getDatabase().execSQL(
                "delete from GALLERY_ITEM_TO_LANGUAGE where _idGalleryItem in " +
                        "(select  _id from GALLERY_ITEM where _idGallery in " +
                        "(SELECT _id from GALLERY where " +
                        "_id in (select _idOut from RELATION where _idPath = ? AND _idTypeOut = 3)))"

                , new String[]{String.valueOf(idPath)});

        // Gallery items go after their translations, which are found through them.
        getDatabase().execSQL(
                "delete from GALLERY_ITEM where _idGallery in " +
                        "(SELECT _id from GALLERY where " +
                        "_id in (select _idOut from RELATION where _idPath = ? AND _idTypeOut = 3))"

                , new String[]{String.valueOf(idPath)});

        getDatabase().execSQL(
                "delete from GALLERY where " +
                        "_id in (select _idOut from RELATION where _idPath = ? AND _idTypeOut = 3)"

                , new String[]{String.valueOf(idPath)});

        // RELATION goes only after every lookup that passes through it has run.
        getDatabase().execSQL(
                "delete from RELATION where _idPath = ?"

                , new String[]{String.valueOf(idPath)});

        getDatabase().execSQL(
                "delete from PATH_TO_LANGUAGE where _idPath = ?"

                , new String[]{String.valueOf(idPath)});

        getDatabase().execSQL(
                "delete from POI_TO_LANGUAGE where _idPoi in " +
                        "  (select _idPoi from POI_TO_ORDER where _idPath = ?)"

                , new String[]{String.valueOf(idPath)});

        // The PATH row is removed last, after all rows that point to it.
        getDatabase().execSQL(
                "delete from PATH where _id = ?"

                , new String[]{String.valueOf(idPath)});
    }
}
