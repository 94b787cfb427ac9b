/*
 * Writes the radio access technology chosen in the UI to the modem, restarts the modem and reads
 * the setting back to confirm it. The task runs set, restart, read and compare in that order, and
 * stops with cancel() at the first step that fails. cancelled() then shows the localized rat error
 * and clears the boxes. After a confirmed change the boxes are ticked from the read-back list and
 * the active device's rat flag is set to false. The transmit button and RAT controls are disabled
 * while running, and every end state re-enables them and calls QuickStart's
 * detachAndEnableIndication.
 */
package com.norlelor.nbeasy.services;

import com.norlelor.nbeasy.controller.Controller;
import com.norlelor.nbeasy.model.commands.Sara_R4;
import com.norlelor.nbeasy.model.radioaccess.RAT;
import com.norlelor.nbeasy.model.radioaccess.RadioAccessTechnology;
import com.norlelor.nbeasy.view.QuickStart;
import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXCheckBox;

import java.util.List;

import javafx.application.Platform;
import javafx.concurrent.Service;
import javafx.concurrent.Task;
import javafx.fxml.FXML;
import javafx.scene.control.Label;

public class ServiceSetRat extends Service<Void> {

    @FXML
    private final Label labelWith;
    @FXML
    private final JFXCheckBox boxM1;
    @FXML
    private final JFXCheckBox boxNB1;
    @FXML
    private final JFXButton buttonTransmit;

    @FXML
    private final Controller controller;

    public ServiceSetRat(Controller controller) {
        this.labelWith = controller.getLabelUratWith();
        this.boxM1 = controller.getUratM1CheckBox();
        this.boxNB1 = controller.getUratNB1CheckBox();
        this.buttonTransmit = controller.getTransmitButton();
        this.controller = controller;
    }

    @Override
    protected Task<Void> createTask() {
        return new Task<Void>() {
            @Override
            protected Void call() throws Exception {
                RadioAccessTechnology rat = new RadioAccessTechnology(controller);

                // If set() returns false, the task cancels before any restart and nothing further
                // is sent.
                if (!rat.set()) {
                    cancel();
                    return null;
                }

                // The read is done only after restartModem, so it reflects the modem once the port
                // has been searched for and reopened.
                restartModem();

                // A fresh RadioAccessTechnology performs the read, while rat, the instance that
                // did the set, compares the result. A mismatch between the requested and the
                // reported values cancels the task.
                List<RAT> rats = new RadioAccessTechnology(controller).read();

                if (rats.isEmpty()) {
                    cancel();
                    return null;
                }
                if (!rat.isRatsEquals(rats)) {
                    cancel();
                    return null;
                }
                selectBox(rats);

                // The flag on the active device is cleared only once the read-back has matched.
                controller.getActiveDevice().setRat(false);
                return null;
            }

            private void selectBox(List<RAT> rats) {
                Platform.runLater(() -> {
                    for (RAT rat : rats) {
                        if (rat.isCatM1()) {
                            boxM1.setSelected(true);
                        } else if (rat.isCatNB1()) {
                            boxNB1.setSelected(true);
                        }
                    }
                });
            }

            // Sends Sara_R4's cfun command with argument 15, then searches for and reopens the
            // serial port through QuickStart. The result of the send is not checked.
            private void restartModem() {
                controller.send(Sara_R4.getSetCommands().cfun(15));
                new QuickStart(controller).searchAndOpenPort();
            }
        };
    }

    private void disableElementsView(boolean disable) {
        labelWith.setDisable(disable);
        boxM1.setDisable(disable);
        boxNB1.setDisable(disable);
    }

    private void setDefaultSelection() {
        boxM1.setSelected(false);
        boxNB1.setSelected(false);
    }

    /**
     * Only running() handles the start, so the controls keep their state while the service is
     * merely scheduled.
     */
    @Override
    protected void running() {
        buttonTransmit.setDisable(true);
        disableElementsView(true);
        super.running();
    }

    @Override
    protected void succeeded() {
        buttonTransmit.setDisable(false);
        disableElementsView(false);

        new QuickStart(controller).detachAndEnableIndication();
        super.succeeded();
    }

    /**
     * cancelled and failed do the same cleanup: they show the error text, re-enable the controls
     * and clear the boxes so the user can pick again.
     */
    @Override
    protected void cancelled() {
        controller.setNotificationErrorText(controller.getLanguage("error.rat"));
        buttonTransmit.setDisable(false);
        setDefaultSelection();
        disableElementsView(false);
        new QuickStart(controller).detachAndEnableIndication();
        super.cancelled();
    }

    @Override
    protected void failed() {
        controller.setNotificationErrorText(controller.getLanguage("error.rat"));
        buttonTransmit.setDisable(false);
        setDefaultSelection();
        disableElementsView(false);
        new QuickStart(controller).detachAndEnableIndication();
        super.failed();
    }

}
