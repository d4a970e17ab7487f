/*
 * Builds JSON text describing maps and their items from MAP rows reached through relations.
 * getListMap and getMapFromPoiPath each pick a map and its path, fill the id, mediaPath and
 * language texts, and add the map's items. getMapItems adds each item's position and its own
 * activation. The activation is found through the relation whose input is that item in the same
 * path. The id helpers return map ids matched by path or by tag through bound SQL parameters.
 */
package com.dallatix.virtuallyyours.unity.QueryManager

import com.dallatix.virtuallyyours.core.interfaces.RelationListener
import com.dallatix.virtuallyyours.core.models.Ar
import com.dallatix.virtuallyyours.core.models.Gallery
import com.dallatix.virtuallyyours.core.models.Map
import com.dallatix.virtuallyyours.core.models.Poi
import com.dallatix.virtuallyyours.core.models.Relation
import com.dallatix.virtuallyyours.core.models.Sheet
import com.dallatix.virtuallyyours.core.models.TypeOut
import com.dallatix.virtuallyyours.core.models.Vr
import com.dallatix.virtuallyyours.core.support.VirtuallyYoursConfigurator
import java.io.File
import java.util.ArrayList
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * With idIn above 0 the maps come from relations fired by that input of type typeIn within the
 * path; otherwise the path's entry point is used.
 */
fun getListMap(idPath: Long, typeIn: String, idIn: Long): String {

    val mapMainObject = JSONObject()
    val lstMapJson = JSONArray()

    try {
        if (idIn > 0) {
            // Only map activations are collected into the list here.
            Relation.inputFound(idIn, typeIn, idPath, object : RelationListener() {
                override fun activateMap(map: Map, relation: Relation) {
                    lstMapJson.put(fillMap(relation))
                }
            })
        } else {
            Relation.getEntryPoint(idPath, object : RelationListener() {
                @Throws(JSONException::class)
                override fun activateMap(map: Map, relation: Relation) {
                    lstMapJson.put(fillMap(relation))
                }
            })
        }
    } catch (e: JSONException) {
        // A JSONException is printed, and any maps added before it are still returned.
        e.printStackTrace()
    }

    // The result always has a "maps" key, so no matches gives {"maps":[]}.
    mapMainObject.put("maps", lstMapJson)

    return mapMainObject.toString()
}

fun fillMap(relation: Relation): JSONObject {

    val mapJson = JSONObject()
    // The relation's output id is read as a map id, so callers pass relations whose output is a
    // map.
    val map: Map = Map.QueryManager.getMap(relation.idOut)
    mapJson.put("id", map.id)
    // An empty file name or no media file gives an empty mediaPath.
    if (map.toLanguage.mediaFile?.fileName == "" || map.toLanguage.mediaFile == null) {
        mapJson.put("mediaPath", "")
    } else {
        // The path joins the content folder with the file name, for example "contents" and "m.png"
        // give "contents/m.png"; the `!!` throws if no configurator is set.
        mapJson.put(
            "mediaPath",
            File(
                VirtuallyYoursConfigurator.getInstance().configurator!!.appContentsPath.path,
                map.toLanguage.mediaFile!!.fileName
            )
        )
    }
    mapJson.put("title", map.toLanguage.title)
    mapJson.put("subtitle", map.toLanguage.subtitle)
    mapJson.put("description", map.toLanguage.description)

    // Items are resolved in the relation's own path, so their activations stay in that path.
    mapJson.put("mapItems", getMapItems(map, relation.idPath))
    return mapJson
}

fun getIdMapFromCategoryPath(lstId: ArrayList<Long>, lstTag: ArrayList<String>): ArrayList<Long> {
    // Goes from category ids and tags to path ids, then from path ids to map ids.
    return getIdMapFromPath(getIdPathFromCategoryPath(lstId, lstTag))
}

fun getIdMapFromPath(lstId: ArrayList<Long>): ArrayList<Long> {
    // The maps that the relations of the paths output.
    val query = "select * from MAP where _id in (select _idOut from RELATION where _idTypeOut in " +
            "(select _id from X_TYPE_OUT where Code = ?) and _idPath in (${lstId.joinToString(",") { "?" }}))"
    // The first bound value is the MAP type code, followed by one value per path id: ids [4, 7]
    // give "(?,?)" with arguments [Map.TYPE, "4", "7"].
    val listMap = Map.QueryManager.exeQuery(query, arrayOf(Map.TYPE) + lstId.map { it.toString() })
    return ArrayList(listMap.map { it.id })
}

fun getIdMapFromMapTag(lstTag: ArrayList<String>): ArrayList<Long> {
    // Each tag gets its own "?" and is bound as a parameter, never joined into the SQL.
    val query = "select * from MAP where Tag in (${lstTag.joinToString(",") { "?" }})"
    val listMap = Map.QueryManager.exeQuery(query, lstTag.toTypedArray())
    return ArrayList(listMap.map { it.id })
}

