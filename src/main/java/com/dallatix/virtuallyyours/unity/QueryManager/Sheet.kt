/*
 * Builds the JSON payloads that tell the Unity side which sheets a set of activators opens along a
 * path, and what each sheet contains. getListSheetFromInputs runs getListSheet once for each
 * activator. getListSheet looks up relations and collects a sheet through fillSheet whenever a
 * RelationListener's activateSheet callback fires. fillSheet resolves each sheet item through
 * further callbacks. Depending on which one fires, the item embeds a gallery, a nested sheet, a
 * Unity scene, a VR tour or an AR payload. Media file names are joined to the configured app
 * contents path, and an empty string marks missing media.
 */
package com.dallatix.virtuallyyours.unity.QueryManager

import com.dallatix.virtuallyyours.core.interfaces.RelationListener
import com.dallatix.virtuallyyours.core.models.Ar
import com.dallatix.virtuallyyours.core.models.Gallery
import com.dallatix.virtuallyyours.core.models.Relation
import com.dallatix.virtuallyyours.core.models.Sheet
import com.dallatix.virtuallyyours.core.models.TypeIn
import com.dallatix.virtuallyyours.core.models.TypeMedia
import com.dallatix.virtuallyyours.core.models.TypeOut
import com.dallatix.virtuallyyours.core.models.UnityScene
import com.dallatix.virtuallyyours.core.models.Vr
import com.dallatix.virtuallyyours.core.support.VirtuallyYoursConfigurator
import com.dallatix.virtuallyyours.unity.ModelsPayloadInput.MultipleSheetListQuery
import com.dallatix.virtuallyyours.unity.UnityPayload
import java.io.File
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The result has the shape
 * {"activatedList":[{"activator":{"id","type"},"list":{"sheets":[...]}}]}, with one entry per
 * activator in query order. Every activator is resolved against the same pathId. An empty
 * activator list gives an empty activatedList.
 */
fun getListSheetFromInputs(multipleSheetListQuery: MultipleSheetListQuery): JSONObject {
    val sheetList = JSONObject()
    val activatedList = JSONArray()

    for (activatorPayload in multipleSheetListQuery.activators) {
        val jsonObject = JSONObject()
        val activatorJson = JSONObject()
        activatorJson.put("id", activatorPayload.id)
        activatorJson.put("type", activatorPayload.type)
        jsonObject.put("activator", activatorJson)
        jsonObject.put("list", getListSheet(multipleSheetListQuery.pathId, activatorPayload.type, activatorPayload.id))
        activatedList.put(jsonObject)
    }

    sheetList.put("activatedList", activatedList)

    return sheetList
}

fun getListSheet(idPath: Long, typeIn: String, idIn: Long): JSONObject {
    val sheetListJson = JSONObject()
    val sheets = JSONArray()
    // The typeIn code is turned into its numeric type id before querying, so getRelations receives
    // (typeId, idIn, idPath) rather than the raw string.
    val relationList = Relation.QueryManager.getRelations(TypeIn.QueryManager.getType(typeIn).id, idIn, idPath)
    try {
        for (relation in relationList) {
            // A positive idIn means there is an input to match. Zero or a negative value falls
            // through to the entry-point lookup.
            if (relation.idIn > 0) {
                Relation.inputFound(relation.idIn, typeIn, relation.idPath, object: RelationListener() {

                    override fun activateSheet(sheet: Sheet, relation: Relation) {
                        sheets.put(fillSheet(relation))
                    }

                })
            } else {
                // No input on the relation: start from the entry point of the path
                Relation.getEntryPoint(relation.idPath, object: RelationListener() {

                    override fun activateSheet(sheet: Sheet, relation: Relation) {
                        sheets.put(fillSheet(relation))
                    }

                })
            }
        }
    } catch (e: JSONException) {
        // JSON errors are only printed. Sheets already added to the array still end up in the
        // returned object.
        e.printStackTrace()
    }

    sheetListJson.put("sheets", sheets)

    return sheetListJson
}

/**
 * The sheet is loaded from relation.idOut, and the `!!` throws if none is found. poiId comes from
 * the relation, not the sheet, so the same sheet reached through two relations can carry two
 * different poiId values.
 */
