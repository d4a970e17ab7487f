/*
 * Saves gallery items as favourites in the local database and deletes them again. For each gallery
 * item that is not already a favourite, add writes four rows: a FAVOURITE row, a TO_LANGUAGE text
 * row in the current language, a RELATION row from the favourite (type-in FVT) to the item's
 * gallery, and an OUTPUT_TO_ORDER row for that relation. remove finds the same rows by the parent
 * uuid and type and deletes them. Every Favourite built by exeQuery also loads its own ToLanguage,
 * which costs one more query per row.
 */
package com.dallatix.virtuallyyours.core.models

import android.content.ContentValues
import android.database.Cursor
import android.os.Build
import com.dallatix.virtuallyyours.core.support.LanguageManager
import com.dallatix.virtuallyyours.core.support.VirtuallyYoursSupport
import java.time.LocalDateTime

class Favourite {
    companion object {
        const val TYPE: String = "FVT"

        /**
         * Only typeOut "GLR" and "GLR_ITM" write rows. Any other value still runs both type
         * lookups and then writes nothing.
         */
        fun add(idPath: Long, idPoi: Long, idOut: Long, typeOut: String) {
            createFavouriteObject(idPath, idPoi, idOut, typeOut)
        }

        private fun createFavouriteObject(idPath: Long, idPOI: Long, idOut: Long, typeOut: String) {
            var idFavourite: Long
            // idTypeIn is the FVT type. The GLR_ITM branch ignores idTypeOut and uses the GLR type
            // instead, so every stored favourite points at a gallery.
            val idTypeIn: Long = TypeIn.QueryManager.getType(TYPE).id
            val idTypeOut: Long = TypeOut.QueryManager.getType(typeOut).id

            when (typeOut) {
                "GLR" -> {
                    // Every relation in this branch uses the gallery id idOut. For example, a
                    // gallery with 3 items, one already saved, produces 2 favourites, 2 text rows,
                    // 2 relations and 2 order rows.
                    val gallery : Gallery = Gallery.QueryManager.getGallery(idOut)
                    val items : List<GalleryItem> = gallery.galleryItemList

                    for (item in items) {
                        // Each item of the gallery is added one by one, as a GLR_ITM favourite.
                        // Items that already exist as a GLR_ITM favourite are skipped.
                        if(!existFavourite(item.uuid, "GLR_ITM")) {
                            idFavourite = insertFavourite(item.uuid, "GLR_ITM")
                            insertFavouriteToLanguage(idFavourite, item.toLanguage.title, item.toLanguage.subtitle, item.toLanguage.description, item.toLanguage.mediaUuid, item.toLanguage.lastUpdate  )
                            insertRelation(idPath, idPOI, idTypeIn, idTypeOut, idFavourite, idOut)
                        }

                    }
                }
                "GLR_ITM" -> {
                    val galleryItem = GalleryItem.QueryManager.getGalleryItemsFromId(idOut)
                    // The existence check is keyed on the item uuid and "GLR_ITM". An item saved
                    // on its own is therefore skipped when its whole gallery is added later, and
                    // the reverse also holds.
                    if(!existFavourite(galleryItem.uuid, "GLR_ITM"))
                    {
                        idFavourite = insertFavourite(galleryItem.uuid, "GLR_ITM")
                        val idTypeOutGallery: Long = TypeOut.QueryManager.getType("GLR").id
                        insertFavouriteToLanguage(idFavourite, galleryItem.toLanguage.title, galleryItem.toLanguage.subtitle, galleryItem.toLanguage.description, galleryItem.toLanguage.mediaFile!!.uuid, galleryItem.toLanguage.lastUpdate  )
                        // The relation's idOut is the item's gallery id, so a single item links
                        // exactly like one added through its gallery.
                        insertRelation(idPath, idPOI, idTypeIn, idTypeOutGallery, idFavourite, galleryItem.idGallery)
                    }

                }
            }
        }

        /**
         * Returns the new row id. On API 26 and later, Date is an ISO timestamp; on older versions
         * it is empty. The Tag value is fixed.
         */
        private fun insertFavourite(uuidParent: String, typeRemote : String): Long{
            val values = ContentValues()

            values.put("uuidParent", uuidParent)
            values.put("TypeParent", typeRemote)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                values.put("Date", LocalDateTime.now().toString())
            else {
                values.put("Date", "")
            }
            values.put("Tag", "tag di oggi")

            return VirtuallyYoursSupport.getDatabase().insert("FAVOURITE", null, values)
        }
        /**
         * The text row is keyed by favourite id, current language and TYPE. The cursor constructor
         * reads the row back with the same id and type, and remove deletes it by the same key.
         */
        private fun insertFavouriteToLanguage(idRemote: Long, title: String, subtitle: String, description: String, mediaUuid: String, lastUpdate: String) {
            val toLanguage = ToLanguage()
            toLanguage.idLanguage = LanguageManager.getInstance().currentLanguage.id
            toLanguage.idRemote = idRemote
            toLanguage.title = title
            toLanguage.subtitle = subtitle
            toLanguage.description = description
            toLanguage.mediaUuid = mediaUuid
            toLanguage.lastUpdate = lastUpdate
            toLanguage.typeRemote = TYPE

            toLanguage.insert()
        }
        /**
         * idIn is the FAVOURITE row id and idTypeIn is FVT. remove looks up relations by this
         * exact pair.
         */
        private fun insertRelation(
            idPath: Long,
            idPOI: Long,
            idTypeIn: Long,
            idTypeOut: Long,
            idIn: Long,
            idOut: Long
        ) {
            val idRelation: Long
            val relation = Relation()

            relation.idPoi = idPOI
            relation.idPath = idPath
            relation.idTypeIn = idTypeIn
            relation.idTypeOut = idTypeOut
            relation.idIn = idIn
            relation.idOut = idOut

            // Effettuo l'inserimento
            idRelation = relation.insert()

            // Inserisco l'ordine nel quale deve apparire off line
            insertOutputOrder(idRelation)
        }

        /**
         * Effettua l'inserimento dell'output per l'ordine in output.
         *
         * @param idRel Id della relazione
         */
        private fun insertOutputOrder(idRel: Long) {
            // A new favourite starts at order 0, not visited and not hidden.
            val outputToOrder = OutputToOrder()
            // Imposto parametri
            outputToOrder.idRelation = idRel
            outputToOrder.order = 0L
            outputToOrder.isVisited = false
            outputToOrder.isHidden = false
            outputToOrder.insert()
        }

        /**
         * Effettua la query su database, e da oggetti i quali sono inseriti
         * in una lista.
         *
         * @param query  Query da eseguire
         * @param params Argomenti della query
         * @return lista che rappresenta la query eseguita
         */
        fun exeQuery(query: String, params: Array<String>?): ArrayList<Favourite> {
            // The loop walks from the first row until the cursor passes the last one, so no rows
            // gives an empty list. The cursor is closed before the list is returned.
            val favouriteArrayList: ArrayList<Favourite> = ArrayList()
            val cursor: Cursor =
                VirtuallyYoursSupport.getDatabase().rawQuery(
                    query,
                    params
                )
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                favouriteArrayList.add(Favourite(cursor))
                cursor.moveToNext()
            }
            cursor.close()
            return favouriteArrayList
        }

