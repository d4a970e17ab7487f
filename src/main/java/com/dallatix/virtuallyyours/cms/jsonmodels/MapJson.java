/*
 * Imports one map from CMS JSON as two rows. The first is the Map row with its corner coordinates
 * and image size. The second is a ToLanguage row holding the texts for one language, tied to the
 * new map id. The uuid is recorded in mapMapper so later imports can look the map up.
 */
package com.dallatix.virtuallyyours.cms.jsonmodels;

import com.dallatix.virtuallyyours.core.models.Map;
import com.dallatix.virtuallyyours.core.models.ToLanguage;

import java.util.List;

public class MapJson {
    public String uuid;
    public String tag;
    public double topLeftLatitude;
    public double topLeftLongitude;
    public double bottomRightLatitude;
    public double bottomRightLongitude;
    public int imageWidth;
    public int imageHeight;
    public List<String> items;
    public String lastUpdate;
    public String title;
    public String subtitle;
    public String description;
    public String mediaUuid;

    /**
     * Inserts the map with its texts (mediaUuid is the map's image); its items (uuids of mapItems)
     * are inserted by PathFull.
     */
    public long toVirtually(long idLanguage) {
        Map map = new Map();
        map.uuid = this.uuid;
        map.tag = this.tag;
        map.topLeftLatitude = this.topLeftLatitude;
        map.topLeftLongitude = this.topLeftLongitude;
        map.bottomRightLatitude = this.bottomRightLatitude;
        map.bottomRightLongitude = this.bottomRightLongitude;
        map.imageWidth = this.imageWidth;
        map.imageHeight = this.imageHeight;
        long idMap = map.insert();
        // Recorded as soon as the map row exists, before the texts are written.
        UuidMapper.mapMapper.put(this.uuid, idMap);

        // The texts live in a separate row. idRemote alone could equal the id of a row of another
        // kind, so typeRemote set to Map.TYPE marks which table it points to.
        ToLanguage toLanguage = new ToLanguage();
        toLanguage.idLanguage = idLanguage;
        toLanguage.idRemote = idMap;
        toLanguage.title = this.title;
        toLanguage.subtitle = this.subtitle;
        toLanguage.description = this.description;
        toLanguage.mediaUuid = this.mediaUuid;
        toLanguage.lastUpdate = this.lastUpdate;
        toLanguage.typeRemote = Map.TYPE;
        toLanguage.insert();

        return idMap;
    }
}
