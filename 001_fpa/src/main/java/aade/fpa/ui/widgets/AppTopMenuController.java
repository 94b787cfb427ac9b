/*
 * Handles the application's top menu: opening the proxy settings window, checking the remote
 * service version, logging out, editing user details, opening help and exiting. Most handlers find
 * the shared "#rootPane" and "#mainContainer" nodes through the menu bar's scene and store them in
 * fields, which then host the dialogs raised through AlertMaker. The version check runs the
 * web-service call on a background thread with a JavaFX Task and reports through its success and
 * failure handlers. Logout and user details both swap the current scene root for the userDetails
 * view.
 */
package aade.fpa.ui.widgets;

import aade.fpa.alert.AlertMaker;
import aade.fpa.ui.login.UserDetailsController;
import aade.fpa.util.UserPrefsUtil;
import aade.fpa.ws.ServiceManager;
import aade.fpa.ws.VtWs39AFPAServiceInterface;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javafx.concurrent.Task;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;

public class AppTopMenuController implements Initializable {

    @FXML
    MenuBar menuBar;

    @FXML
    MenuItem logoutBtn;

    /**
     * Set by each dialog-showing handler just before use; initialize never sets it, so it holds
     * whatever the latest such handler looked up.
     */
    private StackPane rootPane;
    private Node mainContainer;

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // hasStoredIdentity only checks that afm and fullname are in the preferences, not that a
        // password was entered this session, so logout stays visible after a restart.
        if (UserPrefsUtil.hasStoredIdentity()) {
            logoutBtn.setVisible(true);
        } else { // user not logged in
            logoutBtn.setVisible(false);
        }
    }

    public void onProxyOption(ActionEvent actionEvent) throws IOException {
        Scene scene = menuBar.getParent().getScene();
        rootPane = (StackPane) scene.lookup("#rootPane");
        mainContainer = scene.lookup("#mainContainer");

        // The proxy form opens in its own Stage rather than replacing the scene root, so the main
        // window is left as it is; ProxySettingsController closes this stage on save.
        Parent root = FXMLLoader.load(getClass().getResource("/proxySettings.fxml"));
        Stage stage = new Stage();
        stage.setTitle("Ρύθμιση παραμέτρων διακομιστή μεσολάβησης");
        stage.setScene(new Scene(root, 450, 450));
        stage.show();
    }

    public void onAboutVersion(ActionEvent actionEvent) throws IOException {
        Scene scene = menuBar.getParent().getScene();
        rootPane = (StackPane) scene.lookup("#rootPane");
        mainContainer = scene.lookup("#mainContainer");

        // The service call runs off the JavaFX application thread so the menu does not freeze; the
        // Task hands its result or exception to the handlers below on the application thread.
        Task<String> task = new Task<String>() {
            @Override
            protected String call() throws Exception {
                VtWs39AFPAServiceInterface port = ServiceManager.getHeadlessServiceInterface();
                return port.vt39AfpaVersionInfo();
            }
        };

        new Thread(task).start();

        task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent event) {
                String body;
                // An empty version string counts as a failed connection; a non-empty one is shown
                // with a success line appended after a blank line.
                if (!task.getValue().isEmpty()) {
                    body = task.getValue().concat("\n\nΕπιτυχής σύνδεση");
                } else {
                    body = "Αποτυχία σύνδεσης";
                }
                AlertMaker.showMaterialDialog(rootPane, mainContainer, new ArrayList<>(), "ΑΑΔΕ - Υπηρεσία Άρθρου 39α Παρ5 του Κώδικα ΦΠΑ", body, false, null);
            }
        });

        task.setOnFailed(new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent event) {
                String body;
                // The failure dialog shows the message of the exception thrown in call(), and
                // passes true where the success dialog passes false.
                body = event.getSource().getException().getMessage();
                AlertMaker.showMaterialDialog(rootPane, mainContainer, new ArrayList<>(), "Σφάλμα", body, true, null);
            }
        });
    }

    public void onLogout(ActionEvent actionEvent) throws IOException {
        Scene scene = menuBar.getParent().getScene();
        rootPane = (StackPane) scene.lookup("#rootPane");
        mainContainer = scene.lookup("#mainContainer");

        String header = "Καθαρισμός χρήστη";
        String body = "Θα διαγραφούν τα στοιχεία χρήστη για τον ΑΦΜ: " + UserPrefsUtil.getAfm() + " (" + UserPrefsUtil.getFullname() + ")";
        // The callback receives the user's choice; only on confirmation are the stored identity
        // and the proxy settings wiped and the userDetails view loaded as the new root.
        AlertMaker.showMaterialConfirmDialog(rootPane, mainContainer, header, body, choice -> {
            if (choice) {
                // Besides the identity keys and in-memory password, clearCreds also calls
                // clearProxyCreds, so the stored proxy host, port and username go too.
                UserPrefsUtil.clearCreds();
                Parent parent = null;
                try {
                    parent = FXMLLoader.load(getClass().getResource("/userDetails.fxml"));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                scene.setRoot(parent);
            }
        });
    }

    public void onExit(ActionEvent actionEvent) {
        System.exit(0);
    }

    public void onUserDetailOption(ActionEvent actionEvent) throws IOException {
        // An FXMLLoader instance is used instead of the static load so its controller can be
        // fetched and told to fill the form with the stored credentials before the view is shown.
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/userDetails.fxml"));
        Parent root = loader.load();
        UserDetailsController userDetailsController = loader.getController();
        userDetailsController.setExistingCreds();
        Scene scene = menuBar.getScene();
        scene.setRoot(root);
    }

    public void onHelp(ActionEvent actionEvent) throws URISyntaxException {
        // The address is a setting (aade.fpa.help.address); its default is the service's own help page.
        String url = System.getProperty("aade.fpa.help.address", "https://www.aade.gr/epiheiriseis/forologikes-ypiresies/fpa/yperesia-arthroy-39a");

        Desktop desktop = Desktop.getDesktop();
        // When the platform cannot open a browser, the address is shown in a dialog instead so the
        // user can open it by hand.
        if (desktop.isSupported(Desktop.Action.BROWSE)) {
            try {
                // A malformed address setting gives a URISyntaxException, passed on through the method
                // signature rather than caught.
                desktop.browse(new URI(url));

            } catch (IOException exc) {
                // An IOException from browse is only printed; no dialog is raised.
                exc.printStackTrace();
            }
        } else {
            Scene scene = menuBar.getParent().getScene();
            rootPane = (StackPane) scene.lookup("#rootPane");
            mainContainer = scene.lookup("#mainContainer");

            String body = "Μεταβείτε στην διεύθυνση\n\n"+url+"\n\nγια υποστήριξη.";
            AlertMaker.showMaterialDialog(rootPane, mainContainer, new ArrayList<>(), "Βοήθεια", body, false, null);
        }
    }

}
