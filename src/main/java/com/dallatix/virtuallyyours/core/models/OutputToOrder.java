/*
 * Tracks the order and the visited and hidden state of outputs, one row per relation id in
 * OUTPUT_TO_ORDER. Unlike the other models, insert() matches rows on _idRelation rather than a
 * UUID. QueryManager picks the next output to show: the lowest Order among unvisited, unhidden
 * rows of the given relations. It also checks whether a path has any unvisited rows left, sets or
 * clears visit flags, and unhides the VR rows of a path. The SQL quotes Order as [Order] because
 * ORDER is an SQL keyword.
 */
package com.dallatix.virtuallyyours.core.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.dallatix.virtuallyyours.core.support.VirtuallyYoursSupport;

import java.util.ArrayList;

public class OutputToOrder {
    // Id
    public long id;
    // IdRelation
    public long idRelation;
    // Order
    public long order;
    // IsVisited
    public boolean isVisited;
    // isHidden
    public boolean isHidden;

    /**
     * Reads the row the cursor is positioned on. Unlike the other models, this constructor is
     * public.
     */
    public OutputToOrder(Cursor cursor){
        // id
        this.id = cursor.getLong(cursor.getColumnIndex("_id"));
        // IdRelation
        this.idRelation = cursor.getLong(cursor.getColumnIndex("_idRelation"));
        // Order
        this.order= cursor.getLong(cursor.getColumnIndex("Order"));
        // IsVisited
        // Any stored value other than 1, including 0 and NULL, reads as false.
        this.isVisited = cursor.getLong(cursor.getColumnIndex("IsVisited")) == 1;
        // isHidden
        this.isHidden = cursor.getLong(cursor.getColumnIndex("IsHidden")) == 1;
    }

    /**
     * Blank row with id -1, returned by getNextOutput when no candidate remains.
     */
    public OutputToOrder(){
        // id
        this.id = -1;
        // IdRelation
        this.idRelation = -1;
        // Order
        this.order = -1;
        // IsVisited
        this.isVisited= false;
        // isHidden
        this.isHidden = false;
    }

    /**
     * Database Related Functions
     * */

    public long insert(){
        ContentValues values = new ContentValues();
        // IdRelation
        values.put("_idRelation", idRelation);
        // Order
        values.put("[Order]", order);
        // isVisited
        values.put("IsVisited", isVisited);
        // isHidden
        values.put("IsHidden", isHidden);

        // Matched on idRelation, so one row per relation is expected. An update changes every row
        // carrying that relation.
        int numRow = VirtuallyYoursSupport.getDatabase().update("OUTPUT_TO_ORDER", values, "_idRelation = ?" , new String[]{String.valueOf(idRelation)});

        if(numRow == 0){
            Log.d("Db_Query", "Inserting: " + toString());

            long id = VirtuallyYoursSupport.getDatabase().insert("OUTPUT_TO_ORDER", null, values);

            return id;
        }else{
            Log.d("Db_Query", "Updated: " + toString());

            // Reads the _id back by relation, since update() returns only a count.
            Cursor cursor = VirtuallyYoursSupport.getDatabase().rawQuery("SELECT _id FROM OUTPUT_TO_ORDER WHERE _idRelation = ?", new String[]{String.valueOf(idRelation)});
            cursor.moveToFirst();

            long id = cursor.getLong(0);
            cursor.close();

            return id;
        }
    }

    public void delete(){
        Log.d("Db_Query", "Deleting: " + toString());

        // Deletes by this.id, so the object must come from a query; the blank one targets _id -1.
        VirtuallyYoursSupport.getDatabase().delete("OUTPUT_TO_ORDER", "_id = ?", new String[]{String.valueOf(id)});
    }

    @Override
    public String toString() {
        return "OutputToOrder{" +
                "id=" + id +
                ", idRelation=" + idRelation +
                ", order=" + order +
                ", isVisited=" + isVisited +
                ", isHidden=" + isHidden +
                '}';
    }

