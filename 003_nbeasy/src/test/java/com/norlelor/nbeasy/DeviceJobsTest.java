/*
 * Runs the device jobs for five rig setups: each @Nested subclass of Jobs passes its model, rig
 * number, baud rate, display name, IMEI, cell string, console command with answer prefix, and
 * expected tabs. Jobs uses a per-class lifecycle, so its @BeforeAll starts the rig, rescans and
 * selects the device, and its @AfterAll closes the port and the rig. Its tests run by @Order: list
 * row and tabs, console, attach and detach, then cell info. One program and Controller serve every
 * nested class and the parameterized no-SIM test, with a config file that switches the update and
 * ciphering tabs on.
 */
package com.norlelor.nbeasy;

import static com.norlelor.nbeasy.ModemRig.fx;
import static com.norlelor.nbeasy.ModemRig.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.jfoenix.controls.JFXToggleButton;
import com.norlelor.nbeasy.controller.Controller;
import com.norlelor.nbeasy.model.Device;
import com.norlelor.nbeasy.model.ModemStatus;
import com.norlelor.nbeasy.model.Operator;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.TreeSet;
import java.util.stream.Collectors;

import javafx.concurrent.Worker;
import javafx.scene.Cursor;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * The device jobs through the real program against the modem stand-in, for each model: scan and
 * selection, attach and detach, the console and the cell info (under Xvfb, with socat).
 */
class DeviceJobsTest {

    private static ModemRig.Program program;
    private static Controller ctr;

    @BeforeAll
    static void start() throws Exception {
        assumeTrue(new File("/usr/bin/socat").canExecute(), "socat is needed");
        // the update and ciphering tabs are switched on, so each model's tabs do not depend on the one before
        System.setProperty("nbeasy.config", System.getProperty("nbeasy.config", Files.createTempFile("nbeasy", ".properties").toString()));
        Files.writeString(Path.of(System.getProperty("nbeasy.config")), "update=true\nciphering=true\n");
        // The config is written before the program starts, and the R410 case expects the Update
        // and Ciphering tabs.
        program = ModemRig.Program.start();
        ctr = program.ctr;
    }

    @AfterAll
    static void close() throws Exception {
        if (program != null) {
            program.close();
        }
        // Empties the config file rather than deleting it, which also clears a file the caller
        // passed in.
        Files.writeString(Path.of(System.getProperty("nbeasy.config")), "");
    }

    @TestInstance(TestInstance.Lifecycle.PER_CLASS)
    @TestMethodOrder(MethodOrderer.OrderAnnotation.class)
    abstract class Jobs {
        /**
         * cell is CID|TAC|MCC|MNC, e.g. 01A2B3C4|"1A2B"|262|01, matching the labels joined in that
         * order and, before the first |, the table's Cell ID.
         */
        final String model, name, imei, cell, command, answer;
        /**
         * Extra arguments for ModemRig.modem, e.g. --baud 115200 for N2Fast.
         */
        final String[] options;
        final int usb, baud;
        /**
         * Compared as a set, so the order of the tab names does not matter.
         */
        final List<String> tabs;
        ModemRig modem;
        Device device;

        Jobs(String model, int usb, int baud, String name, String imei, String cell, String command, String answer, List<String> tabs, String... options) {
            this.model = model;
            this.usb = usb;
            this.baud = baud;
            this.name = name;
            this.imei = imei;
            this.cell = cell;
            this.command = command;
            this.answer = answer;
            this.tabs = tabs;
            this.options = options;
        }

        @BeforeAll
        void select() throws Exception {
            // Each nested class starts its own rig, then scans so the new port is listed before it
            // is selected.
            modem = ModemRig.modem(model, usb, options);
            program.scan();
            device = program.select(modem.port);
        }

        @AfterAll
        void stop() throws Exception {
            // The port is closed before the rig it talks to.
            fx(() -> {
                ctr.commPortClose();
                return null;
            });
            modem.close();
        }

        @Test
        @Order(1)
        void scanListsTheDeviceAndSelectionShowsItsTabs() throws Exception {
            // Each device takes two children of the device list VBox, with its GridPane at 2 *
            // row; e.g. the device in row 2 is child 4.
            int row = ctr.getDevicesList().indexOf(device);
            List<String> labels = fx(() -> ((GridPane) ctr.getDeviceListVBox().getChildren().get(2 * row)).getChildren().stream()
                    .filter(node -> node instanceof Label).map(node -> ((Label) node).getText()).collect(Collectors.toList()));
            // Captions and values alternate in the row; the baud value gets the " bit/s" suffix,
            // e.g. 9600 bit/s.
            assertEquals(List.of("Model:", name, "IMEI:", imei, "Baudrate:", baud + " bit/s", "Port:", modem.port), labels);
            assertEquals(device, ctr.getActiveDevice());
            assertEquals(new TreeSet<>(tabs), fx(() -> ctr.getCentralTabPane().getTabs().stream().map(tab -> tab.getText()).collect(Collectors.toCollection(TreeSet::new))));
        }

