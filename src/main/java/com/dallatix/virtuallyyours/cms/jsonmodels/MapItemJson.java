/*
 * Turns one map item from the CMS JSON into a MapItem row on the given map, and records its
 * uuid-to-id pair in mapItemMapper.
 */
package com.dallatix.virtuallyyours.cms.jsonmodels;

import com.dallatix.virtuallyyours.core.models.MapItem;

public class MapItemJson {
    public String uuid;
    public double latitude;
    public double longitude;
    public double x;
    public double y;
    public String poiUuid;
    public String mediaUuid;
    public String lastUpdate;

    /**
     * Inserts the item on its map, linked to its POI, which must be imported first.
     */
    public long toVirtually(long idMap) {
        MapItem mapItem = new MapItem();
        mapItem.uuid = this.uuid;
        mapItem.idMap = idMap;
        mapItem.latitude = this.latitude;
        mapItem.longitude = this.longitude;
        // The JSON's x and y are stored as xCoord and yCoord, beside the latitude and longitude.
        mapItem.xCoord = this.x;
        mapItem.yCoord = this.y;
        // Resolves the POI by uuid through poiMapper, so the POI must have been imported earlier
        // in the same run.
        mapItem.idPoi = UuidMapper.poiMapper.get(this.poiUuid);
        mapItem.mediaUuid = this.mediaUuid;
        long idMapItem = mapItem.insert();
        UuidMapper.mapItemMapper.put(this.uuid, idMapItem);
        return idMapItem;
    }
}
