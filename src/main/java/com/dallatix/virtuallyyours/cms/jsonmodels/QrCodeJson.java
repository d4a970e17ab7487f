/*
 * Inserts one QR code row with its scan info, last update and uuid, records the row id under the
 * uuid in qrCodeMapper, and returns it.
 */
package com.dallatix.virtuallyyours.cms.jsonmodels;

import com.dallatix.virtuallyyours.core.models.QrCode;

public class QrCodeJson {
    public String scanInfo;
    public String lastUpdate;
    public String uuid;

    public long toVirtually() {
        QrCode qrCode = new QrCode();
        qrCode.scanInfo = this.scanInfo;
        qrCode.lastUpdate = this.lastUpdate;
        qrCode.uuid = this.uuid;
        long idQrCode = qrCode.insert();
        UuidMapper.qrCodeMapper.put(this.uuid, idQrCode);
        return idQrCode;
    }
}
