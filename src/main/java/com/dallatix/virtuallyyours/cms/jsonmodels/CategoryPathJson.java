/*
 * Inserts a path category for one language. It writes a CategoryPath row with uuid, color and tag,
 * then a language row typed CATEGORY_PATH that holds the texts, media uuid and last update and
 * points at the new row id.
 */
package com.dallatix.virtuallyyours.cms.jsonmodels;

import com.dallatix.virtuallyyours.core.models.CategoryPath;
import com.dallatix.virtuallyyours.core.models.ToLanguage;

public class CategoryPathJson {
    public String uuid;
    public String tag;
    public String color;
    public String lastUpdate;
    public String title;
    public String subtitle;
    public String description;
    public String mediaUuid;

    public long toVirtually(long idLanguage) {
        CategoryPath categoryPath = new CategoryPath();
        categoryPath.uuid = this.uuid;
        categoryPath.color = this.color;
        categoryPath.tag = this.tag;
        long idCategoryPath = categoryPath.insert();

        ToLanguage toLanguage = new ToLanguage();
        toLanguage.idLanguage = idLanguage;
        toLanguage.idRemote = idCategoryPath;
        toLanguage.title = this.title;
        toLanguage.subtitle = this.subtitle;
        toLanguage.description = this.description;
        toLanguage.mediaUuid = this.mediaUuid;
        toLanguage.lastUpdate = this.lastUpdate;
        toLanguage.typeRemote = "CATEGORY_PATH";
        toLanguage.insert();

        // Recording the id by uuid lets PathJson and PathFull link paths to this category through
        // pathCategoryMapper.
        UuidMapper.pathCategoryMapper.put(categoryPath.uuid, idCategoryPath);
        return idCategoryPath;
    }
}
