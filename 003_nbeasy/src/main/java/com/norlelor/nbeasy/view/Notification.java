package com.norlelor.nbeasy.view;

import com.norlelor.nbeasy.controller.Controller;

import javafx.animation.PauseTransition;
import javafx.scene.control.Label;
import javafx.util.Duration;

/**
 * Shows a message in the notification label of the window for a few seconds. Call it on the FX
 * thread.
 */
public class Notification {

    private static final Duration SHOW = Duration.seconds(8);
    private final Label label;

    public Notification(Controller controller) {
        this.label = controller.getNotificationLabel();
    }

    public void setErrorNotificationTextAndShow(String text) {
        show(text, "notificationError");
    }

    public void setNotificationTextAndShow(String text) {
        show(text, "notification");
    }

    private void show(String text, String id) {
        label.setId(id);
        label.setText(text);
        label.setVisible(true);
        PauseTransition pause = new PauseTransition(SHOW);
        pause.setOnFinished(event -> {
            // A newer message keeps its own time.
            if (text.equals(label.getText())) {
                label.setVisible(false);
            }
        });
        pause.play();
    }
}
