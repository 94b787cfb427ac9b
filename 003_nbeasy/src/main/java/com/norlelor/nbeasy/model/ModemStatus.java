package com.norlelor.nbeasy.model;

/**
 * Network state of the active modem as the program last saw it.
 */
public enum ModemStatus {

    POWER_OFF,
    DETACHED,
    ATTACHING,
    ATTACHED,
    DETACHING,
    /**
     * A transmission runs on an attached modem, so it counts as attached.
     */
    TRANSMITTING,
    INVALID;

    public boolean isAttached() {
        return this == ATTACHED || this == TRANSMITTING;
    }
}
