/*
 * Stores PIN codes in the PINCODE table, one row per UUID, and reads them back by UUID or by code.
 * insert works as an upsert keyed on UUID and returns the row's _id, whether it wrote a new row or
 * updated one. delete goes by _id, so an object must carry the id from a loaded row before it is
 * deleted. Rows become objects only through QueryManager, which can use the private cursor
 * constructor, and lookups that match nothing return a blank PinCode whose id is -1.
 */
package com.dallatix.virtuallyyours.core.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.dallatix.virtuallyyours.core.support.VirtuallyYoursSupport;

import java.util.ArrayList;
import java.util.Objects;

public class PinCode {

    public static final String TYPE = "PIN";

    public long id;
    public String uuid;
    public String code;
    public String lastUpdate;

    public PinCode() {
        id = -1;
        uuid = "";
        code = "";
        lastUpdate = "";
    }

    /**
     * Null columns become empty strings, so fields read from the database are never null.
     */
    private PinCode(Cursor cursor) {
        id = cursor.getLong(cursor.getColumnIndex("_id"));
        uuid = Objects.toString(cursor.getString(cursor.getColumnIndex("UUID")),"");
        code = Objects.toString(cursor.getString(cursor.getColumnIndex("Code")),"");
        lastUpdate = Objects.toString(cursor.getString(cursor.getColumnIndex("LastUpdate")),"");
    }

    public long insert() {
        ContentValues values = new ContentValues();
        values.put("UUID",uuid);
        values.put("Code",code);
        values.put("LastUpdate",lastUpdate);
        // Rows with this UUID get the new code and timestamp; only when none match does the insert
        // branch run.
        int rows = VirtuallyYoursSupport.getDatabase().update("PINCODE",values,"UUID = ?",new String[]{uuid});
        if(rows == 0) {
            Log.d("Db_Query","Inserting: " + toString());
            return VirtuallyYoursSupport.getDatabase().insert("PINCODE",null,values);
        }
        else {
            Log.d("Db_Query","Updated: " + toString());
            // The update count carries no row id, so the _id is read back by UUID from the row the
            // update just matched.
            Cursor cursor = VirtuallyYoursSupport.getDatabase().rawQuery("SELECT _id FROM PINCODE WHERE UUID = ?",new String[]{uuid});
            cursor.moveToFirst();
            long res = cursor.getLong(0);
            cursor.close();
            return res;
        }
    }

    public void delete() {
        Log.d("Db_Query","Deleting: " + toString());
        // Matches on _id only; with the default id of -1 from the no-argument constructor, no row
        // is deleted unless one has that _id.
        VirtuallyYoursSupport.getDatabase().delete("PINCODE","_id = ?",new String[]{String.valueOf(id)});
    }

    @Override
    public String toString() {
        // The code itself is masked so it never ends up in the logs
        return "PinCode{" +
                "id=" + id +
                ", UUID='" + uuid + '\'' +
                ", code='***'" +
                ", lastUpdate='" + lastUpdate + '\'' +
                '}';
    }

    public static class QueryManager {
        public static ArrayList<PinCode> exeQuery(String query, String[] queryArgs) {
            ArrayList<PinCode> pinCodeList = new ArrayList<>();
            Cursor cursor = VirtuallyYoursSupport.getDatabase().rawQuery(query,queryArgs);
            cursor.moveToFirst();
            while(!cursor.isAfterLast()){
                pinCodeList.add(new PinCode(cursor));
                cursor.moveToNext();
            }
            cursor.close();
            return pinCodeList;
        }

        public static PinCode getPincodeFromCode(String code) {
            ArrayList<PinCode> pinCodes = exeQuery("SELECT * FROM PINCODE WHERE Code = ?",new String[]{code});
            // Only the first match is returned if several rows share the code; no match yields new
            // PinCode() with id -1, which callers can test for instead of null.
            return (pinCodes.size() > 0 ? pinCodes.get(0) : new PinCode());
        }

        public static PinCode getPincode(String uuid) {
            ArrayList<PinCode> pinCodes = exeQuery("SELECT * FROM PINCODE WHERE UUID = ?",new String[]{uuid});
            return (pinCodes.size() > 0 ? pinCodes.get(0) : new PinCode());
        }
    }
}
