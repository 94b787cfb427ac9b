package com.norlelor.nbeasy.view.toggleButton;

import com.norlelor.nbeasy.controller.Controller;
import com.jfoenix.controls.JFXToggleButton;

import javafx.scene.Node;
import javafx.scene.layout.Pane;

/**
 * The toggle that attaches the active device to the network and detaches it. It sits beside the
 * attach label, which shows the modem status.
 */
public class AttachToggleButton {

    private static final String ID = "attachToggleButton";
    private final Controller ctr;

    public AttachToggleButton(Controller controller) {
        this.ctr = controller;
    }

    public void add() {
        Pane pane = (Pane) ctr.getAttachLabel().getParent();
        if (pane.lookup("#" + ID) == null) {
            JFXToggleButton button = new JFXToggleButton();
            button.setId(ID);
            // The selection follows the modem status (Controller.setModemStatus), not the click.
            button.setOnAction(event -> {
                button.setSelected(!button.isSelected());
                ctr.attachAndDetachToNetwork();
            });
            pane.getChildren().add(0, button);
        }
    }

    public void setVisible(boolean visible) {
        Node button = ctr.getAttachLabel().getParent().lookup("#" + ID);
        if (button != null) {
            button.setVisible(visible);
        }
    }
}
