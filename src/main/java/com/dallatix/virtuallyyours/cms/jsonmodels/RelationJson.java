/*
 * Turns one imported relation record into database rows: a Relation that links a point of
 * interest, a path, an input and an output by local id, and, unless the input type is "EPT", an
 * OutputToOrder row that holds its order and its visited and hidden flags. Every uuid and type
 * code is resolved through the static maps in UuidMapper, which the other importers fill as they
 * insert their own rows, so those rows have to be imported before the relations that name them.
 */
package com.dallatix.virtuallyyours.cms.jsonmodels;

import com.dallatix.virtuallyyours.core.models.OutputToOrder;
import com.dallatix.virtuallyyours.core.models.Relation;

public class RelationJson {
    public String inType;
    public String outType;
    public String inUuid;
    public String outUuid;
    public String poiUuid;
    public Integer order;
    public boolean isVisited;
    public boolean isHidden;

    public RelationJson() {
    }

    /**
     * The order argument, not the order field, is what gets stored. Switching on a null inType or
     * outType throws NullPointerException, and a code not among the cases leaves idIn or idOut as
     * the new Relation set it.
     */
    public long toVirtually(long pathId,int order) {
        Relation relation = new Relation();
        relation.idPoi = UuidMapper.poiMapper.get(poiUuid);
        relation.idPath = pathId;
        relation.idTypeIn = UuidMapper.typeInMapper.get(inType);
        switch (inType) {
            case "BCN":
                relation.idIn = UuidMapper.beaconMapper.get(inUuid);
                break;
            case "MAP_ITM":
                relation.idIn = UuidMapper.mapItemMapper.get(inUuid);
                break;
            case "GPS":
                relation.idIn = UuidMapper.gpsMapper.get(inUuid);
                break;
            case "QRC":
                relation.idIn = UuidMapper.qrCodeMapper.get(inUuid);
                break;
            case "PIN":
                relation.idIn = UuidMapper.pinCodeMapper.get(inUuid);
                break;
            case "SHT_ITM":
                relation.idIn = UuidMapper.sheetItemMapper.get(inUuid);
                break;
        }
        relation.idTypeOut = UuidMapper.typeOutMapper.get(outType);
        switch (outType) {
            case "MAP":
                relation.idOut = UuidMapper.mapMapper.get(outUuid);
                break;
            case "SHT":
                relation.idOut = UuidMapper.sheetMapper.get(outUuid);
                break;
            case "POI":
                relation.idOut = UuidMapper.poiMapper.get(outUuid);
                break;
            case "GLR":
                relation.idOut = UuidMapper.galleryMapper.get(outUuid);
                break;
            case "VR":
                relation.idOut = UuidMapper.vrMapper.get(outUuid);
                break;
            case "PAR_SCN":
                relation.idOut = UuidMapper.arMapper.get(outUuid);
                break;
            case "US_AC":
                relation.idOut = UuidMapper.unitySceneMapper.get(outUuid);
                break;
        }
        // The id returned here links the OutputToOrder row below and is also the method's result.
        long idRelation = relation.insert();

        // Entry points get no output order
        if (!inType.equals("EPT")) {
            OutputToOrder outputToOrder = new OutputToOrder();
            outputToOrder.idRelation = idRelation;
            outputToOrder.order = order;
            outputToOrder.isVisited = isVisited;
            outputToOrder.isHidden = isHidden;
            outputToOrder.insert();
        }
        return idRelation;
    }
}
