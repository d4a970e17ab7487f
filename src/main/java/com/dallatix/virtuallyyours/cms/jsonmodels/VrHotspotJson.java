/*
 * Stores one imported VR hotspot: its position and uuid go into a VrHotspot row under the given
 * VR, and its texts go into a ToLanguage row for the given language.
 */
package com.dallatix.virtuallyyours.cms.jsonmodels;

import com.dallatix.virtuallyyours.core.models.ToLanguage;
import com.dallatix.virtuallyyours.core.models.VrHotspot;

public class VrHotspotJson {
    public String mediaUuid;
    public String lastUpdate;
    public String title;
    public String subtitle;
    public String description;
    public String uuid;
    public long x;
    public long y;
    public VrHotspotJson() {}

    public long toVirtually(long vrId, long idLanguage) {
        VrHotspot vrHotspot = new VrHotspot();
        vrHotspot.X = x;
        vrHotspot.Y = y;
        vrHotspot.uuid = uuid;
        vrHotspot.idVr = vrId;
        long hotspotId = vrHotspot.insert();

        // The language row points back at the new hotspot through idRemote and the "VR_HOTSPOT"
        // type, which is how texts are matched to their owner.
        ToLanguage toLanguage = new ToLanguage();
        toLanguage.idLanguage = idLanguage;
        toLanguage.idRemote = hotspotId;
        toLanguage.mediaUuid = mediaUuid;
        toLanguage.lastUpdate = lastUpdate;
        toLanguage.title = title;
        toLanguage.subtitle = subtitle;
        toLanguage.description = description;
        toLanguage.typeRemote = "VR_HOTSPOT";
        toLanguage.insert();
        return vrId;
    }
}
