package com.norlelor.nbeasy.model.SerialCommunication;

import com.fazecast.jSerialComm.SerialPort;

public class Serial {

    private SerialPort serialPort;
    private WriteService writeService;
    private ReadService readService;

    /**
     * The writes go to the output stream of the given port, which must be open.
     */
    public Serial(SerialPort serialPort) {
        this.serialPort = serialPort;
        this.writeService = new WriteService(serialPort.getOutputStream());
    }

    public void open() {
    }

    public void close() {
    }

    /**
     * Every case falls through to default, so in any service state the request is replaced and
     * restart() is called: it resets a service that has run (and cancels a running write), as
     * start() works only in READY.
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
                writeService.restart();
        }

    }

    private void waitOfDone() {
        while (writeService.isRunning()) {
        }
    }

    public void read() {

    }

}
