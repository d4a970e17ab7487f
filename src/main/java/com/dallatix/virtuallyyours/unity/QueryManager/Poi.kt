/*
 * Builds SQL for the points of interest that belong to one path, runs it and returns them as JSON.
 * Category ids and tags resolve to POI ids through X_CATEGORY_POI and POI_CATEGORY_POI, separately
 * for included and excluded categories. The resulting sets narrow a base query that is limited to
 * the path's entries in POI_TO_ORDER.
 */
package com.dallatix.virtuallyyours.unity.QueryManager

import com.dallatix.virtuallyyours.core.models.CategoryPoi
import com.dallatix.virtuallyyours.core.models.Path
import com.dallatix.virtuallyyours.core.models.Poi
import com.dallatix.virtuallyyours.unity.Converter.sqlInCondition
import com.dallatix.virtuallyyours.unity.Converter.sqlLimitOffset
import com.dallatix.virtuallyyours.unity.ModelsPayloadInput.PoiListQuery
import com.google.gson.Gson

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * This works the same way as the path lookup. Tag matches are appended to the caller's lstId, and
 * the result is empty when there are neither tags nor ids.
 */
internal fun getIdPoiFromCategoryPoi(lstId: ArrayList<Long>,
                                     lstTag: ArrayList<String>): ArrayList<Long> {

    if (lstTag.size > 0) {
        val condition = sqlInCondition(lstTag)
        val query = "select * from X_CATEGORY_POI where Tag in ($condition)"

        val listCategoryPoi = CategoryPoi.QueryManager.exeQuery(query, null)

        lstId.addAll(listCategoryPoi.map { it.id })
    }
    if (lstId.size > 0) {
        val condition = sqlInCondition(lstId)
        val query = "select * from POI where _id in (select _idPoi " +
                "from POI_CATEGORY_POI where _idCategoryPoi in ($condition))"
        val listPoi = Poi.QueryManager.exeQuery(query, null)
        return ArrayList(listPoi.map { it.id })

    }
    return arrayListOf()
}

internal fun makeQueryPoiFromPayload(payload: PoiListQuery): String {
    val selectEnabled = arrayListOf<Long>()
    val selectDisabled = arrayListOf<Long>()
    selectEnabled.addAll(getIdPoiFromCategoryPoi(payload.categoriesId, payload.categoriesTag))
    selectDisabled.addAll(getIdPoiFromCategoryPoi(payload.excludeCategoriesId, payload.excludeCategoriesTag))
    if (payload.Ids != null) {
        selectEnabled.addAll(payload.Ids)
    }

    // The path id is bound to the "?" placeholder by the caller
    var sql = "select * from POI " +
            "where _id in (select _idPoi " +
            "from POI_TO_ORDER where _idPath = ?)"
    // The base query already has a where clause, so each filter is joined with and. Empty sets add
    // nothing and leave every POI of the path.
    if (selectEnabled.size > 0) {
        sql += " and _id in (${sqlInCondition(selectEnabled)}) "
    }

    if (selectDisabled.size > 0) {
        sql += " and _id not in (${sqlInCondition(selectDisabled)}) "
    }

    sql += sqlLimitOffset(payload.limit, payload.offset)

    return sql
}

fun getListPoi(payload: String): String {

    // Gson maps the incoming JSON string onto PoiListQuery. Its pathId then becomes the single
    // bound argument for the placeholder.
    val payObject: PoiListQuery = Gson().fromJson(payload, PoiListQuery::class.java)
    val query = makeQueryPoiFromPayload(payObject)
    val lstPoi = Poi.QueryManager.exeQuery(query, arrayOf(payObject.pathId.toString()))

    val jsonPois = JSONArray()
    val jsonList = JSONObject()
    try {
        for (poi in lstPoi) {
            val jsonPoi = JSONObject()
            jsonPoi.put("id", poi.id)
            jsonPoi.put("title", poi.toLanguage.title)
            jsonPoi.put("subtitle", poi.toLanguage.subtitle)
            jsonPoi.put("description", poi.toLanguage.description)

            jsonPois.put(jsonPoi)
        }
        jsonList.put("pois", jsonPois)
    } catch (e: JSONException) {
        // A JSON error still yields a string, possibly lacking the pois key.
        e.printStackTrace()
    }
    return jsonList.toString()

}

/**
 * Returns only the serialized POI object, with id, title, subtitle and description taken from its
 * toLanguage values.
 */
fun getPoiDetails(poi: Poi, path: Path): String {
    val jsonList = JSONObject()
    val jsonPoi = JSONObject()
    try {

        jsonPoi.put("id", poi.id)

        jsonPoi.put("title", poi.toLanguage.title)
        jsonPoi.put("subtitle", poi.toLanguage.subtitle)
        jsonPoi.put("description", poi.toLanguage.description)

        jsonList.put("poiJson", jsonPoi)

    } catch (e: JSONException) {
        e.printStackTrace()
    }
    return jsonPoi.toString()
}
