/*
 * Sends bytes to the serial port from a background thread while the caller blocks until the send
 * happens or a timeout runs out. write puts the bytes in a one-slot message field and clears
 * active. The run loop takes that slot every millisecond, waits for the port to be open, writes,
 * and sets active, which ends the caller's wait. An IOException while writing also sets active,
 * then logs a failure and either closes the port or removes the device. write reads the port
 * field, so start must have set it first.
 */
package com.norlelor.nbeasy.model.SerialCommunication;

import com.norlelor.nbeasy.controller.Controller;
import com.norlelor.nbeasy.model.commands.Command;
import com.norlelor.nbeasy.model.logback.Direction;
import com.norlelor.nbeasy.model.logback.Log;
import com.norlelor.nbeasy.model.sending.Timeout;
import com.norlelor.nbeasy.tools.Time;
import com.fazecast.jSerialComm.SerialPort;

import java.io.IOException;
import java.io.OutputStream;

public class SerialWriter implements Runnable {
    private SerialPort serialPort;
    private volatile Thread thread = null;
    private OutputStream outputStream;
    /**
     * One-slot mailbox: a second write before the loop takes the first replaces it, and the first
     * is never sent.
     */
    private volatile byte[] message = null;
    private final Controller controller;
    /**
     * Cleared by writeByte and set after a write or a failure; waitSendBytes polls it to know when
     * to return.
     */
    private volatile boolean active = false;

    public SerialWriter(Controller controller) {
        this.controller = controller;
    }

    public synchronized void start(SerialPort serialPort) {
        this.serialPort = serialPort;
        thread = new Thread(this);
        thread.start();
    }

    public synchronized void stop() {
        thread = null;
    }

    @Override
    public void run() {
        while (thread != null){
            // The message is taken (cleared) before every attempt, so a failed send is never
            // retried, and a message published meanwhile stays for the next pass.
            byte[] sending;
            synchronized (this) {
                sending = message;
                message = null;
            }
            if (sending != null){
                try {
                    // If the port stays closed for all 300 checks of 100 ms (about 30 s), the
                    // taken message is dropped and active stays false, so the caller returns only
                    // when its timeout runs out.
                    if (restorePort()) {
                        serialPort.getOutputStream().write(sending);
                        active = true;
                    }
                } catch (IOException e) {
                    setNotificationAndRemoveDevice(e);
                }
            }
            Time.pause(1);
        }
    }

    private void setNotificationAndRemoveDevice(IOException e) {
        // Set first so that a caller blocked in waitSendBytes is released even though nothing was
        // sent.
        active = true;
        if (controller.getActiveDevice() == null) {
            Log.write(controller.getBranding(), "Unknown", Direction.WARNING, controller.getLanguage("string.failure"));
            controller.commPortClose();
        } else {
            Log.write(controller.getBranding(), controller.getActiveDevice().getImei(), Direction.WARNING, controller.getLanguage("string.failure"));
            controller.setNotificationErrorText(e.getMessage());
            controller.removeDevice();
        }
    }

    private boolean restorePort() {
        for (int i = 0; i<300; i++) {
            if (serialPort.isOpen()){
                return true;
            } else {
                Time.pause(100);
            }
        }
        return false;
    }

    private synchronized void writeByte(byte[] data){
        active = false;
        message = data;
    }

    private boolean isActive() { return active; }
    public boolean write(byte[] data, Timeout timeout){
        writeByte(data);
        waitSendBytes(timeout);
        // The result only says whether the port is open after the wait, not whether the bytes went
        // out in time.
        return serialPort.isOpen();
    }

    public boolean write(Command command){
        writeByte(command.getProcedure().getBytes());
        waitSendBytes(command.getTimeout());
        return serialPort.isOpen();
    }
    private void waitSendBytes() {
        while(!isActive()) {
            Time.pause(1);
        }
    }

    private void waitSendBytes(Timeout timeout) {
        int sendTime = 0;
        // Counts passes of about 1 ms each, so a timeout of 1000 waits at least about a second;
        // sleeps can overrun, and an interrupt ends the wait early.
        while(sendTime < timeout.getTimeout() && !isActive()) {
            try {
                Thread.sleep(1);
                sendTime++;
            } catch (InterruptedException e) {
                break;
            }
        }
    }
}
