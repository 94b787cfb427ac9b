/*
 * Backs the proxy settings window, where a toggle group picks no proxy (first toggle) or a custom
 * proxy (second toggle) and the fields are enabled only for the custom one. Stored host, port and
 * username are loaded from UserPrefsUtil into the fields. On save, the choice either clears the
 * JVM's https proxy system properties and the stored proxy settings, or writes the fields to both,
 * then closes the window. autoToggle must hold at least two toggles in that order.
 */
package aade.fpa.ui.widgets;

import aade.fpa.util.UserPrefsUtil;

import com.jfoenix.controls.JFXPasswordField;
import com.jfoenix.controls.JFXTextField;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.Initializable;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleGroup;
import javafx.stage.Stage;

public class ProxySettingsController implements Initializable {

    public JFXTextField host;
    public JFXTextField port;
    public JFXTextField username;
    public JFXPasswordField password;

    public ToggleGroup autoToggle;

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        //if proxyHost property exists check the second-custom
        if (System.getProperties().get("https.proxyHost") != null) {
            autoToggle.selectToggle(autoToggle.getToggles().get(1));
        }

        // Fields are filled from preferences even when no-proxy is selected; they just stay
        // disabled.
        setProxyToUi();

        // Switching to no proxy empties the fields and switching back reloads them from
        // preferences, so unsaved typing is lost; the null check avoids calling equals on a null
        // new toggle when the selection is cleared.
        autoToggle.selectedToggleProperty().addListener((ov, old_toggle, new_toggle) -> {
            if (autoToggle.getSelectedToggle() != null) {
                if (new_toggle.equals(autoToggle.getToggles().get(0))) {
                    clearUi();
                } else {
                    setProxyToUi();
                }
            }
        });
        // Each field is disabled whenever the selection is anything but the second toggle,
        // including no selection at all.
        host.disableProperty().bind(autoToggle.selectedToggleProperty().isNotEqualTo(autoToggle.getToggles().get(1)));
        port.disableProperty().bind(autoToggle.selectedToggleProperty().isNotEqualTo(autoToggle.getToggles().get(1)));
        username.disableProperty().bind(autoToggle.selectedToggleProperty().isNotEqualTo(autoToggle.getToggles().get(1)));
        password.disableProperty().bind(autoToggle.selectedToggleProperty().isNotEqualTo(autoToggle.getToggles().get(1)));
    }

    private void clearProxy() {
        // proxySet is set to the string "false" rather than removed, while the https.* properties
        // are removed outright.
        System.getProperties().put("proxySet", "false");
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        System.clearProperty("https.proxyUser");
        System.clearProperty("https.proxyPassword");
        UserPrefsUtil.clearProxyCreds();
    }

    private void clearUi() {
        host.clear();
        port.clear();
        username.clear();
        password.clear();
    }

    private void setProxyToUi() {
        // The getters return a fixed "No ... defined" text for a missing key, so comparing against
        // it keeps that text out of the fields; the password field is never refilled.
        if (!UserPrefsUtil.getProxyHost().equals("No proxyHost defined")) {
            host.setText(UserPrefsUtil.getProxyHost());
        }
        if (!UserPrefsUtil.getProxyPort().equals("No proxyPort defined")) {
            port.setText(UserPrefsUtil.getProxyPort());
        }
        if (!UserPrefsUtil.getProxyUsername().equals("No proxyUsername defined")) {
            username.setText(UserPrefsUtil.getProxyUsername());
        }
    }

    public void handleSaveButtonAction(ActionEvent actionEvent) {
        // A toggle must be selected when save is pressed, since the selection is compared
        // directly.
        if (autoToggle.getSelectedToggle().equals(autoToggle.getToggles().get(0))) { //no proxy set
            clearProxy();
        } else { //custom proxy set
            // The password reaches only UserPrefsUtil's in-memory field; only host and port are
            // also set as system properties.
            UserPrefsUtil.setProxyCreds(host.getText(), port.getText(), username.getText(), password.getText());
            System.getProperties().put("proxySet", "true");
            System.setProperty("https.proxyHost", host.getText());
            System.setProperty("https.proxyPort", port.getText());
        }
        ((Stage)(host.getScene().getWindow())).close();
    }
}
