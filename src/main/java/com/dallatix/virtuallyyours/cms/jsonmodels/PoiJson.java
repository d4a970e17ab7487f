/*
 * Imports one POI. It inserts the Poi row and maps its uuid in poiMapper, where MapItemJson and
 * PoiToOrderJson resolve it. It then writes the ToLanguage texts for the language, typed as
 * Poi.TYPE. Last, it inserts one PoiCategoryPoi link for each entry in categories.
 */
package com.dallatix.virtuallyyours.cms.jsonmodels;

import com.dallatix.virtuallyyours.core.models.Poi;
import com.dallatix.virtuallyyours.core.models.PoiCategoryPoi;
import com.dallatix.virtuallyyours.core.models.ToLanguage;

import java.util.List;

public class PoiJson {
    public String uuid;
    public String tag;
    public List<String> categories;
    public String lastUpdate;
    public String title;
    public String subtitle;
    public String description;
    public String mediaUuid;

    /**
     * Inserts the POI with its texts and its links to the POI categories, which must be imported
     * first.
     */
    public long toVirtually(long idLanguage) {
        Poi poi = new Poi();
        poi.uuid = this.uuid;
        poi.tag = this.tag;
        long idPoi = poi.insert();
        // Mapped at once, so map items and path orders imported after this POI can find its local
        // id.
        UuidMapper.poiMapper.put(poi.uuid, idPoi);

        ToLanguage toLanguage = new ToLanguage();
        toLanguage.idLanguage = idLanguage;
        toLanguage.idRemote = idPoi;
        toLanguage.title = this.title;
        toLanguage.subtitle = this.subtitle;
        toLanguage.description = this.description;
        toLanguage.mediaUuid = this.mediaUuid;
        toLanguage.lastUpdate = this.lastUpdate;
        toLanguage.typeRemote = Poi.TYPE;
        toLanguage.insert();

        // A null categories list and an empty one both give no links.
        if (categories != null) {
            for (String category : categories) {
                PoiCategoryPoi poiCategoryPoi = new PoiCategoryPoi();
                poiCategoryPoi.idPoi = idPoi;
                // Each list entry gets its own link row, resolved through poiCategoryMapper to the
                // local category id.
                poiCategoryPoi.idCategoryPoi = UuidMapper.poiCategoryMapper.get(category);
                poiCategoryPoi.insert();
            }
        }
        return idPoi;
    }
}
