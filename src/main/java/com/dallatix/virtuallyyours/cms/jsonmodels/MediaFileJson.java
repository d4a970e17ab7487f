/*
 * Inserts one media file row and returns its id. Unlike the other records here, it records nothing
 * in UuidMapper.
 */
package com.dallatix.virtuallyyours.cms.jsonmodels;

import com.dallatix.virtuallyyours.cms.support.FileSupportKt;
import com.dallatix.virtuallyyours.core.models.MediaFile;

public class MediaFileJson {

    public String lastUpdate;
    public String uuid;
    public String url;
    public String type;
    public Integer size;

    public long toVirtually() {
        MediaFile mediaFile = new MediaFile();
        mediaFile.uuid = this.uuid;
        mediaFile.lastUpdate = this.lastUpdate;
        mediaFile.pathUrl = this.url;
        // The media type id comes from typeMediaMapper, which PathFull and PathListJson load
        // before any media file is inserted.
        mediaFile.idTypeMedia = UuidMapper.typeMediaMapper.get(this.type);
        mediaFile.size = this.size;
        // The stored file name is derived from the url by FileSupportKt.getName.
        mediaFile.fileName = FileSupportKt.getName(this.url);
        return mediaFile.insert();
    }
}