@Throws(JSONException::class)
fun getMapFromPoiPath(idPoi: Long, idPath: Long): String {

    val mapJson = JSONObject()

    // Matches EPT-input relations in the path whose MAP output has an item pointing at the poi.
    val lstMaps: ArrayList<Map> = Map.QueryManager.exeQuery(
        "select MAP.* from RELATION join X_TYPE_IN on _idTypeIn = X_TYPE_IN._id and X_TYPE_IN.code like 'EPT' join X_TYPE_OUT on _idTypeOut = X_TYPE_OUT._id and X_TYPE_OUT.code like 'MAP' join MAP on _idOut = MAP._id and MAP._id in (select _idMap from MAP_ITEM where _idPoi = ?) where _idPath = ?",
        arrayOf<String>(
            idPoi.toString(),
            idPath.toString()
        )
    )

    // Only the first matching map is written; with no match the result is "{}".
    if (lstMaps.size > 0) {
        mapJson.put("id", lstMaps[0].id)
        if (lstMaps[0].toLanguage.mediaFile?.fileName == "" || lstMaps[0].toLanguage.mediaFile == null) {
            mapJson.put("mediaPath", "")
        } else {
            mapJson.put(
                "mediaPath",
                File(
                    VirtuallyYoursConfigurator.getInstance().configurator!!.appContentsPath.path,
                    lstMaps[0].toLanguage.mediaFile!!.fileName
                )
            )
        }
        mapJson.put("title", lstMaps[0].toLanguage.title)
        mapJson.put("subtitle", lstMaps[0].toLanguage.subtitle)
        mapJson.put("description", lstMaps[0].toLanguage.description)
        mapJson.put("mapItems", getMapItems(lstMaps[0], idPath))
    }

    return mapJson.toString()
}

@Throws(JSONException::class)
fun getMapItems(map: Map, idPath: Long): JSONArray {
    val mapItems = JSONArray()

    for (mapItem in map.mapItemList) {
        val mapItemJson = JSONObject()

        // Each override writes the same two keys, so if several relations fire the last one wins,
        // and an item with no relation has neither key.
        Relation.inputFound(mapItem.id, "MAP_ITM", idPath, object : RelationListener() {
            @Throws(JSONException::class)
            override fun activateMap(map: Map, relation: Relation) {
                mapItemJson.put("activationId", relation.idOut.toString())
                mapItemJson.put("activationType", TypeOut.QueryManager.getType(relation.idTypeOut).code)
            }

            @Throws(JSONException::class)
            override fun activateAr(ar: Ar, relation: Relation) {
                mapItemJson.put("activationId", relation.idOut.toString())
                mapItemJson.put("activationType", TypeOut.QueryManager.getType(relation.idTypeOut).code)
            }

            @Throws(JSONException::class)
            override fun activateGallery(gallery: Gallery, relation: Relation) {
                mapItemJson.put("activationId", relation.idOut.toString())
                mapItemJson.put("activationType", TypeOut.QueryManager.getType(relation.idTypeOut).code)
            }

            @Throws(JSONException::class)
            override fun activatePoi(poi: Poi, relation: Relation) {
                mapItemJson.put("activationId", relation.idOut.toString())
                mapItemJson.put("activationType", TypeOut.QueryManager.getType(relation.idTypeOut).code)
            }

            @Throws(JSONException::class)
            override fun activateVr(vr: Vr, relation: Relation) {
                mapItemJson.put("activationId", relation.idOut.toString())
                mapItemJson.put("activationType", TypeOut.QueryManager.getType(relation.idTypeOut).code)
            }

            @Throws(JSONException::class)
            override fun activateSheet(sheet: Sheet, relation: Relation) {
                mapItemJson.put("activationId", relation.idOut.toString())
                mapItemJson.put("activationType", TypeOut.QueryManager.getType(relation.idTypeOut).code)
            }
        })

        mapItemJson.put("id", mapItem.id)
        // Here the item's mediaFile is read without a null check, unlike the map's.
        if (mapItem.mediaFile.fileName == "") {
            mapItemJson.put("mediaPath", "")
        } else {
            mapItemJson.put(
                "mediaPath",
                File(
                    VirtuallyYoursConfigurator.getInstance().configurator!!.appContentsPath.path,
                    mapItem.mediaFile.fileName
                )
            )
        }
        // Both geographic coordinates and the x/y position are written for each item.
        mapItemJson.put("latitude", mapItem.latitude)
        mapItemJson.put("longitude", mapItem.longitude)
        mapItemJson.put("poiId", mapItem.idPoi)
        mapItemJson.put("x", mapItem.xCoord)
        mapItemJson.put("y", mapItem.yCoord)

        mapItems.put(mapItemJson)
    }
    return mapItems
}
