/*
 * Runs device discovery and device selection for a serial modem GUI, working only through the
 * shared controller, which holds the device list, the active index, the serial objects and the
 * widgets. scanForDevices builds one clickable row per found device, and a click calls
 * device_selection. device_selection opens the port, resets the GUI, fixes the tab set and sends
 * the start commands for that device family. bodyButtonDeviceScanAction closes any open port and
 * runs a new scan on a background Service, then calls bodyDeviceScanGUI on the FX thread.
 * comPortOpen and commPortClose rebuild or stop the reader, writer and connection objects stored
 * in the controller.
 */
package com.norlelor.nbeasy.view;

import com.dlsc.gmapsfx.javascript.object.LatLong;
import com.norlelor.nbeasy.controller.Controller;
import com.norlelor.nbeasy.model.Configuration;
import com.norlelor.nbeasy.model.Device;
import com.norlelor.nbeasy.model.DeviceMode;
import com.norlelor.nbeasy.model.ModemStatus;
import com.norlelor.nbeasy.model.Network;
import com.norlelor.nbeasy.model.SerialCommunication.Procedure;
import com.norlelor.nbeasy.model.SerialCommunication.SerialComm;
import com.norlelor.nbeasy.model.SerialCommunication.SerialReader;
import com.norlelor.nbeasy.model.SerialCommunication.SerialWriter;
import com.norlelor.nbeasy.model.Syntax;
import com.norlelor.nbeasy.model.commands.Command;
import com.norlelor.nbeasy.model.commands.Easy_IF;
import com.norlelor.nbeasy.model.commands.Sara_N2;
import com.norlelor.nbeasy.model.commands.Sara_R4;
import com.norlelor.nbeasy.model.sending.Timeout;
import com.norlelor.nbeasy.tools.Time;
import com.norlelor.nbeasy.view.toggleButton.AttachToggleButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javafx.application.Platform;
import javafx.collections.ObservableList;
import javafx.concurrent.Service;
import javafx.concurrent.Task;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.control.Tab;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;

import netscape.javascript.JSException;

/**
 * Keeps no device state of its own: every call reads or writes the controller given at
 * construction, so separate instances built on the same controller act on the same state.
 */
public class DeviceSelection {

    /**
     * Despite the FXML annotation, this view is taken from the controller in the constructor.
     * Selection shows it on reset and hides it again for the Vodexl device type.
     */
    @FXML
    private ImageView addOperator;
    private Controller ctr;

    public DeviceSelection(Controller controller) {
        this.ctr = controller;
        this.addOperator = ctr.getImageAdd();
    }

    public void disableRefreshButton(boolean disable) {
        ctr.getRefreshButton().setDisable(disable);
    }

