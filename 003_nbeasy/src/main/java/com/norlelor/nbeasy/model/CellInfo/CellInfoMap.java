package com.norlelor.nbeasy.model.CellInfo;

import com.norlelor.nbeasy.model.DeviceMode;
import com.norlelor.nbeasy.model.Message;

import java.util.EnumMap;

/**
 * The latest cell info values of the active device, one per type, iterated in the order the
 * types are declared (the order of the tables and the cloud batch).
 */
public class CellInfoMap extends EnumMap<CellInfoType, CellInfo> {

    public CellInfoMap() {
        super(CellInfoType.class);
    }

    /**
     * Stores the value as it is under the type whose AT identifier equals identifier, e.g. "RSRP"
     * (RSRP_R4), "Cell ID", "T3412", "GEO". An identifier of no type is ignored.
     */
    public void addToCellInfoMap(String identifier, String value) {
        for (CellInfoType type : CellInfoType.values()) {
            if (type.getIdentifierAt().equals(identifier)) {
                put(type, new CellInfo(value));
                return;
            }
        }
    }

    /**
     * One record of an AT+NUESTATS="ALL" answer without its "NUESTATS: " marker, e.g.
     * "\"RADIO\",\"Signal power\",-682". The second field names the type, the third is its value,
     * scaled for AT mode (RSRP -682 is stored as "-68"). Only the first line counts; other records
     * (e.g. "CELL" with more fields) are ignored.
     */
    public void addCellInfoByAtModeString(String record) {
        String[] fields = record.trim().split("[\r\n]")[0].split(",");
        if (fields.length == 3) {
            String identifier = fields[1].replace("\"", "");
            for (CellInfoType type : CellInfoType.values()) {
                if (type.getIdentifierAt().equals(identifier)) {
                    String value = type.parseValueString(fields[2].trim(), DeviceMode.AT);
                    if (value != null) {
                        put(type, new CellInfo(value));
                    }
                    return;
                }
            }
        }
    }

    /**
     * Takes every value of an "EASY-CellInfo" message whose parameter name is a type's EASY
     * identifier (e.g. "RSRP", "CellId", "rrcConnected"). A null message changes nothing.
     */
    public void addCellInfosByEasyModeString(Message message) {
        if (message == null) {
            return;
        }
        for (CellInfoType type : CellInfoType.values()) {
            String value = type.parseValueString(message.getParameters().get(type.getIdentifierEasy()), DeviceMode.EASYIF);
            if (value != null && !value.isEmpty()) {
                put(type, new CellInfo(value));
            }
        }
    }
}
