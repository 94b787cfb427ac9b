package com.norlelor.nbeasy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norlelor.nbeasy.controller.Controller;
import com.norlelor.nbeasy.model.CellInfo.CellInfoType;
import com.norlelor.nbeasy.model.Operator;
import com.norlelor.nbeasy.view.Branding;
import com.norlelor.nbeasy.view.Initialize;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;

import javafx.scene.control.TextField;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The start of the program through the real application and view (run under Xvfb).
 */
class NbEasyTest {

    private static ModemRig.Program program;
    private static Stage stage;
    private static Controller ctr;

    @BeforeAll
    static void start() throws Exception {
        program = ModemRig.Program.start();
        stage = program.stage;
        ctr = program.ctr;
        // Program.start has already waited until the start scan re-enabled the refresh button, so
        // the progress bar must be hidden by now.
        assertFalse(fx(() -> ctr.getProgressBarRefresh().isVisible()));
    }

    @AfterAll
    static void close() throws Exception {
        program.close();
    }

    @Test
    void startShowsBrandingAndListsAndScansWithoutDevice() throws Exception {
        // Checks the cloud link shown for the start branding.
        assertEquals(Branding.NORLELOR.getLinkToCloud(), fx(() -> ctr.getCloudTextField().getText()));
        assertTrue(fx(() -> ctr.getCommands().contains("AT+CGMM")));
        assertEquals("0 - Automatic operator selection", fx(() -> ctr.getComboBoxPLMN().getItems().get(0)));
        assertTrue(fx(() -> ctr.getDeviceListVBox().getChildren().isEmpty()));
        // the refresh button scans again and shows its progress meanwhile
        assertTrue(fx(() -> {
            // Fires and reads in the same FX task, so the disabled, in-progress state is seen
            // before the FX thread can run anything that ends the scan.
            ctr.getRefreshButton().fire();
            return ctr.getProgressBarRefresh().isVisible() && ctr.getRefreshButton().isDisable();
        }));
        // Polls every 100 ms for up to 60 s until the button is enabled again, the same end mark
        // that Program.waitForScanEnd uses.
        assertTrue(ModemRig.waitFor(() -> fx(() -> !ctr.getRefreshButton().isDisable()), 60_000));
        assertFalse(fx(() -> ctr.getProgressBarRefresh().isVisible()));
        // Both the rows in the view and the controller's device list must be empty.
        assertTrue(fx(() -> ctr.getDeviceListVBox().getChildren().isEmpty() && ctr.getDevicesList().isEmpty()));
        // nothing runs, so closing is not vetoed; during the firmware update it is
        assertFalse(closeRequestConsumed());
        fx(() -> {
            ctr.blockApp(true);
            return null;
        });
        assertTrue(closeRequestConsumed());
        fx(() -> {
            ctr.blockApp(false);
            return null;
        });
    }

    @Test
    void plmnListRules() throws Exception {
        // This is the temporary file that Program.start sets as nbeasy.config when none was given.
        Path config = Path.of(System.getProperty("nbeasy.config"));
        // without a user PLMN the USER entry is left out and the branding's default is selected
        Files.writeString(config, "");
        // setupPLMN rebuilds the combo box from the config just written, so each write must come
        // before its setupPLMN call.
        setupPLMN(Branding.VODAFONE);
        assertFalse(fx(() -> ctr.getComboBoxPLMN().getItems().contains(Operator.USER.toString())));
        assertEquals(Operator.VODAFONE_GERMANY_02.toString(), fx(() -> ctr.getComboBoxPLMN().getSelectionModel().getSelectedItem()));
        // getOperator is read off the FX thread, after the fx call that set it has returned.
        assertEquals(Operator.VODAFONE_GERMANY_02, ctr.getOperator());
        // a stored default PLMN is selected instead
        Files.writeString(config, "defaultPLMN=26201\n");
        setupPLMN(Branding.NORLELOR);
        assertEquals(Operator.TELEKOM_GERMANY_01.toString(), fx(() -> ctr.getComboBoxPLMN().getSelectionModel().getSelectedItem()));
        assertEquals(Operator.TELEKOM_GERMANY_01, ctr.getOperator());
        // a user PLMN comes first and is selected
        Files.writeString(config, "plmn=90170\n");
        setupPLMN(Branding.NORLELOR);
        assertEquals("90170 - User PLMN", fx(() -> ctr.getComboBoxPLMN().getSelectionModel().getSelectedItem()));
        // The user PLMN entry is put at index 0, ahead of the operators.
        assertEquals(0, (int) fx(() -> ctr.getComboBoxPLMN().getSelectionModel().getSelectedIndex()));
        assertEquals(Operator.USER, ctr.getOperator());
        // Restores an empty config and the start branding's list, so later tests see the start
        // state again.
        Files.writeString(config, "");
        setupPLMN(Branding.NORLELOR);
    }

