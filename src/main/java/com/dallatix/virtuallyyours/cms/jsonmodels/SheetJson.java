/*
 * Imports one sheet. It inserts the Sheet row through its setters and maps its uuid in
 * sheetMapper. It then writes a ToLanguage row with the sheet's texts, typed as Sheet.TYPE. The
 * returned id is the idSheet that SheetItemJson.toVirtually takes for each of the sheet's items.
 */
package com.dallatix.virtuallyyours.cms.jsonmodels;

import com.dallatix.virtuallyyours.core.models.Sheet;
import com.dallatix.virtuallyyours.core.models.ToLanguage;

import java.util.List;

public class SheetJson {
    public String uuid;
    public String tag;
    public List<String> items;
    public String lastUpdate;
    public String title;
    public String subtitle;
    public String description;
    public String mediaUuid;

    /**
     * Inserts the sheet with its texts; its items (uuids of sheetItems) are inserted by PathFull.
     */
    public long toVirtually(long idLanguage) {
        Sheet sheet = new Sheet();
        sheet.setUuid(this.uuid);
        sheet.setTag(this.tag);
        long idSheet = sheet.insert();
        // Lets later imports resolve the sheet's local id from its uuid.
        UuidMapper.sheetMapper.put(this.uuid, idSheet);

        ToLanguage toLanguage = new ToLanguage();
        toLanguage.idLanguage = idLanguage;
        toLanguage.idRemote = idSheet;
        toLanguage.title = this.title;
        toLanguage.subtitle = this.subtitle;
        toLanguage.description = this.description;
        toLanguage.mediaUuid = this.mediaUuid;
        toLanguage.lastUpdate = this.lastUpdate;
        toLanguage.typeRemote = Sheet.TYPE;
        toLanguage.insert();

        return idSheet;
    }
}
