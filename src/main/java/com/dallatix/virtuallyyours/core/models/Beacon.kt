package com.dallatix.virtuallyyours.core.models

import android.content.ContentValues
import android.database.Cursor
import android.util.Log
import com.dallatix.virtuallyyours.core.support.VirtuallyYoursSupport

class Beacon {

        @JvmField var id: Long = 0
        @JvmField var uuid: String = ""
        @JvmField var proximityUUID: String = ""
        @JvmField var major: Int = 0
        @JvmField var minor: Int = 0
        @JvmField var radius: Double = 0.0
        @JvmField var lastUpdate: String = ""

        /**
         * Effettua l'instanziamento di un oggetto di tipo BEACON con i dati estratti
         * dal cursore.
         *
         * @param cursor Dati estratti dal cursore
         */
        internal constructor(cursor: Cursor) {
                // Columns are looked up by name, so the column order of SELECT * does not matter.
                // A column absent from the result gives index -1 and the getter throws.
                this.id = cursor.getLong(cursor.getColumnIndex("_id"))
                // Null text columns become empty strings, so the String fields stay non-null.
                this.uuid = cursor.getString(cursor.getColumnIndex("UUID")) ?: ""
                this.proximityUUID =
                        cursor.getString(cursor.getColumnIndex("ProximityUUID")) ?: ""
                this.major = cursor.getInt(cursor.getColumnIndex("Major"))
                this.minor = cursor.getInt(cursor.getColumnIndex("Minor"))
                this.radius = cursor.getDouble(cursor.getColumnIndex("Radius"))
                this.lastUpdate = cursor.getString(cursor.getColumnIndex("LastUpdate"))
        }

        /**
         * The value -1 marks an unset field. With the accuracy variant of getBeacon, a radius of
         * -1.0 means the beacon is never returned.
         */
        internal constructor() {
                this.id = -1
                this.uuid = ""
                this.proximityUUID = ""
                this.major = -1
                this.minor = -1
                this.radius = -1.0
                this.lastUpdate = ""
        }

        /**
         * Inserisce il beacon se è univoco altrimenti lo aggiorna.
         *
         * @return Ritorna l'ID di riga del beacon.
         */
        fun insert(): Long {
                val values = ContentValues()
                values.put("UUID", uuid)
                values.put("ProximityUUID", proximityUUID)
                values.put("Major", major)
                values.put("Minor", minor)
                values.put("Radius", radius)
                values.put("LastUpdate", lastUpdate)

                var row: Long
                // Controllo se esiste la voce
                if (VirtuallyYoursSupport.getDatabase().update(
                                "BEACON", values, "UUID = ?",
                                arrayOf(uuid)
                        ) == 0
                ) { // Non esiste, la inserisco
                        Log.d("Db_Query", "Inserting: $this")
                        // SQLiteDatabase.insert returns -1 when the insert fails, and that value
                        // is passed back to the caller.
                        row = VirtuallyYoursSupport.getDatabase().insert("BEACON", null, values)
                } else {
                        Log.d("Db_Query", "Updated: $this")
                        // Esiste, la aggiorno, ma ricavo l'id della riga aggiornata
                        val cursor = VirtuallyYoursSupport.getDatabase().rawQuery(
                                "SELECT _id FROM BEACON WHERE UUID = ?",
                                arrayOf(uuid)
                        )
                        // The update just matched a row with this UUID, so the cursor is expected
                        // to have at least one row.
                        cursor.moveToFirst()
                        row = cursor.getLong(0)
                        cursor.close()
                }
                return row
        }

        /**
         * Elimina il beacon con l'id prestabilito.
         */
        fun delete() {
                Log.d("Db_Query", "Deleting: $this")
                VirtuallyYoursSupport.getDatabase()
                        .delete("BEACON", "_id = ?", arrayOf(id.toString()))
        }

