package com.norlelor.nbeasy.model.SerialCommunication;

import com.norlelor.nbeasy.controller.Controller;
import com.norlelor.nbeasy.model.logback.Direction;
import com.norlelor.nbeasy.model.logback.Log;
import com.norlelor.nbeasy.model.parsing.Parsing;
import com.norlelor.nbeasy.model.sending.ResultCode;
import com.norlelor.nbeasy.model.xmodem.XmodemCharacter;
import com.norlelor.nbeasy.tools.Time;
import com.fazecast.jSerialComm.SerialPort;

import java.io.IOException;

/**
 * SerialReader reads from the opened serial port on its own thread and hands every
 * complete line to the console, the log and the parser.
 */
public class SerialReader implements Runnable {
    private final Controller controller;
    private volatile Thread thread = null;
    private ResultCode result;
    private String Response = "";
    private SerialPort serialPort;
    private XmodemCharacter xmodemCharacter = XmodemCharacter.UNKNOWN;

    public SerialReader(Controller controller) {
        this.controller = controller;
    }

    /**
     * Non-empty lines go to stdout. The line goes to the console table only while a device is
     * active, and it is always logged under the device IMEI.
     */
    private void writeReception(String response) {
        String imei = controller.getActiveDevice().getImei();
        if (!response.equals("")) {
            System.out.println("< " + response);
        }
        if (controller.getActiveDevice() != null) {
            controller.addTableConsoleEntry(controller.getActiveDevice().getDeviceType().getName(), response);
        }
        Log.write(controller.getBranding(), imei, Direction.RESPONSE, response);
    }

    /**
     * Only the first call creates the thread. Later calls just swap the port the running loop
     * reads from.
     */
    public synchronized void start(SerialPort serialPort) {
        this.serialPort = serialPort;
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        }
    }

    /**
     * Clearing the field ends the loop once the current read returns, and lets a later start
     * create a new thread. Each loop runs only while the field holds its own thread, so the old
     * one ends even when a start comes before its read returns.
     */
    public synchronized void stop() {
        thread = null;
    }

    @Override
    public void run() {
        int numRead;
        byte[] buffer = new byte[1024];
        StringBuilder streamResults = new StringBuilder();
        while (thread == Thread.currentThread()) {
            // Reset so a failed read is not treated as another copy of the previous chunk.
            numRead = 0;
            try {
                numRead = serialPort.getInputStream().read(buffer);
                if (numRead < 0) {
                    waitForPort();
                }
            } catch (IOException e) {
                // The loop stops and the device is removed only when reopening the port also
                // fails.
                if (!restorePort()) {
                    thread = null;
                    Log.write(controller.getBranding(), controller.getActiveDevice() == null ? "Unknown" : controller.getActiveDevice().getImei(), Direction.WARNING, controller.getLanguage("string.failure"));
                    controller.setNotificationErrorText(e.getMessage());
                    controller.removeDevice();
                }
            }

            if (numRead > 0) {
                streamResults.append(new String(buffer, 0, numRead));
                String input = new String(buffer, 0, numRead);
                // Only the first byte of each chunk is compared with the XMODEM characters. A
                // match stays recorded until setXmodemCharacter replaces it.
                for (XmodemCharacter character : XmodemCharacter.values()) {
                    if (character.getParameter() == input.charAt(0)) {
                        xmodemCharacter = character;
                        buffer = new byte[1024];
                        break;
                    }
                }
                // Lines are handed on only once the buffered text ends in '\n', so partial lines
                // wait for the next chunk. The split drops trailing empty strings, so "OK\r\n"
                // yields the single line "OK\n".
                if (streamResults.charAt(streamResults.length() - 1) == '\n') {
                    String[] lines = streamResults.toString().split("\r\n");
                    for (String line : lines) {
                        handleReception(line + '\n');
                    }
                    streamResults = new StringBuilder();
                }
            }
        }
    }

    /**
     * jSerialComm ends the stream of a port that vanished (-1) instead of throwing. The reader
     * waits for the port as long as restorePort tries and reopens it once it has been back for
     * 2 s; a port that stays away removes the device. A reader that a new opening of the port
     * has replaced (the flows that restart the modem reopen it sooner themselves) closes its own
     * port and ends.
     */
    private void waitForPort() {
        String name = serialPort.getSystemPortName();
        int back = 0;
        for (int i = 0; i < 3000 && thread == Thread.currentThread(); i++) {
            if (controller.getSerialReader() != this) {
                thread = null;
                serialPort.closePort();
                return;
            }
            back = SerialComm.portSearch(name) ? back + 1 : 0;
            if (back > 20) {
                serialPort.closePort();
                if (serialPort.openPort()) {
                    return;
                }
            }
            Time.pause(100);
        }
        if (thread == Thread.currentThread()) {
            thread = null;
            controller.setNotificationErrorText(controller.getLanguage("string.failure"));
            controller.removeDevice();
        }
    }

    /**
     * This tries up to 3000 times, with a pause of 100 between attempts, and reopens the port
     * itself if it is closed.
     */
    private boolean restorePort() {
        for (int i = 0; i < 3000; i++) {
            if (serialPort.isOpen()) {
                return true;
            } else {
                if (serialPort.openPort()) {
                    return true;
                } else {
                    Time.pause(100);
                }
            }
        }
        return false;
    }


    /**
     * Parsing only happens while a device is active. The result changes only on a recognised
     * result code, so later unrecognised lines keep the last one. Response collects every line
     * until setResponse replaces it.
     */
    private void handleReception(String Reception) {
        if (controller.getActiveDevice() != null) {
            writeReception(Reception);
            controller.procedureParsing(Reception, controller.getActiveDevice().getSyntax());
            if (Parsing.parseResult(Reception) != ResultCode.UNKNOWN) {
                result = Parsing.parseResult(Reception);
            }
            Response = Response + Reception;
        } else {
            if (Parsing.parseResult(Reception) != ResultCode.UNKNOWN) {
                result = Parsing.parseResult(Reception);
            }
            Response = Response + Reception;
        }
    }

    public Thread getThread() {
        return thread;
    }

    public XmodemCharacter getXmodemCharacter() {
        return xmodemCharacter;
    }

    public void setXmodemCharacter(XmodemCharacter xmodemCharacter) {
        this.xmodemCharacter = xmodemCharacter;
    }

    public String getResponse() {
        return Response;
    }

    public void setResponse(String response) {
        this.Response = response;
    }

    public ResultCode getResult() {
        return result;
    }

    public void setResult(ResultCode result) {
        this.result = result;
    }
}
