/*
 * Maps rows of the SHEET table to Sheet objects together with their linked language record and
 * items. Reading through QueryManager builds each object from its row, then loads its ToLanguage
 * (looked up by the sheet id and TYPE) and its SheetItem list, so every sheet read issues further
 * queries. insert upserts only the sheet's own UUID and Tag columns by UUID; delete removes the
 * sheet by _id along with its SHEET_ITEM and SHEET_TO_LANGUAGE rows.
 */
package com.dallatix.virtuallyyours.core.models

import android.content.ContentValues
import android.database.Cursor
import android.util.Log

import com.dallatix.virtuallyyours.core.support.VirtuallyYoursSupport

class Sheet {
    var id : Long = -1
    var uuid : String = ""
    var tag : String = ""
    /**
     * Empty defaults for a sheet built with the public constructor; the cursor constructor
     * replaces both with loaded data.
     */
    var toLanguage : ToLanguage = ToLanguage()
    var sheetItemList : ArrayList<SheetItem> = ArrayList()

    private constructor(cursor : Cursor) {
        id = cursor.getLong(cursor.getColumnIndex("_id"))
        uuid = cursor.getString(cursor.getColumnIndex("UUID")) ?: ""
        tag = cursor.getString(cursor.getColumnIndex("Tag")) ?: ""

        // These lookups run after id is set because both use it as their key.
        toLanguage = ToLanguage.QueryManager.getToLanguage(this.id, TYPE)

        sheetItemList = SheetItem.QueryManager.getSheetItemsFromIdSheet(this.id)
    }

    constructor()

    /**
     * Saves only UUID and Tag; toLanguage and sheetItemList are not written here.
     */
    fun insert() : Long {
        val values : ContentValues = ContentValues()
        values.put("UUID", this.uuid)
        values.put("Tag", this.tag)

        // Update the row with this UUID; insert only when no row matched
        val recordId : Long
        // A count of 0 means no sheet has this UUID, so a new row is inserted and its id (or -1 on
        // failure) is returned.
        if (VirtuallyYoursSupport.getDatabase().update("SHEET", values, "UUID = ?", arrayOf(this.uuid)) == 0) {
            Log.d("Db_Query", "Inserting: " + this.toString())
            recordId = VirtuallyYoursSupport.getDatabase().insert("SHEET", null, values)
        } else {
            Log.d("Db_Query", "Updated: " + this.toString())

            // After an update the _id is read back by UUID, since update reports only a row count.
            val cursor : Cursor= VirtuallyYoursSupport.getDatabase().rawQuery("SELECT _id FROM SHEET WHERE UUID = ?", arrayOf(this.uuid))
            cursor.moveToFirst()

            recordId = cursor.getLong(0)
            cursor.close()
        }

        return recordId
    }

    fun delete() {
        Log.d("Db_Query", "Deleting: " + this.toString())
        // All three deletes key on id, so it must hold the sheet's _id, as it does after a
        // QueryManager read; child rows are matched through their _idSheet column.
        VirtuallyYoursSupport.getDatabase().delete("SHEET", "_id = ?", arrayOf("" + this.id))
        VirtuallyYoursSupport.getDatabase().delete("SHEET_ITEM", "_idSheet = ?", arrayOf("" + this.id))
        VirtuallyYoursSupport.getDatabase().delete("SHEET_TO_LANGUAGE", "_idSheet = ?", arrayOf("" + this.id))
    }

    override fun toString(): String {
        return "Sheet{" +
                "id=" + id +
                ", UUID='" + uuid + '\'' +
                ", sheetToLanguage=" + toLanguage.toString() +
                ", sheetItemList=" + sheetItemList.toString() +
                ", tag='" + tag + '\'' +
                '}'
    }

    object QueryManager {
        /**
         * Each row read also triggers the language and item queries in the cursor constructor, so
         * a result of n sheets costs more than one query per sheet.
         */
        fun exeQuery(query: String, params: Array<String?>): ArrayList<Sheet> {
            val sheetList = ArrayList<Sheet>()

            val cursor : Cursor = VirtuallyYoursSupport.getDatabase().rawQuery(query, params)
            cursor.moveToFirst()

            while(!cursor.isAfterLast) {
                sheetList.add(Sheet(cursor))

                cursor.moveToNext()
            }

            cursor.close()

            return sheetList
        }

        @JvmStatic
        fun getSheet(id : Long) : Sheet? {
            val query = "SELECT * FROM SHEET WHERE _id = ?"

            val list : ArrayList<Sheet> = exeQuery(query, arrayOf("" + id))

            if (list.size > 0) {
                return list[0]
            }

            return null
        }

        fun getSheet(UUID : String) : Sheet? {
            val query = "SELECT * FROM SHEET WHERE UUID = ?"

            val list : ArrayList<Sheet> = exeQuery(query, arrayOf(UUID))

            if (list.size > 0) {
                return list[0]
            }

            return null
        }
    }

    companion object {
        /**
         * Passed with the sheet id to ToLanguage lookups to select this sheet's language record.
         */
        const val TYPE : String = "SHT"
    }
}
