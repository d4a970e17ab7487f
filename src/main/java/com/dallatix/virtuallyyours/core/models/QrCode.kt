/*
 * Maps rows of the QRCODE table to QrCode objects. The nested QueryManager object runs queries
 * through exeQuery, which builds one object per row with the private cursor constructor, and looks
 * records up by ScanInfo or UUID, returning the first match or null. insert upserts by UUID and
 * returns the row id, while delete matches on _id, so it depends on id having been loaded from a
 * row. TYPE holds the short code "QRC" for this record kind.
 */
package com.dallatix.virtuallyyours.core.models

import android.content.ContentValues
import android.database.Cursor
import android.util.Log

import com.dallatix.virtuallyyours.core.support.VirtuallyYoursSupport

class QrCode {
    /**
     * Stays -1 until the object is read from a row; insert does not assign it.
     */
    @JvmField var id: Long = -1
    @JvmField var uuid: String = ""
    @JvmField var scanInfo: String = ""
    @JvmField var lastUpdate: String = ""

    private constructor(cursor: Cursor) {
        this.id = cursor.getLong(cursor.getColumnIndex("_id"))
        this.uuid = cursor.getString(cursor.getColumnIndex("UUID")) ?: ""
        this.scanInfo = cursor.getString(cursor.getColumnIndex("ScanInfo")) ?: ""
        this.lastUpdate = cursor.getString(cursor.getColumnIndex("LastUpdate")) ?: ""
    }

    constructor()

    fun insert() : Long {
        val values : ContentValues = ContentValues()
        values.put("UUID", this.uuid)
        values.put("ScanInfo", this.scanInfo)
        values.put("LastUpdate", this.lastUpdate)

        // Update the row with this UUID; insert only when no row matched
        val recordId : Long
        // A count of 0 means no row has this UUID, so a new row is inserted and its id (or -1 on
        // failure) is returned.
        if (VirtuallyYoursSupport.getDatabase().update("QRCODE", values, "UUID = ?", arrayOf(this.uuid)) == 0) {
            Log.d("Db_Query", "Inserting: $this")
            recordId = VirtuallyYoursSupport.getDatabase().insert("QRCODE", null, values)
        } else {
            Log.d("Db_Query", "Updated: $this")

            // After an update the _id is read back by UUID, since update reports only a row count.
            val cursor : Cursor = VirtuallyYoursSupport.getDatabase().rawQuery("SELECT _id FROM QRCODE WHERE UUID = ?", arrayOf(this.uuid))
            cursor.moveToFirst()

            recordId = cursor.getLong(0)
            cursor.close()
        }

        return recordId
    }

    fun delete() {
        Log.d("Db_Query", "Deleting: $this")
        // Unlike insert, this matches on _id rather than UUID, so id must hold the row's _id, as
        // it does for objects read through QueryManager.
        VirtuallyYoursSupport.getDatabase().delete("QRCODE", "_id = ?", arrayOf("" + this.id))
    }

    override fun toString(): String {
        return "QrCode{" +
                "id=" + id +
                ", UUID='" + uuid + '\'' +
                ", scanInfo='" + scanInfo + '\'' +
                ", lastUpdate='" + lastUpdate + '\'' +
                '}'
    }

    object QueryManager {
        /**
         * params must not be null; pass an empty array for a query with no placeholders. An empty
         * result yields an empty list.
         */
        fun exeQuery(query : String, params : Array<String>) : ArrayList<QrCode> {
            val qrCodeList : ArrayList<QrCode> = ArrayList()

            val cursor: Cursor = VirtuallyYoursSupport.getDatabase().rawQuery(query, params)
            cursor.moveToFirst()

            while (!cursor.isAfterLast) {
                qrCodeList.add(QrCode(cursor))

                cursor.moveToNext()
            }
            cursor.close()

            return qrCodeList
        }

        /**
         * When several rows share the same scan text, the first row SQLite returns is used.
         */
        fun getQrcodeFromScaninfo(scanInfo : String) : QrCode? {
            val query = "SELECT * FROM QRCODE WHERE ScanInfo = ?"

            return exeQuery(query, arrayOf(scanInfo)).firstOrNull()
        }

        fun getQrcode(uuid : String) : QrCode? {
            // SQLite matches table names without regard to case, so this reads the same QRCODE
            // table.
            val query = "SELECT * FROM QRCode WHERE UUID = ?"

            return exeQuery(query, arrayOf(uuid)).firstOrNull()
        }
    }

    companion object {
        const val TYPE : String = "QRC"
    }
}
