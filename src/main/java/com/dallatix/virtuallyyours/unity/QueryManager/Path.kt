/*
 * Turns a path list query into SQL over PATH, runs it and returns the matches as a JSON object
 * with a paths array. Category ids and tags resolve to path ids through X_CATEGORY_PATH and
 * PATH_CATEGORY_PATH, once for included and once for excluded categories, and the two id sets
 * become in and not in clauses before limit and offset.
 */
package com.dallatix.virtuallyyours.unity.QueryManager

import com.dallatix.virtuallyyours.core.models.CategoryPath
import com.dallatix.virtuallyyours.core.models.Path
import com.dallatix.virtuallyyours.core.support.VirtuallyYoursConfigurator
import com.dallatix.virtuallyyours.unity.Converter.sqlInCondition
import com.dallatix.virtuallyyours.unity.Converter.sqlLimitOffset
import com.dallatix.virtuallyyours.unity.ModelsPayloadInput.PathListQuery

import java.io.File

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Tag matches are appended to the caller's own lstId list, and the method then returns ids of
 * paths linked to any of those categories. With no tags and no ids it returns an empty list
 * without querying.
 */
internal fun getIdPathFromCategoryPath(lstId: ArrayList<Long>,
                                       lstTag: ArrayList<String>): ArrayList<Long> {
    if (lstTag.size > 0) {
        val condition = sqlInCondition(lstTag)
        val query = "select * from X_CATEGORY_PATH where Tag in ($condition)"
        val listCategoryPath = CategoryPath.QueryManager.exeQuery(query, null)

        lstId.addAll(listCategoryPath.map { it.id })
    }
    if (lstId.size > 0) {
        val condition = sqlInCondition(lstId)
        val query = "select * from PATH where _id in (select _idPath " +
                "from PATH_CATEGORY_PATH where _idCategoryPath in ($condition))"
        val listPath = Path.QueryManager.exeQuery(query, null)

        return ArrayList(listPath.map { it.id })

    }
    return arrayListOf()
}

/**
 * Explicit Ids join the category-derived ids in the enabled set. Example: enabled [1, 2] and
 * disabled [3] give select * from PATH where _id in (...) and _id not in (...) followed by the
 * limit and offset clause.
 */
internal fun makeQueryPathFromPayload(payload: PathListQuery): String {
    val selectEnabled = arrayListOf<Long>()
    val selectDisabled = arrayListOf<Long>()
    selectEnabled.addAll(getIdPathFromCategoryPath(payload.categoriesId,
        payload.categoriesTag))

    selectDisabled.addAll(getIdPathFromCategoryPath(payload.excludeCategoriesId,
        payload.excludeCategoriesTag))

    if (payload.Ids != null) {
        selectEnabled.addAll(payload.Ids)
    }

    var sql = "select * from PATH "


    if (selectEnabled.size > 0) {
        sql += "where _id in (${sqlInCondition(selectEnabled)}) "
    }

    // An exclusion alone starts the where clause itself. With both sets empty, every path is
    // selected, subject only to limit and offset.
    if (selectDisabled.size > 0) {

        if (selectEnabled.size > 0) {
            sql += " and"
        } else {
            sql += " where"
        }

        sql += " _id not in (${sqlInCondition(selectDisabled)}) "
    }


    sql += sqlLimitOffset(payload.limit, payload.offset)
    return sql
}

internal fun makeJsonListPath(lstPath: ArrayList<Path>): String {
    val jsonPaths = JSONArray()
    val jsonList = JSONObject()

    try {
        for (path in lstPath) {
            val jsonPath = JSONObject()
            jsonPath.put("id", path.id)
            jsonPath.put("title", path.toLanguage.title)
            jsonPath.put("subtitle", path.toLanguage.subtitle)
            jsonPath.put("description", path.toLanguage.description)

            // A null mediaFile passes the first test, because the safe call yields null, so the
            // null check is what sends it to the empty mediaPath branch.
            if (path.toLanguage.mediaFile?.fileName != "" && path.toLanguage.mediaFile != null) {
                jsonPath.put("mediaPath",
                    File(VirtuallyYoursConfigurator.getInstance().configurator!!.appContentsPath.path,
                        path.toLanguage.mediaFile!!.fileName)
                )
            } else {
                jsonPath.put("mediaPath", "")
            }
            jsonPath.put("tag", path.tag)
            jsonPaths.put(jsonPath)

        }
        jsonList.put("paths", jsonPaths)
    } catch (e: JSONException) {
        // On a JSON error the object is still returned, possibly without the paths key.
        e.printStackTrace()
    }

    return jsonList.toString()
}

fun getListPath(payload: PathListQuery): String {
    val query = makeQueryPathFromPayload(payload)
    val lstPath = Path.QueryManager.exeQuery(query, null)
    return makeJsonListPath(lstPath)

}

/**
 * Returns every path, with no filter, limit or offset.
 */
fun getListPath(): String {
    val lstPath = Path.QueryManager.exeQuery("select * from PATH", null)
    return makeJsonListPath(lstPath)
}
