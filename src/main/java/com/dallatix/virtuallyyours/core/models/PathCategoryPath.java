/*
 * Maps one row of the PATH_CATEGORY_PATH link table, which pairs a path id with a category-path
 * id, and lets callers add or remove that pair and look up either side of the link. insert and
 * delete both match rows on the full pair of ids, so the two fields together act as the row's key.
 * The nested QueryManager follows the link through subqueries, reading the related CategoryPath
 * rows from X_CATEGORY_PATH or the Path rows from PATH, and builds each object from its cursor
 * row.
 */
package com.dallatix.virtuallyyours.core.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.dallatix.virtuallyyours.core.support.VirtuallyYoursSupport;

import java.util.ArrayList;

public class PathCategoryPath {

    public static final String TYPE = "PATH_CATEGORY_PATH";

    public long idPath;
    public long idCategoryPath;

    /**
     * Both ids start at -1, so a fresh object needs both set before insert or delete can touch a
     * meaningful row.
     */
    public PathCategoryPath() {
        idPath = -1;
        idCategoryPath = -1;
    }

    public PathCategoryPath(Cursor cursor) {
        idPath = cursor.getLong(cursor.getColumnIndex("_idPath"));
        idCategoryPath = cursor.getLong(cursor.getColumnIndex("_idCategoryPath"));
    }

    public long insert() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("_idPath",idPath);
        contentValues.put("_idCategoryPath",idCategoryPath);
        // The update writes the same two ids it matches on, so it changes nothing and only serves
        // as an existence check: a non-zero row count means the pair is already linked.
        int rows = VirtuallyYoursSupport.getDatabase().update("PATH_CATEGORY_PATH",contentValues,"_idPath = ? AND _idCategoryPath = ?",new String[]{String.valueOf(idPath),String.valueOf(idCategoryPath)});
        if(rows == 0) {
            Log.d("Db_Query","Inserting: " + toString());
            return VirtuallyYoursSupport.getDatabase().insert("PATH_CATEGORY_PATH",null,contentValues);
        }
        else {
            Log.d("Db_Query","Ignoring insert: " + toString());
            // Callers get -1 when the pair already exists, and no duplicate link row is written.
            return -1;
        }
    }

    public void delete() {
        Log.d("Db_Query","Deleting: " + toString());
        VirtuallyYoursSupport.getDatabase().delete("PATH_CATEGORY_PATH","_idPath = ? AND _idCategoryPath = ?",new String[]{String.valueOf(idPath),String.valueOf(idCategoryPath)});
    }

    @Override
    public String toString() {
        return "PathCategoryPath{" +
                "idPath=" + idPath +
                ", idCategoryPath=" + idCategoryPath +
                '}';
    }

    public static class QueryManager {
        /**
         * Shared runner for any query whose rows CategoryPath's cursor constructor can read; on an
         * empty result moveToFirst leaves the cursor after the last row, so the loop never runs
         * and the list comes back empty.
         */
        public static ArrayList<CategoryPath> exeQuery(String query, String[] queryArgs) {
            ArrayList<CategoryPath> categoryPathList = new ArrayList<>();
            Cursor cursor = VirtuallyYoursSupport.getDatabase().rawQuery(query,queryArgs);
            cursor.moveToFirst();
            while(!cursor.isAfterLast()) {
                categoryPathList.add(new CategoryPath(cursor));
                cursor.moveToNext();
            }
            cursor.close();
            return categoryPathList;
        }

        public static ArrayList<CategoryPath> getCategoryPathFromPath(long idPath) {
            // The subquery collects the category ids linked to this path, and IN returns each
            // matching category once even if its id appears in several link rows.
            String query = "SELECT * FROM X_CATEGORY_PATH WHERE _id IN (SELECT _idCategoryPath FROM PATH_CATEGORY_PATH WHERE _idPath = ?)";
            String[] queryArgs = new String[]{String.valueOf(idPath)};
            return exeQuery(query,queryArgs);
        }

        public static ArrayList<Path> getPathFromCategoryPath(long idCategoryPath) {
            ArrayList<Path> pathList = new ArrayList<>();
            String query = "SELECT * FROM PATH WHERE _id IN (SELECT _idPath FROM PATH_CATEGORY_PATH Where _idCategoryPath = ?)";
            String[] queryArgs = new String[]{String.valueOf(idCategoryPath)};
            // Same cursor walk as exeQuery, but it builds Path objects, since exeQuery only yields
            // CategoryPath.
            Cursor cursor = VirtuallyYoursSupport.getDatabase().rawQuery(query,queryArgs,null);
            cursor.moveToFirst();
            while(!cursor.isAfterLast()) {
                pathList.add(new Path(cursor));
                cursor.moveToNext();
            }
            cursor.close();
            return pathList;
        }
    }
}