fun fillSheet(relation: Relation): JSONObject {
    val sheetJson = JSONObject()
    val sheetItems = JSONArray()

    val sheet = Sheet.QueryManager.getSheet(relation.idOut)!!

    sheetJson.put("id", sheet.id)
    sheetJson.put("tag", sheet.tag)
    sheetJson.put("poiId", relation.idPoi)
    sheetJson.put("title", sheet.toLanguage.title)
    sheetJson.put("subtitle", sheet.toLanguage.subtitle)
    sheetJson.put("description", sheet.toLanguage.description)

    // A path is written only when a media file exists and its name is non-empty. A null file or an
    // empty name both give "".
    if (sheet.toLanguage.mediaFile?.fileName != "" && sheet.toLanguage.mediaFile != null) {
        sheetJson.put("mediaPath", File(VirtuallyYoursConfigurator.getInstance().configurator!!.appContentsPath.path, sheet.toLanguage.mediaFile!!.fileName))
    } else {
        sheetJson.put("mediaPath", "")
    }

    for (sheetItem in sheet.sheetItemList) {
        val sheetItemJson = JSONObject()

        // Each item is looked up as an input of type "SHT_ITM" on the parent sheet's path.
        // Whichever callback fires sets id, type code and extraData. extraData holds nested JSON
        // converted to a string, so readers must parse it a second time.
        Relation.inputFound(sheetItem.id, "SHT_ITM", relation.idPath, object: RelationListener() {

            override fun activateGallery(gallery: Gallery, relation: Relation) {
                sheetItemJson.put("id", relation.idIn)
                sheetItemJson.put("type", TypeOut.QueryManager.getType(relation.idTypeOut).code)
                sheetItemJson.put("extraData", getGallery(relation.idOut).toString())
            }

            // The linked sheet is built by calling fillSheet again, including its own items, and
            // is embedded as a string.
            override fun activateSheet(sheet: Sheet, relation: Relation) {
                sheetItemJson.put("id", relation.idIn)
                sheetItemJson.put("type", TypeOut.QueryManager.getType(relation.idTypeOut).code)
                sheetItemJson.put("extraData", fillSheet(relation).toString())
            }

            override fun activateUnityScene(unityScene: UnityScene, relation: Relation) {
                sheetItemJson.put("id", relation.idIn)
                sheetItemJson.put("type", TypeOut.QueryManager.getType(relation.idTypeOut).code)
                sheetItemJson.put("extraData", getUnityScene(relation.idOut).toString())
            }

            override fun activateVr(vr: Vr, relation: Relation) {
                sheetItemJson.put("id", relation.idIn)
                sheetItemJson.put("type", TypeOut.QueryManager.getType(relation.idTypeOut).code)
                sheetItemJson.put("extraData", getVirtualTour(relation.idOut).toString())
            }

            override fun activateAr(ar: Ar, relation: Relation) {
                sheetItemJson.put("id", relation.idIn)
                sheetItemJson.put("type", TypeOut.QueryManager.getType(relation.idTypeOut).code)
                // The AR payload resolves its content paths against the contents folder.
                sheetItemJson.put("extraData", UnityPayload.getArPayload(Ar.QueryManager.getAr(relation.idOut), VirtuallyYoursConfigurator.getInstance().configurator!!.appContentsPath.path).toString())
            }
        })

        // One entry is appended per sheet item. It is an empty object if no callback set any
        // fields.
        sheetItems.put(sheetItemJson)
    }

    sheetJson.put("sheetItems", sheetItems)

    return sheetJson
}

/**
 * Each gallery item carries texts, mediaPath and a mediaType code. A JSONException is printed, and
 * whatever was built up to that point is returned.
 */
