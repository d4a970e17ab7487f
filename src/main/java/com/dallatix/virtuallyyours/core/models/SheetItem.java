/*
 * Maps rows of SHEET_ITEM, each tying a UUID to a sheet with a sort position, and writes them with
 * an update-or-insert keyed by UUID. QueryManager reads one sheet's items back in that position
 * order.
 */
package com.dallatix.virtuallyyours.core.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.dallatix.virtuallyyours.core.support.VirtuallyYoursSupport;

import java.util.ArrayList;
import java.util.Objects;

public class SheetItem {

    public long id;
    public long idSheet;
    public String uuid;
    public long order;

    private SheetItem(Cursor cursor) {
        this.id = cursor.getLong(cursor.getColumnIndex("_id"));
        this.idSheet = cursor.getLong(cursor.getColumnIndex("_idSheet"));
        // A null UUID column becomes an empty string, so uuid is never null after loading.
        this.uuid = Objects.toString(cursor.getString(cursor.getColumnIndex("UUID")), "");
        this.order = cursor.getLong(cursor.getColumnIndex("Order"));
    }

    /**
     * order is not set and keeps Java's default of 0.
     */
    public SheetItem() {
        this.id = -1;
        this.idSheet = -1;
        this.uuid = "";
    }

    /**
     * The update both rewrites an existing row's sheet and order and counts the matches. With zero
     * matches the row is inserted and its new rowid returned; otherwise the _id of the first row
     * with this UUID is read back.
     */
    public long insert(){
        ContentValues contentValues = new ContentValues();
        contentValues.put("_idSheet", this.idSheet);
        contentValues.put("UUID", this.uuid);
        // Order is an SQL keyword, so the column name is bracket-quoted here and in the ORDER BY
        // of getSheetItemsFromIdSheet.
        contentValues.put("[Order]", this.order);

        // Update by UUID if present, otherwise insert a new row
        if (VirtuallyYoursSupport.getDatabase().update("SHEET_ITEM",
                contentValues,
                "UUID = ?", new String[]{this.uuid}) == 0) {
            Log.d("Db_Query","Inserting: " + this.toString());
            return VirtuallyYoursSupport.getDatabase().insert("SHEET_ITEM",null,contentValues);
        }else{
            Log.d("Db_Query","Updated: " + this.toString());
            Cursor c = VirtuallyYoursSupport.getDatabase().rawQuery("SELECT _id FROM SHEET_ITEM WHERE UUID = ?", new String[]{this.uuid});
            c.moveToFirst();
            long r = c.getLong(0);
            c.close();
            return r;
        }
    }

    public void delete(){
        Log.d("Db_Query","Deleting: " + this.toString());

        VirtuallyYoursSupport.getDatabase().delete("SHEET_ITEM","_id = ?",new String[]{String.valueOf(this.id)});
    }

    @Override
    public String toString() {
        return "SheetItem{" +
                "id=" + id +
                ", idSheet=" + idSheet +
                ", UUID='" + uuid + '\'' +
                '}';
    }

    public final static String TYPE = "SHT_ITM";

    public static class QueryManager {
        public static ArrayList<SheetItem> exeQuery(String query, String[] params){
            ArrayList<SheetItem> result = new ArrayList<>();
            Cursor cursor = VirtuallyYoursSupport.getDatabase().rawQuery(query, params);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()){
                result.add(new SheetItem(cursor));
                cursor.moveToNext();
            }
            cursor.close();
            return result;
        }

        /**
         * Items of one sheet, sorted ascending by their Order column.
         */
        public static ArrayList<SheetItem> getSheetItemsFromIdSheet(long idSheet){
            return exeQuery("SELECT * FROM SHEET_ITEM WHERE _idSheet = ? Order BY [Order]", new String[]{String.valueOf(idSheet)});
        }
    }
}
