/*
 * Imports one VR view. It resolves the media type code to a local id and inserts the Vr row with
 * its mode, rotation and layout settings. It then maps the uuid in vrMapper and writes the texts
 * as a ToLanguage row typed Vr.TYPE.
 */
package com.dallatix.virtuallyyours.cms.jsonmodels;

import com.dallatix.virtuallyyours.core.models.ToLanguage;
import com.dallatix.virtuallyyours.core.models.Vr;

import java.util.List;

public class VrJson {
    public String uuid;
    public String type;
    public String mode;
    public float rotation;
    public String mappingLayout;
    public String frameType;
    public String layout3d;
    public List<String> hotspots;
    public String lastUpdate;
    public String title;
    public String subtitle;
    public String description;
    public String mediaUuid;

    /**
     * Inserts the VR with its texts (mediaUuid is the panorama); type is a media type code. Its
     * hotspots (uuids of vrHotspots) are inserted by PathFull.
     */
    public long toVirtually(long idLanguage) {
        Vr vr = new Vr();
        vr.uuid = this.uuid;
        // The type code is resolved through typeMediaMapper, so it must be a code the mapper
        // already holds.
        vr.idTypeMedia = UuidMapper.typeMediaMapper.get(this.type);
        vr.mode = this.mode;
        vr.rotation = this.rotation;
        vr.mappingLayout = this.mappingLayout;
        vr.frameType = this.frameType;
        vr.layout3d = this.layout3d;
        long idVr = vr.insert();
        // Recorded so later imports can look the VR up by its uuid.
        UuidMapper.vrMapper.put(this.uuid, idVr);

        ToLanguage toLanguage = new ToLanguage();
        toLanguage.idLanguage = idLanguage;
        toLanguage.idRemote = idVr;
        toLanguage.title = this.title;
        toLanguage.subtitle = this.subtitle;
        toLanguage.description = this.description;
        toLanguage.mediaUuid = this.mediaUuid;
        toLanguage.lastUpdate = this.lastUpdate;
        toLanguage.typeRemote = Vr.TYPE;
        toLanguage.insert();

        return idVr;
    }
}
