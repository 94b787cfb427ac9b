package com.norlelor.nbeasy.model.ciphering;

/**
 * The status word of a response APDU, SW1 and SW2 as two hex characters each.
 */
public class Trailer {

    private final String sw1;
    private final String sw2;

    public Trailer(String sw1, String sw2) {
        this.sw1 = sw1;
        this.sw2 = sw2;
    }

    public String getSw1() {
        return sw1;
    }

    public String getSw2() {
        return sw2;
    }
}