        @Test
        @Order(3)
        void attachAutomaticOrChosenPlmnAndDetach() throws Exception {
            // the modules register by themselves after their start; the first toggle then detaches
            waitFor(() -> device.getModemStatus() != ModemStatus.ATTACHING, 5000);
            // Detaches first if needed, so the toggles below alternate from a known DETACHED
            // state.
            if (device.getModemStatus().isAttached()) {
                toggle(ModemStatus.DETACHED, Operator.AUTOMATIC);
            }
            toggle(ModemStatus.ATTACHED, Operator.AUTOMATIC);
            toggle(ModemStatus.DETACHED, Operator.AUTOMATIC);
            // Attaches with a chosen operator instead of AUTOMATIC, so the console can be checked
            // for its code.
            toggle(ModemStatus.ATTACHED, Operator.VODAFONE_GERMANY_02);
            // a VODEXL attaches with the radio only, the others select the network
            assertEquals(!device.getDeviceType().isVodexl(), console().contains("26202"), console());
            toggle(ModemStatus.DETACHED, Operator.VODAFONE_GERMANY_02);
        }

        @Test
        @Order(2)
        void consoleSendsTheTypedCommandAndKeepsIt() throws Exception {
            // The send button is taken as the second child of the HBox holding the editable combo
            // box, so a layout change there breaks this lookup.
            fx(() -> {
                ctr.getSendValueTextField().getEditor().setText(command);
                ((Button) ((HBox) ctr.getSendValueTextField().getParent()).getChildren().get(1)).fire();
                return null;
            });
            assertTrue(waitFor(() -> console().contains(answer), 5000), console());
            assertTrue(console().contains(command));
            // The command must be kept both in the procedure history and as an item of the combo
            // box.
            assertTrue(ctr.getProcedureHistory().contains(command));
            assertTrue(fx(() -> ctr.getSendValueTextField().getItems().contains(command)));
        }

        @Test
        @Order(4)
        void cellInfoFillsTheTableAndLabels() throws Exception {
            // The attach test runs before this one and ends DETACHED, hence the attach here.
            if (!device.getModemStatus().isAttached()) {
                toggle(ModemStatus.ATTACHED, Operator.AUTOMATIC);
            }
            fx(() -> {
                ctr.getCellInfoButton().fire();
                return null;
            });
            // The button coming back enabled marks the end of the cell info run, within 20 s.
            assertTrue(waitFor(() -> fx(() -> !ctr.getCellInfoButton().isDisable()), 20_000));
            String table = fx(() -> ctr.getCellInfoTable().getItems().stream().map(c -> c.getName() + "=" + c.getValue()).collect(Collectors.joining(", ")));
            // The split on | takes the CID, e.g. 01A2B3C4 from 01A2B3C4|"1A2B"|262|01; RSRP is
            // expected at -95 for every model.
            assertTrue(table.contains("Cell ID=" + cell.split("\\|")[0]) && table.contains("RSRP=-95"), table);
            // The labels are joined with | and compared to cell whole, so the EASY case,
            // 27440068|||, expects empty TAC, MCC and MNC.
            assertTrue(waitFor(() -> fx(() -> String.join("|", ctr.getLabelCid().getText(), ctr.getLabelTac().getText(),
                    ctr.getLabelMcc().getText(), ctr.getLabelMnc().getText())).equals(cell), 2000), table);
        }

        /**
         * Picks the operator by its toString in the PLMN combo box, fires the attach toggle found
         * by its id, then waits up to 20 s; a failure reports the status reached instead.
         */
        private void toggle(ModemStatus expected, Operator operator) throws Exception {
            fx(() -> {
                ctr.getComboBoxPLMN().getSelectionModel().select(operator.toString());
                ((JFXToggleButton) ctr.getAttachLabel().getParent().lookup("#attachToggleButton")).fire();
                return null;
            });
            // the status may come before the toggle's last commands; the cursor is back when they are sent
            assertTrue(waitFor(() -> device.getModemStatus() == expected && fx(() -> ctr.getAttachLabel().getText().equals(expected.toString())
                    && ctr.getAttachLabel().getScene().lookup("#headerGridPane").getCursor() == Cursor.DEFAULT), 20_000),
                    () -> device.getModemStatus() + " instead of " + expected);
        }
    }

