/*
 * Inserts one path from a path list. It writes a Path row with uuid, color and tag, a language row
 * of type PATH with its texts, and one link row per category uuid. The new path id is recorded in
 * pathMapper and returned.
 */
package com.dallatix.virtuallyyours.cms.jsonmodels;

import com.dallatix.virtuallyyours.core.models.Path;
import com.dallatix.virtuallyyours.core.models.PathCategoryPath;
import com.dallatix.virtuallyyours.core.models.ToLanguage;

import java.util.ArrayList;

public class PathJson {
    public String uuid;
    public String tag;
    public String color;
    public int totalSize;
    public ArrayList<String> categories;
    public String lastContentUpdate;
    public String title;
    public String subtitle;
    public String description;
    public String mediaUuid;

    public long toVirtually(long idLanguage) {
        Path path = new Path();
        path.uuid = this.uuid;
        path.color = this.color;
        path.tag = this.tag;
        long idPath = path.insert();
        UuidMapper.pathMapper.put(path.uuid, idPath);

        ToLanguage toLanguage = new ToLanguage();
        toLanguage.idLanguage = idLanguage;
        toLanguage.idRemote = idPath;
        toLanguage.title = this.title;
        toLanguage.subtitle = this.subtitle;
        toLanguage.description = this.description;
        toLanguage.mediaUuid = this.mediaUuid;
        // Here the language row's lastUpdate is taken from lastContentUpdate.
        toLanguage.lastUpdate = this.lastContentUpdate;
        toLanguage.typeRemote = "PATH";
        toLanguage.insert();

        if(categories!=null){
            for (String category : categories) {
                PathCategoryPath pathCategoryPath = new PathCategoryPath();
                pathCategoryPath.idPath = idPath;
                // Category ids come from pathCategoryMapper, so the categories must already be
                // inserted, as PathListJson.toVirtually does before it inserts paths.
                pathCategoryPath.idCategoryPath = UuidMapper.pathCategoryMapper.get(category);
                pathCategoryPath.insert();
            }
        }
        return idPath;
    }
}
