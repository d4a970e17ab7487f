/*
 * Imports one POI category. It inserts the CategoryPoi row with its colour and tag, then a
 * ToLanguage row with its texts. Finally it records the uuid-to-id entry that PoiJson reads to
 * link POIs to the category, so categories must be imported before POIs.
 */
package com.dallatix.virtuallyyours.cms.jsonmodels;

import com.dallatix.virtuallyyours.core.models.CategoryPoi;
import com.dallatix.virtuallyyours.core.models.ToLanguage;

public class PoiCategoryJson {
    public String uuid;
    public String tag;
    public String color;
    public String lastUpdate;
    public String title;
    public String subtitle;
    public String description;
    public String mediaUuid;

    /**
     * Inserts the POI category with its texts for the language; POIs find it by uuid in
     * poiCategoryMapper.
     */
    public long toVirtually(long idLanguage) {
        CategoryPoi categoryPoi = new CategoryPoi();
        categoryPoi.uuid = this.uuid;
        categoryPoi.color = this.color;
        categoryPoi.tag = this.tag;
        long idCategoryPoi = categoryPoi.insert();

        ToLanguage toLanguage = new ToLanguage();
        toLanguage.idLanguage = idLanguage;
        toLanguage.idRemote = idCategoryPoi;
        toLanguage.title = this.title;
        toLanguage.subtitle = this.subtitle;
        toLanguage.description = this.description;
        toLanguage.mediaUuid = this.mediaUuid;
        toLanguage.lastUpdate = this.lastUpdate;
        toLanguage.typeRemote = CategoryPoi.TYPE;
        toLanguage.insert();

        // Added only after both inserts succeed. If either throws, the category stays unmapped and
        // POIs that refer to it cannot resolve it.
        UuidMapper.poiCategoryMapper.put(categoryPoi.uuid, idCategoryPoi);
        return idCategoryPoi;
    }
}
