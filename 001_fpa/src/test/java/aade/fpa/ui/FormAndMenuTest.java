/*
 * Drives the user details form and the main view's menu on real FXML through the JavaFX thread.
 * Buttons and menu items are fired by their visible text, and dialogs are read from the root
 * StackPane. Preferences are shared with the program, so each test starts from what cleanUp
 * leaves: no windows shown, no stored identity and no https proxy properties. Tests that need an
 * identity store one first with storeIdentity. Every UI read and change goes through fx, and its
 * result comes back to the test thread for the assertions.
 */
package aade.fpa.ui;

import aade.fpa.Fx;
import aade.fpa.models.Role;
import aade.fpa.ui.login.UserDetailsController;
import aade.fpa.util.UserPrefsUtil;

import com.jfoenix.controls.JFXDialog;

import java.awt.Desktop;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.Labeled;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextInputControl;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static aade.fpa.Fx.fx;
import static org.junit.jupiter.api.Assertions.*;

/** The form and menu jobs through the real views and controllers. */
class FormAndMenuTest {

    /**
     * Fx.start tolerates a toolkit that is already running, so both GUI test classes can run in
     * one JVM.
     */
    @BeforeAll
    static void startFx() {
        Fx.start();
    }

    @AfterEach
    void cleanUp() throws Exception {
        // The window list is copied before hiding, because hiding a window removes it from the
        // live list that forEach would otherwise walk.
        fx(() -> { new ArrayList<>(Window.getWindows()).forEach(Window::hide); return null; });
        // clearCreds wipes the stored proxy as well, but the https system properties set by the
        // proxy dialog are cleared separately.
        UserPrefsUtil.clearCreds();
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
    }

    @Test
    void formIsPrefilledFromStoredIdentity() throws Exception {
        storeIdentity();
        UserDetailsController c = form().getController();
        fx(() -> {
            assertEquals("user1", c.username.getText());
            // The password field stays empty because storeIdentity passes null and the password is
            // kept in memory only.
            assertEquals("", c.password.getText());
            assertEquals("094014201", c.afmField.getText());
            assertEquals("ΠΑΠΑΔΟΠΟΥΛΟΣ ΓΕΩΡΓΙΟΣ", c.fullnameField.getText());
            // Role.BOTH together with the rep flag ticks all three boxes.
            assertTrue(c.isBuyer.isSelected() && c.isSupplier.isSelected() && c.isRepresentative.isSelected());
            return null;
        });
    }

    @Test
    void checkAndSaveMarkEachEmptyFieldAndShowMissingData() throws Exception {
        UserDetailsController c = form().getController();
        // The check is fired with every input empty, so each missing input gets the
        // wrong-credentials style.
        fire(c.rootPane, "Έλεγχος");
        assertTrue(dialog(c.rootPane).startsWith("Ανεπαρκή δεδομένα"));
        fx(() -> {
            for (Node n : List.of(c.username, c.password, c.afmField, c.isBuyer, c.isSupplier, c.isRepresentative))
                assertTrue(n.getStyleClass().contains("wrong-credentials"), n.getId());
            // The first dialog is removed by hand so that the lookup after the save reads the
            // save's own dialog.
            c.rootPane.getChildren().removeIf(n -> n instanceof JFXDialog);
            c.username.setText("user1");
            c.isBuyer.setSelected(true);
            return null;
        });
        fire(c.rootPane, "Αποθήκευση");
        assertTrue(dialog(c.rootPane).startsWith("Ανεπαρκή δεδομένα"));
        fx(() -> {
            // A field filled since the check loses its mark, and one ticked role box clears the
            // mark on the other role boxes, while the still-empty password stays marked.
            assertFalse(c.username.getStyleClass().contains("wrong-credentials"));
            assertFalse(c.isSupplier.getStyleClass().contains("wrong-credentials"));
            assertTrue(c.password.getStyleClass().contains("wrong-credentials"));
            return null;
        });
    }

    @Test
    void clearEmptiesTheForm() throws Exception {
        storeIdentity();
        UserDetailsController c = form().getController();
        fire(c.rootPane, "Καθαρισμός");
        fx(() -> {
            assertEquals("", c.username.getText() + c.afmField.getText() + c.fullnameField.getText());
            assertFalse(c.isBuyer.isSelected() || c.isSupplier.isSelected() || c.isRepresentative.isSelected());
            return null;
        });
        // Clear empties only the controls; the stored preferences stay until a save or a logout.
        assertTrue(UserPrefsUtil.hasStoredIdentity(), "clear leaves the stored identity");
    }

