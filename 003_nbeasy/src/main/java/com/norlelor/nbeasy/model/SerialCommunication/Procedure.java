package com.norlelor.nbeasy.model.SerialCommunication;

import com.norlelor.nbeasy.model.DeviceMode;

/**
 * One command line for the device, e.g. "AT+CEREG?" or "EASY+Device", and the mode it is sent in.
 */
public class Procedure {

    private final DeviceMode mode;
    private final String name;

    public Procedure(DeviceMode mode, String name) {
        this.mode = mode;
        this.name = name;
    }

    public DeviceMode getMode() {
        return mode;
    }

    public String getName() {
        return name;
    }

    /**
     * The bytes written to the port. An AT command line is ended by a carriage return (V.250);
     * Sending frames every line with "\n" on both sides.
     */
    public byte[] getBytes() {
        return (mode == DeviceMode.AT ? name + "\r" : name).getBytes();
    }
}
