/*
 * Checks the APDU handling of CipheringService against a fake applet. AppletController replaces
 * send, answers each AT+CSIM command with the bytes an applet would give and feeds the reply into
 * the controller's Parsing as a +CSIM line. Private methods are reached by reflection through
 * call, and service presets the private channel field to 1, so encrypt runs without opening a
 * channel first. The last test runs whole tasks on a controller with overridden UI getters and
 * checks the closing APDU, the thread of the progress updates and that a refused IMSI ends the run
 * in time.
 */
package com.norlelor.nbeasy.services;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jfoenix.controls.JFXProgressBar;
import com.jfoenix.controls.JFXTextField;
import com.norlelor.nbeasy.ModemRig;
import com.norlelor.nbeasy.controller.Controller;
import com.norlelor.nbeasy.model.Device;
import com.norlelor.nbeasy.model.ModemStatus;
import com.norlelor.nbeasy.model.SerialCommunication.SerialComm;
import com.norlelor.nbeasy.model.SerialCommunication.SerialReader;
import com.norlelor.nbeasy.model.Syntax;
import com.norlelor.nbeasy.model.device.DeviceType;
import com.norlelor.nbeasy.model.device.Port;
import com.norlelor.nbeasy.model.ciphering.EncryptionInfo;
import com.norlelor.nbeasy.model.ciphering.ResponseADPU;
import com.norlelor.nbeasy.model.commands.Command;
import com.norlelor.nbeasy.model.sending.ResultCode;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javafx.application.Platform;

import org.junit.jupiter.api.Test;

/**
 * The APDU rules of the applet encryption: 224-byte parts, PKCS#5 padding of the last part only,
 * 61xx then GET RESPONSE, status word trailer and the 66-character info record.
 */
class CipheringServiceTest {

    /** Answers each AT+CSIM like the applet: B1 with 61 and Lc, GET RESPONSE with that many bytes. */
    static class AppletController extends Controller {
        /**
         * Every APDU sent, in order, for the tests to compare.
         */
        final List<String> apdus = new ArrayList<>();
        /**
         * Status byte answered to an encrypt APDU, followed by its length; setting it to 6A makes
         * the encryption fail.
         */
        String encryptStatus = "61";
        /**
         * Channel number answered to the channel-opening APDU.
         */
        String openedChannel = "01";

        @Override
        public synchronized ResultCode send(Command command) {
            // Commands other than AT+CSIM succeed without producing any reply line.
            if (!command.getProcedure().getName().contains("CSIM")) return ResultCode.OK;
            // Keeps only the hex inside the last quoted argument of the command.
            String apdu = command.getProcedure().getName().replaceAll(".*,\"(.*)\"", "$1");
            apdus.add(apdu);
            // Characters 8 and 9 are the fifth APDU byte, the length that the fake echoes back and
            // uses to size its reply.
            String lc = apdu.substring(8, 10);
            // Three answers: the opening APDU gets the channel and 9000; an encrypt APDU, B1 right
            // after the class byte, gets the status and its own length; anything else, such as GET
            // RESPONSE, gets that many AB bytes and 9000.
            String answer = apdu.equals("0070000001") ? openedChannel + "9000"
                    : apdu.startsWith("B1", 2) ? encryptStatus + lc : "AB".repeat(Integer.parseInt(lc, 16)) + "9000";
            // Parsed as SARA_R so the service finds it as a CSIM response; the first field is the
            // answer's character count.
            getParsing().parseProcedure("+CSIM: " + answer.length() + ",\"" + answer + "\"\r\n", Syntax.SARA_R);
            return ResultCode.OK;
        }
    }

    /**
     * Invokes a private one-argument method by name; anything that method throws arrives wrapped
     * in an InvocationTargetException.
     */
    private static Object call(CipheringService service, String name, Class<?> type, Object argument) throws Exception {
        Method method = CipheringService.class.getDeclaredMethod(name, type);
        method.setAccessible(true);
        return method.invoke(service, argument);
    }

    private static CipheringService service(Controller controller) throws Exception {
        CipheringService service = new CipheringService(controller);
        Field channel = CipheringService.class.getDeclaredField("channel");
        channel.setAccessible(true);
        // With channel 1 set, the APDUs start with class byte 81, as the expected strings show.
        channel.setInt(service, 1);
        return service;
    }

    @Test
    void encryptsInPartsAndPadsOnlyTheLastPart() throws Exception {
        AppletController controller = new AppletController();
        // 300 bytes force two parts: 224 and 76.
        byte[] cipher = (byte[]) call(service(controller), "encrypt", byte[].class, new byte[300]);

        // Two parts, each an encrypt APDU followed by its GET RESPONSE.
        assertEquals(4, controller.apdus.size());
        // The first part is not padded and has P1 00; E0 is 224.
        assertEquals("81B10000E0" + "00".repeat(224), controller.apdus.get(0));
        assertEquals("81C00000E0", controller.apdus.get(1));
        // 76 bytes left, padded with four 04 to 80 (0x50), flagged as the last part
        assertEquals("81B1800050" + "00".repeat(76) + "04".repeat(4), controller.apdus.get(2));
        assertEquals("81C0000050", controller.apdus.get(3));
        // The replies give 224 + 80 = 304 cipher bytes, and the result holds them as hex text, so
        // it reads AB 304 times.
        assertEquals("AB".repeat(304), new String(cipher));
    }