    // Selects device, opens Com-Port and displays the PLMN buttons
    public void device_selection(int deviceNumber) {
        // Throws if deviceNumber is outside the controller's device list. The index comes from the
        // row built in scanForDevices.
        final Device device = ctr.getDevicesList().get(deviceNumber);
        Syntax syntax = device.getSyntax();
        // The active index must be set before Network is built, because getActiveDevice reads the
        // device through that index.
        ctr.setActiveDeviceNumber(deviceNumber);
        ctr.setNetwork(new Network(getActiveDevice(), ctr));
        if (ctr.getAutoTxService().isRunning())
            ctr.getAutoTxService().cancel();
        // If the port fails to open, nothing is reset and a new device scan starts instead.
        if (ctr.comPortOpen(device.getPort())) {
            ctr.getCellInfoMap().clear();
            // The reset and the RAT removal run first, and later steps add back only what this
            // device needs. The RAT controls come back only for BG or Vodexl devices.
            clearGraphicalUserInterface();
            removeRatElements();

            // Tabs are first raised to the full default set, and removeTabs trims them by syntax
            // after the start commands. For example, a SARA_N device keeps geolocation,
            // performance and automatic TX, but loses ping, update and ciphering, and the branding
            // check may also drop performance.
            addDefaultTabs(ctr.getBranding(), ctr.getCentralTabPane().getTabs(),
                    Arrays.asList(ctr.getGeoLocationTab(), ctr.getPerformanceTab(), ctr.getAutomaticTXmodeTab(), ctr.getPingTab()));

            ctr.addMessagesToProcedureListView();
            ctr.viewDeviceInfo(device);
            // --- from here onwards commands are send, to detect the device further, special procedures and which device mode to use ---
            switch (syntax) {
                // Each command goes through ctr.send in this order, and the cereg read follows its
                // set command.
                case SARA_N:
                    ctr.send(Sara_N2.getSetCommands().cereg(5));
                    ctr.send(Sara_N2.getReadCommands().cereg());
                    ctr.send(Sara_N2.getSetCommands().cscon(1));
                    ctr.send(Sara_N2.getSetCommands().cmee(0));
                    break;
                case SARA_R:
                    // The SIM check does not stop the flow, so QuickStart still detaches and
                    // enables indication even after a no-SIM notification.
                    checkIfSimInserted(Sara_R4.getReadCommands().cpin());
                    // Detach if attached and enable indication if not enabled yet
                    new QuickStart(ctr).detachAndEnableIndication();
                    break;
                case EASY:
                    ctr.send(Easy_IF.getActionCommands().modemStatus());
                    break;
                case BG:
                    // BG devices show the RAT controls and mark the device as RAT-capable with the
                    // NB1 box preselected, then check the SIM and send the init sequence.
                    addRatElements();
                    ctr.getActiveDevice().setRat(true);
                    ctr.getUratNB1CheckBox().setSelected(true);
                    checkIfSimInserted(Sara_R4.getReadCommands().cpin());
                    initBG77();
                    break;
                default:
                    break;
            }
            // Runs after the switch so it trims the tabs added earlier. select(1) then picks the
            // second tab that remains.
            removeTabs(syntax, ctr.getCentralTabPane().getTabs(), ctr.getBranding());
            ctr.getCentralTabPane().getSelectionModel().select(1);
            ctr.getCellInfoTable().getItems().clear();
            // If the map is not ready and setCenter throws a JSException or NullPointerException,
            // the web view is reloaded instead of passing the error to the caller. The center is a
            // fixed coordinate.
            try {
                ctr.getMap().setCenter(new LatLong(51.165, 10.455278));
            } catch (JSException | NullPointerException exception) {
                ctr.getMapViewGoogle().getWebview().getEngine().reload();
            }
            // AT-mode devices lose the mode pane here, and clearGraphicalUserInterface puts it
            // back on the next selection.
            if (device.getMode().isAtMode())
                ctr.getCommandsGripPane().getChildren().remove(ctr.getModeGripPane());

            // Vodexl devices skip PLMN setup and read RAT, profile and ciphering data in
            // background services instead. This runLater hide is queued after the show queued by
            // clearGraphicalUserInterface, so the add-operator icon ends up hidden.
            if (device.getDeviceType().isVodexl()) {
                addRatElements();
                Platform.runLater(() -> addOperator.setVisible(false));
                // restart() cancels a read of an earlier selection that is still running, so
                // repeated device selections start each service again.
                ctr.getServiceReadRat().restart();
                ctr.getProfileService().restart();
                ctr.getTabCiphering().setDisable(false);
                ctr.getCipheringService().disableGuiElements(true, false, false);
            } else
                new Initialize(ctr).setupPLMN(ctr.getBranding());
        } else
            ctr.bodyButtonDeviceScanAction();
    }

