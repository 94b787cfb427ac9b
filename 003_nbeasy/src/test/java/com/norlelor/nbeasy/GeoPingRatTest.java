/*
 * Exercises geolocation, ping and RAT changes through the running program with three ModemRig
 * modems that relay to one CloudStub, plus a PositioningStub whose URL goes to the program in the
 * positioning.url property. The known rig gets no cell option, the unknown one an explicit cell
 * and IMEI, and the BG77 a fixed position and a restart delay. Most tests begin with attached,
 * which selects a rig and toggles it onto the network. The methods are ordered so the RAT rules
 * check runs first and the RAT change, which restarts modems, runs last. Two tests bypass the UI,
 * building service tasks by reflection or RadioAccessTechnology objects from the check boxes.
 */
package com.norlelor.nbeasy;

import static com.norlelor.nbeasy.ModemRig.fx;
import static com.norlelor.nbeasy.ModemRig.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.jfoenix.controls.JFXCheckBox;
import com.jfoenix.controls.JFXTextField;
import com.jfoenix.controls.JFXToggleButton;
import com.norlelor.nbeasy.controller.Controller;
import com.norlelor.nbeasy.model.CellInfo.CellInfoType;
import com.norlelor.nbeasy.model.Device;
import com.norlelor.nbeasy.model.ModemStatus;
import com.norlelor.nbeasy.model.SerialCommunication.SerialReader;
import com.norlelor.nbeasy.model.commands.Command;
import com.norlelor.nbeasy.model.geolocation.StatusGeoApi;
import com.norlelor.nbeasy.model.radioaccess.RAT;
import com.norlelor.nbeasy.model.radioaccess.RadioAccessTechnology;
import com.norlelor.nbeasy.model.sending.ResultCode;
import com.norlelor.nbeasy.services.PingService;
import com.norlelor.nbeasy.services.RadioAccessTechnologyService;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javafx.concurrent.Service;
import javafx.concurrent.Task;
import javafx.concurrent.Worker;