    @Test
    void fullLastBlockGetsEightPaddingBytesAndNo61StatusFails() throws Exception {
        AppletController controller = new AppletController();
        call(service(controller), "encrypt", byte[].class, new byte[224]);
        // Exactly 224 bytes make a single, last part; a whole block still gains eight 08 bytes, so
        // 232 = E8 go out.
        assertEquals("81B18000E8" + "00".repeat(224) + "08".repeat(8), controller.apdus.get(0));

        controller.encryptStatus = "6A";
        // encrypt answers a failed status with an empty array rather than null or an exception.
        assertArrayEquals(new byte[0], (byte[]) call(service(controller), "encrypt", byte[].class, new byte[8]));
    }

    @Test
    void splitsTrailerAndInfoRecord() throws Exception {
        // The two parsing methods need no controller.
        CipheringService service = service(null);
        // The last four hex characters are SW1 and SW2; the rest is the body.
        ResponseADPU response = (ResponseADPU) call(service, "parseResponseAdpu", String.class, "ABCD6108");
        assertEquals(Arrays.asList("ABCD", "61", "08"),
                Arrays.asList(response.getBody(), response.getTrailer().getSw1(), response.getTrailer().getSw2()));
        assertEquals("", ((ResponseADPU) call(service, "parseResponseAdpu", String.class, "9000")).getBody());
        // Three characters cannot hold a status word, so the result is null.
        assertNull(call(service, "parseResponseAdpu", String.class, "900"));

        // 18 + 6 + 6 + 16 + 4 + 16 = 66 characters, split in this order.
        String record = "082926102143658709" + "A1B2C3" + "D4E5F6" + "0000000000000007" + "1F2E" + "0123456789ABCDEF";
        EncryptionInfo info = (EncryptionInfo) call(service, "parseEncryptionInfoHex", String.class, record);
        assertEquals(Arrays.asList("082926102143658709", "A1B2C3", "D4E5F6", "0000000000000007", "1F2E", "0123456789ABCDEF"),
                Arrays.asList(info.getImsi(), info.getEnc_kvc(), info.getVer_kvc(), info.getCounter(), info.getRandom_number(), info.getCmac()));
        // Dropping two characters leaves 64, and a record of the wrong length gives null.
        assertNull(call(service, "parseEncryptionInfoHex", String.class, record.substring(2)));
    }

    /**
     * Whole runs on a card that opens channel 2: a failed encryption closes that channel, the
     * progress moves on the FX thread, and an IMSI that the restore refuses ends the run.
     */
    @Test
    void failedRunsCloseTheirChannelAndEnd() throws Exception {
        try {
            Platform.startup(() -> { });
        } catch (IllegalStateException alreadyStarted) {
            // started by another test
        }
        List<Boolean> onFxThread = new CopyOnWriteArrayList<>();
        // The controller and its JavaFX controls are made on the FX thread.
        AppletController controller = ModemRig.fx(() -> new AppletController() {
            final JFXTextField plain = new JFXTextField("Sensor 7");
            final JFXProgressBar progress = new JFXProgressBar();
            final SerialComm serialComm = new SerialComm(new SerialReader(this), null);
            { progress.secondaryProgressProperty().addListener((o, old, now) -> onFxThread.add(Platform.isFxApplicationThread())); }
            @Override public JFXTextField getPlainTextTextField() { return plain; }
            @Override public JFXProgressBar getEncryptProgressBar() { return progress; }
            @Override public SerialComm getSerialComm() { return serialComm; }
            @Override public Device getActiveDevice() { return new Device(null, DeviceType.USB_410); }
            @Override public boolean comPortOpen(Port port) { return true; }
            @Override public void setModemStatus(ModemStatus status) { }
            @Override public void setNotificationErrorText(String text) { }
        });
        controller.openedChannel = "02";
        controller.encryptStatus = "6A";
        // The IMSI line is preset in the reader's response; with status 6A the encryption then
        // fails.
        controller.getSerialComm().getSerialReader().setResponse("262019876543210\n");
        // run executes the task on the test thread, so it has finished when the checks begin.
        new CipheringService(controller).createTask().run();
        // The last APDU must close channel 2, the channel the fake card opened.
        assertEquals("0270800200", controller.apdus.get(controller.apdus.size() - 1));
        // Waits for an empty job on the FX thread, so progress updates queued before it have run
        // when the list is read.
        ModemRig.fx(() -> null);
        assertTrue(!onFxThread.isEmpty() && !onFxThread.contains(false), onFxThread::toString);

        controller.getSerialComm().getSerialReader().setResponse("001010000000000\n");
        // The refused IMSI must end the run; the preemptive timeout aborts it after 20 s instead
        // of hanging the build.
        assertTimeoutPreemptively(Duration.ofSeconds(20), () -> new CipheringService(controller).createTask().run());
    }
}