    /**
     * Sends a fixed AT sequence for BG devices, one command after another in this order, each with
     * the default timeout. The final CEREG read follows all the configuration commands.
     */
    private void initBG77() {
        ctr.send(new Command(new Procedure(DeviceMode.AT, "ATE0"), Timeout.DEFAULT));
        ctr.send(new Command(new Procedure(DeviceMode.AT, "AT+CMEE=1"), Timeout.DEFAULT));
        ctr.send(new Command(new Procedure(DeviceMode.AT, "AT+CFUN=4"), Timeout.DEFAULT));
        ctr.send(new Command(new Procedure(DeviceMode.AT, "AT+COPS=2"), Timeout.DEFAULT));
        ctr.send(new Command(new Procedure(DeviceMode.AT, "AT+QPSMS=0"), Timeout.DEFAULT));
        ctr.send(new Command(new Procedure(DeviceMode.AT, "AT+QPSMCFG=20,4"), Timeout.DEFAULT));
        ctr.send(new Command(new Procedure(DeviceMode.AT, "AT+QCFG=\"psm/enter\",0"), Timeout.DEFAULT));
        ctr.send(new Command(new Procedure(DeviceMode.AT, "AT+QCFG=\"psm/urc\",1"), Timeout.DEFAULT));
        ctr.send(new Command(new Procedure(DeviceMode.AT, "AT+QURCCFG=\"urcport\",\"uart1\""), Timeout.DEFAULT));
        ctr.send(new Command(new Procedure(DeviceMode.AT, "AT+QINDCFG=\"all\",1,1"), Timeout.DEFAULT));
        ctr.send(new Command(new Procedure(DeviceMode.AT, "AT+QCFG=\"iotopmode\",2,1"), Timeout.DEFAULT));
        ctr.send(new Command(new Procedure(DeviceMode.AT, "AT+QCFG=\"band\",0,0,80000"), Timeout.DEFAULT));
        ctr.send(new Command(new Procedure(DeviceMode.AT, "AT+QCFG=\"nwscanseq\",00,1"), Timeout.DEFAULT));
        ctr.send(new Command(new Procedure(DeviceMode.AT, "AT+QCFG=\"servicedomain\",2,1"), Timeout.DEFAULT));
        ctr.send(new Command(new Procedure(DeviceMode.AT, "AT+CEREG?"), Timeout.DEFAULT));
    }

    /**
     * Removing is harmless when the box is absent.
     */
    private void removeRatElements() {
        ctr.getvBoxTransmit().getChildren().remove(ctr.gethBoxRat());
    }

    /**
     * Checks contains first because a JavaFX parent rejects the same node being added twice.
     */
    private void addRatElements() {
        if (!ctr.getvBoxTransmit().getChildren().contains(ctr.gethBoxRat()))
            ctr.getvBoxTransmit().getChildren().add(ctr.gethBoxRat());
    }

    // Check if SIM was inserted. Retry 5 times to ensure the correct result
    public void checkIfSimInserted(Command cpin) {
        // Example: if the first two sends fail and the third returns OK, the method returns after
        // two pauses. Only after five failed sends does it disable the transmit button and show
        // the no-SIM notification.
        for (int i = 0; i < 5; i++) {
            if (ctr.send(cpin).isOk())
                return;
            Time.pause(10);
        }
        // The GUI changes are posted to the FX thread with runLater, so they run after this method
        // returns.
        Platform.runLater(() -> {
            ctr.getTransmitButton().setDisable(true);
            new Notification(ctr).setErrorNotificationTextAndShow(ctr.getLanguage("string.noSim"));
        });
    }

    /**
     * Configuration reads the update and ciphering flags for the branding. A dev branding gets
     * both tabs whatever the flags say.
     */
    private void addDefaultTabs(Branding branding, ObservableList<Tab> tabObservableList, List<Tab> tabs) {
        Configuration configuration = new Configuration(branding);
        tabs.forEach(tab -> addTab(tabObservableList, tab));
        enableTab(configuration.read("update"), tabObservableList, ctr.getTabUpdate());
        enableTab(configuration.read("ciphering"), tabObservableList, ctr.getTabCiphering());
        if (branding.isNorlelorDev()) {
            addTab(tabObservableList, ctr.getTabUpdate());
            addTab(tabObservableList, ctr.getTabCiphering());
        }
    }

    /**
     * Keeps each tab at most once, so repeated selections can call this without duplicating tabs.
     */
    private void addTab(ObservableList<Tab> tabs, Tab tab) {
        if (!tabs.contains(tab))
            tabs.add(tab);
    }

