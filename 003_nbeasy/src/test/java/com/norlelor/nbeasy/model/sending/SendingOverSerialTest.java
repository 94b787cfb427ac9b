/*
 * Drives Sending, SerialComm and the reader and writer threads over a real pseudo-terminal pair:
 * SerialComm opens the program end, and the test opens the device end and plays the modem. A
 * helper thread reads each command up to its carriage return and writes canned replies, while the
 * main thread checks the result codes and the text the reader collects. The test then checks the
 * timeout path, a reader restart, writes through Serial on the FX thread, and the disconnect. It
 * is skipped where socat is not installed.
 */
package com.norlelor.nbeasy.model.sending;

import com.norlelor.nbeasy.ModemRig;
import com.norlelor.nbeasy.controller.Controller;
import com.norlelor.nbeasy.model.DeviceMode;
import com.norlelor.nbeasy.model.SerialCommunication.Procedure;
import com.norlelor.nbeasy.model.SerialCommunication.Serial;
import com.norlelor.nbeasy.model.SerialCommunication.SerialComm;
import com.norlelor.nbeasy.model.SerialCommunication.SerialReader;
import com.norlelor.nbeasy.model.SerialCommunication.SerialWriter;
import com.norlelor.nbeasy.model.commands.Command;
import com.norlelor.nbeasy.model.commands.Sara_R4;
import com.norlelor.nbeasy.tools.Time;
import com.fazecast.jSerialComm.SerialPort;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;

import javafx.application.Platform;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

/**
 * Sending through SerialComm and the reader/writer threads over a pseudo-terminal pair made by
 * socat; the test answers on the device end.
 */
class SendingOverSerialTest {

    /**
     * Fields rather than locals so the finally block can reach them; they stay null if setup fails
     * before they are set.
     */
    private SerialPort device;

    private SerialComm serialComm;

    private String readCommand() throws Exception {
        StringBuilder line = new StringBuilder();
        byte[] b = new byte[1];
        // Reads one byte at a time until a carriage return; a read returning anything but one
        // byte, as after the five-second timeout, also ends the loop, so a silent program yields a
        // partial or empty string.
        while (device.getInputStream().read(b) == 1 && b[0] != '\r') {
            // Line feeds are dropped so only the command text is compared.
            if (b[0] != '\n') {
                line.append((char) b[0]);
            }
        }
        return line.toString();
    }

    private void answer(String text) throws Exception {
        device.getOutputStream().write(text.getBytes());
    }

    @Test
    void resultCodesTimeoutAndDisconnect() throws Exception {
        assumeTrue(new File("/usr/bin/socat").canExecute(), "socat is needed");
        Path dir = Files.createTempDirectory("nbeasy-pty");
        Process socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + dir.resolve("program"),
                "pty,raw,echo=0,link=" + dir.resolve("device")).start();
        try {
            // socat makes its links while the test runs on; this waits up to 50 x 100 ms = 5 s for
            // the device link.
            for (int i = 0; i < 50 && !Files.exists(dir.resolve("device")); i++) {
                Time.pause(100);
            }
            device = SerialPort.getCommPort(dir.resolve("device").toString());
            // Semi-blocking reads wait up to 5000 ms for at least one byte, which bounds how long
            // readCommand can hang.
            device.setComPortTimeouts(SerialPort.TIMEOUT_READ_SEMI_BLOCKING, 5000, 0);
            assertTrue(device.openPort());
            Controller controller = new Controller();
            SerialReader reader = new SerialReader(controller);
            SerialWriter writer = new SerialWriter(controller);
            serialComm = new SerialComm(reader, writer);
            assertTrue(serialComm.connect(dir.resolve("program").toString(), 9600));
            Sending sending = new Sending(writer, reader);

            Thread modem = new Thread(() -> {
                try {
                    assertEquals("AT+CSQ", readCommand());
                    answer("\r\n+CSQ: 18");          // the line arrives in two chunks
                    Time.pause(50);
                    // The reader has to join the two chunks into one line, which the getResponse
                    // check below confirms.
                    answer(",99\r\n\r\nOK\r\n");
                    assertEquals("AT+CPIN?", readCommand());
                    // A +CME ERROR in place of OK must come back as ERROR.
                    answer("\r\n+CME ERROR: 10\r\n");
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
            modem.start();
            assertEquals(ResultCode.OK, sending.withConfirmation(Sara_R4.getActionCommands().csq()));
            // The collected text is expected with LF endings only; the second argument is shown as
            // the failure message.
            assertTrue(reader.getResponse().contains("+CSQ: 18,99\n"), reader.getResponse());
            assertEquals(ResultCode.ERROR, sending.withConfirmation(Sara_R4.getReadCommands().cpin()));
            modem.join(5000);

            // Nothing answers: the wait ends after the command's timeout.
            long start = System.currentTimeMillis();
            // A bare AT that nobody answers must end in TIME_OUT, and no earlier than
            // Timeout.FAST's value.
            assertEquals(ResultCode.TIME_OUT, sending.withConfirmation(new Command(new Procedure(DeviceMode.AT, "AT"), Timeout.FAST)));
            assertTrue(System.currentTimeMillis() - start >= Timeout.FAST.getTimeout());

            // A stop and a start before the read returns: the first loop ends.
            Thread first = reader.getThread();
            // The open port is private in SerialComm, so reflection fetches it to restart the
            // reader on the same port.
            Field port = SerialComm.class.getDeclaredField("serialPort");
            port.setAccessible(true);
            reader.stop();
            reader.start((SerialPort) port.get(serialComm));
            // The old thread must end within two seconds even though a new loop now reads the same
            // port.
            first.join(2000);
            assertFalse(first.isAlive());

            // Serial writes one request after the other through its service (on the FX thread).
            try {
                // JavaFX can be started only once per JVM; a second startup throws
                // IllegalStateException, caught below.
                Platform.startup(() -> { });
            } catch (IllegalStateException alreadyStarted) {
                // started by another test
            }
            Serial serial = ModemRig.fx(() -> new Serial(device));
            // Clears earlier replies so the contains checks below only see what Serial writes.
            reader.setResponse("");
            for (String line : new String[]{"+CSQ: 18,99", "OK"}) {
                ModemRig.fx(() -> {
                    // Written into the device end, so the text arrives at the program end where
                    // the reader listens.
                    serial.write(("\r\n" + line + "\r\n").getBytes());
                    return null;
                });
                assertTrue(ModemRig.waitFor(() -> reader.getResponse().contains(line + "\n"), 5000), line);
            }

            serialComm.disconnect();
            Time.pause(300);
            assertFalse(serialComm.isConnected());
        } finally {
            // a port left open here would be listed by the name of its pseudo-terminal and break later scans
            if (serialComm != null) {
                // Called again here for the case where an assertion failed before the disconnect
                // above.
                serialComm.disconnect();
            }
            if (device != null) {
                device.closePort();
            }
            socat.destroy();
        }
    }
}
