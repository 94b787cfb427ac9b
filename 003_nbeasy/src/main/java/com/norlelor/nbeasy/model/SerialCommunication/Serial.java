package com.norlelor.nbeasy.model.SerialCommunication;

import com.fazecast.jSerialComm.SerialPort;

public class Serial {

    private SerialPort serialPort;
    private WriteService writeService;
    private ReadService readService;

    public void open() {
    }

    public void close() {
    }

    /**
     * Every case falls through to default, so in any service state the request is replaced and
     * start() is called.
     */
    public synchronized void write(byte[] message) {

        switch (writeService.getState()) {
            case READY:
            case FAILED:
            case RUNNING:

            case SUCCEEDED:
            case CANCELLED:
            default:
                writeService.setRequest(message);
                writeService.start();
        }

    }

    private void waitOfDone() {
        while (writeService.isRunning()) {
        }
    }

    public void read() {

    }

}