    /**
     * Only the exact string "true" adds the tab. Null or any other value leaves the list unchanged
     * and does not remove a tab already present from an earlier selection.
     */
    private void enableTab(String enableTab, ObservableList<Tab> tabs, Tab tab) {
        if (enableTab != null && enableTab.equals("true"))
            addTab(tabs, tab);
    }

    /**
     * A syntax not listed in the switch removes nothing here. The final check removes the
     * performance tab for any syntax when the branding reports isNorlelor.
     */
    private void removeTabs(Syntax syntax, ObservableList<Tab> tabs, Branding branding) {
        switch (syntax) {
            case SARA_N:
                tabs.remove(ctr.getTabUpdate());
                tabs.remove(ctr.getTabCiphering());
                tabs.remove(ctr.getPingTab());
                break;
            case SARA_R:
                // For SARA_R, ciphering stays only on Vodexl devices, which are the ones
                // device_selection starts the ciphering service for.
                if (branding == Branding.VODAFONE || branding == Branding.NORLELOR_DEV)
                    tabs.remove(ctr.getPerformanceTab());
                if (!ctr.getActiveDevice().getDeviceType().isVodexl())
                    tabs.remove(ctr.getTabCiphering());
                tabs.remove(ctr.getPingTab());
                break;
            case EASY:
                tabs.remove(ctr.getGeoLocationTab());
                tabs.remove(ctr.getTabUpdate());
                tabs.remove(ctr.getTabCiphering());
                tabs.remove(ctr.getPingTab());
                break;
            case BG:
                tabs.remove(ctr.getTabCiphering());
                tabs.remove(ctr.getTabUpdate());
                tabs.remove(ctr.getPerformanceTab());
                break;
        }
        if (branding.isNorlelor())
            tabs.remove(ctr.getPerformanceTab());
    }

    /**
     * The separator is added right after its grid, so each device row in the list is followed by
     * its own separator.
     */
    public void addGridPaneAndSeparatorToDeviceListVBox(GridPane gridPane, Separator separator) {
        ctr.getDeviceListVBox().getChildren().add(gridPane);
        ctr.getDeviceListVBox().getChildren().add(separator);
    }

    public void bodyButtonDeviceScanAction() {
        // Switches to the first tab and closes any open port before scanning, so the scan does not
        // compete with an open connection.
        ctr.getCentralTabPane().getSelectionModel().select(0);

        if (ctr.getSerialComm() != null)
            ctr.commPortClose();

        // A new Service is built on each call. Its task runs deviceScan off the FX thread and
        // posts the detached status and the result view back with runLater.
        Service<Void> serviceDeviceScan = new Service<Void>() {
            @Override
            protected Task<Void> createTask() {
                return new Task<Void>() {
                    @Override
                    protected Void call() {
                        ctr.deviceScan();
                        Platform.runLater(() -> {
                            ctr.setModemStatus(ModemStatus.DETACHED);
                            ctr.bodyDeviceScanGUI();
                        });
                        return null;
                    }
                };
            }
        };

        // Service.start must be called on the FX thread, so the widget resets below finish before
        // the task's runLater block can run.
        serviceDeviceScan.start();

        // While scanning, the tables and device list are emptied, the progress bar is shown, and
        // refresh plus every feature tab are disabled. scanForDevices hides the bar and enables
        // refresh again.
        ctr.getTableCellInfo().clear();
        ctr.getTableConsole().clear();
        ctr.headerVisible(false);
        ctr.getDeviceListVBox().getChildren().clear();
        ctr.getProgressBarRefresh().setVisible(true);
        ctr.getRefreshButton().setDisable(true);
        ctr.getPerformanceTab().setDisable(true);
        ctr.getTabUpdate().setDisable(true);
        ctr.getAutomaticTXmodeTab().setDisable(true);
        ctr.getGeoLocationTab().setDisable(true);
        ctr.getPingTab().setDisable(true);
        ctr.getControlCenterTab().setDisable(true);
        ctr.getQuickStartTab().setDisable(true);
        ctr.getTabCiphering().setDisable(true);
    }

