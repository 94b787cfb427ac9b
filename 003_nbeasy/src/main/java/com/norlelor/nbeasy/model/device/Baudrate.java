package com.norlelor.nbeasy.model.device;

/**
 * Serial rates the devices are probed and opened at, in bit/s.
 */
public enum Baudrate {

    BAUDRATE_9600(9600),
    BAUDRATE_115200(115200);

    private final int value;

    Baudrate(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