        /**
         * Ricava tutti i preferiti sul database.
         *
         * @return Lista dei preferiti
         */
        fun getAllFavourites(): ArrayList<Favourite> {
            // Sorting is by Date as text. ISO timestamps sort newest first, and empty dates from
            // older API levels come last.
            return exeQuery("SELECT * FROM FAVOURITE ORDER BY Date DESC", null)
        }

        /**
         * Returns the first match. When there is none, it returns a blank Favourite with id -1.
         */
        fun getFavouritesByParent(uuidParent: String, typeParent: String): Favourite {
            val list: List<Favourite> =
                exeQuery(
                    "SELECT * FROM FAVOURITE WHERE uuidParent = ? AND TypeParent = ?",
                    arrayOf(
                        uuidParent,
                        typeParent
                    )
                )
            return if (list.size > 0) {
                list[0]
            }else{
                Favourite()
            }
        }
        /**
         * Builds full objects, including their text rows, just to test whether any row matches.
         */
        fun existFavourite(uuidParent: String, typeParent: String): Boolean {
            val list: List<Favourite> =
                exeQuery(
                    "SELECT * FROM FAVOURITE WHERE uuidParent = ? AND TypeParent = ?",
                    arrayOf(
                        uuidParent,
                        typeParent
                    )
                )
            return list.size > 0
        }

