/*
 * Maps rows of the MEDIA table to MediaFile objects and writes them back. The private cursor
 * constructor copies one row into the public fields, and the companion QueryManager runs queries
 * through exeQuery, building one object per row; getMedia returns the first match by _id or UUID.
 * insert upserts by UUID and returns the row id, and delete and renameFile also match on UUID, so
 * the UUID is what identifies a record when writing. All access goes through the database returned
 * by VirtuallyYoursSupport.getDatabase().
 */
package com.dallatix.virtuallyyours.core.models

import android.content.ContentValues
import android.database.Cursor
import android.util.Log

import com.dallatix.virtuallyyours.core.support.VirtuallyYoursSupport

class MediaFile {
    @JvmField var uuid: String = ""
    @JvmField var lastUpdate: String = ""
    @JvmField var pathUrl: String = ""
    @JvmField var fileName: String = ""
    /**
     * The -1 defaults stay in place until a row is read; insert writes idTypeMedia and size as
     * they are, so an unset object stores -1 in those columns.
     */
    @JvmField var idTypeMedia: Long = -1L
    @JvmField var size: Long = -1L
    @JvmField var id: Long = -1L

    /**
     * Expects the cursor to be positioned on a row holding all seven columns; null text values
     * become empty strings.
     */
    private constructor(cursor: Cursor) {
        this.uuid = cursor.getString(cursor.getColumnIndex("UUID")) ?: ""
        this.lastUpdate = cursor.getString(cursor.getColumnIndex("LastUpdate")) ?: ""
        this.pathUrl = cursor.getString(cursor.getColumnIndex("PathUrl")) ?: ""
        this.fileName = cursor.getString(cursor.getColumnIndex("Filename")) ?: ""
        this.idTypeMedia = cursor.getLong(cursor.getColumnIndex("_idTypeMedia"))
        this.size = cursor.getLong(cursor.getColumnIndex("Size"))
        this.id = cursor.getLong(cursor.getColumnIndex("_id"))
    }

    constructor()

    /**
     * Returns the new row id after an insert (SQLiteDatabase.insert gives -1 on failure) or the
     * existing _id after an update; the id field itself is left unchanged.
     */
    fun insert() : Long {
        val values : ContentValues = ContentValues()
        values.put("UUID", this.uuid)
        values.put("LastUpdate", this.lastUpdate)
        values.put("PathUrl", this.pathUrl)
        values.put("FileName", this.fileName)
        values.put("_idTypeMedia", this.idTypeMedia)
        values.put("Size", this.size)

        // Update the row with this UUID; insert only when no row matched
        val recordId : Long
        // update returns the number of changed rows, so 0 means no row has this UUID yet. For
        // example, a fresh UUID gives 0 and takes the insert branch.
        return if (VirtuallyYoursSupport.getDatabase().update("MEDIA", values, "UUID = ?", arrayOf(this.uuid)) == 0) {
            Log.d("Db_Query", "Inserting: " + this.toString())
            recordId = VirtuallyYoursSupport.getDatabase().insert("MEDIA", null, values)
            recordId
        } else {
            Log.d("Db_Query", "Updated: " + this.toString())

            // update does not report which row it changed, so the _id is read back by UUID; if
            // several rows share the UUID, all were updated and the first one returned supplies
            // the id.
            val cursor: Cursor= VirtuallyYoursSupport.getDatabase().rawQuery("SELECT _id FROM MEDIA WHERE UUID = ?", arrayOf(this.uuid))
            cursor.moveToFirst()

            recordId = cursor.getLong(0)
            cursor.close()
            recordId
        }
    }

    fun delete() {
        Log.d("Db_Query", "Deleting: " + this.toString())
        // Removes every row with this UUID, whatever the id field holds.
        VirtuallyYoursSupport.getDatabase().delete("MEDIA", "UUID = ?", arrayOf(this.uuid))
    }

    override fun toString(): String {
        return "MediaFile{" +
                "uuid='" + uuid + '\'' +
                ", lastUpdate='" + lastUpdate + '\'' +
                ", pathUrl='" + pathUrl + '\'' +
                ", fileName='" + fileName + '\'' +
                ", idTypeMedia=" + idTypeMedia +
                ", size=" + size +
                ", id=" + id +
                '}'
    }

    companion object QueryManager {
        fun getAllMedia() : ArrayList<MediaFile> {
            val query = "SELECT * FROM MEDIA"

            return exeQuery(query, null)
        }

        /**
         * Accepts any SELECT whose result has all MEDIA columns; params fills the ? placeholders
         * in order and may be null when there are none.
         */
        fun exeQuery(query : String, params : Array<String>?) : ArrayList<MediaFile> {
            val mediaList : ArrayList<MediaFile> = ArrayList()

            val cursor : Cursor = VirtuallyYoursSupport.getDatabase().rawQuery(query, params)
            cursor.moveToFirst()

            // On an empty result isAfterLast is already true, so the loop is skipped and an empty
            // list is returned.
            while (!cursor.isAfterLast) {
                mediaList.add(MediaFile(cursor))

                cursor.moveToNext()
            }
            cursor.close()

            return mediaList
        }

        /**
         * Changes only the stored FileName; the passed object keeps its old fileName value.
         */
        fun renameFile(mediaFile: MediaFile, newFileName: String) {
            val values = ContentValues()
            values.put("FileName", newFileName)

            VirtuallyYoursSupport.getDatabase().update("MEDIA", values, "UUID = ?", arrayOf(mediaFile.uuid))
        }

        fun getMedia(id : Long) : MediaFile? {
            val query = "SELECT * FROM MEDIA WHERE _id = ?"

            // The id is passed as text to fill the placeholder; no match gives an empty list and a
            // null result.
            val list : ArrayList<MediaFile> = exeQuery(query, arrayOf("$id"))

            if (list.size > 0) {
                return list[0]
            }

            return null
        }

        fun getMedia(UUID : String) : MediaFile? {
            val query = "SELECT * FROM MEDIA WHERE UUID = ?"

            val list : ArrayList<MediaFile> = exeQuery(query, arrayOf(UUID))

            if (list.size > 0) {
                return list[0]
            }

            return null
        }
    }
}
