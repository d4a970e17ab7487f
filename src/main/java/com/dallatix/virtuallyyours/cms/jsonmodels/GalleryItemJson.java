/*
 * Inserts one gallery item under the gallery row idGallery and records its id by uuid in
 * mapGalleryItem. It then adds a language row typed GLR_ITM with the item's texts and media uuid
 * for idLanguage.
 */
package com.dallatix.virtuallyyours.cms.jsonmodels;

import com.dallatix.virtuallyyours.core.models.GalleryItem;
import com.dallatix.virtuallyyours.core.models.ToLanguage;

public class GalleryItemJson {
    public String uuid;
    public Integer order;
    public String lastUpdate;
    public String title;
    public String subtitle;
    public String description;
    public String mediaUuid;

    public long toVirtually(long idGallery, long idLanguage) {
        GalleryItem galleryItem = new GalleryItem();
        galleryItem.uuid = this.uuid;
        // idGallery is the row id PathFull gets from inserting the gallery whose item list names
        // this uuid.
        galleryItem.idGallery = idGallery;
        galleryItem.order = this.order;
        long idGalleryItem = galleryItem.insert();
        UuidMapper.mapGalleryItem.put(this.uuid, idGalleryItem);

        ToLanguage toLanguage = new ToLanguage();
        toLanguage.idLanguage = idLanguage;
        toLanguage.idRemote = idGalleryItem;
        toLanguage.title = this.title;
        toLanguage.subtitle = this.subtitle;
        toLanguage.description = this.description;
        toLanguage.mediaUuid = this.mediaUuid;
        toLanguage.typeRemote = "GLR_ITM";
        toLanguage.insert();
        return idGalleryItem;
    }
}
