/*
 * Turns one fully parsed path document into database rows in a single transaction. Media files go
 * first, then the path and its language text, its category links, and each kind of content: points
 * of interest, sheets, beacons, GPS, codes, maps, galleries, VR and AR scenes, ordering and
 * relations. Child records are attached by matching each uuid a parent lists against the flat
 * child list and passing the parent's new row id. Row ids are kept in the static maps of
 * UuidMapper, which later records read by uuid, so the order of the steps matters.
 */
package com.dallatix.virtuallyyours.cms.jsonmodels;

import com.dallatix.virtuallyyours.core.models.Path;
import com.dallatix.virtuallyyours.core.models.PathCategoryPath;
import com.dallatix.virtuallyyours.core.models.ToLanguage;
import com.dallatix.virtuallyyours.core.models.TypeIn;
import com.dallatix.virtuallyyours.core.models.TypeMedia;
import com.dallatix.virtuallyyours.core.models.TypeOut;
import com.dallatix.virtuallyyours.core.support.VirtuallyYoursSupport;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PathFull {
    public String lastUpdate;
    public String lastContentUpdate;
    public String title;
    public String subtitle;
    public String description;
    public String mediaUuid;
    public String uuid;
    public String tag;
    public String color;
    public Integer totalSize;
    public List<String> categories;

    /**
     * Every list defaults to null. A null list, as when its key is absent from the JSON, is
     * skipped below.
     */
    public List<PoiJson> pois = null;
    public List<PoiCategoryJson> poiCategories = null;
    public List<MediaFileJson> mediaFiles = null;
    public List<SheetJson> sheets = null;
    public List<SheetItemJson> sheetItems = null;
    public List<BeaconJson> beacons = null;
    public List<GpsJson> gps = null;
    public List<MapJson> maps = null;
    public List<MapItemJson> mapItems = null;
    public List<PoiToOrderJson> poiOrder = null;
    public List<RelationJson> relations = null;
    public List<PinCodeJson> pinCodes = null;
    public List<QrCodeJson> qrCodes = null;
    public List<GalleryJson> galleries = null;
    public List<GalleryItemJson> galleryItems = null;
    public List<VrJson> vrs = null;
    public List<VrHotspotJson> vrHotspots = null;
    public List<UnitySceneJson> unityscenes = null;
    /**
     * SerializedName binds these two fields to the JSON keys pikkartar_scenes and
     * pikkartar_markers.
     */
    @SerializedName("pikkartar_scenes")
    public List<PikkartArScenesJson> pikkartArScenes = null;
    @SerializedName("pikkartar_markers")
    public List<PikkartArMarkersJson> pikkartArMarkers = null;

    /**
     * Returns the Path object built here. The row id from its insert is what links the language
     * row, categories, poi order and relations to it.
     */
    public Path toVirtually(long idLanguage) {
        // The type maps are cleared and refilled from the database on every call, so type lookups
        // such as the media type in MediaFileJson see only current rows.
        UuidMapper.typeInMapper.clear();
        UuidMapper.typeOutMapper.clear();
        UuidMapper.typeMediaMapper.clear();
        UuidMapper.typeInMapper.putAll(TypeIn.QueryManager.getTypes());
        UuidMapper.typeOutMapper.putAll(TypeOut.QueryManager.getTypes());
        UuidMapper.typeMediaMapper.putAll(TypeMedia.QueryManager.getTypes());

        // All inserts below run in one transaction. If anything throws before the end, the
        // transaction is ended without being marked successful, so its inserts are rolled back.
        VirtuallyYoursSupport.getDatabase().beginTransaction();
        try {
            if (mediaFiles != null) {
                for (MediaFileJson mediaFile : mediaFiles) {
                    mediaFile.toVirtually();
                }
            }

            Path path = new Path();
            path.uuid = this.uuid;
            path.color = this.color;
            path.tag = this.tag;
            long idPath = path.insert();
            UuidMapper.pathMapper.put(path.uuid, idPath);

            ToLanguage toLanguage = new ToLanguage();
            toLanguage.idLanguage = idLanguage;
            toLanguage.idRemote = idPath;
            toLanguage.title = this.title;
            toLanguage.subtitle = this.subtitle;
            toLanguage.description = this.description;
            toLanguage.mediaUuid = this.mediaUuid;
            toLanguage.lastUpdate = this.lastUpdate;
            toLanguage.typeRemote = "PATH";
            toLanguage.insert();

            // Each category uuid is resolved through pathCategoryMapper, which among the shown
            // code only CategoryPathJson fills. This method inserts no categories itself.
            if (categories != null) {
                for (String category : categories) {
                    PathCategoryPath pathCategoryPath = new PathCategoryPath();
                    pathCategoryPath.idPath = idPath;
                    pathCategoryPath.idCategoryPath = UuidMapper.pathCategoryMapper.get(category);
                    pathCategoryPath.insert();
                }
            }

            if (poiCategories != null) {
                for (PoiCategoryJson poiCategory : poiCategories) {
                    poiCategory.toVirtually(idLanguage);
                }
            }

            if (pois != null) {
                for (PoiJson poi : pois) {
                    poi.toVirtually(idLanguage);
                }
            }

            if (sheets != null) {
                for (SheetJson sheet : sheets) {
                    long idSheet = sheet.toVirtually(idLanguage);
                    if (sheet.items != null) {
                        for (String item : sheet.items) {
                            // For each item uuid the sheet lists, the whole sheetItems list is
                            // scanned with an exact, case-sensitive match. Every match is inserted
                            // under idSheet, so a uuid that occurs twice in sheetItems yields two
                            // rows.
                            for (SheetItemJson sheetItem : sheetItems) {
                                if (sheetItem.uuid.equals(item)) {
                                    sheetItem.toVirtually(idSheet);
                                }
                            }
                        }
                    }
                }
            }

            if (beacons != null) {
                for (BeaconJson beacon : beacons) {
                    beacon.toVirtually();
                }
            }

            if (gps != null) {
                for (GpsJson g : gps) {
                    g.toVirtually();
                }
            }

            if (pinCodes != null) {
                for (PinCodeJson pinCode : pinCodes) {
                    pinCode.toVirtually();
                }
            }

            if (qrCodes != null) {
                for (QrCodeJson qrCode :
                        qrCodes) {
                    qrCode.toVirtually();
                }
            }

            if (maps != null) {
                for (MapJson map : maps) {
                    long idMap = map.toVirtually(idLanguage);
                    if (map.items != null) {
                        for (String poiItem : map.items) {
                            // Map items are matched the same way as sheet items and get the new
                            // map's row id.
                            for (MapItemJson mapItem : mapItems) {
                                if (mapItem.uuid.equals(poiItem)) {
                                    mapItem.toVirtually(idMap);
                                }
                            }
                        }
                    }
                }
            }
            if (galleries != null) {
                for (GalleryJson gallery : galleries) {
                    long idGallery = gallery.toVirtually();
                    if (gallery.items != null) {
                        for (String gItem : gallery.items) {
                            for (GalleryItemJson galleryItem : galleryItems) {
                                if (galleryItem.uuid.equals(gItem)) {
                                    galleryItem.toVirtually(idGallery, idLanguage);
                                }
                            }
                        }
                    }
                }
            }

            if (vrs != null) {
                for (VrJson vr : vrs) {
                    long idVR = vr.toVirtually(idLanguage);
                    // Hotspots are matched ignoring case, unlike sheet, map and gallery items, and
                    // both lists are checked for null first.
                    if (vr.hotspots != null && vrHotspots != null) {
                        for (String item :
                                vr.hotspots) {
                            for (VrHotspotJson hotspot :
                                    vrHotspots) {
                                if (hotspot.uuid.equalsIgnoreCase(item)) {
                                    hotspot.toVirtually(idVR, idLanguage);
                                }
                            }
                        }
                    }
                }
            }

            if (pikkartArScenes != null) {
                for (PikkartArScenesJson pikkartArScene : pikkartArScenes) {
                    long idPKArScene = pikkartArScene.toVirtually(idLanguage);
                    if (pikkartArScene.markers != null && pikkartArMarkers != null) {
                        for (String item : pikkartArScene.markers) {
                            for (PikkartArMarkersJson pikkartArMarker : pikkartArMarkers) {
                                // AR markers use the same case-insensitive match and are inserted
                                // under the new scene's row id.
                                if (pikkartArMarker.uuid.equalsIgnoreCase(item)) {
                                    pikkartArMarker.toVirtually(idPKArScene, idLanguage);
                                }
                            }
                        }
                    }
                }
            }
            if (unityscenes != null) {
                for (UnitySceneJson unityscene : unityscenes) {
                    unityscene.toVirtually();
                }
            }
            // Poi order entries and relations are tied to this path's row id rather than to
            // idLanguage.
            if (poiOrder != null) {
                for (PoiToOrderJson poiOrderSingle : poiOrder) {
                    poiOrderSingle.toVirtually(idPath);
                }
            }
            if (relations != null) {
                // Relations get a priority from their position in the list, starting at 1, so the
                // third relation gets 3.
                int priority = 1;
                for (RelationJson relation : relations) {
                    relation.toVirtually(idPath, priority);
                    priority++;
                }
            }

            // Marking success is the last step, so only a run in which every insert above
            // completed is committed when endTransaction runs in finally.
            VirtuallyYoursSupport.getDatabase().setTransactionSuccessful();

            return path;
        } finally {
            VirtuallyYoursSupport.getDatabase().endTransaction();
        }
    }
}
