/*
 * Copies a parsed beacon into a new Beacon row and records the returned row id under its uuid in
 * beaconMapper, where later records can look it up. The id is also returned to the caller.
 */
package com.dallatix.virtuallyyours.cms.jsonmodels;

import com.dallatix.virtuallyyours.core.models.Beacon;

public class BeaconJson {
    public String uuid;
    public String proximityUuid;
    public Integer major;
    public Integer minor;
    public Double radius;
    public String lastUpdate;


    public long toVirtually() {
        Beacon beacon = new Beacon();
        beacon.uuid = this.uuid;
        beacon.proximityUUID = this.proximityUuid;
        beacon.major = this.major;
        beacon.minor = this.minor;
        beacon.radius = this.radius;
        beacon.lastUpdate = this.lastUpdate;

        long id = beacon.insert();
        UuidMapper.beaconMapper.put(beacon.uuid, id);
        return id;
    }
}
