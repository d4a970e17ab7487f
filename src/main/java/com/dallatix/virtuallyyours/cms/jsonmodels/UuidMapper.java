/*
 * Keeps process-wide tables that map imported uuids to local database row ids; typeInMapper and
 * typeOutMapper map type codes instead. Importers put an entry after inserting a row, as
 * UnitySceneJson does, and later steps such as RelationJson read them to fill foreign keys.
 * Because every table is static, all instances and threads see the same state, and entries from
 * one import stay until clearAll runs.
 */
package com.dallatix.virtuallyyours.cms.jsonmodels;

import com.dallatix.virtuallyyours.cms.support.DefaultHashMap;

public class UuidMapper {
    /**
     * Each map is built with -1L passed to DefaultHashMap, and -1 is also the id the models here
     * use for a row that does not exist.
     */
    public static DefaultHashMap<String, Long> beaconMapper = new DefaultHashMap(-1L);
    public static DefaultHashMap<String, Long> gpsMapper = new DefaultHashMap(-1L);
    public static DefaultHashMap<String, Long> mapItemMapper = new DefaultHashMap(-1L);
    public static DefaultHashMap<String, Long> mapMapper = new DefaultHashMap(-1L);
    public static DefaultHashMap<String, Long> pathCategoryMapper = new DefaultHashMap(-1L);
    public static DefaultHashMap<String, Long> pathMapper = new DefaultHashMap(-1L);
    public static DefaultHashMap<String, Long> poiCategoryMapper = new DefaultHashMap(-1L);
    public static DefaultHashMap<String, Long> poiMapper = new DefaultHashMap(-1L);
    public static DefaultHashMap<String, Long> sheetItemMapper = new DefaultHashMap(-1L);
    public static DefaultHashMap<String, Long> sheetMapper = new DefaultHashMap(-1L);
    public static DefaultHashMap<String, Long> typeInMapper = new DefaultHashMap(-1L);
    public static DefaultHashMap<String, Long> typeOutMapper = new DefaultHashMap(-1L);
    public static DefaultHashMap<String, Long> typeMediaMapper = new DefaultHashMap(-1L);
    public static DefaultHashMap<String, Long> pinCodeMapper = new DefaultHashMap(-1L);
    public static DefaultHashMap<String, Long> qrCodeMapper = new DefaultHashMap(-1L);
    public static DefaultHashMap<String, Long> galleryMapper = new DefaultHashMap(-1L);
    public static DefaultHashMap<String, Long> mapGalleryItem = new DefaultHashMap(-1L);
    public static DefaultHashMap<String, Long> vrMapper = new DefaultHashMap(-1L);
    public static DefaultHashMap<String, Long> arMapper = new DefaultHashMap(-1L);
    public static DefaultHashMap<String, Long> unitySceneMapper = new DefaultHashMap(-1L);
    public static DefaultHashMap<String, Long> hotspotMapper = new DefaultHashMap(-1L);

    public UuidMapper() {
    }

    /**
     * typeInMapper and typeOutMapper are not cleared here; PathFull rebuilds them on each import.
     */
    public void clearAll() {
        // clearAll is an instance method, yet it empties the shared static maps, so calling it on
        // any instance resets them for every caller; 19 of the 21 maps are cleared.
        beaconMapper.clear();
        gpsMapper.clear();
        mapItemMapper.clear();
        mapMapper.clear();
        pathCategoryMapper.clear();
        pathMapper.clear();
        poiCategoryMapper.clear();
        poiMapper.clear();
        sheetItemMapper.clear();
        sheetMapper.clear();
        typeMediaMapper.clear();
        vrMapper.clear();
        arMapper.clear();
        unitySceneMapper.clear();
        hotspotMapper.clear();
        pinCodeMapper.clear();
        qrCodeMapper.clear();
        galleryMapper.clear();
        mapGalleryItem.clear();
    }
}
