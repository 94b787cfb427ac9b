/*
 * Runs a modem firmware update as a JavaFX background Service. Its task walks fixed steps in
 * order: log the current version, check the chosen file, start the update, wait for the transfer
 * trigger, send the file, start installing, wait for the serial port to vanish and return, then
 * read the new version. Each checking step logs an error, calls cancel() and returns false, and
 * call() returns at the first false. The Installation keeps the selected file between steps. Task
 * UI changes go through Platform.runLater, while the Service callbacks block or release the app
 * and set the final button and label.
 */
package com.norlelor.nbeasy.model.firmware;

import com.norlelor.nbeasy.controller.Controller;
import com.norlelor.nbeasy.model.SerialCommunication.SerialComm;
import com.norlelor.nbeasy.model.commands.Sara_R4;
import com.norlelor.nbeasy.model.sending.ResultCode;
import com.norlelor.nbeasy.tools.Time;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import javafx.application.Platform;
import javafx.concurrent.Service;
import javafx.concurrent.Task;

public class InstallationService extends Service {

    /**
     * Controller that gives this service the active device, the UI widgets, localized texts, the
     * progress bar and serial I/O.
     */
    private Controller ctr;
    /**
     * Carries the file chosen in the first step on to the transfer and install steps; it is
     * created once per service, not once per task.
     */
    private Installation installation;

    public InstallationService(Controller controller) {
        this.ctr = controller;
        installation = new Installation(controller);
    }

