/*
 * Imports one POI's place on a path as a PoiToOrder row. The row holds the path id, the POI's
 * local id, its order, flags and index, and the method returns the new row's id.
 */
package com.dallatix.virtuallyyours.cms.jsonmodels;

import com.dallatix.virtuallyyours.core.models.PoiToOrder;

public class PoiToOrderJson {
    public String poiUuid;
    public Integer order;
    public boolean isVisited;
    public boolean isHidden;
    public boolean isAccessibility;
    public boolean isEnabled;
    public boolean isFavorite;
    public long index;

    /**
     * Places the POI on the path; a null order leaves the path free to visit in any order.
     */
    public long toVirtually(long idPath) {
        PoiToOrder poiToOrder = new PoiToOrder();
        poiToOrder.idPath = idPath;
        // poiMapper must already hold poiUuid, so POIs are imported before path orders.
        poiToOrder.idPoi = UuidMapper.poiMapper.get(this.poiUuid);
        // Integer rather than int, so a missing or null order in the JSON stays null instead of
        // becoming 0.
        poiToOrder.order = this.order;
        poiToOrder.isVisited = this.isVisited;
        poiToOrder.isHidden = this.isHidden;
        poiToOrder.isAccessibility = this.isAccessibility;
        poiToOrder.isEnabled = this.isEnabled;
        poiToOrder.isFavorite = this.isFavorite;
        poiToOrder.index = this.index;
        return poiToOrder.insert();
    }
}
