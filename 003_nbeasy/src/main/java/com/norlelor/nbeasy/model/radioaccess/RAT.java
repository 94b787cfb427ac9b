/*
 * Pairs each of two LTE radio access technologies with the numeric code used in URAT commands and
 * a display label.
 */
package com.norlelor.nbeasy.model.radioaccess;

public enum RAT {
    CAT_M1(7, "LTE Cat M1"), CAT_NB1(8, "LTE Cat NB1");


    private final int parameter;
    private final String description;

    RAT(int parameter, String description) {
        this.parameter = parameter;
        this.description = description;
    }

    public boolean isCatM1() {
        return this == CAT_M1;
    }

    public boolean isCatNB1() {
        return this == CAT_NB1;
    }

    public int getParameter() {
        return parameter;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        // Returns the code as text, "7" or "8", which is the form that response values are matched
        // against.
        return String.valueOf(parameter);
    }
}