    /**
     * The Service calls this on each start, so every run gets a fresh Task that shares the same
     * Installation and controller.
     */
    protected Task createTask() {
        return new Task() {
            @Override
            protected Object call() {
                addActualVersionToLog();

                addUnplugNotification();

                // The path is read from the text field when the task runs, and a missing file
                // stops the run before anything is sent to the modem.
                if(!checkAndAddFileToInstallation(ctr.getTextFieldPath().getText())){
                    return null;
                }

                if(!enableFirmwareUpdate()){
                    return null;
                }

                if(!checkTriggerForTransfer()){
                    return null;
                }

                if(!transferToModem()){
                    return null;
                }

                if (!startUpdateFirmware()){
                    return null;
                }

                if(!checkDisconnectFromCommPort()){
                    return null;
                }

                if(!checkModemReachable()){
                    return null;
                }

                // Reached only after the port came back; the completion label is set even if no
                // new version could be read.
                checkNewVersion();

                addCompletedNotification();

                return null;
            }

            private void addActualVersionToLog() {
                String firmware = ctr.getActiveDevice().getFirmwareVersion();
                // Uses setText rather than appendText, so each run starts the log afresh with the
                // current version and later messages append below it.
                Platform.runLater( () -> ctr.getUpdateTextArea().setText(ctr.getLanguage("textArea.modemVer") + " " + firmware + "\n"));
                ctr.updateProgressBar(0.1);
            }

            private void addUnplugNotification() {
                Platform.runLater( () -> {
                    // Switches the label's style id for the unplug warning;
                    // addCompletedNotification later sets it to "labelUnplugBlack".
                    ctr.getLabelUnplug().setId("labelUnplug");
                    ctr.getLabelUnplug().setText(ctr.getLanguage("label.unplug"));
                });
            }

            private boolean checkAndAddFileToInstallation(String path) {
                File file = new File(path);
                if (file.exists()) {
                    installation.setFile(file);
                    addTextToTextAreaLog(ctr.getLanguage("textArea.selected"));
                    return true;
                } else {
                    addTextToTextAreaLogError(ctr.getLanguage("textArea.noSelected"));
                    // Cancelling from inside the task puts it in the CANCELLED state, so the
                    // service's cancelled() adds the cancel message, while returning false makes
                    // call() stop.
                    cancel();
                    return false;
                }
            }

            private boolean enableFirmwareUpdate() {
                addTextToTextAreaLog(ctr.getLanguage("textArea.runUpdate"));

                // Any result other than ResultCode.OK counts as a refusal and cancels the run.
                if (installation.sendUpdateOverAt() != ResultCode.OK) {
                    addTextToTextAreaLogError(ctr.getLanguage("textArea.modemCancel"));
                    cancel();
                    return false;
                }
                ctr.updateProgressBar(0.2);
                return true;
            }

            private boolean checkTriggerForTransfer(){
                ctr.updateProgressBar(0.3);
                addTextToTextAreaLog(ctr.getLanguage("textArea.transfer"));

                // Waits on the Installation for the modem's start signal before any data is sent;
                // false cancels the run.
                if(!installation.receiveInitialCharacter()){
                    addTextToTextAreaLogError(ctr.getLanguage("textArea.noTransfer"));
                    cancel();
                    return false;
                }
                ctr.updateProgressBar(0.4);
                return true;
            }

            private boolean transferToModem(){
                try {
                    ctr.updateProgressBar(0.5);
                    addTextToTextAreaLog(ctr.getLanguage("textArea.startTransfer"));

                    // A false result is a plain cancel, while an IOException below ends the task
                    // as failed instead; both log a localized error first.
                    if(!installation.firmwareTransfer()){
                        addTextToTextAreaLogError(ctr.getLanguage("textArea.cancelTransfer"));
                        cancel();
                        return false;
                    }
                    ctr.updateProgressBar(0.6);
                    return true;

                } catch (IOException e) {
                    addTextToTextAreaLogError(ctr.getLanguage("textArea.notTransfer"));
                    // Thrown on, so the task ends FAILED and the service's failed() runs.
                    throw new UncheckedIOException(e);
                }
            }

            private boolean startUpdateFirmware() {
                ctr.updateProgressBar(0.7);
                addTextToTextAreaLog(ctr.getLanguage("textArea.startFirmware"));

                // The port checks below wait for the restart that follows a successful install
                // command.
                if (installation.sendFirmwareInstallation() != ResultCode.OK) {
                    addTextToTextAreaLogError(ctr.getLanguage("textArea.cancelFirmware"));
                    cancel();
                    return false;
                }
                ctr.updateProgressBar(0.8);
                return true;
            }

            // waits until the modem port disappears while the modem restarts
            private boolean checkDisconnectFromCommPort(){
                // 24000 polls with a 5 ms pause each give at least 120 seconds for the port to
                // disappear before the run is cancelled.
                for (int k = 0; k < 24000; k++) {
                    if (!SerialComm.portSearch(ctr.getActiveDevice().getPort().getName())) {
                        return true;
                    }
                    Time.pause(5);
                }
                addTextToTextAreaLogError(ctr.getLanguage("textArea.notRespond"));
                cancel();
                return false;
            }

            // polls once per second for up to 20 minutes until the modem port is back
            private boolean checkModemReachable(){
                // Seconds left in the countdown; 1200 matches the 20 × 60 polls below and drops by
                // one per poll.
                int time = 1200;
                double progress = 0.8;
                for (int counter = 20; counter > 0; counter--) {
                    for (int n = 0; n < 60; n++) {
                        if (SerialComm.portSearch(ctr.getActiveDevice().getPort().getName())) {
                            addTextToTextAreaLog(ctr.getLanguage("textArea.endFirmware"));
                            ctr.updateProgressBar(1);
                            succeeded();
                            return true;
                        }
                        final int finalTime = time;
                        // The label is refreshed with the remaining time on every poll; finalTime
                        // is copied because the lambda needs an effectively final value.
                        Platform.runLater( () -> ctr.getLabelUnplug().setText(ctr.getLanguage("textArea.unplugDuration") +
                                " " + Time.timeSecondToHhMmSs(finalTime) + ")"));
                        time--;
                        Time.pause(1000);
                    }
                    // Once per minute the bar moves by 0.005 and is rounded to two decimals, so
                    // the first minute takes 0.8 to 0.805, which rounds to 0.81.
                    progress = progress + 0.005;
                    progress = Math.round(progress * 100d) / 100d;
                    ctr.updateProgressBar(progress);
                }
                addTextToTextAreaLogError(ctr.getLanguage("textArea.notRespond"));
                cancel();
                return false;
            }

            private void addCompletedNotification() {
                Platform.runLater( () -> {
                    ctr.getLabelUnplug().setId("labelUnplugBlack");
                    ctr.getLabelUnplug().setText(ctr.getLanguage("textArea.completed"));
                });
            }

            private void checkNewVersion(){
                // Clearing the stored software string first means a non-empty value afterwards was
                // set after this point, not left over from before the update.
                ctr.getParsing().getDeviceInfo().setSoftware("");
                ctr.comPortOpen(ctr.getActiveDevice().getPort());
                ctr.send(Sara_R4.getActionCommands().ati9());
                // The software string is split on commas: the first part is shown as the modem
                // version, and a second part is shown as the application version only when there
                // are exactly two parts.
                if (!ctr.getParsing().getDeviceInfo().getSoftware().equals("")) {
                    String version[] = ctr.getParsing().getDeviceInfo().getSoftware().split(",");
                    Platform.runLater( () -> {
                        ctr.getUpdateTextArea().appendText(ctr.getLanguage("textArea.newModemVer") + " " + version[0]);
                        if (version.length == 2) {
                            ctr.getUpdateTextArea().appendText(" " + ctr.getLanguage("textArea.appVer") + " " + version[1] + "\n");
                        }
                    });
                }
                // The port opened above is closed whether or not a version came back.
                ctr.getSerialComm().disconnect();
            }

            private void addTextToTextAreaLog(String notification) {
                Platform.runLater( () -> ctr.getUpdateTextArea().appendText(notification + "\n"));
            }

            // Errors go both to the log and to the unplug label, so the label shows the last error
            // instead of the countdown.
            private void addTextToTextAreaLogError(String error) {
                Platform.runLater( () -> {
                    ctr.getUpdateTextArea().appendText(ctr.getLanguage("textArea.error") + " " + error + "\n");
                    ctr.getLabelUnplug().setText(ctr.getLanguage("textArea.error") + " " + error + "\n");
                });
            }
        };
    }

    @Override
    protected void succeeded() {
        // Runs on the FX thread when the service succeeds; it sets the new-version flag and turns
        // the update button into a reload button without calling blockApp(false).
        ctr.setNewVersionUpdate(true);
        ctr.getButtonUpdate().setDisable(false);
        ctr.getButtonUpdate().setText(ctr.getLanguage("button.reload"));
        super.succeeded();
    }

    @Override
    protected void running() {
        // Blocks the rest of the app for the whole run, but keeps the log area usable.
        ctr.blockApp(true);
        ctr.getUpdateTextArea().setDisable(false);
        super.running();
    }

    @Override
    protected void cancelled() {
        // Releases the app block; reached whenever a step calls cancel().
        ctr.blockApp(false);
        Platform.runLater( () -> {
            ctr.getUpdateTextArea().appendText(ctr.getLanguage("textArea.updateCancel"));
            ctr.getLabelUnplug().setText(ctr.getLanguage("textArea.updateCancel"));
        });

        super.cancelled();
    }

    @Override
    protected void failed() {
        // Releases the app block; reached when call() throws, such as the UncheckedIOException
        // from the transfer.
        ctr.blockApp(false);
        Platform.runLater( () -> {
            ctr.getUpdateTextArea().appendText(ctr.getLanguage("updateFailed"));
            ctr.getLabelUnplug().setText(ctr.getLanguage("updateFailed"));
        });
        super.failed();
    }
}