    public static class QueryManager{
        public static ArrayList<OutputToOrder> exeQuery(String sql, String[] selectionArg){
            ArrayList<OutputToOrder> outputToOrderArrayList = new ArrayList<>();
            Cursor cursor = VirtuallyYoursSupport.getDatabase().rawQuery(sql, selectionArg);
            // An empty result leaves the list empty.
            cursor.moveToFirst();

            while (!cursor.isAfterLast()){
                outputToOrderArrayList.add(new OutputToOrder(cursor));

                cursor.moveToNext();
            }

            cursor.close();

            return outputToOrderArrayList;
        }

        public static OutputToOrder getNextOutput(ArrayList<Long> idRelationList){
            // Ids are joined into the SQL text twice. The subquery finds the smallest Order among
            // rows of these relations that are unvisited and unhidden, counting NULL as 0, and the
            // outer query returns the rows with that Order. For example, with Orders 1 (visited),
            // 2 and 3 (unvisited), the Order 2 row is returned.
            ArrayList<OutputToOrder> outputToOrders = exeQuery("SELECT * FROM OUTPUT_TO_ORDER WHERE _idRelation IN(" + TextUtils.join(",", idRelationList) + ")" +
                    " AND [Order] IN (SELECT MIN([Order]) FROM OUTPUT_TO_ORDER WHERE (IsVisited = 0 OR IsVisited IS NULL)" +
                    " AND (IsHidden = 0 OR IsHidden IS NULL)" +
                    " AND _idRelation IN(" + TextUtils.join(",", idRelationList) + "))", null);

            // When nothing remains, MIN yields NULL, "IN (NULL)" matches no row, and the blank
            // OutputToOrder is returned.
            if(outputToOrders.size() > 0){
                return outputToOrders.get(0);
            }else{
                return new OutputToOrder();
            }
        }

        public static boolean isAllOutputPoiVisited(long idPath){
            // True when no unhidden row of the path's relations has IsVisited = 0. The match is
            // exact, so a NULL IsVisited is not counted as unvisited here, while getNextOutput
            // treats NULL as unvisited.
            return exeQuery("SELECT * FROM OUTPUT_TO_ORDER WHERE _idRelation IN(SELECT _idRelation FROM RELATION WHERE _idPath = ? )"
            + " AND IsVisited = 0" +
                    " AND ((IsHidden = 0 OR IsHidden IS NULL) )", new String[]{String.valueOf(idPath)}).size() <= 0;
        }

        /** Set the Visitation State */
        public static void setVisited(long idOutput, boolean isVisited){
            // The value passed as idOutput is compared with _idRelation, so it is a relation id.
            // Every row of that relation gets the flag, written as "1" or "0".
            VirtuallyYoursSupport.getDatabase().execSQL("UPDATE OUTPUT_TO_ORDER SET IsVisited = ?" + " WHERE _idRelation = ?",
                    new String[]{isVisited ? "1" : "0", String.valueOf(idOutput)});
        }

        public static void resetPath(long idPath){
            // Clears the visit flag only on visited, unhidden rows of the path. Hidden rows keep
            // their state.
            VirtuallyYoursSupport.getDatabase().execSQL("UPDATE OUTPUT_TO_ORDER SET IsVisited = 0" + " WHERE _idRelation IN(SELECT _idRelation FROM RELATION WHERE _idPath = ? )" +
                    " AND IsVisited = 1" + " AND (IsHidden = 0 OR IsHidden IS NULL)", new String[]{String.valueOf(idPath)});
        }

        public static void setEnabledContentVR(long idPath){
            // Unhides the rows whose relation belongs to the path and has the out type that
            // TypeOut returns for "VR". This subquery selects RELATION._id to compare with
            // _idRelation.
            VirtuallyYoursSupport.getDatabase().execSQL("UPDATE OUTPUT_TO_ORDER SET IsHidden = 0 WHERE _idRelation IN (SELECT _id FROM RELATION WHERE _idPath = ? AND _idTypeOut = ?)",
                    new String[]{String.valueOf(idPath), String.valueOf(TypeOut.QueryManager.getType("VR").id)});
        }
    }

}
