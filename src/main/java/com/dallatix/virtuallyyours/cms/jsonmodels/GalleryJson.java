package com.dallatix.virtuallyyours.cms.jsonmodels;

import com.dallatix.virtuallyyours.core.models.Gallery;

import java.util.List;

public class GalleryJson {
    public String uuid;
    public String tag;
    public List<String> items;
    public String lastUpdate;

    /**
     * Inserts the gallery; its items (uuids of galleryItems) carry the texts and are inserted by
     * PathFull.
     */
    public long toVirtually() {
        Gallery gallery = new Gallery();
        gallery.uuid = this.uuid;
        gallery.tag = this.tag;
        long idGallery = gallery.insert();
        // Registered after the insert, so later imports can look the gallery up by uuid.
        UuidMapper.galleryMapper.put(this.uuid, idGallery);
        return idGallery;
    }
}