import nbeasy.stub.CloudStub;
import nbeasy.stub.PositioningStub;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * Geolocation, ping and radio access technology through the real program against the modem,
 * positioning and cloud stand-ins: an R410 in a known cell, an R410 in an unknown cell and a BG77.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class GeoPingRatTest {

    private static PositioningStub positioning;
    private static CloudStub cloud;
    private static ModemRig known, unknown, bg77;
    private static ModemRig.Program program;
    private static Controller ctr;

    @BeforeAll
    static void start() throws Exception {
        assumeTrue(new File("/usr/bin/socat").canExecute(), "socat is needed");
        positioning = new PositioningStub(0);
        // Set before the program is started and cleared again in stop.
        System.setProperty("positioning.url", "http://localhost:" + positioning.getPort() + "/v2/locate");
        cloud = new CloudStub(0);
        String to = "127.0.0.1:" + cloud.getPort();
        known = ModemRig.modem("R410", 40, "--cloud", to);
        // An explicit cell and its own IMEI; for this rig the search test expects the NOT_FOUND
        // status.
        unknown = ModemRig.modem("R410", 41, "--cloud", to, "--cell", "262,01,FFFF,0FFFFFFF", "--imei", "357520071239999");
        // --position gives the coordinates the GNSS search is expected to return, shown as
        // 52.52000 and 13.40500 in the fields.
        bg77 = ModemRig.modem("BG77", 42, "--cloud", to, "--position", "52.52,13.405,34.0", "--restart-delay", "1");
        program = ModemRig.Program.start();
        ctr = program.ctr;
    }

    @AfterAll
    static void stop() throws Exception {
        // The program is closed before the rigs, then the cloud and positioning, and the property
        // is cleared last.
        if (program != null) program.close();
        for (ModemRig modem : new ModemRig[] {known, unknown, bg77}) {
            if (modem != null) modem.close();
        }
        cloud.close();
        positioning.close();
        System.clearProperty("positioning.url");
    }

    /** Selects the modem's device and attaches it (the geolocation and ping tabs need the network). */
    private static Device attached(ModemRig modem) throws Exception {
        Device device = program.select(modem.port);
        if (!device.getModemStatus().isAttached()) {
            fx(() -> {
                ((JFXToggleButton) ctr.getAttachLabel().getParent().lookup("#attachToggleButton")).fire();
                return null;
            });
        }
        // The message supplier reports the status reached when the 20 s wait ends.
        assertTrue(waitFor(() -> device.getModemStatus() == ModemStatus.ATTACHED, 20_000), () -> device.getModemStatus().toString());
        return device;
    }

    private static void fire(javafx.scene.control.ButtonBase button) throws Exception {
        fx(() -> {
            button.fire();
            return null;
        });
    }

    private static String geo() throws Exception {
        // Gives an empty string when the cell info map has no GEO entry, so callers can compare
        // with equals without a null check.
        return fx(() -> ctr.getCellInfoMap().get(CellInfoType.GEO) == null ? "" : ctr.getCellInfoMap().get(CellInfoType.GEO).getString());
    }

    /**
     * Returns the exception text instead of throwing, so it can be used inside lambdas as an
     * assertion message or a contains target.
     */
    private static String log(ModemRig modem) {
        try {
            return Files.readString(modem.log);
        } catch (IOException e) {
            return e.toString();
        }
    }

    @Test
    void searchInAKnownCellFillsTheFieldsAndTheGeoValue() throws Exception {
        attached(known);
        fire(ctr.getSearchLocationButton());
        // For the known rig's cell the fields must read 50.110924 and 8.682127, and the GEO value
        // joins them as lat;lon.
        assertTrue(waitFor(() -> fx(() -> ctr.getGeoTextFieldLat().getText()).equals("50.110924"), 20_000));
        assertEquals("8.682127", fx(() -> ctr.getGeoTextFieldLon().getText()));
        assertTrue(waitFor(() -> geo().equals("50.110924;8.682127"), 2000));
        // Transmit geo must be enabled once a position is found.
        assertFalse(fx(() -> ctr.getTransmitGeoButton().isDisable()));
    }

    @Test
    void searchWithoutAnActiveDeviceLeavesTheButtonUsable() throws Exception {
        attached(known);
        // Saved so the finally block restores it, as later tests select through the same
        // controller.
        int active = ctr.getActiveDeviceNumber();
        try {
            // no active device, as a vanished port leaves it (Controller.removeDevice)
            fx(() -> {
                // -1 means no active device.
                ctr.setActiveDeviceNumber(-1);
                ctr.getSearchLocationButton().fire();
                return null;
            });
            // The button must come back enabled within 5 s.
            assertTrue(waitFor(() -> fx(() -> !ctr.getSearchLocationButton().isDisable()), 5_000));
        } finally {
            ctr.setActiveDeviceNumber(active);
        }
    }

    @Test
    void searchInAnUnknownCellShowsTheStatus() throws Exception {
        attached(unknown);
        fire(ctr.getSearchLocationButton());
        assertTrue(waitFor(() -> fx(() -> ctr.getNotificationLabel().isVisible()
                && ctr.getNotificationLabel().getText().equals(StatusGeoApi.NOT_FOUND.getDescription())), 20_000));
        // With NOT_FOUND no latitude is filled in and transmit geo stays disabled.
        assertEquals("", fx(() -> ctr.getGeoTextFieldLat().getText()));
        assertTrue(fx(() -> ctr.getTransmitGeoButton().isDisable()));
    }

    @Test
    void gnssSearchOfTheBg77FillsTheFields() throws Exception {
        attached(bg77);
        fire(ctr.getSearchLocationButton());
        assertTrue(waitFor(() -> fx(() -> ctr.getGeoTextFieldLat().getText()).equals("52.52000"), 10_000), () -> log(bg77));
        assertEquals("13.40500", fx(() -> ctr.getGeoTextFieldLon().getText()));
        // The rig's log must show AT+QGPSLOC=2 for this search.
        assertTrue(log(bg77).contains("> AT+QGPSLOC=2"));
    }

    @Test
    void typedCoordinatesAreTheGeoValueAndGoToTheCloud() throws Exception {
        Device device = attached(known);
        fx(() -> {
            ctr.getGeoTextFieldLat().setText("48.137");
            ctr.getGeoTextFieldLat().setText("48.137x"); // not a number: the field keeps its text
            ctr.getGeoTextFieldLon().setText("11.575");
            return null;
        });
        assertEquals("48.137", fx(() -> ctr.getGeoTextFieldLat().getText()));
        // The GEO value follows the typed fields directly, as lat;lon, with no search.
        assertEquals("48.137;11.575", geo());
        fire(ctr.getTransmitGeoButton());
        // Matches any batch, since other tests send to the same cloud; it must start with this
        // device's IMEI and carry ,g=48.137;11.575, and on failure all received batches are
        // printed.
        assertTrue(waitFor(() -> cloud.received().stream().anyMatch(batch -> batch.startsWith(device.getImei())
                && batch.contains(",g=48.137;11.575")), 30_000), () -> cloud.received().toString());
    }

    @Test
    void pingShowsTheCountsAndTimes() throws Exception {
        attached(bg77);
        // Host, a 4 s time-out and 3 pings, set before the start button is fired.
        fx(() -> {
            ctr.getHostTextField().setText("test.example.org");
            ctr.getTimeoutTextField().setText("4");
            ctr.getPingNumTextField().setText("3");
            ctr.getStartPingButton().fire();
            return null;
        });
        assertTrue(waitFor(() -> fx(() -> ctr.getAvgTextField().getText()).endsWith(" ms"), 20_000));
        // The command carries host, time-out and count in that order; then 3 sent, 3 received and
        // 0 lost are expected, with min 41, max 78 and average (64 + 41 + 78) / 3 = 61 ms.
        assertTrue(log(bg77).contains("> AT+QPING=1,\"test.example.org\",4,3"));
        // the stand-in's round trips for three pings with a 4 s time-out: 64, 41 and 78 ms
        assertEquals(List.of("3", "3", "0", "41 ms", "78 ms", "61 ms"), fx(() -> List.of(ctr.getSentTextField().getText(),
                ctr.getRcvdTextField().getText(), ctr.getLostTextField().getText(), ctr.getMinTextField().getText(),
                ctr.getMaxTextField().getText(), ctr.getAvgTextField().getText())));
        // The result grid must be enabled once results are shown.
        assertFalse(fx(() -> ctr.getResultPingGridPane().isDisable()));
    }

    @Test
    void pingCountFieldTakesOnlyOneToTen() throws Exception {
        // Each rejected text must leave the field empty within 2 s: a letter, 12 above the range
        // and 0 below it.
        for (String text : new String[] {"a", "12", "0"}) {
            fx(() -> {
                ctr.getPingNumTextField().setText(text);
                return null;
            });
            assertTrue(waitFor(() -> fx(() -> ctr.getPingNumTextField().getText()).isEmpty(), 2000), text);
        }
        fx(() -> {
            ctr.getPingNumTextField().setText("10");
            return null;
        });
        // A fixed pause rather than waitFor, since the check is that 10 stays in the field.
        Thread.sleep(200);
        assertEquals("10", fx(() -> ctr.getPingNumTextField().getText()));
    }

    /**
     * The VODEXL reads its RAT on selection; a change is written, the modem restarts and it is read
     * back, and a scan lists the device again. Last, as it restarts the modems; the BG77 first, as
     * its selection leaves the M1 box as it was.
     */
    @ParameterizedTest
    @ValueSource(ints = {42, 41})
    @Order(Order.DEFAULT + 1)
    void ratChangeIsReadBackAfterTheRestart(int usb) throws Exception {
        // 41 picks the unknown R410 rig, 42 the BG77, which runs first by the value order.
        ModemRig modem = usb == 41 ? unknown : bg77;
        program.select(modem.port);
        JFXCheckBox m1 = ctr.getUratM1CheckBox(), nb1 = ctr.getUratNB1CheckBox();
        // the stand-in starts with NB1 only (the BG77's selection ticks it without reading)
        assertTrue(waitFor(() -> fx(() -> !m1.isDisable() && !m1.isSelected() && nb1.isSelected()), 10_000));
        // Ticking M1 starts the change; within 60 s the log must show +URAT: 7,8, and both boxes
        // must be ticked and enabled.
        fire(m1);
        assertTrue(waitFor(() -> log(modem).contains("< +URAT: 7,8")
                && fx(() -> !m1.isDisable() && m1.isSelected() && nb1.isSelected()), 60_000), () -> log(modem));
        // The log must also hold AT+CFUN=15, sent as part of the change.
        assertTrue(log(modem).contains("> AT+CFUN=15"));
        // the reader of the first opening has ended and does not take the port when the scan
        // closes the connection, so the scan lists the device again
        program.scan();
        // device returns null when the scan has not listed the port; the port name is the failure
        // message.
        assertTrue(program.device(modem.port) != null, modem.port);
    }

    /**
     * Calls the protected Service.createTask through reflection, so a test can run the task with
     * run() on its own thread, without the service's executor.
     */
    private static Task<?> task(Service<?> service) throws Exception {
        Method create = Service.class.getDeclaredMethod("createTask");
        create.setAccessible(true);
        return (Task<?>) create.invoke(service);
    }

    /** A modem that takes every command and answers nothing: the RAT service goes on to its read, a ping fails. */
    @Test
    void servicesGoOnOrFailWithoutAnAnswer() throws Exception {
        // A list that is safe to add to from any thread.
        List<String> sent = new CopyOnWriteArrayList<>();
        // An anonymous Controller: send records the procedure name and returns OK without touching
        // a port, the reader is its own SerialReader, isDeviceActive always returns true, and the
        // ping fields are those of the running program's controller.
        Controller quiet = new Controller() {
            final SerialReader reader = new SerialReader(this);
            @Override public ResultCode send(Command command) { sent.add(command.getProcedure().getName()); return ResultCode.OK; }
            @Override public SerialReader getSerialReader() { return reader; }
            @Override public boolean isDeviceActive() { return true; }
            @Override public JFXTextField getHostTextField() { return ctr.getHostTextField(); }
            @Override public JFXTextField getTimeoutTextField() { return ctr.getTimeoutTextField(); }
            @Override public JFXTextField getPingNumTextField() { return ctr.getPingNumTextField(); }
        };
        Task<?> rat = task(new RadioAccessTechnologyService(quiet, RAT.CAT_M1));
        // run executes the task on this thread; its state is then read through fx.
        rat.run();
        assertEquals(Worker.State.SUCCEEDED, fx(rat::getState));
        // With no answers the service still sends AT+URAT=7, AT+URAT=? and AT+URAT?, in that
        // order.
        assertEquals(List.of("AT+URAT=7", "AT+URAT=?", "AT+URAT?"), sent);
        fx(() -> {
            ctr.getHostTextField().setText("test.example.org");
            ctr.getTimeoutTextField().setText("4");
            ctr.getPingNumTextField().setText("3");
            return null;
        });
        Task<?> ping = task(new PingService(quiet));
        ping.run(); // waits about 61 s for the summary line
        // No summary line ever arrives, so the ping task must end FAILED.
        assertEquals(Worker.State.FAILED, fx(ping::getState));
    }

    /** The boxes are compared with the modem's technologies as sets; no box means nothing to write. */
    @Test
    @Order(1)
    void ratRulesCompareAsSetsAndWriteNothingWithoutABox() throws Exception {
        // All of this runs in one fx call; each RadioAccessTechnology is built from the boxes as
        // ticked at that moment: both, M1 only, then none.
        assertTrue(fx(() -> {
            ctr.getUratM1CheckBox().setSelected(true);
            ctr.getUratNB1CheckBox().setSelected(true);
            RadioAccessTechnology both = new RadioAccessTechnology(ctr);
            ctr.getUratNB1CheckBox().setSelected(false);
            RadioAccessTechnology m1 = new RadioAccessTechnology(ctr);
            ctr.getUratM1CheckBox().setSelected(false);
            RadioAccessTechnology none = new RadioAccessTechnology(ctr);
            // Order does not matter (NB1 and M1 equals both), while a subset, a superset or an
            // empty list does not match; with no box ticked, set() must return false.
            return both.isRatsEquals(List.of(RAT.CAT_NB1, RAT.CAT_M1)) && !both.isRatsEquals(List.of(RAT.CAT_M1))
                    && m1.isRatsEquals(List.of(RAT.CAT_M1)) && !m1.isRatsEquals(List.of(RAT.CAT_M1, RAT.CAT_NB1))
                    && !m1.isRatsEquals(List.of()) && none.isRatsEquals(List.of()) && !none.set();
        }));
    }
}
