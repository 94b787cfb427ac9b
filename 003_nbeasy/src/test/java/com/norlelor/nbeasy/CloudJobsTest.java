/*
 * Drives the running program end to end against two ModemRig modems, BG77 and EASY, whose
 * datagrams are relayed to a local CloudStub, and checks what the cloud receives. start sets up
 * the rigs and the program once for the whole class, and stop closes the program, then the rigs,
 * then the cloud. All tests share one Controller, so each begins by selecting its modem and
 * waiting until it is active with transmit enabled. One test covers a button transmit and a direct
 * SendToNorlelorCloud call, the other two cover automatic TX, its stop and its failure path.
 */
package com.norlelor.nbeasy;

import static com.norlelor.nbeasy.ModemRig.fx;
import static com.norlelor.nbeasy.ModemRig.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.norlelor.nbeasy.automatic.AutomaticTransmissionService;
import com.norlelor.nbeasy.controller.Controller;
import com.norlelor.nbeasy.model.Device;
import com.norlelor.nbeasy.model.ModemStatus;
import com.norlelor.nbeasy.model.sending.ResultCode;
import com.norlelor.nbeasy.model.sending.SendToNorlelorCloud;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

import javafx.concurrent.Service;
import javafx.concurrent.Worker;
import javafx.scene.Cursor;

import nbeasy.stub.CloudStub;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Transmit to the cloud and automatic TX through the real program, the modem stand-in (BG77, EASY
 * device) and the cloud stand-in, which the modem relays the datagrams to.
 */
class CloudJobsTest {

    /**
     * Collects the datagrams both rigs relay; tests compare received() against a size taken before
     * they act, because the other tests in this class add to the same list.
     */
    private static CloudStub cloud;
    /**
     * Both rigs get --cloud pointing at the CloudStub's port, so what they send ends up in cloud;
     * bg77.log is also read for the AT commands the program sent.
     */
    private static ModemRig bg77, easy;
    private static ModemRig.Program program;
    private static Controller ctr;

    @BeforeAll
    static void start() throws Exception {
        // Skips the whole class, rather than failing it, when socat is not executable at that
        // path.
        assumeTrue(new File("/usr/bin/socat").canExecute(), "socat is needed");
        cloud = new CloudStub(0);
        // The relay address uses the port the CloudStub reports, not the 0 it was created with.
        String relay = "127.0.0.1:" + cloud.getPort();
        bg77 = ModemRig.modem("BG77", 30, "--cloud", relay);
        easy = ModemRig.modem("EASY", 31, "--cloud", relay);
        program = ModemRig.Program.start();
        ctr = program.ctr;
    }

    @AfterAll
    static void stop() throws Exception {
        // The null checks matter because an assumption failure or an exception in start leaves
        // some of these fields unset.
        for (AutoCloseable closeable : new AutoCloseable[] {program, bg77, easy, cloud}) {
            if (closeable != null) {
                closeable.close();
            }
        }
    }

    @Test
    void transmitWhileDetachedAttachesThenTheCloudGetsTextAndCellValues() throws Exception {
        Device device = select(bg77);
        // The BG77 rig must be detached first, as the first press below is expected to start from
        // that state.
        assertTrue(waitFor(() -> device.getModemStatus() == ModemStatus.DETACHED, 10_000));
        int before = cloud.received().size();

        // While detached, a press sends nothing: the notification reads Incorrect parameters, the
        // modem goes on to ATTACHED, and the cloud count stays at before.
        fx(() -> { ctr.getTransmitButton().fire(); return null; });
        assertTrue(waitFor(() -> fx(() -> ctr.getNotificationLabel().getText()).equals("Incorrect parameters"), 10_000));
        assertTrue(waitFor(() -> device.getModemStatus() == ModemStatus.ATTACHED, 15_000), "the transmit starts the attach");
        assertEquals(before, cloud.received().size());

        // The second press, now attached, must show Success: 204 and add exactly one datagram.
        fx(() -> { ctr.getTransmitButton().fire(); return null; });
        assertTrue(waitFor(() -> fx(() -> ctr.getNotificationLabel().getText()).equals("Success: 204"), 15_000));
        List<String> received = cloud.received();
        assertEquals(before + 1, received.size());
        String datagram = received.get(before);
        // Expected form: the device IMEI, then ?t= with digits, then &b=[...] holding the text s,
        // the cell value c and tc.
        assertTrue(datagram.matches(device.getImei() + "\\?t=\\d+&b=\\[s=\"Hello World\",c=\"01A2B3C4\",tc=\"1A2B\"\\]"), datagram);

        // a transmit of its own (as automatic TX sends its batch) ends ATTACHED too
        SendToNorlelorCloud transmit = new SendToNorlelorCloud(ctr);
        // The batch body is the raw field text, like the s=... part inside b=[...] above.
        transmit.setBatchData("s=\"x\"");
        assertEquals(ResultCode.OK, transmit.transmit(ctr.getTargetServer()));
        assertEquals(ModemStatus.ATTACHED, device.getModemStatus());
        // the socket's close that Receive queues after each reply goes to this modem, not to the next one selected
        assertTrue(waitFor(() -> Files.readAllLines(bg77.log).stream().filter(line -> line.endsWith("> AT+QICLOSE=1")).count() == 2, 10_000));
    }

