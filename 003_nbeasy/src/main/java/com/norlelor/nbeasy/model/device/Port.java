/*
 * Pairs a serial port's system name with the baud rate to open it at; the SerialPort object itself
 * is not kept.
 */
package com.norlelor.nbeasy.model.device;

import com.fazecast.jSerialComm.SerialPort;

public class Port {
    private final String name;
    private final Baudrate baudrate;

    public Port(SerialPort port, Baudrate baudrate) {
        this.name = port.getSystemPortName();
        this.baudrate = baudrate;
    }

    public String getName() {
        return name;
    }

    public Baudrate getBaudrate() {
        return baudrate;
    }
}
