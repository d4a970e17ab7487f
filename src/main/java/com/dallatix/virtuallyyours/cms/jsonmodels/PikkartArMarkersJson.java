package com.dallatix.virtuallyyours.cms.jsonmodels;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dallatix.virtuallyyours.core.models.ArHotspot;
import com.dallatix.virtuallyyours.core.models.ArHotspotItem;
import com.dallatix.virtuallyyours.core.models.ToLanguage;
import com.dallatix.virtuallyyours.core.support.VirtuallyYoursSupport;

public class PikkartArMarkersJson {
    public String uuid;
    public String tag;
    public String hotspotId;
    public String logoId;
    public String type;
    public String lastUpdate;
    public String title;
    public String subtitle;
    public String description;
    public String mediaUuid;

    /**
     * Inserts the marker as a hotspot of its AR scene, with its texts, and its content (mediaUuid,
     * of media type type) as the hotspot's item. ArHotspot reads the item texts under the
     * hotspot's id, so the item row takes the hotspot's id as its own.
     */
    public long toVirtually(long idAr, long idLanguage) {
        ArHotspot arHotspot = new ArHotspot();
        arHotspot.uuid = this.uuid;
        arHotspot.tag = this.tag;
        arHotspot.hotspotId = this.hotspotId;
        arHotspot.logoId = this.logoId;
        arHotspot.idAr = idAr;
        // type is a media type code; an unknown code gets whatever typeMediaMapper gives for a
        // missing key.
        arHotspot.idTypeMedia = UuidMapper.typeMediaMapper.get(this.type);
        long idArHotspot = arHotspot.insert();
        UuidMapper.hotspotMapper.put(this.uuid, idArHotspot);

        ToLanguage toLanguage = new ToLanguage();
        toLanguage.idLanguage = idLanguage;
        toLanguage.idRemote = idArHotspot;
        toLanguage.title = this.title;
        toLanguage.subtitle = this.subtitle;
        toLanguage.description = this.description;
        toLanguage.lastUpdate = this.lastUpdate;
        // This texts row has no mediaUuid; the content goes on the item's row below.
        toLanguage.typeRemote = ArHotspot.TYPE;
        toLanguage.insert();

        ContentValues item = new ContentValues();
        // The item's _id equals the hotspot id, so the item texts stored under idArHotspot below
        // match this row.
        item.put("_id", idArHotspot);
        item.put("_idArHotspot", idArHotspot);
        // CONFLICT_REPLACE: importing the same hotspot id again replaces the item row instead of
        // failing on _id.
        VirtuallyYoursSupport.getDatabase().insertWithOnConflict("AR_HOTSPOT_ITEM", null, item, SQLiteDatabase.CONFLICT_REPLACE);

        ToLanguage itemToLanguage = new ToLanguage();
        itemToLanguage.idLanguage = idLanguage;
        itemToLanguage.idRemote = idArHotspot;
        itemToLanguage.mediaUuid = this.mediaUuid;
        itemToLanguage.lastUpdate = this.lastUpdate;
        // Same idRemote as the hotspot's texts; ArHotspotItem.TYPE is what tells the two rows
        // apart.
        itemToLanguage.typeRemote = ArHotspotItem.TYPE;
        itemToLanguage.insert();
        return idArHotspot;
    }
}