    @Test
    void automaticTxSendsNumberedBatchesCountsDownAndStopsOnTheButton() throws Exception {
        Device device = select(easy);
        // Used as a toggle; here it is expected to attach the EASY rig, and the same call later
        // detaches it.
        fx(() -> { ctr.attachAndDetachToNetwork(); return null; });
        assertTrue(waitFor(() -> device.getModemStatus() == ModemStatus.ATTACHED, 15_000));
        int before = cloud.received().size();

        fx(() -> {
            // An interval of 0 h and 1 min, set before the auto TX button starts the run.
            ctr.getIntervalHours().setText("0");
            ctr.getIntervalMinutes().setText("1");
            ctr.getAutoTxModeButton().fire();
            return null;
        });
        // the batch goes out at once, the statistics with the cell values 10 s later
        assertTrue(waitFor(() -> cloud.received().size() == before + 2, 20_000));
        List<String> batches = cloud.received().subList(before, before + 2);
        // Both carry batch #1: the first with a ti field, the second with the EASY cell value c
        // and a p field.
        assertTrue(batches.get(0).contains("&b=[s=\"#1\" ti=\""), batches.get(0));
        assertTrue(batches.get(1).contains("&b=[s=\"#1\",c=\"27440068\",p=\"123\""), batches.get(1));
        // both are well-formed: the cloud answers 204 to each
        assertTrue(waitFor(() -> fx(() -> ctr.getReceivedFromCloud().getText()).equals("2"), 5_000));
        assertFalse(fx(() -> ctr.getLastTxResultTextField().getText()).isEmpty());
        assertEquals("#1", fx(() -> ctr.getNextTxTextFieldNumber().getText()));
        assertFalse(fx(() -> ctr.getTableCellInfo().isEmpty()));
        // The countdown has the form digits plus " s", e.g. "57 s", and must change within 3 s to
        // prove it runs.
        String countdown = fx(() -> ctr.getNextTxTextField().getText());
        assertTrue(countdown.matches("\\d+ s"), countdown);
        assertTrue(waitFor(() -> !fx(() -> ctr.getNextTxTextField().getText()).equals(countdown), 3_000), "counts down");

        // A second press on the same button stops the run; it counts as stopped once the service
        // is not running and the button reads Start again.
        fx(() -> { ctr.getAutoTxModeButton().fire(); return null; });
        assertTrue(waitFor(() -> fx(() -> !ctr.getAutoTxService().isRunning() && ctr.getAutoTxModeButton().getText().equals("Start")), 5_000));

        // the detach after it runs to its end: the cursor comes back
        fx(() -> { ctr.attachAndDetachToNetwork(); return null; });
        // The status alone is not enough: the header grid's cursor must also be back to DEFAULT,
        // all within 15 s.
        assertTrue(waitFor(() -> device.getModemStatus() == ModemStatus.DETACHED
                && fx(() -> ctr.getAttachLabel().getScene().lookup("#headerGridPane").getCursor() == Cursor.DEFAULT), 15_000));
    }

    @Test
    void automaticTxThatFailsStopsItsResponseListener() throws Exception {
        Device device = select(easy);
        // Attaches only when needed, since test order in this class is not fixed and the EASY rig
        // may already be attached.
        if (!device.getModemStatus().isAttached()) {
            fx(() -> { ctr.attachAndDetachToNetwork(); return null; });
        }
        assertTrue(waitFor(() -> device.getModemStatus() == ModemStatus.ATTACHED, 15_000));
        // an empty minutes field is no number: the run fails at its first round
        fx(() -> {
            ctr.getIntervalHours().setText("0");
            ctr.getIntervalMinutes().setText("");
            ctr.getAutoTxModeButton().fire();
            return null;
        });
        // The empty minutes field must drive the service to FAILED within 15 s.
        assertTrue(waitFor(() -> fx(() -> ctr.getAutoTxService().getState() == Worker.State.FAILED), 15_000));
        // responseService is private, so it is read through reflection; renaming that field makes
        // this test throw NoSuchFieldException.
        Field field = AutomaticTransmissionService.class.getDeclaredField("responseService");
        field.setAccessible(true);
        Service<?> listener = (Service<?>) field.get(ctr.getAutoTxService());
        assertTrue(waitFor(() -> fx(() -> !listener.isRunning()), 5_000), "the response listener still polls");
        // Detaches again so the EASY rig is left detached.
        fx(() -> { ctr.attachAndDetachToNetwork(); return null; });
        assertTrue(waitFor(() -> device.getModemStatus() == ModemStatus.DETACHED, 15_000));
    }

    /**
     * Selects the rig's device by port, then waits up to 20 s until it is the active device and
     * the transmit button is enabled.
     */
    private static Device select(ModemRig modem) throws Exception {
        Device device = program.select(modem.port);
        assertTrue(waitFor(() -> fx(() -> ctr.getActiveDevice() == device && !ctr.getTransmitButton().isDisable()), 20_000));
        return device;
    }
}
