package com.norlelor.nbeasy.model.SerialCommunication;

import com.fazecast.jSerialComm.SerialPort;

/**
 * One open serial port with the reader and writer threads that use it.
 */
public class SerialComm {

    /**
     * A read returns after this many ms without data, so a stopped reader ends within this time.
     */
    private static final int READ_TIMEOUT = 100;

    private final SerialReader serialReader;
    private final SerialWriter serialWriter;
    private SerialPort serialPort;
    private Thread readerThread;

    public SerialComm(SerialReader serialReader, SerialWriter serialWriter) {
        this.serialReader = serialReader;
        this.serialWriter = serialWriter;
    }

    /**
     * Opens the port by its system name (e.g. "ttyUSB0" or "COM3") at 8N1 and starts reader and
     * writer on it.
     * @return whether the port is open
     */
    public boolean connect(String port, int baudrate) {
        serialPort = SerialPort.getCommPort(port);
        serialPort.setComPortParameters(baudrate, 8, SerialPort.ONE_STOP_BIT, SerialPort.NO_PARITY);
        serialPort.setFlowControl(SerialPort.FLOW_CONTROL_DISABLED);
        serialPort.setComPortTimeouts(SerialPort.TIMEOUT_READ_SEMI_BLOCKING, READ_TIMEOUT, 0);
        if (!serialPort.openPort()) {
            return false;
        }
        serialReader.start(serialPort);
        readerThread = serialReader.getThread();
        serialWriter.start(serialPort);
        return true;
    }

    /**
     * Stops reader and writer and closes the port. The running reader is awaited first, so it
     * cannot see the closed port and open it again: the one that runs now, or, when the reader
     * was stopped before, the one that connect started.
     */
    public void disconnect() {
        Thread running = serialReader.getThread();
        if (running != null) {
            readerThread = running;
        }
        serialReader.stop();
        serialWriter.stop();
        if (readerThread != null && readerThread != Thread.currentThread()) {
            try {
                readerThread.join(10L * READ_TIMEOUT);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        if (serialPort != null) {
            serialPort.closePort();
        }
    }

    public boolean isConnected() {
        return serialPort != null && serialPort.isOpen();
    }

    public SerialReader getSerialReader() {
        return serialReader;
    }

    /**
     * Whether the system lists a serial port of this name, e.g. while a modem restarts its port
     * vanishes and comes back.
     */
    public static boolean portSearch(String port) {
        for (SerialPort serialPort : SerialPort.getCommPorts()) {
            if (serialPort.getSystemPortName().equals(port)) {
                return true;
            }
        }
        return false;
    }
}
