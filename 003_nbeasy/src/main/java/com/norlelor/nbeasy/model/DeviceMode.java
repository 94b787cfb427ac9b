package com.norlelor.nbeasy.model;

/**
 * Interface a device is driven through. The name is the prefix of every command line in that
 * mode, e.g. "AT" + "I9" gives "ATI9".
 */
public enum DeviceMode {

    AT("AT"),
    EASYIF("EASY");

    private final String name;

    DeviceMode(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isAtMode() {
        return this == AT;
    }
}
