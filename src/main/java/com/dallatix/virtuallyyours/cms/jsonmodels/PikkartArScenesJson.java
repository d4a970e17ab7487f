/*
 * Imports one AR scene: an Ar row with its mode, model and view mode, the uuid mapped in arMapper,
 * then a ToLanguage row with the scene's texts for the given language. The returned id is the idAr
 * that PikkartArMarkersJson.toVirtually takes for each marker of the scene.
 */
package com.dallatix.virtuallyyours.cms.jsonmodels;

import com.dallatix.virtuallyyours.core.models.Ar;
import com.dallatix.virtuallyyours.core.models.ToLanguage;

import java.util.List;

public class PikkartArScenesJson {
    public String uuid;
    public String tag;
    public String mode;
    public String model;
    public String viewMode;
    public List<String> markers;
    public String lastUpdate;
    public String title;
    public String subtitle;
    public String description;
    public String mediaUuid;

    /**
     * Inserts the AR scene with its texts (the description is the scene's instructions); its
     * markers (uuids of pikkartar_markers) are inserted by PathFull.
     */
    public long toVirtually(long idLanguage) {
        Ar ar = new Ar();
        ar.uuid = this.uuid;
        ar.tag = this.tag;
        ar.mode = this.mode;
        ar.model = this.model;
        ar.viewMode = this.viewMode;
        long idAr = ar.insert();
        // Lets later imports resolve the scene's local id from its uuid.
        UuidMapper.arMapper.put(this.uuid, idAr);

        ToLanguage toLanguage = new ToLanguage();
        toLanguage.idLanguage = idLanguage;
        toLanguage.idRemote = idAr;
        toLanguage.title = this.title;
        toLanguage.subtitle = this.subtitle;
        toLanguage.description = this.description;
        toLanguage.mediaUuid = this.mediaUuid;
        toLanguage.lastUpdate = this.lastUpdate;
        // Ar.TYPE distinguishes these texts from text rows of other kinds that share the same
        // idRemote.
        toLanguage.typeRemote = Ar.TYPE;
        toLanguage.insert();

        return idAr;
    }
}
