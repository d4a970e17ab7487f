/*
 * Inserts one pin code row with its code, last update and uuid, records the row id under the uuid
 * in pinCodeMapper, and returns it.
 */
package com.dallatix.virtuallyyours.cms.jsonmodels;

import com.dallatix.virtuallyyours.core.models.PinCode;

public class PinCodeJson {
    public String code;
    public String lastUpdate;
    public String uuid;

    public long toVirtually() {
        PinCode pinCode = new PinCode();
        pinCode.code = this.code;
        pinCode.lastUpdate = this.lastUpdate;
        pinCode.uuid = this.uuid;
        long idPinCode = pinCode.insert();
        UuidMapper.pinCodeMapper.put(this.uuid, idPinCode);
        return idPinCode;
    }
}
