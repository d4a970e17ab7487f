/*
 * Provides a base callback type with one open activate method per content kind: sheet, gallery,
 * map, point of interest, VR, AR and Unity scene. Each method receives the content and the
 * Relation that led to it. Every default implementation only logs a warning, so a subclass
 * overrides just the kinds it handles and any other activation is logged instead of failing.
 */
package com.dallatix.virtuallyyours.core.interfaces

import android.util.Log
import com.dallatix.virtuallyyours.core.models.Ar
import com.dallatix.virtuallyyours.core.models.Gallery
import com.dallatix.virtuallyyours.core.models.Map
import com.dallatix.virtuallyyours.core.models.Poi
import com.dallatix.virtuallyyours.core.models.Relation
import com.dallatix.virtuallyyours.core.models.Sheet
import com.dallatix.virtuallyyours.core.models.UnityScene
import com.dallatix.virtuallyyours.core.models.Vr

abstract class RelationListener {
    /**
     * All seven default warnings use this tag, so filtering the log on it shows every unhandled
     * activation.
     */
    companion object { const val TAG = "Relation Listener" }

    open fun activateSheet(sheet: Sheet, relation: Relation) { Log.w(TAG, "activateSheet received but not implemented") }

    open fun activateGallery(gallery: Gallery, relation: Relation) { Log.w(TAG, "activateGallery received but not implemented") }

    open fun activateMap(map: Map, relation: Relation) { Log.w(TAG, "activateMap received but not implemented") }

    open fun activatePoi(poi: Poi, relation: Relation) { Log.w(TAG, "activatePOI received but not implemented") }

    open fun activateVr(vr: Vr, relation: Relation) { Log.w(TAG, "activateVr received but not implemented") }

    open fun activateAr(ar: Ar, relation: Relation) { Log.w(TAG, "activateAr received but not implemented") }

    open fun activateUnityScene(unityScene: UnityScene, relation: Relation) { Log.w(TAG, "activateUnityScene received but not implemented") }


}
