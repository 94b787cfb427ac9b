package com.norlelor.nbeasy.model.ciphering;

/**
 * Outcome of one AT+CSIM exchange: whether a current +CSIM answer came, and its response hex.
 */
public class SimCardAccess {

    private final boolean result;
    private final String lastSimCardResponse;

    public SimCardAccess(boolean result, String lastSimCardResponse) {
        this.result = result;
        this.lastSimCardResponse = lastSimCardResponse;
    }

    public boolean isResult() {
        return result;
    }

    public String getLastSimCardResponse() {
        return lastSimCardResponse;
    }
}
