package aade.fpa.util;

import com.jfoenix.controls.JFXButton;

/**
 * A button that is the default button while it has the focus, so Enter fires it.
 */
public class FocusedButton extends JFXButton {

    public FocusedButton() {
        defaultButtonProperty().bind(focusedProperty());
    }
}
