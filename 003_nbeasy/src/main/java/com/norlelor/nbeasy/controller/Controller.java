/*
 * Serves as the main window's controller and the hub that model and view helpers call back into:
 * it owns the port handles, the answer parser, the cell info map and the console and cell info
 * lists. Commands go out through the synchronized send, which logs them and marks older parsed
 * answers as no longer current. procedureParsing takes received lines and updates the modem
 * status, socket state and cell labels. Slow work goes onto JavaFX Services, updates from other
 * threads are posted with Platform.runLater, and many actions do nothing while no device is
 * selected.
 */
package com.norlelor.nbeasy.controller;

import com.dlsc.gmapsfx.GoogleMapView;
import com.dlsc.gmapsfx.javascript.object.GoogleMap;
import com.norlelor.nbeasy.automatic.AutomaticTransmissionService;
import com.norlelor.nbeasy.model.CellInfo.CellInfoMap;
import com.norlelor.nbeasy.model.CellInfo.CellInfoMapUpdate;
import com.norlelor.nbeasy.model.Device;
import com.norlelor.nbeasy.model.DeviceMode;
import com.norlelor.nbeasy.model.History;
import com.norlelor.nbeasy.model.Message;
import com.norlelor.nbeasy.model.ModemStatus;
import com.norlelor.nbeasy.model.Network;
import com.norlelor.nbeasy.model.Operator;
import com.norlelor.nbeasy.model.SendDemo;
import com.norlelor.nbeasy.model.SerialCommunication.Procedure;
import com.norlelor.nbeasy.model.SerialCommunication.SerialComm;
import com.norlelor.nbeasy.model.SerialCommunication.SerialReader;
import com.norlelor.nbeasy.model.SerialCommunication.SerialWriter;
import com.norlelor.nbeasy.model.Server;
import com.norlelor.nbeasy.model.Syntax;
import com.norlelor.nbeasy.model.TableCellInfo;
import com.norlelor.nbeasy.model.ciphering.EncryptionInfo;
import com.norlelor.nbeasy.model.commands.Command;
import com.norlelor.nbeasy.model.commands.Sara_R4;
import com.norlelor.nbeasy.model.device.Detection;
import com.norlelor.nbeasy.model.firmware.InstallationService;
import com.norlelor.nbeasy.model.logback.Direction;
import com.norlelor.nbeasy.model.logback.Log;
import com.norlelor.nbeasy.model.parsing.Parsing;
import com.norlelor.nbeasy.model.parsing.Receive;
import com.norlelor.nbeasy.model.parsing.Result;
import com.norlelor.nbeasy.model.sending.ResultCode;
import com.norlelor.nbeasy.model.sending.SendToNorlelorCloud;
import com.norlelor.nbeasy.model.sending.Sending;
import com.norlelor.nbeasy.model.sending.Timeout;
import com.norlelor.nbeasy.response.MessageType;
import com.norlelor.nbeasy.response.Parameter;
import com.norlelor.nbeasy.services.CipheringService;
import com.norlelor.nbeasy.services.PingService;
import com.norlelor.nbeasy.services.ServiceReadRat;
import com.norlelor.nbeasy.services.ServiceSetRat;
import com.norlelor.nbeasy.tools.Time;
import com.norlelor.nbeasy.view.Branding;
import com.norlelor.nbeasy.view.DeviceSelection;
import com.norlelor.nbeasy.view.GeoLocation;
import com.norlelor.nbeasy.view.Notification;
import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXCheckBox;
import com.jfoenix.controls.JFXComboBox;
import com.jfoenix.controls.JFXProgressBar;
import com.jfoenix.controls.JFXRadioButton;
import com.jfoenix.controls.JFXTabPane;
import com.jfoenix.controls.JFXTextField;
import com.jfoenix.controls.JFXToggleButton;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.concurrent.CompletableFuture;

import javafx.application.HostServices;
import javafx.application.Platform;
import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Service;
import javafx.concurrent.Task;
import javafx.fxml.FXML;
import javafx.scene.Cursor;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.Separator;
import javafx.scene.control.Tab;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.skin.ProgressBarSkin;
import javafx.scene.image.ImageView;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

/**
 * The FXML controller of the main window. It holds the state of the session (devices, port,
 * parsing, cell info, operator, branding) and hands the work on to the model and view classes.
 */
public class Controller {

    /**
     * One line of the console table: time, sender and text.
     */
    public static class ConsoleEntry {
        /**
         * Set once in the constructor; the console table columns read them through the cell value
         * factories set in tableViewSetup.
         */
        private final String time, name, text;

        public ConsoleEntry(String time, String name, String text) {
            this.time = time;
            this.name = name;
            this.text = text;
        }

        public String getTime() {
            return time;
        }

        public String getName() {
            return name;
        }

        public String getText() {
            return text;
        }
    }

    /**
     * Injected by the FXMLLoader with the bundle it was given, and replaceable through
     * setLanguage; getLanguage falls back to the key while it is null.
     */
    @FXML private ResourceBundle resources;

    // header
    @FXML private GridPane headerGridPane;
    /**
     * Filled by viewDeviceInfo; headerVisible shows or hides the whole header grid.
     */
    @FXML private Label headerModelLabel, headerImeiLabel, headerFirmwareLabel, headerPortLabel, notificationLabel;

    @FXML private JFXTabPane centralTabPane;
    /**
     * blockApp disables every tab here except tabUpdate; setModemStatus enables geoLocationTab,
     * performanceTab, automaticTXmodeTab and pingTab only while the device's status counts as
     * attached.
     */
    @FXML private Tab deviceListTab, quickStartTab, controlCenterTab, geoLocationTab, performanceTab, automaticTXmodeTab,
            tabUpdate, tabCiphering, pingTab;

    // device list
    @FXML private VBox deviceListVBox;
    @FXML private JFXButton refreshButton;
    @FXML private ProgressBar progressBarRefresh;

    // quick start
    @FXML private JFXComboBox<String> comboBoxPLMN;
    @FXML private ImageView imageAdd;
    @FXML private Label attachLabel, labelUratWith;
    @FXML private VBox vBoxTransmit;
    @FXML private HBox hBoxRat;
    @FXML private JFXCheckBox uratM1CheckBox, uratNB1CheckBox;
    @FXML private JFXTextField transmitTextField, cloudTextField;
    @FXML private JFXButton transmitButton;

