package com.dallatix.virtuallyyours.cms.jsonmodels;

import com.dallatix.virtuallyyours.core.models.SheetItem;

public class SheetItemJson {
    public String uuid;
    public Integer order;
    public String lastUpdate;

    /**
     * Inserts the item under its sheet; relations find it by uuid in sheetItemMapper.
     */
    public long toVirtually(long idSheet) {
        SheetItem sheetItem = new SheetItem();
        sheetItem.idSheet = idSheet;
        sheetItem.uuid = this.uuid;
        // Integer, so an item without an order keeps null rather than 0.
        sheetItem.order = this.order;
        long idSheetItem = sheetItem.insert();
        // Registered after the insert, so relations imported later resolve this uuid.
        UuidMapper.sheetItemMapper.put(this.uuid, idSheetItem);
        return idSheetItem;
    }
}
