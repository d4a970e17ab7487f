/*
 * Holds only the type key for AR hotspot item language texts.
 */
package com.dallatix.virtuallyyours.core.models;

public class ArHotspotItem {
    public static final String TYPE = "AR_HOTSPOT_ITEM";
}
