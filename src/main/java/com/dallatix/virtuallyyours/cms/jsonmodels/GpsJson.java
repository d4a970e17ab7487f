/*
 * Copies a parsed GPS point into a new Gps row, records the row id under its uuid in gpsMapper for
 * later lookup, and returns it.
 */
package com.dallatix.virtuallyyours.cms.jsonmodels;

import com.dallatix.virtuallyyours.core.models.Gps;

public class GpsJson {
    public String uuid;
    public Double latitude;
    public Double longitude;
    public Integer radius;
    public String lastUpdate;

    public long toVirtually() {
        Gps gps = new Gps();
        gps.uuid = this.uuid;
        gps.latitude = this.latitude;
        gps.longitude = this.longitude;
        gps.radius = this.radius;
        gps.lastUpdate = this.lastUpdate;
        long id = gps.insert();

        UuidMapper.gpsMapper.put(gps.uuid, id);
        return id;
    }
}
