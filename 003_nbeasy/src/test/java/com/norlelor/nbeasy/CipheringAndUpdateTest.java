/*
 * Runs two end-to-end tests on one shared setup: a modem rig of type R410 on a serial port, a
 * cloud stub it sends to, and the program itself. @BeforeAll starts them in that order and
 * @AfterAll closes them in reverse. The tests press the window's controls and wait, with time
 * limits, for results in the modem log, in the cloud's received data and in the texts the program
 * shows. Both tests use the same modem, so device state carries over from one to the other.
 */
package com.norlelor.nbeasy;

import static com.norlelor.nbeasy.ModemRig.fx;
import static com.norlelor.nbeasy.ModemRig.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.norlelor.nbeasy.controller.Controller;
import com.norlelor.nbeasy.model.Device;
import com.norlelor.nbeasy.model.sending.Timeout;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import javafx.scene.control.ProgressBar;

import nbeasy.stub.CloudStub;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Ciphering with the SIM applet (sent on to the cloud) and the firmware update through the real
 * program against the R410 stand-in (under Xvfb, with socat).
 */
class CipheringAndUpdateTest {

    private static CloudStub cloud;
    private static ModemRig modem;
    private static ModemRig.Program program;
    private static Controller ctr;
    /**
     * Set again before each test by select, since JUnit makes a new instance per test method by
     * default.
     */
    private Device device;

    @BeforeAll
    static void start() throws Exception {
        // An assumption, not an assertion: without socat the whole class is skipped rather than
        // failed.
        assumeTrue(new File("/usr/bin/socat").canExecute(), "socat is needed");
        // An nbeasy.config given from outside is kept, yet the next line overwrites its contents
        // anyway.
        System.setProperty("nbeasy.config", System.getProperty("nbeasy.config", Files.createTempFile("nbeasy", ".properties").toString()));
        Files.writeString(Path.of(System.getProperty("nbeasy.config")), "update=true\nciphering=true\n");
        cloud = new CloudStub(0);
        modem = ModemRig.modem("R410", 50, "--cloud", "127.0.0.1:" + cloud.getPort(), "--install-delay", "2");
        // Started only after the config file is written.
        program = ModemRig.Program.start();
        ctr = program.ctr;
    }

    @AfterAll
    static void stop() throws Exception {
        // Null checks cover a start that stopped partway, for example at the skipped assumption.
        if (program != null) {
            program.close();
        }
        if (modem != null) {
            modem.close();
        }
        if (cloud != null) {
            cloud.close();
        }
    }

    @BeforeEach
    void select() throws Exception {
        device = program.select(modem.port);
    }

    @Test
    void cipheringOfThePromptAndOfATypedTextDecryptsBackAndGoesToTheCloud() throws Exception {
        // Two rounds: an empty field, where the prompt text is ciphered instead, and a typed text.
        for (String text : new String[]{"", "Sensor 7: 21.5 C, door open"}) {
            // Read before the press; a changed counter plus a re-enabled button marks the end of
            // the round.
            String counter = fx(() -> ctr.getCounterTextField().getText());
            fx(() -> {
                ctr.getPlainTextTextField().setText(text);
                ctr.getChipheringButton().fire();
                return null;
            });
            assertTrue(waitFor(() -> fx(() -> !ctr.getCounterTextField().getText().equals(counter) && !ctr.getChipheringButton().isDisable()), 30_000));
            String plain = text.isEmpty() ? fx(() -> ctr.getPlainTextTextField().getPromptText()) : text;
            assertTrue(Files.readString(modem.log).contains("decrypts back to: s=\"" + plain + "\""), plain);
            // Cipher text is whole blocks of 16 upper-case hex digits; the IMSI is "08" followed
            // by 16 digits.
            assertTrue(fx(() -> ctr.getCipherTextTextArea().getText().matches("([0-9A-F]{16})+")
                    && ctr.getImsiTextField().getText().matches("08[0-9]{16}")));
        }
        // The cipher of the last round (the typed text) is the one the cloud must receive.
        String cipher = fx(() -> ctr.getCipherTextTextArea().getText());
        // a detached modem is attached by the first press, the next one sends
        if (!device.getModemStatus().isAttached()) {
            fx(() -> {
                ctr.getSendEncryptToCloud().fire();
                return null;
            });
            assertTrue(waitFor(() -> device.getModemStatus().isAttached(), 20_000));
        }
        fx(() -> {
            ctr.getSendEncryptToCloud().fire();
            return null;
        });
        // The failure message lists everything the cloud received.
        assertTrue(waitFor(() -> cloud.received().stream().anyMatch(d -> d.contains("b=[e=\"" + cipher + "\",im=\"08")), 20_000),
                () -> cloud.received().toString());
    }