    // control center
    @FXML private GridPane controlCenterGripPane, commandsButtonGripPane, commandsGripPane, modeGripPane, procedureGripPane;
    /**
     * Read by sendButtonAction: when it is selected, even an EASY device gets the text as a plain
     * AT command.
     */
    @FXML private JFXToggleButton modeToggleButton;
    @FXML private ListView<String> commandsListView, procedureListView;
    @FXML private VBox procedureKeyVBox, procedureValueVBox, cellInfoLeftVBox;
    @FXML private ColumnConstraints parameterColumnGridPane;
    /**
     * An editable combo: its editor holds the command to send, and its items are the commands
     * typed so far.
     */
    @FXML private JFXComboBox<String> sendValueTextField;
    @FXML private TableView<ConsoleEntry> consoleTable;
    @FXML private TableColumn<ConsoleEntry, String> consoleTimeColumn, consoleNameColumn, consoleTextColumn;
    @FXML private JFXButton cellInfoButton;
    @FXML private TableView<TableCellInfo> cellInfoTable, cellInfoTableAutoTX;
    @FXML private TableColumn<TableCellInfo, String> cellInfoNameColumn, cellInfoValueColumn, cellInfoNameColumnAutoTX,
            cellInfoValueColumnAutoTX;
    @FXML private Label labelCid, labelTac, labelMcc, labelMnc;

    // geolocation
    @FXML private StackPane mapPane;
    @FXML private JFXTextField geoTextFieldLat, geoTextFieldLon;
    @FXML private JFXButton searchLocationButton, transmitGeoButton;
    @FXML private JFXRadioButton radioButtonWithWiFi;
    @FXML private Label positionLabel;

    // performance
    @FXML private GridPane performanceGridPane;

    // automatic TX
    @FXML private JFXTextField intervalHours, intervalMinutes, nextTxTextField, nextTxTextFieldNumber, lastTxResultTextField,
            lastTxResultTextFieldResult, receivedFromCloud;
    @FXML private JFXButton autoTxModeButton;

    // update
    @FXML private JFXTextField textFieldPath;
    @FXML private JFXButton buttonUpdate;
    @FXML private TextArea updateTextArea;
    @FXML private ProgressBar progressBarUpdate;
    @FXML private Label labelUnplug;

    // ciphering
    @FXML private JFXTextField plainTextTextField, imsiTextField, enckvcTextField, verkvcTextField, counterTextField,
            randomTextField, cmacTextField;
    @FXML private TextArea cipherTextTextArea;
    @FXML private Label imsiLabel, enckvcLabel, verkvcLabel, counterLabel, randomLabel, cmacLabel;
    @FXML private JFXButton chipheringButton, sendEncryptToCloud;
    @FXML private JFXProgressBar encryptProgressBar;

    // ping
    @FXML private GridPane hostPingGridPane, resultPingGridPane;
    @FXML private JFXTextField hostTextField, timeoutTextField, pingNumTextField, sentTextField, rcvdTextField, lostTextField,
            minTextField, maxTextField, avgTextField;
    @FXML private JFXButton startPingButton;

    /**
     * Built in initialize rather than declared in the FXML; map stays null until setMap is called.
     */
    private GoogleMapView mapViewGoogle;
    private GoogleMap map;

    /**
     * addTableConsoleEntry appends rows to this list on the FX thread, and tableViewSetup binds it
     * to the console table.
     */
    private final ObservableList<ConsoleEntry> tableConsole = FXCollections.observableArrayList();
    /**
     * Both cell info tables are given this one list in tableViewSetup, so an update shows in both.
     */
    private final ObservableList<TableCellInfo> tableCellInfo = FXCollections.observableArrayList();
    /**
     * Commands typed in the control center, without repeats and in order of first use;
     * sendButtonAction keeps the combo items in step with it.
     */
    private final List<String> procedureHistory = new ArrayList<>();
    private final CellInfoMap cellInfoMap = new CellInfoMap();
    private final Parsing parsing = new Parsing();

    private Branding branding;
    private Stage stage;
    private HostServices hostServices;
    /**
     * blocked is set by blockApp and makes closeAction refuse to close. transmissionRefused is set
     * when TRANSMITTING is asked for while not attached, and it is cleared by the next ATTACHED
     * status (see setModemStatus).
     */
    private boolean hostServiceActive, userPLMN, userDefaultPLMN, newVersionUpdate, blocked, transmissionRefused;
    private Operator operator;
    private Server targetServer;

    private List<Device> devicesList = new ArrayList<>();
    /**
     * Index into devicesList of the selected device, or -1 for none; deviceScan and removeDevice
     * reset it to -1.
     */
    private int activeDeviceNumber = -1;
    /**
     * Set by other classes through the setters; send writes nothing unless all three handles are
     * present and the port reports it is connected.
     */
    private SerialComm serialComm;
    private SerialReader serialReader;
    private SerialWriter serialWriter;
    /**
     * Kept for the next attach or detach toggle; see attachAndDetachToNetwork.
     */
    private Network network;

    /**
     * Built lazily by their getters; setTargetServer drops an idle autoTxService so that the next
     * one is built with the new server.
     */
    private AutomaticTransmissionService autoTxService;
    private CipheringService cipheringService;
    private ServiceReadRat serviceReadRat;
    /**
     * Set through setEncryptionInfo and setCiphered_text; sendEncryptToCloudAction does nothing
     * until both are set.
     */
    private EncryptionInfo encryptionInfo;
    private byte[] ciphered_text;

    /**
     * Reads the MNO profile of the device (AT+UMNOPROF?), started for VODEXL devices.
     */
    private final Service<ResultCode> profileService = new Service<ResultCode>() {
        @Override
        protected Task<ResultCode> createTask() {
            return new Task<ResultCode>() {
                @Override
                protected ResultCode call() {
                    // Runs on the service's worker thread, so send's wait for the device's answer
                    // does not hold up the FX thread.
                    return send(Sara_R4.getReadCommands().umnoprof());
                }
            };
        }
    };

