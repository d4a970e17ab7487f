/*
 * Holds a path, stored as a row of PATH with a UUID, a color and a tag. Building a Path from a
 * cursor row makes the color start with "#" and loads the path's ToLanguage entry and its category
 * paths through PathCategoryPath. insert() writes the fields by UUID, updating or inserting, and
 * returns the _id. delete() removes the PATH row and its ToLanguage entry. QueryManager looks
 * paths up by _id, UUID, tag or category, or returns them all, and gives a blank Path with id -1
 * when a single lookup misses.
 */
package com.dallatix.virtuallyyours.core.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.dallatix.virtuallyyours.core.support.VirtuallyYoursSupport;

import java.util.ArrayList;
import java.util.Objects;

public class Path {
    // _id
    public long id;
    // UUID
    public String uuid;
    // color
    public String color;
    // CategoryPath
    public ArrayList<CategoryPath> categoryPaths;
    // ToLanguage
    public ToLanguage toLanguage;
    // Tag
    public String tag;
    // Type for database Use
    public final static String TYPE = "PATH";

    /**
     * Reads the current cursor row, then runs two more lookups keyed on the id read first:
     * language and category paths.
     */
    public Path(Cursor cursor) {
        // id
        this.id = cursor.getLong(cursor.getColumnIndex("_id"));
        // UUID
        this.uuid = Objects.toString(cursor.getString(cursor.getColumnIndex("UUID")), "");
        // Color
        this.color = Objects.toString(cursor.getString(cursor.getColumnIndex("Color")), "");
        // Adds a leading "#" when it is missing: "FF0000" becomes "#FF0000", "#00FF00" stays as it
        // is, and an empty or NULL color becomes "#".
        if(!this.color.startsWith("#")){
            this.color = "#" + color;
        }
        // ToLanguage
        this.toLanguage = ToLanguage.QueryManager.getToLanguage(this.id, Path.TYPE);
        // Tag
        this.tag = Objects.toString(cursor.getString(cursor.getColumnIndex("Tag")), "");
        // All Category Path (Sub Categories)
        this.categoryPaths = PathCategoryPath.QueryManager.getCategoryPathFromPath(this.id);
    }

    /**
     * Blank path for misses. Its color is "" with no "#", unlike any path read from a row.
     */
    public Path() {
        // id
        this.id = -1;
        // UUID
        this.uuid = "";
        // Color
        this.color = "";
        // ToLanguage
        this.toLanguage = new ToLanguage();
        // Tag
        this.tag = "";
        // All Category Path (Sub Categories)
        this.categoryPaths = new ArrayList<>();
    }

    /**
     * DATABASE RELATED Functions
     *
     */

    public long insert() {
        // The color is stored as held, so a path that was loaded and saved again writes the
        // "#"-prefixed form back to the database.
        ContentValues values = new ContentValues();
        // UUID
        values.put("UUID", uuid);
        // Color
        values.put("Color", color);
        // Tag
        values.put("Tag", tag);

        // Matched on UUID. A count of 0 leads to an insert; otherwise the existing _id is read
        // back.
        int numRow = VirtuallyYoursSupport.getDatabase().update("PATH", values, "UUID = ?", new String[]{uuid});

        if (numRow == 0) {
            Log.d("Db_Query", "Inserting: " + toString());

            // Returns the row id from SQLiteDatabase.insert.
            long id = VirtuallyYoursSupport.getDatabase().insert("PATH", null, values);

            return id;
        } else {
            Log.d("Db_Query", "Updated: " + toString());

            // update() gives only a count, so the _id is fetched by UUID, taking the first row if
            // several share it.
            Cursor cursor = VirtuallyYoursSupport.getDatabase().rawQuery("SELECT _id FROM PATH WHERE UUID = ?", new String[]{uuid});
            cursor.moveToFirst();

            long id = cursor.getLong(0);
            cursor.close();

            return id;
        }
    }

    /**
     * Deletes the PATH row by this.id and the ToLanguage entry under TYPE "PATH". The category
     * links are not touched here.
     */
    public void delete() {
        Log.d("Db_Query", "Deleting: " + toString());

        // PATH
        VirtuallyYoursSupport.getDatabase().delete("PATH", "_id = ?", new String[]{String.valueOf(id)});
        // ToLanguage
        ToLanguage.QueryManager.delete(this.id, TYPE);
    }

    @Override
    public String toString() {
        // Used in the Db_Query log lines. It includes every category path and the language entry.
        return "Path{" +
                "id=" + id +
                ", UUID='" + uuid + '\'' +
                ", color='" + color + '\'' +
                ", categoryPaths='" + categoryPaths.toString() + '\'' +
                ", toLanguage=" + toLanguage.toString() +
                ", tag='" + tag + '\'' +
                '}';
    }

    public static class QueryManager {
        /**
         * Generic Exe Query
         *
         * @param sql          Query
         * @param selectionArg arguments
         * @return ArrayList<Path>
         */
        public static ArrayList<Path> exeQuery(String sql, String[] selectionArg) {
            ArrayList<Path> pathArrayList = new ArrayList<>();
            // Binds selectionArg to the ? placeholders. It may be null when there are none.
            Cursor cursor = VirtuallyYoursSupport.getDatabase().rawQuery(sql, selectionArg);
            // An empty result skips the loop and gives an empty list.
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                // Each row runs the language and category lookups through the cursor constructor.
                pathArrayList.add(new Path(cursor));
                cursor.moveToNext();
            }

            cursor.close();

            return pathArrayList;
        }

        /**
         * Get Paths from CategoryPath
         *
         * @param idCategoryPath the CategoryPath id
         * @return ArrayList<Path>
         */
        public static ArrayList<Path> getPaths(long idCategoryPath) {
            // Delegates to PathCategoryPath, which resolves the link between categories and paths.
            return PathCategoryPath.QueryManager.getPathFromCategoryPath(idCategoryPath);
        }

        /**
         * Get Path
         *
         * @param id of the Path
         * @return Path
         */
        public static Path getPath(long id) {
            // Single path by _id, or the blank Path.
            ArrayList<Path> paths = exeQuery("SELECT * FROM PATH WHERE _id = ?", new String[]{String.valueOf(id)});
            if(paths.size() > 0){
                return paths.get(0);
            }else{
                return new Path();
            }
        }

        public static Path getPath(String UUID) {
            // Overload keyed on UUID, with the same blank-Path fallback.
            ArrayList<Path> paths = exeQuery("SELECT * FROM PATH WHERE UUID = ?", new String[]{UUID});
            if(paths.size() > 0){
                return paths.get(0);
            }else{
                return new Path();
            }
        }

        /**
         * Get Path
         *
         * @param tag of the Path
         * @return Path
         */
        public static Path getPathFromTag(String tag) {
            // Returns the first path with this tag when several share it, or the blank Path.
            ArrayList<Path> paths = exeQuery("SELECT * FROM PATH WHERE Tag = ?", new String[]{tag});
            if(paths.size() > 0){
                return paths.get(0);
            }else{
                return new Path();
            }
        }

        /**
         * Get Paths
         *
         * @return ArrayList<Path>
         */
        public static ArrayList<Path> getPaths() {
            // Every PATH row, each with its language and category lookups.
            return exeQuery("SELECT * FROM PATH", null);
        }
    }
}
