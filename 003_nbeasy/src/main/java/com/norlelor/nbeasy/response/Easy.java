package com.norlelor.nbeasy.response;

/**
 * EASY-IF procedures read by name. Their parameter names come from the device's help procedures
 * ("EASY-Help:..."), so none are listed here.
 */
public enum Easy {
    CELL_INFO("CellInfo"),
    RX("RX");

    private final String name;

    Easy(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }
}