    @FXML
    private void initialize() {
        // The map page is a setting, so runs without a map service can point it at a local page.
        mapViewGoogle = new GoogleMapView(System.getProperty("nbeasy.mapPage"), null, null, null, false);
        // Added to mapPane in code, because the view is built here and not in the FXML.
        mapPane.getChildren().add(mapViewGoogle);
        // JFoenix's own progress bar skin does not run on this JavaFX version: the plain skin shows
        // the secondary progress the ciphering service sets.
        encryptProgressBar.setSkin(new ProgressBarSkin(encryptProgressBar));
        encryptProgressBar.progressProperty().bind(encryptProgressBar.secondaryProgressProperty());
        // Picking a command copies it into the send box, where it can be edited before
        // sendButtonAction sends it; a cleared selection (null) leaves the box as it is.
        commandsListView.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue != null) {
                sendValueTextField.getEditor().setText(newValue);
            }
        });
        // Picking a procedure shows its parameters through viewProcedure, which also prefills the
        // send box.
        procedureListView.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue != null) {
                viewProcedure(newValue);
            }
        });
        comboBoxPLMN.setOnAction(event -> selectOperator(comboBoxPLMN.getSelectionModel().getSelectedItem()));
        // A click on the cloud field opens its text through the host services, but only after
        // setHostServiceActive(true); until then hostServices is not used.
        cloudTextField.setOnMouseClicked(event -> {
            if (hostServiceActive) {
                hostServices.showDocument(cloudTextField.getText());
            }
        });
    }

    /* ************************************** actions ************************************** */

    /**
     * Sends the command to the active port and waits for its result code. The command goes into the
     * console table and the log while a device is active; the answer lines are added by the reader.
     */
    public synchronized ResultCode send(Command command) {
        // Being synchronized on the controller, calls from different threads send one command at a
        // time, and each one waits for its own answer. With no port, or a closed one, nothing is
        // written and COM_PORT_FAILURE comes back at once.
        if (serialComm == null || serialWriter == null || serialReader == null || !serialComm.isConnected()) {
            return ResultCode.COM_PORT_FAILURE;
        }
        Device device = getActiveDevice();
        if (device != null) {
            // The procedure bytes are decoded with the platform charset and trimmed, so trailing
            // line ends do not reach the console or the log.
            String text = new String(command.getProcedure().getBytes()).trim();
            System.out.println("> " + text);
            addTableConsoleEntry(getLanguage("tableColumn.pc"), text);
            Log.write(branding, device.getImei(), Direction.REQUEST, text);
        }
        // Answers parsed before this command no longer count as current. The cloud's answer
        // (USORF, NSORF, EASY RX, BG77 HTTP) stays current until the next transmission: a command
        // sent meanwhile (the automatic TX's cell info, BG77's AT+QICLOSE) does not hide it.
        boolean transmission = command.getProcedure().getName().matches("(?s)(AT\\+USOST|AT\\+NSOST|EASY\\+TX|AT\\+QISENDEX).*");
        // Loops over a copy, so that changes to the parsed messages during the loop do not break
        // it. For example, sending AT+CSQ leaves a current USORF answer current, while sending
        // AT+USOST marks it as no longer current too.
        for (Message message : new ArrayList<>(parsing.getMessages())) {
            if (transmission || !List.of("USORF", "NSORF", "RX", "HTTP").contains(message.getOperationIdentifier())) {
                message.setCurrent(false);
            }
        }
        // A Sending is built on the current writer and reader, and its result code is returned as
        // it is.
        return new Sending(serialWriter, serialReader).withConfirmation(command);
    }

    /**
     * Probes all serial ports for devices; runs outside the FX thread.
     */
    public void deviceScan() {
        // The selection is cleared before the list is replaced, so an old index never points into
        // the new list; the port is closed afterwards and stays closed until a device is selected.
        activeDeviceNumber = -1;
        devicesList = new Detection(this).devices();
        commPortClose();
    }

    /**
     * Each of these delegates builds a new DeviceSelection on this controller, so any state that
     * helper holds lasts only for one call.
     */
    public void bodyDeviceScanGUI() {
        new DeviceSelection(this).scanForDevices(devicesList);
    }

    public void bodyButtonDeviceScanAction() {
        new DeviceSelection(this).bodyButtonDeviceScanAction();
    }

    public void device_selection(int deviceNumber) {
        new DeviceSelection(this).device_selection(deviceNumber);
    }

    public boolean comPortOpen(com.norlelor.nbeasy.model.device.Port port) {
        // Opens the named port at the port's baud rate value; the boolean comes from
        // DeviceSelection.
        return new DeviceSelection(this).comPortOpen(port.getName(), port.getBaudrate().getValue());
    }

    public void commPortClose() {
        new DeviceSelection(this).commPortClose();
    }

    public void disableRefreshButton(boolean disable) {
        new DeviceSelection(this).disableRefreshButton(disable);
    }

    public void visibleProgressBarRefresh(boolean visible) {
        new DeviceSelection(this).visibleProgressBarRefresh(visible);
    }

    public void addGridPaneAndSeparatorToDeviceListVBox(GridPane gridPane, Separator separator) {
        new DeviceSelection(this).addGridPaneAndSeparatorToDeviceListVBox(gridPane, separator);
    }

    /**
     * The port of the active device is gone: the device is dropped and the ports are scanned again.
     */
    public void removeDevice() {
        // The rescan is posted with runLater, so it runs on the FX thread whatever thread reports
        // that the port is gone.
        Device device = getActiveDevice();
        if (device != null) {
            devicesList.remove(device);
        }
        activeDeviceNumber = -1;
        Platform.runLater(this::bodyButtonDeviceScanAction);
    }

    /**
     * Attaches or detaches the active device; the next toggle gets a fresh Network, because a
     * JavaFX Service starts only once.
     */
    public void attachAndDetachToNetwork() {
        // Calls from other threads are re-posted to the FX thread, where a JavaFX Service has to
        // be started and where the cursor node may be changed.
        if (!Platform.isFxApplicationThread()) {
            Platform.runLater(this::attachAndDetachToNetwork);
            return;
        }
        if (getActiveDevice() == null) {
            return;
        }
        // The stored network runs this toggle, and a fresh one is stored for the next. On the
        // first call both are new: toggle 1 runs A and stores B, and toggle 2 runs B and stores C.
        Network current = network != null ? network : new Network(getActiveDevice(), this);
        network = new Network(getActiveDevice(), this);
        setCursorHeaderGridPane(Cursor.WAIT);
        current.attach();
    }

    /**
     * Updates the cell info map and table from the device, then the cell labels.
     */
    public void cellInfoUpdate() {
        // updating runs on the calling thread (a background service in
        // buttonCellInfoUpdateAction); the cell labels are set on the FX thread afterwards.
        new CellInfoMapUpdate(this).updating();
        Platform.runLater(() -> new GeoLocation(this).setCellTowerIndicationLabel());
    }

    /**
     * Feeds one received line to the parsing and acts on what it parsed: the registration status,
     * socket data notifications and the cell labels.
     */
    public void procedureParsing(String reception, Syntax syntax) {
        // The text status of EASY devices is checked before the parse result, so it is applied
        // even when the parser does not know the line.
        boolean parsed = parsing.parseProcedure(reception, syntax);
        Device device = getActiveDevice();
        String line = reception.trim();
        if (line.startsWith("EASY") && line.contains("ModemStatus:")) {
            // EASY devices report their status as text, e.g. "EASY~ModemStatus:Attached".
            String status = line.substring(line.indexOf("ModemStatus:") + "ModemStatus:".length()).trim();
            // Names are compared without regard to case; status text that matches no ModemStatus
            // changes nothing.
            for (ModemStatus modemStatus : ModemStatus.values()) {
                if (modemStatus.name().equalsIgnoreCase(status)) {
                    setModemStatus(modemStatus);
                }
            }
        }
        if (!parsed) {
            return;
        }
        // Branches test the start of the trimmed line, so leading whitespace does not matter; a
        // line with none of these prefixes only updates the parser.
        if (line.startsWith("+CEREG")) {
            Message message = parsing.suchMessageProcedureConfirm(MessageType.RESPONSE, "CEREG");
            if (message != null) {
                String stat = message.getParameters().get(Parameter.STAT.getName());
                String tac = message.getParameters().get(Parameter.TAC.getName());
                String ci = message.getParameters().get(Parameter.CI.getName());
                // A missing or empty TAC or CI leaves the earlier value in the map; the TAC is
                // stored in double quotes and the CI as it came.
                if (tac != null && !tac.isEmpty()) {
                    cellInfoMap.addToCellInfoMap(Parameter.TAC.getName(), "\"" + tac + "\"");
                }
                if (ci != null && !ci.isEmpty()) {
                    cellInfoMap.addToCellInfoMap(Parameter.CI.getName(), ci);
                }
                // Without a stat parameter the modem status stays as it is, but the cell labels
                // are still refreshed.
                if (stat != null) {
                    registration(stat);
                }
                Platform.runLater(() -> new GeoLocation(this).setCellTowerIndicationLabel());
            }
        } else if (line.startsWith("+NSONMI") || line.startsWith("+UUSORF")) {
            // These two notifications are handled on the calling thread, unlike +QIURC below.
            new Receive(this).receivesDataOnASocket();
        } else if (line.startsWith("+QIURC")) {
            // BG77 reads the data at once (AT+QIRD): off the reader thread, which has to read the answer.
            CompletableFuture.runAsync(() -> new Receive(this).receivesDataOnASocket());
        } else if (line.startsWith("+USOCR") && device != null) {
            // The socket id in the +USOCR answer marks the device's socket as open. A missing
            // parameter leaves the socket unmarked, and a non-numeric one throws
            // NumberFormatException out of this method.
            Message message = parsing.suchMessageProcedureConfirm(MessageType.RESPONSE, "USOCR");
            if (message != null && message.getParameters().get(Parameter.SOCKET.getName()) != null) {
                device.setSocket(true);
                device.setSocketId(Integer.parseInt(message.getParameters().get(Parameter.SOCKET.getName())));
            }
        }
    }

    // 3GPP registration states: 1 home, 5 roaming = registered; 2 searching; others not registered.
    private void registration(String stat) {
        Device device = getActiveDevice();
        // A transmitting device keeps that status whatever CEREG reports, and with no active
        // device nothing changes.
        if (device == null || device.getModemStatus() == ModemStatus.TRANSMITTING) {
            return;
        }
        switch (stat) {
            case "1":
            case "5":
                setModemStatus(ModemStatus.ATTACHED);
                break;
            // While detaching, a searching report does not switch the status back to attaching.
            case "2":
                if (device.getModemStatus() != ModemStatus.DETACHING) {
                    setModemStatus(ModemStatus.ATTACHING);
                }
                break;
            // Any other state, such as 0, detaches, except during an attach, which then stays
            // ATTACHING.
            default:
                if (device.getModemStatus() != ModemStatus.ATTACHING) {
                    setModemStatus(ModemStatus.DETACHED);
                }
                break;
        }
    }

    /**
     * Stores the status in the active device and shows it beside the attach toggle.
     */
    public void setModemStatus(ModemStatus modemStatus) {
        Device device = getActiveDevice();
        if (device != null) {
            // A modem that is not attached does not transmit (SendToNorlelorCloud starts the attach
            // instead), and the end of such a refused transmission leaves the status as it is.
            if (modemStatus == ModemStatus.TRANSMITTING && !device.getModemStatus().isAttached()) {
                transmissionRefused = true;
                return;
            }
            // For example, the status is DETACHED and a transmission is asked for: TRANSMITTING is
            // refused and flagged, then the ATTACHED that follows clears the flag, and the device
            // stays DETACHED.
            if (modemStatus == ModemStatus.ATTACHED && transmissionRefused) {
                transmissionRefused = false;
                return;
            }
            device.setModemStatus(modemStatus);
        }
        // The status is read when shown, so a late update from the reader thread cannot show an
        // older status.
        Runnable show = () -> {
            // With no active device the label is emptied and the network tabs are disabled,
            // whatever status was passed.
            ModemStatus status = device == null ? modemStatus : device.getModemStatus();
            attachLabel.setText(device == null ? "" : status.toString());
            // The tabs that need the network (disabled by the scan) are usable while attached.
            for (Tab tab : List.of(geoLocationTab, performanceTab, automaticTXmodeTab, pingTab)) {
                tab.setDisable(device == null || !status.isAttached());
            }
            if (attachLabel.getParent() != null) {
                // The attach toggle is found by its id in the label's parent rather than held as a
                // field; it is on while the status counts as attached or is ATTACHING.
                attachLabel.getParent().lookupAll("#attachToggleButton").forEach(node -> {
                    if (node instanceof JFXToggleButton) {
                        ((JFXToggleButton) node).setSelected(status.isAttached() || status == ModemStatus.ATTACHING);
                    }
                });
            }
        };
        // On the FX thread the change applies before the caller goes on; from other threads it is
        // posted.
        if (Platform.isFxApplicationThread()) {
            show.run();
        } else {
            Platform.runLater(show);
        }
    }

    public void addTableConsoleEntry(String name, String response) {
        // Line breaks are removed, not replaced, so "OK\r\n" becomes "OK"; a reply made only of
        // line breaks adds no row.
        String text = response.replace("\r", "").replace("\n", "");
        if (text.isEmpty()) {
            return;
        }
        // The time is taken on the calling thread, before the row is posted; the table then
        // scrolls to the new last row.
        ConsoleEntry entry = new ConsoleEntry(Time.timeHHMMSS(), name, text);
        Platform.runLater(() -> {
            tableConsole.add(entry);
            consoleTable.scrollTo(tableConsole.size() - 1);
        });
    }

    /**
     * For EASY devices the help procedure is read, so that the parsing knows the procedures, and
     * the procedures are listed.
     */
    public void addMessagesToProcedureListView() {
        // The list is cleared first, so with no device, or with a device that is not EASY, it
        // stays empty.
        procedureListView.getItems().clear();
        Device device = getActiveDevice();
        if (device == null || device.getMode() != DeviceMode.EASYIF) {
            return;
        }
        // send returns only after the answer, so the procedures the help taught the parser are
        // present in the loop below.
        send(new Command(new Procedure(DeviceMode.EASYIF, "EASY+Help"), Timeout.DEFAULT));
        for (Message message : new ArrayList<>(parsing.getMessages())) {
            // Entries are named EASY + message type + operation identifier, the form viewProcedure
            // matches; only messages with the EASY prefix are listed, once each.
            String name = "EASY" + message.getMessageType() + message.getOperationIdentifier();
            if ("EASY".equals(message.getPrefix()) && !procedureListView.getItems().contains(name)) {
                procedureListView.getItems().add(name);
            }
        }
    }

    // Shows the parameter names of a procedure and their last values.
    private void viewProcedure(String name) {
        procedureKeyVBox.getChildren().clear();
        procedureValueVBox.getChildren().clear();
        for (Message message : new ArrayList<>(parsing.getMessages())) {
            if (name.equals("EASY" + message.getMessageType() + message.getOperationIdentifier())) {
                // Each parameter name is read under its index as text ("0", "1", ...) and its
                // value under that name; only the first message with a matching name is shown.
                for (int i = 0; i < message.getNumberOfParameters(); i++) {
                    String key = message.getParameters().get(String.valueOf(i));
                    procedureKeyVBox.getChildren().add(new Label(key));
                    procedureValueVBox.getChildren().add(new Label(message.getParameters().get(key)));
                }
                // The parameter column collapses to width 0 when there are no parameters, and a
                // procedure that has parameters is prefilled with a trailing colon, ready for its
                // values.
                parameterColumnGridPane.setMaxWidth(message.getNumberOfParameters() > 0 ? Double.MAX_VALUE : 0);
                sendValueTextField.getEditor().setText(name + (message.getNumberOfParameters() > 0 ? ":" : ""));
                return;
            }
        }
    }

    public void viewDeviceInfo(Device device) {
        // The device's type, IMEI, firmware version and port are read without null checks, so they
        // have to be set.
        headerModelLabel.setText(device.getDeviceType().getName());
        headerImeiLabel.setText(device.getImei());
        headerFirmwareLabel.setText(device.getFirmwareVersion());
        headerPortLabel.setText(device.getPort().getName());
        headerVisible(true);
    }

    public void headerVisible(boolean visible) {
        headerGridPane.setVisible(visible);
    }

    public void setCursorHeaderGridPane(Cursor cursor) {
        // Posted with runLater, so it can be called from any thread.
        Platform.runLater(() -> headerGridPane.setCursor(cursor));
    }

    public void visiblePerformanceGridPanes(boolean visible) {
        performanceGridPane.setVisible(visible);
    }

    public void tableViewSetup() {
        // Needs the FXML fields injected. It wires the columns to the ConsoleEntry and
        // TableCellInfo getters and gives both cell info tables the same list.
        consoleTimeColumn.setCellValueFactory(c -> new SimpleStringProperty(c.getValue().getTime()));
        consoleNameColumn.setCellValueFactory(c -> new SimpleStringProperty(c.getValue().getName()));
        consoleTextColumn.setCellValueFactory(c -> new SimpleStringProperty(c.getValue().getText()));
        consoleTable.setItems(tableConsole);
        cellInfoNameColumn.setCellValueFactory(c -> new SimpleStringProperty(c.getValue().getName()));
        cellInfoValueColumn.setCellValueFactory(c -> new SimpleStringProperty(c.getValue().getValue()));
        cellInfoNameColumnAutoTX.setCellValueFactory(c -> new SimpleStringProperty(c.getValue().getName()));
        cellInfoValueColumnAutoTX.setCellValueFactory(c -> new SimpleStringProperty(c.getValue().getValue()));
        cellInfoTable.setItems(tableCellInfo);
        cellInfoTableAutoTX.setItems(tableCellInfo);
    }

    public void updateProgressBar(double progress) {
        // Posted to the FX thread, so it can be called from any thread; the value uses
        // ProgressBar's range, 0 to 1, or negative for indeterminate.
        Platform.runLater(() -> progressBarUpdate.setProgress(progress));
    }

    /**
     * Blocks the window while the firmware update runs: only the update tab stays usable and the
     * window cannot be closed.
     */
    public void blockApp(boolean block) {
        // The refresh button, the device list and every tab except tabUpdate follow the flag, and
        // unblocking enables all of them again; nodes change here directly, so the call belongs on
        // the FX thread.
        blocked = block;
        refreshButton.setDisable(block);
        deviceListVBox.setDisable(block);
        for (Tab tab : centralTabPane.getTabs()) {
            if (tab != tabUpdate) {
                tab.setDisable(block);
            }
        }
    }

    public Result sendDemoStringWithTime(String demoString, String demoTime) {
        // Returns SendDemo's result on the calling thread; transmit calls it from a background
        // task.
        return new SendDemo(this).sendDemoStringWithTime(demoString, demoTime);
    }

    public void setNotificationErrorText(String text) {
        Platform.runLater(() -> new Notification(this).setErrorNotificationTextAndShow(text));
    }

    /* ************************************** FXML handlers ************************************** */

    @FXML
    private void refreshButtonAction() {
        // Runs the same scan as the device list's own scan action.
        bodyButtonDeviceScanAction();
    }

    @FXML
    private void transmitButtonAction() {
        // An empty field sends its prompt text, so the default message goes out without typing.
        transmit(transmitTextField.getText().isEmpty() ? transmitTextField.getPromptText() : transmitTextField.getText());
    }

    @FXML
    private void transmitGeoButtonAction() {
        transmit(getLanguage("string.currentLocation"));
    }

    // Opens a socket where the device needs one, then sends the text with the cell info and shows
    // the status the cloud answers.
    private void transmit(String text) {
        // With no active device, nothing is sent and the button stays enabled.
        Device device = getActiveDevice();
        if (device == null) {
            return;
        }
        // The button stays disabled until the task succeeds or fails, so this button runs one
        // transmission at a time.
        transmitButton.setDisable(true);
        Service<Result> service = new Service<Result>() {
            @Override
            protected Task<Result> createTask() {
                return new Task<Result>() {
                    @Override
                    protected Result call() {
                        // Both steps run on the service's worker thread, because send blocks until
                        // the device answers.
                        openSocket(device);
                        return sendDemoStringWithTime(text, Time.timedMMyyyyHHmmss());
                    }
                };
            }
        };
        service.setOnSucceeded(event -> {
            transmitButton.setDisable(false);
            Result result = service.getValue();
            // A result without an HTTP status shows no notification; otherwise a success or error
            // notice shows the status value.
            if (result.getHttpResponseStatus() != null) {
                if (result.getHttpResponseStatus().isStatusSuccessful()) {
                    new Notification(this).setNotificationTextAndShow(getLanguage("label.success") + ": "
                            + result.getHttpResponseStatus().getValue());
                } else {
                    setNotificationErrorText(getLanguage("string.transmissionError") + ": "
                            + result.getHttpResponseStatus().getValue());
                }
            }
        });
        // A failed task, for example an exception from openSocket, only re-enables the button and
        // shows nothing.
        service.setOnFailed(event -> transmitButton.setDisable(false));
        service.start();
    }

    // Opens the UDP socket where the device needs one (SARA_R, SARA_N) and has none yet.
    private void openSocket(Device device) {
        // 17 is the IP protocol number for UDP. For SARA_R the socket flag is set later, when the
        // +USOCR answer reaches procedureParsing; for SARA_N it is set here on OK, with id 0. The
        // SARA_N branch reads targetServer's UDP port, so targetServer has to be set; other
        // syntaxes, or an open socket, send nothing.
        if (!device.isSocket() && device.getSyntax() == Syntax.SARA_R) {
            send(Sara_R4.getSetCommands().usocr(17));
        } else if (!device.isSocket() && device.getSyntax() == Syntax.SARA_N) {
            if (send(new Command(new Procedure(DeviceMode.AT, "AT+NSOCR=\"DGRAM\",17,"
                    + targetServer.getUdpPort() + ",1"), Timeout.DEFAULT)).isOk()) {
                device.setSocket(true);
                device.setSocketId(0);
            }
        }
    }

    @FXML
    private void attachToggleButtonAction() {
        attachAndDetachToNetwork();
    }

    @FXML
    private void sendButtonAction() {
        String text = sendValueTextField.getEditor().getText().trim();
        Device device = getActiveDevice();
        if (text.isEmpty() || device == null) {
            return;
        }
        // The typed commands are kept in the history list and file.
        if (!procedureHistory.contains(text)) {
            procedureHistory.add(text);
            sendValueTextField.getItems().add(text);
        }
        // The history file gets every sent command, repeats included, under the device type's
        // name; only the in-memory list and combo skip repeats.
        new History(branding).write(device.getDeviceType().getName(), text);
        // EASY mode is used only for an EASY device with the mode toggle off; otherwise the text
        // goes out as a plain AT command.
        DeviceMode mode = device.getMode() == DeviceMode.EASYIF && !modeToggleButton.isSelected()
                ? DeviceMode.EASYIF : DeviceMode.AT;
        // Sent on a background service, so the FX thread does not wait for the answer.
        runInBackground(() -> send(new Command(new Procedure(mode, text), Timeout.DEFAULT)));
    }

    @FXML
    private void buttonCellInfoUpdateAction() {
        // The button is disabled while the update runs and enabled again on success or failure, so
        // this button never starts overlapping updates.
        cellInfoButton.setDisable(true);
        Service<Void> service = backgroundService(this::cellInfoUpdate);
        service.setOnSucceeded(event -> cellInfoButton.setDisable(false));
        service.setOnFailed(event -> cellInfoButton.setDisable(false));
        service.start();
    }

    @FXML
    private void searchLocationButtonAction() {
        new GeoLocation(this).findLocation();
    }

    @FXML
    private void autoTxModeButtonAction() {
        // One button starts and stops: a running service is cancelled. Otherwise, with a device,
        // the socket step runs first and the service restarts only if that step succeeds, so a
        // failed socket step leaves it stopped.
        if (getAutoTxService().isRunning()) {
            getAutoTxService().cancel();
        } else if (getActiveDevice() != null) {
            // The batches go out on the device's socket: it is opened first where needed.
            Device device = getActiveDevice();
            Service<Void> socket = backgroundService(() -> openSocket(device));
            socket.setOnSucceeded(event -> getAutoTxService().restart());
            socket.start();
        }
    }

    @FXML
    private void uratCheckBoxAction() {
        // The RAT and ping actions build a new service on each click, while the ciphering action
        // restarts one kept instance.
        new ServiceSetRat(this).start();
    }

    @FXML
    private void startPingButtonAction() {
        new PingService(this).start();
    }

    @FXML
    private void chipheringButtonAction() {
        // restart cancels a run still in progress and starts again, because a JavaFX Service that
        // has run cannot simply be started a second time.
        getCipheringService().restart();
    }

    @FXML
    private void sendEncryptToCloudAction() {
        Device device = getActiveDevice();
        if (encryptionInfo == null || ciphered_text == null || device == null) {
            return;
        }
        // The batch is comma-separated key="value" pairs in a fixed order: e holds the ciphered
        // text, and im, ek, vk, co, rn and cm hold the encryptionInfo values in the order of the
        // getters. The ciphered bytes are turned into text with the platform charset.
        String batch = "e=\"" + new String(ciphered_text) + "\",im=\"" + encryptionInfo.getImsi() + "\",ek=\""
                + encryptionInfo.getEnc_kvc() + "\",vk=\"" + encryptionInfo.getVer_kvc() + "\",co=\""
                + encryptionInfo.getCounter() + "\",rn=\"" + encryptionInfo.getRandom_number() + "\",cm=\""
                + encryptionInfo.getCmac() + "\"";
        // Runs off the FX thread; any result other than OK from the cloud transmission shows a
        // transmission error.
        runInBackground(() -> {
            openSocket(device);
            SendToNorlelorCloud cloud = new SendToNorlelorCloud(this);
            cloud.setBatchData(batch);
            if (cloud.transmit(targetServer) != ResultCode.OK) {
                setNotificationErrorText(getLanguage("string.transmissionError"));
            }
        });
    }

    @FXML
    private void buttonPathAction() {
        // A cancelled dialog returns null and leaves the path field as it was.
        File file = new FileChooser().showOpenDialog(stage);
        if (file != null) {
            textFieldPath.setText(file.getAbsolutePath());
        }
    }

    @FXML
    private void buttonUpdateAction() {
        // The button has two roles: after setNewVersionUpdate(true) it releases the window and
        // rescans; otherwise it starts an installation on the active device and disables itself,
        // and this method does not enable it again.
        if (newVersionUpdate) {
            // After an update the button releases the window (blocked while it ran) and reloads the device list.
            newVersionUpdate = false;
            blockApp(false);
            buttonUpdate.setText(getLanguage("button.update"));
            bodyButtonDeviceScanAction();
        } else if (getActiveDevice() != null) {
            buttonUpdate.setDisable(true);
            new InstallationService(this).start();
        }
    }

    @FXML
    private void saveHistoryAction() {
        File file = new FileChooser().showSaveDialog(stage);
        if (file != null) {
            // A cancelled dialog saves nothing; otherwise the history of the current branding goes
            // to the chosen file.
            new History(branding).safe(file);
        }
    }

    @FXML
    private void clearHistoryAction() {
        // The history file, the in-memory list and the combo items are cleared together, so they
        // stay in step.
        new History(branding).clear();
        procedureHistory.clear();
        sendValueTextField.getItems().clear();
    }

    @FXML
    private void closeAction() {
        // Refused while blockApp(true) is in force.
        if (!isClosingBlocked()) {
            stage.close();
        }
    }

    private void selectOperator(String selected) {
        if (selected == null || branding == null) {
            return;
        }
        // Matched by toString against the combo text; no match, or no branding yet, keeps the
        // current operator.
        for (Operator op : branding.getOperators()) {
            if (op.toString().equals(selected)) {
                operator = op;
                return;
            }
        }
    }

    private void runInBackground(Runnable runnable) {
        backgroundService(runnable).start();
    }

    /**
     * Each call wraps the runnable in a new Service. An exception from the runnable fails the
     * task, which runs the service's onFailed handler if one is set.
     */
    private Service<Void> backgroundService(Runnable runnable) {
        return new Service<Void>() {
            @Override
            protected Task<Void> createTask() {
                return new Task<Void>() {
                    @Override
                    protected Void call() {
                        runnable.run();
                        return null;
                    }
                };
            }
        };
    }

    /* ************************************** state ************************************** */

    public String getLanguage(String key) {
        // Falls back to the key itself when the bundle is not set or lacks the key, so
        // "label.success" then shows as it is.
        try {
            return resources.getString(key);
        } catch (MissingResourceException | NullPointerException e) {
            return key;
        }
    }

    public String getLanguageProperties(String key) {
        return getLanguage(key);
    }

    public void setLanguage(ResourceBundle resources) {
        this.resources = resources;
    }

    /**
     * A new DeviceSelection is asked on each call, so nothing is cached here.
     */
    public Device getActiveDevice() {
        return new DeviceSelection(this).getActiveDevice();
    }

    public boolean isDeviceActive() {
        return getActiveDevice() != null;
    }

    /**
     * A device is selected and its port is open.
     */
    public boolean isDeviceAttached() {
        // True means the port is open, not that the modem is on the network; the modem status
        // tells that.
        return getActiveDevice() != null && serialComm != null && serialComm.isConnected();
    }

    /**
     * True while closing must be refused (the firmware update runs).
     */
    public boolean isClosingBlocked() {
        return blocked;
    }

    public AutomaticTransmissionService getAutoTxService() {
        // Built on first use and kept until setTargetServer drops it while it is idle.
        if (autoTxService == null) {
            autoTxService = new AutomaticTransmissionService(this);
        }
        return autoTxService;
    }

    public CipheringService getCipheringService() {
        // Built once and reused; chipheringButtonAction restarts this same instance.
        if (cipheringService == null) {
            cipheringService = new CipheringService(this);
        }
        return cipheringService;
    }

    public ServiceReadRat getServiceReadRat() {
        // Built on first use and reused afterwards.
        if (serviceReadRat == null) {
            serviceReadRat = new ServiceReadRat(this);
        }
        return serviceReadRat;
    }

    public Service<ResultCode> getProfileService() {
        return profileService;
    }

    public int getActiveDeviceNumber() { return activeDeviceNumber; }
    public void setActiveDeviceNumber(int activeDeviceNumber) { this.activeDeviceNumber = activeDeviceNumber; }
    public List<Device> getDevicesList() { return devicesList; }
    public Branding getBranding() { return branding; }
    /**
     * The branding supplies the operators for selectOperator and is passed to Log and History.
     */
    public void setBranding(Branding branding) { this.branding = branding; }
    public void setStage(Stage stage) { this.stage = stage; }
    public void setHostServices(HostServices hostServices) { this.hostServices = hostServices; }
    public void setHostServiceActive(boolean hostServiceActive) { this.hostServiceActive = hostServiceActive; }
    public void setNewVersionUpdate(boolean newVersionUpdate) { this.newVersionUpdate = newVersionUpdate; }
    public Operator getOperator() { return operator; }
    public void setOperator(Operator operator) { this.operator = operator; }
    public Server getTargetServer() { return targetServer; }

    public void setTargetServer(Server targetServer) {
        this.targetServer = targetServer;
        // The automatic transmission keeps the server it was built with.
        if (autoTxService != null && !autoTxService.isRunning()) {
            autoTxService = null;
        }
    }

    public boolean isUserPLMN() { return userPLMN; }
    public void setUserPLMN(boolean userPLMN) { this.userPLMN = userPLMN; }
    public boolean isUserDefaultPLMN() { return userDefaultPLMN; }
    public void setUserDefaultPLMN(boolean userDefaultPLMN) { this.userDefaultPLMN = userDefaultPLMN; }
    /**
     * Replaces the network kept for the next attach toggle.
     */
    public void setNetwork(Network network) { this.network = network; }
    public SerialComm getSerialComm() { return serialComm; }
    public void setSerialComm(SerialComm serialComm) { this.serialComm = serialComm; }
    public SerialReader getSerialReader() { return serialReader; }
    public void setSerialReader(SerialReader serialReader) { this.serialReader = serialReader; }
    public SerialWriter getSerialWriter() { return serialWriter; }
    public void setSerialWriter(SerialWriter serialWriter) { this.serialWriter = serialWriter; }
    public Parsing getParsing() { return parsing; }
    public CellInfoMap getCellInfoMap() { return cellInfoMap; }
    public ObservableList<TableCellInfo> getTableCellInfo() { return tableCellInfo; }
    public ObservableList<ConsoleEntry> getTableConsole() { return tableConsole; }
    public List<String> getProcedureHistory() { return procedureHistory; }
    /**
     * These are the list view's own items, so adding to the returned list adds to the view.
     */
    public ObservableList<String> getCommands() { return commandsListView.getItems(); }
    public GoogleMap getMap() { return map; }
    public void setMap(GoogleMap map) { this.map = map; }
    public GoogleMapView getMapViewGoogle() { return mapViewGoogle; }
    public void setEncryptionInfo(EncryptionInfo encryptionInfo) { this.encryptionInfo = encryptionInfo; }
    /**
     * The array is stored as passed, so changes the caller makes to it later show up in the next
     * batch.
     */
    public void setCiphered_text(byte[] ciphered_text) { this.ciphered_text = ciphered_text; }

    /* ************************************** nodes ************************************** */

    public Label getNotificationLabel() { return notificationLabel; }
    /**
     * Node getters through which the view and service classes read and change the window.
     */
    public JFXTabPane getCentralTabPane() { return centralTabPane; }
    public Tab getQuickStartTab() { return quickStartTab; }
    public Tab getControlCenterTab() { return controlCenterTab; }
    public Tab getGeoLocationTab() { return geoLocationTab; }
    public Tab getPerformanceTab() { return performanceTab; }
    public Tab getAutomaticTXmodeTab() { return automaticTXmodeTab; }
    public Tab getTabUpdate() { return tabUpdate; }
    public Tab getTabCiphering() { return tabCiphering; }
    public Tab getPingTab() { return pingTab; }
    public VBox getDeviceListVBox() { return deviceListVBox; }
    public JFXButton getRefreshButton() { return refreshButton; }
    public ProgressBar getProgressBarRefresh() { return progressBarRefresh; }
    public JFXComboBox<String> getComboBoxPLMN() { return comboBoxPLMN; }
    public ImageView getImageAdd() { return imageAdd; }
    public Label getAttachLabel() { return attachLabel; }
    public Label getLabelUratWith() { return labelUratWith; }
    public VBox getvBoxTransmit() { return vBoxTransmit; }
    public HBox gethBoxRat() { return hBoxRat; }
    public JFXCheckBox getUratM1CheckBox() { return uratM1CheckBox; }
    public JFXCheckBox getUratNB1CheckBox() { return uratNB1CheckBox; }
    public JFXTextField getTransmitTextField() { return transmitTextField; }
    public JFXTextField getCloudTextField() { return cloudTextField; }
    public JFXButton getTransmitButton() { return transmitButton; }
    public GridPane getControlCenterGripPane() { return controlCenterGripPane; }
    public GridPane getCommandsButtonGripPane() { return commandsButtonGripPane; }
    public GridPane getCommandsGripPane() { return commandsGripPane; }
    public GridPane getModeGripPane() { return modeGripPane; }
    public GridPane getProcedureGripPane() { return procedureGripPane; }
    public JFXToggleButton getModeToggleButton() { return modeToggleButton; }
    public ListView<String> getProcedureListView() { return procedureListView; }
    public VBox getProcedureKeyVBox() { return procedureKeyVBox; }
    public VBox getProcedureValueVBox() { return procedureValueVBox; }
    public ColumnConstraints getParameterColumnGridPane() { return parameterColumnGridPane; }
    public JFXComboBox<String> getSendValueTextField() { return sendValueTextField; }
    public TableView<ConsoleEntry> getConsoleTable() { return consoleTable; }
    public VBox getCellInfoLeftVBox() { return cellInfoLeftVBox; }
    public JFXButton getCellInfoButton() { return cellInfoButton; }
    public TableView<TableCellInfo> getCellInfoTable() { return cellInfoTable; }
    public TableView<TableCellInfo> getCellInfoTableAutoTX() { return cellInfoTableAutoTX; }
    public Label getLabelCid() { return labelCid; }
    public Label getLabelTac() { return labelTac; }
    public Label getLabelMcc() { return labelMcc; }
    public Label getLabelMnc() { return labelMnc; }
    public JFXTextField getGeoTextFieldLat() { return geoTextFieldLat; }
    public JFXTextField getGeoTextFieldLon() { return geoTextFieldLon; }
    public JFXButton getSearchLocationButton() { return searchLocationButton; }
    public JFXButton getTransmitGeoButton() { return transmitGeoButton; }
    public JFXRadioButton getRadioButtonWithWiFi() { return radioButtonWithWiFi; }
    public Label getPositionLabel() { return positionLabel; }
    public JFXTextField getIntervalHours() { return intervalHours; }
    public JFXTextField getIntervalMinutes() { return intervalMinutes; }
    public JFXTextField getNextTxTextField() { return nextTxTextField; }
    public JFXTextField getNextTxTextFieldNumber() { return nextTxTextFieldNumber; }
    public JFXTextField getLastTxResultTextField() { return lastTxResultTextField; }
    public JFXTextField getLastTxResultTextFieldResult() { return lastTxResultTextFieldResult; }
    public JFXTextField getReceivedFromCloud() { return receivedFromCloud; }
    public JFXButton getAutoTxModeButton() { return autoTxModeButton; }
    public JFXTextField getTextFieldPath() { return textFieldPath; }
    public JFXButton getButtonUpdate() { return buttonUpdate; }
    public TextArea getUpdateTextArea() { return updateTextArea; }
    public Label getLabelUnplug() { return labelUnplug; }
    public JFXTextField getPlainTextTextField() { return plainTextTextField; }
    public TextArea getCipherTextTextArea() { return cipherTextTextArea; }
    public Label getImsiLabel() { return imsiLabel; }
    public Label getEnckvcLabel() { return enckvcLabel; }
    public Label getVerkvcLabel() { return verkvcLabel; }
    public Label getCounterLabel() { return counterLabel; }
    public Label getRandomLabel() { return randomLabel; }
    public Label getCmacLabel() { return cmacLabel; }
    public JFXTextField getImsiTextField() { return imsiTextField; }
    public JFXTextField getEnckvcTextField() { return enckvcTextField; }
    public JFXTextField getVerkvcTextField() { return verkvcTextField; }
    public JFXTextField getCounterTextField() { return counterTextField; }
    public JFXTextField getRandomTextField() { return randomTextField; }
    public JFXTextField getCmacTextField() { return cmacTextField; }
    public JFXButton getSendEncryptToCloud() { return sendEncryptToCloud; }
    public JFXButton getChipheringButton() { return chipheringButton; }
    public JFXProgressBar getEncryptProgressBar() { return encryptProgressBar; }
    public GridPane getHostPingGridPane() { return hostPingGridPane; }
    public GridPane getResultPingGridPane() { return resultPingGridPane; }
    public JFXButton getStartPingButton() { return startPingButton; }
    public JFXTextField getHostTextField() { return hostTextField; }
    public JFXTextField getTimeoutTextField() { return timeoutTextField; }
    public JFXTextField getPingNumTextField() { return pingNumTextField; }
    public JFXTextField getSentTextField() { return sentTextField; }
    public JFXTextField getRcvdTextField() { return rcvdTextField; }
    public JFXTextField getLostTextField() { return lostTextField; }
    public JFXTextField getMinTextField() { return minTextField; }
    public JFXTextField getMaxTextField() { return maxTextField; }
    public JFXTextField getAvgTextField() { return avgTextField; }
}
