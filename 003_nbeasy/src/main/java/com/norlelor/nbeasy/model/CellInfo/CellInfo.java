package com.norlelor.nbeasy.model.CellInfo;

/**
 * One cell info value as text, in the form it is shown and sent.
 */
public class CellInfo {

    private final String string;

    public CellInfo(String string) {
        this.string = string;
    }

    public String getString() {
        return string;
    }

    /**
     * The value followed by the type's unit, e.g. "-68" and RSRP give "-68 dBm".
     */
    public String getValueStringWithUnit(CellInfoType type) {
        return string + type.getUnit();
    }

    /**
     * The pair for the cloud batch, "key=value", e.g. "r=-68"; text-typed values are quoted, e.g.
     * "c=\"1A2B3C\"". An empty value gives "", so the caller leaves the pair out.
     */
    public String getNorlelorKeyValuePair(CellInfoType type) {
        if (string == null || string.isEmpty()) {
            return "";
        }
        return type.getNorlelorKey() + "=" + (type.isNorlelorString() ? "\"" + string + "\"" : string);
    }
}
