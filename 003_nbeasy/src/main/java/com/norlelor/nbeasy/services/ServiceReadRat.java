/*
 * Reads the modem's current radio access technologies in the background and ticks the matching
 * Cat-M1 and NB1 checkboxes. The constructor takes the label and both checkboxes from the
 * controller. The task reads the list through RadioAccessTechnology and hands it to the UI thread.
 * The lifecycle callbacks keep the controls cleared and disabled while the read is pending,
 * running, cancelled or failed, and enable them only after success.
 */
package com.norlelor.nbeasy.services;

import com.norlelor.nbeasy.controller.Controller;
import com.norlelor.nbeasy.model.radioaccess.RAT;
import com.norlelor.nbeasy.model.radioaccess.RadioAccessTechnology;
import com.jfoenix.controls.JFXCheckBox;

import java.util.List;

import javafx.application.Platform;
import javafx.concurrent.Service;
import javafx.concurrent.Task;
import javafx.fxml.FXML;
import javafx.scene.control.Label;

public class ServiceReadRat extends Service<Void> {

    @FXML
    private final Label labelWith;
    @FXML
    private final JFXCheckBox boxM1;
    @FXML
    private final JFXCheckBox boxNB1;
    @FXML
    private final Controller controller;

    public ServiceReadRat(Controller controller) {
        this.labelWith = controller.getLabelUratWith();
        this.boxM1 = controller.getUratM1CheckBox();
        this.boxNB1 = controller.getUratNB1CheckBox();
        this.controller = controller;
    }

    @Override
    protected Task<Void> createTask() {
        return new Task<Void>() {
            @Override
            protected Void call() throws Exception {
                List<RAT> rats = new RadioAccessTechnology(controller).read();
                // An empty list cancels the task, so cancelled() clears and disables the boxes.
                // The loop in selectBox then has nothing to tick.
                if (rats.isEmpty()) {
                    cancel();
                }
                selectBox(rats);
                return null;
            }

            // call() runs off the JavaFX thread, so the checkbox changes are posted with
            // Platform.runLater. Each RAT ticks at most one box, and Cat-M1 is tested before NB1.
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
        };
    }

    private void setDefaultSelection() {
        boxM1.setSelected(false);
        boxNB1.setSelected(false);
    }

    private void disableElementsView(boolean disable) {
        labelWith.setDisable(disable);
        boxM1.setDisable(disable);
        boxNB1.setDisable(disable);
    }

    /**
     * ready, scheduled and running all reset the boxes, so a restarted read never shows ticks left
     * from an earlier run.
     */
    @Override
    protected void ready() {
        setDefaultSelection();
        disableElementsView(true);
        super.ready();
    }

    @Override
    protected void scheduled() {
        setDefaultSelection();
        disableElementsView(true);
        super.scheduled();
    }

    @Override
    protected void running() {
        setDefaultSelection();
        disableElementsView(true);
        super.running();
    }

    /**
     * Only success re-enables the controls, and the selections stay as selectBox set them.
     */
    @Override
    protected void succeeded() {
        disableElementsView(false);
        super.succeeded();
    }

    @Override
    protected void cancelled() {
        setDefaultSelection();
        disableElementsView(true);
        super.cancelled();
    }

    @Override
    protected void failed() {
        setDefaultSelection();
        disableElementsView(true);
        super.failed();
    }
}