        /**
         * The favourite is fetched before its row is deleted so that its id stays available for
         * the following deletes.
         */
        fun remove(uuidParent: String, typeParent: String) {
            val idTypeIn = TypeIn.QueryManager.getType(TYPE).id
            val favourite = getFavouritesByParent(uuidParent, typeParent)
            VirtuallyYoursSupport.getDatabase().delete("FAVOURITE", "uuidParent = ? AND TypeParent = ?", arrayOf(uuidParent, typeParent))

            // The relations are read before they are deleted because their ids are needed to find
            // the OUTPUT_TO_ORDER rows.
            val list: List<Relation> =
                Relation.QueryManager.exeQuery(
                    "SELECT * FROM RELATION WHERE _idIn = ? AND _idTypeIn = ?",
                    arrayOf(
                        favourite.id.toString(),
                        idTypeIn.toString()
                    )
                )

            VirtuallyYoursSupport.getDatabase().delete("RELATION", "_idIn = ? AND _idTypeIn = ?", arrayOf(favourite.id.toString(), idTypeIn.toString()))
            if(list.isNotEmpty())
                // Only the order row of the first matching relation is deleted here.
                VirtuallyYoursSupport.getDatabase().delete("OUTPUT_TO_ORDER", "_idRelation = ?", arrayOf(list[0].id.toString()))

            // Only the text row in the current language is deleted.
            VirtuallyYoursSupport.getDatabase().delete("TO_LANGUAGE", "_idRemote = ? AND _idLanguage = ? AND TypeRemote = ?", arrayOf(favourite.id.toString(), LanguageManager.getInstance().currentLanguage.id.toString(), TYPE))
        }
    }

    /**
     * The value -1 marks a favourite built by the no-argument constructor, which is not a stored
     * row.
     */
    var id: Long = 0
    var uuidParent = ""
    var typeParent = ""
    /**
     * Both constructors set this field, so it is initialised before any read.
     */
    lateinit var toLanguage: ToLanguage
    var tag = ""
    var date = ""

    /**
     * Effettua l'instanziamento di un oggetto di tipo Favourite con i dati estratti
     * dal cursore.
     *
     * @param cursor Dati estratti dal cursore
     */
    private constructor(cursor: Cursor) {
        // Null text columns become empty strings.
        id = cursor.getLong(cursor.getColumnIndex("_id"))
        uuidParent = cursor.getString(cursor.getColumnIndex("uuidParent")) ?: ""
        typeParent = cursor.getString(cursor.getColumnIndex("TypeParent")) ?: ""
        tag = cursor.getString(cursor.getColumnIndex("Tag")) ?: ""
        date = cursor.getString(cursor.getColumnIndex("Date")) ?: ""
        // Loads the text row stored under this favourite's id with type FVT.
        toLanguage = ToLanguage.QueryManager.getToLanguage(id, TYPE )
    }

    constructor() {
        id = -1
        uuidParent = ""
        typeParent = ""
        tag = ""
        date = ""
        toLanguage = ToLanguage()
    }
}