    /**
     * Returns null instead of throwing when the device list is null or the active index is out of
     * range, for example an index left from a scan that found more devices than the current list
     * holds.
     */
    public Device getActiveDevice() {
        try {
            return ctr.getDevicesList().get(ctr.getActiveDeviceNumber());
        } catch (NullPointerException | IndexOutOfBoundsException error) {
            return null;
        }
    }

    /**
     * Resets the widgets to a per-device starting state and re-adds the panes that
     * device_selection may have removed. Each re-add is guarded by contains to avoid adding the
     * same child twice.
     */
    private void clearGraphicalUserInterface() {
        ctr.getProcedureListView().setVisible(true);
        ctr.getParsing().clearMessage();
        ctr.getProcedureValueVBox().getChildren().clear();
        ctr.getProcedureKeyVBox().getChildren().clear();
        ctr.getSendValueTextField().getEditor().clear();
        ctr.getConsoleTable().getItems().clear();
        ctr.visiblePerformanceGridPanes(false);
        ctr.getControlCenterTab().setDisable(false);
        ctr.getTabUpdate().setDisable(false);
        ctr.getQuickStartTab().setDisable(false);
        ctr.getTransmitButton().setDisable(false);
        ctr.getCentralTabPane().getSelectionModel().select(0);
        ctr.getParameterColumnGridPane().maxWidthProperty().setValue(0);
        ctr.getConsoleTable().scrollTo(ctr.getTableConsole().size() - 1);
        ctr.getTransmitGeoButton().setDisable(true);
        ctr.getUpdateTextArea().setDisable(true);
        ctr.getUpdateTextArea().clear();
        ctr.getGeoTextFieldLat().clear();
        ctr.getGeoTextFieldLon().clear();
        ctr.getLabelCid().setText("");
        ctr.getLabelTac().setText("");
        ctr.getLabelMcc().setText("");
        ctr.getLabelMnc().setText("");
        ctr.getLabelUnplug().setText("");
        ctr.getCellInfoLeftVBox().setVisible(true);
        ctr.getCellInfoButton().setVisible(true);
        ctr.getCellInfoTable().setVisible(true);
        new AttachToggleButton(ctr).setVisible(true);
        ctr.getAttachLabel().setVisible(true);
        ctr.getTabCiphering().setDisable(true);
        ctr.getButtonUpdate().setText(ctr.getLanguage("button.update"));

        if (!ctr.getCommandsGripPane().getChildren().contains(ctr.getModeGripPane()))
            ctr.getCommandsGripPane().getChildren().add(ctr.getModeGripPane());
        if (!ctr.getCommandsGripPane().getChildren().contains(ctr.getProcedureListView()))
            ctr.getCommandsGripPane().getChildren().add(ctr.getProcedureListView());
        if (!ctr.getControlCenterGripPane().getChildren().contains(ctr.getCommandsButtonGripPane()))
            ctr.getControlCenterGripPane().getChildren().add(ctr.getCommandsButtonGripPane());
        if (!ctr.getControlCenterGripPane().getChildren().contains(ctr.getProcedureGripPane()))
            ctr.getControlCenterGripPane().getChildren().add(ctr.getProcedureGripPane());
        Platform.runLater(() -> addOperator.setVisible(true));
    }

    /**
     * Closes any connected port first. New reader, writer and connection objects then replace the
     * old ones in the controller, and the result is whatever connect reports.
     */
    public boolean comPortOpen(String port, int baudrate) {
        if (ctr.getSerialComm() != null && ctr.getSerialComm().isConnected())
            commPortClose();
        ctr.setSerialReader(new SerialReader(ctr));
        ctr.setSerialWriter(new SerialWriter(ctr));
        ctr.setSerialComm(new SerialComm(ctr.getSerialReader(), ctr.getSerialWriter()));
        return ctr.getSerialComm().connect(port, baudrate);
    }

    /**
     * Stops the reader and writer before disconnecting. The objects stay in the controller until
     * comPortOpen replaces them.
     */
    public void commPortClose() {
        if (ctr.getSerialComm() != null) {
            ctr.getSerialReader().stop();
            ctr.getSerialWriter().stop();
            ctr.getSerialComm().disconnect();
        }
    }