    @ParameterizedTest
    @CsvSource({"R410,25,true", "N2,26,true", "EASY,27,false"})
    void withoutSimTheNotificationShowsAndTransmitIsDisabled(String model, int usb, boolean disablesTransmit) throws Exception {
        // Each case starts a rig with --no-sim and closes it through try-with-resources;
        // disablesTransmit tells whether the transmit button must end disabled.
        try (ModemRig modem = ModemRig.modem(model, usb, "--no-sim")) {
            fx(() -> {
                ctr.getNotificationLabel().setText(""); // not the one of the model before
                return null;
            });
            program.scan();
            program.select(modem.port);
            // SARA-R4 finds it out at the selection, SARA-N2 and EASY on the attach
            if (!fx(() -> ctr.getTransmitButton().isDisable())) {
                fx(() -> {
                    ((JFXToggleButton) ctr.getAttachLabel().getParent().lookup("#attachToggleButton")).fire();
                    return null;
                });
            }
            // an EASY device only shows the notification (Network); the label is not polled for
            // visibility, as the hiding timer of the model before may hide the same text early
            assertTrue(waitFor(() -> fx(() -> ctr.getTransmitButton().isDisable() == disablesTransmit
                    && ctr.getNotificationLabel().getText().equals(ctr.getLanguage("string.noSim"))), 20_000));
        } finally {
            // Closes the port whether or not the assertion passed.
            fx(() -> {
                ctr.commPortClose();
                return null;
            });
        }
    }

    /**
     * Joins every console entry with newlines; it serves both as a search target and as a failure
     * message.
     */
    private static String console() throws Exception {
        return fx(() -> ctr.getTableConsole().stream().map(entry -> entry.getText()).collect(Collectors.joining("\n")));
    }

    @Nested
    class R410 extends Jobs {
        /**
         * Rig 20 at 9600; its seven tabs include Update and Ciphering, which the config switches
         * on.
         */
        R410() {
            super("R410", 20, 9600, "NB | USB 410", "357520071234561", "01A2B3C4|\"1A2B\"|262|01", "AT+CSQ", "+CSQ: ",
                    List.of("Devices", "Quick start", "Control center", "Geolocation", "Automatic TX", "Update", "Ciphering"));
        }

        @Test
        @Order(5)
        void selectingTheVodexlTwiceInARowReadsItsRatAndProfile() throws Exception {
            // a double click on the row: the reads the first selection starts have not ended at the second
            fx(() -> {
                // Both selections run back to back within one fx call.
                ctr.device_selection(ctr.getDevicesList().indexOf(device));
                ctr.device_selection(ctr.getDevicesList().indexOf(device));
                return null;
            });
            // The RAT read and the profile read must both reach SUCCEEDED within 20 s.
            assertTrue(waitFor(() -> fx(() -> ctr.getServiceReadRat().getState() == Worker.State.SUCCEEDED
                    && ctr.getProfileService().getState() == Worker.State.SUCCEEDED), 20_000));
        }
    }

    @Nested
    class N2 extends Jobs {
        N2() {
            // Same model as N2Fast, but rig 21 at 9600, where the expected name is NB | USB 211.
            super("N2", 21, 9600, "NB | USB 211", "357517081234562", "01A2B3C4|\"1A2B\"|262|01", "AT+CSQ", "+CSQ: ",
                    List.of("Devices", "Quick start", "Control center", "Geolocation", "Automatic TX"));
        }
    }

    @Nested
    class N2Fast extends Jobs {
        N2Fast() {
            // The --baud option runs this rig at 115200, the rate expected in the row, with the
            // name SARA-N2.
            super("N2", 22, 115200, "SARA-N2", "357517081234562", "01A2B3C4|\"1A2B\"|262|01", "AT+CSQ", "+CSQ: ",
                    List.of("Devices", "Quick start", "Control center", "Geolocation", "Automatic TX"), "--baud", "115200");
        }
    }

    @Nested
    class BG77 extends Jobs {
        BG77() {
            // Its CID in cell has no leading zero, unlike 01A2B3C4 for the R410 and N2 rigs, and
            // its tabs add Ping.
            super("BG77", 23, 9600, "NB | USB 77", "866349041234563", "1A2B3C4|\"1A2B\"|262|01", "AT+CSQ", "+CSQ: ",
                    List.of("Devices", "Quick start", "Control center", "Geolocation", "Automatic TX", "Ping"));
        }
    }

    @Nested
    class Easy extends Jobs {
        Easy() {
            // The console uses the EASY+ModemStatus command, and cell holds only a CID, so the
            // TAC, MCC and MNC labels must be empty; there is no Geolocation tab.
            super("EASY", 24, 115200, "NB | DESK", "357520071234564", "27440068|||", "EASY+ModemStatus", "EASY-ModemStatus:",
                    List.of("Devices", "Quick start", "Control center", "Automatic TX"));
        }
    }
}
