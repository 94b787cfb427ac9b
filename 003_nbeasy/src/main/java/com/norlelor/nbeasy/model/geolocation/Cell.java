package com.norlelor.nbeasy.model.geolocation;

/**
 * The serving cell: country and network code, tracking area code and cell id.
 */
public class Cell {

    private final int mcc;
    private final int mnc;
    private final int tac;
    private final int cid;

    public Cell(int mcc, int mnc, int tac, int cid) {
        this.mcc = mcc;
        this.mnc = mnc;
        this.tac = tac;
        this.cid = cid;
    }

    String toJson() {
        return "{\"mcc\":" + mcc + ",\"mnc\":" + mnc + ",\"tac\":" + tac + ",\"cid\":" + cid + "}";
    }
}