    @Test
    void cancelClosesTheWindowWhenNobodyIsLoggedIn() throws Exception {
        storeIdentity(); // stored, but no password in memory after a start
        UserDetailsController c = form().getController();
        fire(c.rootPane, "Άκυρο");
        // The window closes instead of going to the main view, since a login needs a password in
        // memory.
        assertFalse(fx(() -> c.rootPane.getScene().getWindow().isShowing()));
    }

    @Test
    void blankSaveWithStoredIdentityAsksAndDeletesTheSession() throws Exception {
        storeIdentity();
        UserDetailsController c = form().getController();
        fire(c.rootPane, "Καθαρισμός");
        fire(c.rootPane, "Αποθήκευση");
        // Saving a blank form over a stored identity asks first; No keeps the identity, and a
        // second save answered Yes removes it.
        assertTrue(dialog(c.rootPane).startsWith("Διαγραφή συνεδρίας"));
        fire(c.rootPane, "Όχι");
        assertTrue(UserPrefsUtil.hasStoredIdentity());
        fire(c.rootPane, "Αποθήκευση");
        fire(c.rootPane, "Ναι");
        assertFalse(UserPrefsUtil.hasStoredIdentity());
    }

    @Test
    void proxySettingsCustomAreStoredAndNoneClearsThem() throws Exception {
        // The menu opens the proxy settings in their own stage, which proxyWindow then finds by
        // title.
        Parent main = show("/main.fxml").getRoot();
        menu(main, "Διακομιστής μεσολάβησης");
        Parent proxy = proxyWindow();
        // The first radio button means no proxy and the second a custom proxy; host and port are
        // enabled only with the second.
        fx(() -> {
            assertTrue(proxy.lookup("#host").isDisabled(), "fields follow the toggle");
            ((ButtonBase) proxy.lookupAll(".radio-button").toArray()[1]).fire();
            assertFalse(proxy.lookup("#host").isDisabled());
            ((TextInputControl) proxy.lookup("#host")).setText("127.0.0.1");
            ((TextInputControl) proxy.lookup("#port")).setText("3128");
            return null;
        });
        fire(proxy, "Αποθήκευση");
        // Saving stores the host in the preferences and also sets the https proxy system
        // properties.
        assertEquals("127.0.0.1", UserPrefsUtil.getProxyHost());
        assertEquals("3128", System.getProperty("https.proxyPort"));

        menu(main, "Διακομιστής μεσολάβησης");
        Parent again = proxyWindow();
        // Reopening the window shows the saved host, and switching back to no proxy empties the
        // fields at once.
        fx(() -> {
            assertEquals("127.0.0.1", ((TextInputControl) again.lookup("#host")).getText());
            ((ButtonBase) again.lookupAll(".radio-button").toArray()[0]).fire();
            assertEquals("", ((TextInputControl) again.lookup("#host")).getText());
            return null;
        });
        fire(again, "Αποθήκευση");
        // This placeholder is what getProxyHost returns when no host is stored.
        assertEquals("No proxyHost defined", UserPrefsUtil.getProxyHost());
        assertNull(System.getProperty("https.proxyHost"));
    }

    @Test
    void userDetailsFromTheMenuShowTheStoredValues() throws Exception {
        storeIdentity();
        Scene scene = show("/main.fxml");
        menu(scene.getRoot(), "Στοιχεία χρήστη");
        // The menu item puts the user details form into the same scene, so the field is looked up
        // from that scene's root.
        assertEquals("094014201", fx(() -> ((TextInputControl) scene.getRoot().lookup("#afmField")).getText()));
    }