    public void visibleProgressBarRefresh(boolean visible) {
        ctr.getProgressBarRefresh().setVisible(visible);
    }

    /**
     * deviceSelectionGridPanes is shared by every row's click handler and holds the rows built in
     * this call, so a click can reset the highlight on all of them.
     */
    public void scanForDevices(List<Device> devices) {
        List<GridPane> deviceSelectionGridPanes = new ArrayList<>();
        List<ImageView> imageViews = new ArrayList<>();
        deviceSelectionGridPanes.clear();
        // deviceNumber is the index in devices, not the row count, so null entries are skipped without
        // shifting later indices. device_selection looks the index up in the controller's device
        // list, so both lists must share the same order.
        for (int i = 0; i < devices.size(); i++) {
            if (devices.get(i) != null) {
                GridPane gridPane = new GridPane();
                deviceSelectionGridPanes.add(gridPane);
                final int deviceNumber = i; // Finals for the lambda
                final Device device = devices.get(i);

                // Each row's image is appended here and fetched back as the last element when the
                // row is laid out.
                imageViews.add(new ImageView(device.getDeviceType().getImageUrl()));

                final Label modelKey = new Label("Model:");
                final Label modelValue = new Label(device.getDeviceType().getName());
                final Label imeiKey = new Label("IMEI:");
                final Label imeiValue = new Label(device.getImei());
                final Label baudrateKey = new Label("Baudrate:");
                final Label baudrateValue = new Label(device.getDeviceType().getBaudrate().getValue() + " bit/s");
                final Label portKey = new Label("Port:");
                final Label portValue = new Label(device.getPort().getName());

                gridPane.setMaxWidth(470);
                gridPane.setId("deviceSelectionGridPane");
                gridPane.setHgap(15);

                final Insets insets = new Insets(5, 5, 5, 5);
                modelKey.setPadding(insets);
                modelValue.setPadding(insets);
                imeiKey.setPadding(insets);
                imeiValue.setPadding(insets);
                baudrateKey.setPadding(insets);
                baudrateValue.setPadding(insets);
                portKey.setPadding(insets);
                portValue.setPadding(insets);

                // The image sits in column 1 and spans all remaining rows (Integer.MAX_VALUE
                // equals GridPane.REMAINING), beside the four key/value rows in columns 2 and 3.
                gridPane.add(imageViews.get(imageViews.size() - 1), 1, 0, 1, Integer.MAX_VALUE);
                gridPane.add(modelKey, 2, 0);
                gridPane.add(modelValue, 3, 0);
                gridPane.add(imeiKey, 2, 1);
                gridPane.add(imeiValue, 3, 1);
                gridPane.add(baudrateKey, 2, 2);
                gridPane.add(baudrateValue, 3, 2);
                gridPane.add(portKey, 2, 3);
                gridPane.add(portValue, 3, 3);

                Separator separator = new Separator();
                separator.setId("separator");
                ctr.addGridPaneAndSeparatorToDeviceListVBox(gridPane, separator);

                // Action for GridPane
                gridPane.setOnMouseClicked((event) -> {
                    ctr.device_selection(deviceNumber);
                    // Change the color of the selected device
                    for (int k = 0; k < deviceSelectionGridPanes.size(); k++) {
                        // Every child of the clicked row gets the fontBold id and every child of
                        // the other rows gets label, so only the clicked row is highlighted after
                        // each click.
                        for (int o = 0; o < deviceSelectionGridPanes.get(k).getChildren().size(); o++) {
                            if (deviceSelectionGridPanes.get(k) == gridPane)
                                deviceSelectionGridPanes.get(k).getChildren().get(o).setId("fontBold");
                            else
                                deviceSelectionGridPanes.get(k).getChildren().get(o).setId("label");
                        }
                    }
                });
            }
        }
        // Hides the progress bar and enables the refresh button that bodyButtonDeviceScanAction
        // turned off, even when no device was found.
        ctr.visibleProgressBarRefresh(false);
        ctr.disableRefreshButton(false);
    }
}