fun getGallery(idGallery: Long): JSONObject {
    val galleryJson = JSONObject()
    val galleryItems = JSONArray()

    val gallery = Gallery.QueryManager.getGallery(idGallery)

    try {
        galleryJson.put("id", gallery.id)
        galleryJson.put("tag", gallery.tag)

        for (galleryItem in gallery.galleryItemList) {
            val galleryItemJson = JSONObject()

            galleryItemJson.put("id", galleryItem.id)
            galleryItemJson.put("title", galleryItem.toLanguage.title)
            galleryItemJson.put("subtitle", galleryItem.toLanguage.subtitle)
            galleryItemJson.put("description", galleryItem.toLanguage.description)

            // This check is the inverse of the one in fillSheet and gives the same result: "" for
            // a null file or an empty name.
            if (galleryItem.toLanguage.mediaFile?.fileName == "" || galleryItem.toLanguage.mediaFile == null) {
                galleryItemJson.put("mediaPath", "")
            } else {
                galleryItemJson.put("mediaPath", File(VirtuallyYoursConfigurator.getInstance().configurator!!.appContentsPath.path, galleryItem.toLanguage.mediaFile!!.fileName))
            }

            // When there is no media file, -1L is passed to getType as the type id.
            galleryItemJson.put("mediaType", TypeMedia.QueryManager.getType(galleryItem.toLanguage.mediaFile?.idTypeMedia ?: -1L).code)

            galleryItems.put(galleryItemJson)
        }

        // galleryItems is attached only after the loop. If an exception interrupts the loop, the
        // returned object has id and tag but no galleryItems key.
        galleryJson.put("galleryItems", galleryItems)
    } catch (e: JSONException) {
        e.printStackTrace()
    }

    return galleryJson
}

/**
 * Only code, name and extra are copied. JSON errors are printed, and the partly filled object is
 * returned.
 */
fun getUnityScene(idUnityScene: Long): JSONObject {
    val unitySceneJson = JSONObject()
    val unityScene = UnityScene.QueryManager.getUnityScene(idUnityScene)
    try {
        unitySceneJson.put("code", unityScene.code)
        unitySceneJson.put("name", unityScene.name)
        unitySceneJson.put("extra", unityScene.extra)
    } catch (e: JSONException) {
        e.printStackTrace()
    }
    return unitySceneJson
}

/**
 * mediaType is taken from vr.idTypeMedia on the tour itself, while mediaPath comes from the
 * language-specific media file, so the two are resolved independently.
 */
fun getVirtualTour(idVirtualTour: Long): JSONObject {
    val virtualTourJson = JSONObject()
    val hotspots = JSONArray()

    val vr = Vr.QueryManager.getVr(idVirtualTour)

    try {
        virtualTourJson.put("frameType", vr.frameType)
        virtualTourJson.put("layout3d", vr.layout3d)
        virtualTourJson.put("mappingLayout", vr.mappingLayout)
        virtualTourJson.put("mediaType", TypeMedia.QueryManager.getType(vr.idTypeMedia).code)

        if (vr.toLanguage.mediaFile?.fileName == "" || vr.toLanguage.mediaFile == null) {
            virtualTourJson.put("mediaPath", "")
        } else {
            virtualTourJson.put("mediaPath", File(VirtuallyYoursConfigurator.getInstance().configurator!!.appContentsPath.path, vr.toLanguage.mediaFile!!.fileName))
        }

        virtualTourJson.put("mode", vr.mode)
        virtualTourJson.put("rotation", vr.rotation)

        // Hotspots are emitted in list order with their own texts and media path. X and Y are
        // copied unchanged into lowercase keys.
        for (vrHotspot in vr.vrHotspots) {
            val vrHotspotJson = JSONObject()

            vrHotspotJson.put("title", vrHotspot.toLanguage.title)
            vrHotspotJson.put("subtitle", vrHotspot.toLanguage.subtitle)
            vrHotspotJson.put("description", vrHotspot.toLanguage.description)

            if (vrHotspot.toLanguage.mediaFile?.fileName == "" || vrHotspot.toLanguage.mediaFile == null) {
                vrHotspotJson.put("mediaPath", "")
            } else {
                    vrHotspotJson.put("mediaPath", File(VirtuallyYoursConfigurator.getInstance().configurator!!.appContentsPath.path, vrHotspot.toLanguage.mediaFile!!.fileName))
            }

            vrHotspotJson.put("x", vrHotspot.X)
            vrHotspotJson.put("y", vrHotspot.Y)

            hotspots.put(vrHotspotJson)
        }

        // As with galleries, the hotspots key is added only after every hotspot succeeds. An
        // exception mid-loop leaves the earlier tour fields in place but no hotspots key.
        virtualTourJson.put("hotspots", hotspots)
    } catch (e: JSONException) {
        e.printStackTrace()
    }

    return virtualTourJson
}