    @Test
    void logoutShowsOnlyWithIdentityAndClearsItAfterConfirm() throws Exception {
        Parent anonymous = show("/main.fxml").getRoot();
        // With no stored identity the logout item is hidden.
        assertFalse(fx(() -> item(anonymous, "Αποσύνδεση").isVisible()));
        storeIdentity();
        // A proxy is stored as well, so the test can check that logout clears it together with the
        // identity.
        UserPrefsUtil.setProxyCreds("127.0.0.1", "3128", "", "");
        Scene scene = show("/main.fxml");
        assertTrue(fx(() -> item(scene.getRoot(), "Αποσύνδεση").isVisible()));
        menu(scene.getRoot(), "Αποσύνδεση");
        // The confirm dialog names the stored AFM.
        assertTrue(dialog((StackPane) scene.getRoot()).contains("094014201"));
        fire(scene.getRoot(), "Ναι");
        assertFalse(UserPrefsUtil.hasStoredIdentity());
        assertEquals("No proxyHost defined", UserPrefsUtil.getProxyHost());
        // After the confirmation, the scene shows the user details form again.
        assertNotNull(fx(() -> scene.getRoot().lookup("#afmField")), "back to the user details form");
    }

    @Test
    void helpShowsTheAddressWhereNoBrowserCanBeOpened() throws Exception {
        // The help address comes from a system property, so the test controls which address is
        // shown.
        System.setProperty("aade.fpa.help.address", "http://localhost:9/help");
        try {
            Scene scene = show("/main.fxml");
            // Where the desktop can browse, the page opens and nothing is checked; otherwise the
            // dialog must show the address.
            menu(scene.getRoot(), "Βοήθεια");
            if (!Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
                assertTrue(dialog((StackPane) scene.getRoot()).contains("http://localhost:9/help"));
        } finally {
            System.clearProperty("aade.fpa.help.address");
        }
    }

    /**
     * Stores an identity with a null password: it is present, but nobody is logged in; Role.BOTH
     * and isRep tick every box.
     */
    private static void storeIdentity() {
        UserPrefsUtil.setCreds("user1", null, "094014201", Role.BOTH, "isRep", "ΠΑΠΑΔΟΠΟΥΛΟΣ ΓΕΩΡΓΙΟΣ");
    }

    /**
     * The loader is kept so the caller can reach the controller; loading and showing happen on the
     * FX thread.
     */
    private static FXMLLoader form() throws Exception {
        FXMLLoader loader = new FXMLLoader(FormAndMenuTest.class.getResource("/userDetails.fxml"));
        fx(() -> { showIn(loader.load()); return null; });
        return loader;
    }

    private static Scene show(String view) throws Exception {
        return fx(() -> showIn(FXMLLoader.load(FormAndMenuTest.class.getResource(view))));
    }

    private static Scene showIn(Parent root) {
        Stage stage = new Stage();
        stage.setScene(new Scene(root));
        stage.show();
        return stage.getScene();
    }

    /**
     * Picks the last showing stage whose title holds the proxy word, so the newest window wins
     * when an earlier one is still open.
     */
    private static Parent proxyWindow() throws Exception {
        return fx(() -> Window.getWindows().stream().filter(w -> w instanceof Stage && w.isShowing()
                        && ((Stage) w).getTitle() != null && ((Stage) w).getTitle().contains("μεσολάβησης"))
                .reduce((a, b) -> b).orElseThrow().getScene().getRoot());
    }

    /**
     * Searches the items of every top menu by text and throws if none matches.
     */
    private static MenuItem item(Parent root, String text) {
        return ((MenuBar) root.lookup("#menuBar")).getMenus().stream().flatMap(m -> m.getItems().stream())
                .filter(i -> text.equals(i.getText())).findFirst().orElseThrow();
    }

    private static void menu(Parent root, String text) throws Exception {
        fx(() -> { item(root, text).fire(); return null; });
    }

    /**
     * Matches buttons by text and fires the last one in tree order, so a dialog's button wins over
     * a form button with the same text.
     */
    private static void fire(Parent root, String text) throws Exception {
        fx(() -> { root.lookupAll(".button").stream().map(n -> (ButtonBase) n)
                .filter(b -> text.equals(b.getText())).reduce((a, b) -> b).orElseThrow().fire(); return null; });
    }

    /** Heading, body and call id of the dialog shown in the pane, joined by "|". */
    private static String dialog(StackPane rootPane) throws Exception {
        // Takes the newest dialog in the pane and joins its label texts in tree order, heading
        // first, which is what the startsWith checks rely on.
        return fx(() -> rootPane.getChildren().stream().filter(n -> n instanceof JFXDialog)
                .reduce((a, b) -> b).orElseThrow().lookupAll(".label").stream()
                .map(l -> ((Labeled) l).getText()).collect(Collectors.joining("|")));
    }
}