        override fun toString(): String {
                return "Beacon{" +
                        "id=" + id +
                        ", UUID='" + uuid + '\'' +
                        ", proximityUUID='" + proximityUUID + '\'' +
                        ", major=" + major +
                        ", minor=" + minor +
                        ", radius=" + radius +
                        ", lastUpdate='" + lastUpdate + '\'' +
                        '}'
        }

        companion object QueryManager {
                const val TYPE: String = "BCN"

                /**
                 * Ricava i beacon disponibili sul database.
                 *
                 * @return Lista di oggetti di tipo BEACON
                 */
                fun getAllBeacons(): ArrayList<Beacon> {
                        return exeQuery("SELECT * FROM BEACON", null)
                }

                fun getAllProximityUUID(): ArrayList<String> {
                        val listBeacon: ArrayList<Beacon> =
                                exeQuery("select * from BEACON group by ProximityUUID", null)
                        val uuidList: ArrayList<String> = ArrayList<String>()

                        for (b in listBeacon) {
                                uuidList.add(b.proximityUUID)
                        }
                        return uuidList
                }

                /**
                 * Esegue la query passata come parametro.
                 *
                 * @param query  Query da eseguire
                 * @param params Argomenti della query
                 * @return Lista di BEACON
                 */
                fun exeQuery(query: String, params: Array<String>?): ArrayList<Beacon> {
                        val beacons: ArrayList<Beacon> = ArrayList<Beacon>()
                        val cursor: Cursor = VirtuallyYoursSupport
                                .getDatabase()
                                .rawQuery(
                                        query,
                                        params
                                )
                        // On an empty result moveToFirst fails and isAfterLast is already true, so
                        // an empty list is returned.
                        cursor.moveToFirst()
                        while (!cursor.isAfterLast) {
                                beacons.add(Beacon(cursor))
                                cursor.moveToNext()
                        }
                        cursor.close()
                        return beacons
                }

                /**
                 * Ricava per intero il beacon.
                 *
                 * @param idBeacon Id del beacon
                 * @return Oggetto di tipo BEACON
                 */
                fun getBeacon(idBeacon: Long): Beacon? {
                        val list: List<Beacon> = exeQuery(
                                "SELECT * FROM BEACON WHERE _id = ?",
                                arrayOf(idBeacon.toString())
                        )
                        // Returns the first match, or null when no row has this id.
                        return if (list.size > 0) list[0] else null
                }

                /**
                 * Ricava per intero il beacon.
                 *
                 * @param proximityUUID Proximity UUID del beacon
                 * @param major         Major del beacon
                 * @param minor         Minor del beacon
                 * @return Oggetto di tipo BEACON
                 */
                fun getBeacon(proximityUUID: String, major: Int, minor: Int): Beacon? {
                        // The LIKE with surrounding % matches proximityUUID as a substring. In
                        // SQLite this is case-insensitive for ASCII. When several rows match, the
                        // first one is returned.
                        val list = exeQuery(
                                "SELECT * FROM BEACON WHERE ProximityUUID like ? AND Major = ? AND Minor = ?",
                                arrayOf(
                                        "%$proximityUUID%",
                                        major.toString(),
                                        minor.toString()
                                )
                        )
                        return if (list.size > 0) list[0] else null
                }

                /**
                 * Ricava per intero il beacon.
                 *
                 * @param proximityUUID Proximity UUID del beacon
                 * @param major         Major del beacon
                 * @param minor         Minor del beacon
                 * @param accuracy      Accuratezza impostata dall'utente
                 * @return Oggetto di tipo BEACON
                 */
                fun getBeacon(
                        proximityUUID: String,
                        major: Int,
                        minor: Int,
                        accuracy: Double
                ): Beacon? {
                        val beacon: Beacon? = getBeacon(proximityUUID, major, minor)
                        if (beacon != null) {
                                // Controllo se il beacon individuato è fuori dal range di accuracy del beacon.
                                return if (beacon.radius <= accuracy || beacon.radius == -1.0) null else beacon
                        }
                        return null
                }
        }
}