    @Test
    void firmwareUpdateShowsEveryStepAndTheNewVersionAndRefusesAMissingFile() throws Exception {
        assertTrue(fx(() -> ctr.getCentralTabPane().getTabs().contains(ctr.getTabUpdate())));
        Path file = Files.createTempFile("firmware", ".bin");
        // A 25-byte header line with modem version and app version, then 2700 bytes of filler:
        // 2725 bytes in all.
        Files.writeString(file, "L0.0.00.00.05.13,A.02.22\n" + "firmware ".repeat(300));

        update(file + ".missing", "textArea.updateCancel");
        assertTrue(fx(() -> ctr.getUpdateTextArea().getText()).contains(ctr.getLanguage("textArea.noSelected")));

        // a folder cannot be read: the update fails (two CANs end the stand-in's wait for the file)
        update(file.getParent().toString(), "updateFailed");
        // Two CAN bytes (0x18), written straight through the program's serial writer.
        ctr.getSerialWriter().write(new byte[]{0x18, 0x18}, Timeout.DEFAULT);
        assertTrue(waitFor(() -> Files.readString(modem.log).contains("XMODEM aborted"), 5_000));

        update(file.toString(), "textArea.newModemVer");
        String text = fx(() -> ctr.getUpdateTextArea().getText());
        List<String> lines = Arrays.asList(text.split("\n"));
        // The first line still reports the old version, L0.0.00.00.05.08.
        assertTrue(lines.get(0).startsWith(ctr.getLanguage("textArea.modemVer") + " L0.0.00.00.05.08"), text);
        // Each step must appear as a whole line of its own.
        Stream.of("selected", "runUpdate", "transfer", "startTransfer", "startFirmware", "endFirmware")
                .forEach(key -> assertTrue(lines.contains(ctr.getLanguage("textArea." + key)), key));
        assertTrue(text.contains("L0.0.00.00.05.13 " + ctr.getLanguage("textArea.appVer") + " A.02.22"), text);
        // A finished transfer leaves the progress bar full at 1.0.
        assertEquals(1.0, fx(() -> ((ProgressBar) ctr.getUpdateTextArea().getScene().lookup("#progressBarUpdate")).getProgress()));

        // the reload releases the window and lists the device again
        assertTrue(waitFor(() -> fx(() -> ctr.getButtonUpdate().getText().equals(ctr.getLanguage("button.reload"))), 5_000));
        fx(() -> {
            ctr.getButtonUpdate().fire();
            return null;
        });
        // Up to 60 s for the refresh button and device list to be enabled again.
        assertTrue(waitFor(() -> fx(() -> !ctr.getRefreshButton().isDisable() && !ctr.getDeviceListVBox().isDisable()), 60_000));
        assertTrue(program.device(modem.port) != null);
    }

    /**
     * Enters a path, presses the update button and waits up to 60 s for the text of endKey; on
     * failure the update text area is shown.
     */
    private static void update(String path, String endKey) throws Exception {
        fx(() -> {
            ctr.getTextFieldPath().setText(path);
            ctr.getButtonUpdate().fire();
            return null;
        });
        assertTrue(waitFor(() -> fx(() -> ctr.getUpdateTextArea().getText()).contains(ctr.getLanguage(endKey)), 60_000),
                () -> ctr.getUpdateTextArea().getText());
    }
}