    @Test
    void inputLimits() throws Exception {
        // Typing "30" into the hours field is expected to give 24 hours and 00 minutes. Further
        // down, "123" keeps "12", minutes 75 become 59, and a timeout of 256 or a ping count of 11
        // clears the field.
        assertEquals("24:00", type(ctr.getIntervalHours(), "30") + ":" + fx(() -> ctr.getIntervalMinutes().getText()));
        assertEquals("12", type(ctr.getIntervalHours(), "123"));
        assertEquals("59", type(ctr.getIntervalMinutes(), "75"));
        assertEquals("255", type(ctr.getTimeoutTextField(), "255"));
        assertEquals("", type(ctr.getTimeoutTextField(), "256"));
        assertEquals("10", type(ctr.getPingNumTextField(), "10"));
        assertEquals("", type(ctr.getPingNumTextField(), "11"));
        // coordinates: numbers only; both filled enable the transmit and store the location
        type(ctr.getGeoTextFieldLon(), "");
        assertEquals("-12.5", type(ctr.getGeoTextFieldLat(), "-12.5"));
        // The text with the letter is not taken, and the field keeps the previous "-12.5".
        assertEquals("-12.5", type(ctr.getGeoTextFieldLat(), "-12.5a"));
        assertTrue(fx(() -> ctr.getTransmitGeoButton().isDisable()));
        type(ctr.getGeoTextFieldLon(), "8.68");
        assertFalse(fx(() -> ctr.getTransmitGeoButton().isDisable()));
        // Once both fields are filled, the GEO cell info holds "lat;lon", here "-12.5;8.68" at its
        // start.
        assertTrue(ctr.getCellInfoMap().get(CellInfoType.GEO).getString().startsWith("-12.5;8.68"));
        // transmit text: no double quotes, at most 100 characters; plain text at most 200
        assertEquals("say hi", type(ctr.getTransmitTextField(), "say \"hi\""));
        assertEquals(100, type(ctr.getTransmitTextField(), "x".repeat(120)).length());
        assertEquals(200, type(ctr.getPlainTextTextField(), "y".repeat(250)).length());
    }

    /**
     * Calls the stage's close handler with a made-up close request instead of closing the window.
     * It returns whether the handler consumed the event, which is how a JavaFX close handler
     * vetoes the close.
     */
    private static boolean closeRequestConsumed() throws Exception {
        return fx(() -> {
            WindowEvent event = new WindowEvent(stage, WindowEvent.WINDOW_CLOSE_REQUEST);
            stage.getOnCloseRequest().handle(event);
            return event.isConsumed();
        });
    }

    /**
     * Sets the branding on the controller and reruns only the PLMN setup of Initialize, both on
     * the FX thread.
     */
    private static void setupPLMN(Branding branding) throws Exception {
        fx(() -> {
            ctr.setBranding(branding);
            new Initialize(ctr).setupPLMN(branding);
            return null;
        });
    }

    // Sets the text as typing would and returns what the field holds once deferred changes ran.
    private static String type(TextField field, String text) throws Exception {
        fx(() -> {
            field.setText(text);
            return null;
        });
        // A second FX task runs after any task that the field's listeners queued with runLater
        // during setText, because runLater tasks run in order.
        return fx(field::getText);
    }

    private static <T> T fx(Callable<T> callable) throws Exception {
        return ModemRig.fx(callable);
    }
}
