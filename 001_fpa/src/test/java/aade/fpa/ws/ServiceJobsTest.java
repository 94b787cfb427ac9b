/*
 * Runs the check, save and version jobs through the real user details and main views against a
 * local service published by FpaService, reached through ServiceManager's address property. One
 * service is shared by the class. Each shown stage is kept in stages so that the AfterEach can
 * close it and clear the stored credentials. Controllers show their results some time after a
 * button fires, so waitFor polls on the FX thread until the dialog or the state appears. The
 * inputs are chosen to hit each reply pattern: success, a wrong password, an inactive user, a
 * reply for another AFM and a new user.
 */
package aade.fpa.ws;

import static aade.fpa.Fx.fx;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import aade.fpa.Fx;
import aade.fpa.models.Role;
import aade.fpa.ui.login.UserDetailsController;
import aade.fpa.util.UserPrefsUtil;
import com.jfoenix.controls.JFXDialog;
import fpa.stub.FpaService;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.stage.Stage;
import javax.xml.ws.Endpoint;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Check, save and about through the real views and controllers against the service stand-in. */
class ServiceJobsTest {
    /**
     * Started once for the class, then stopped in AfterAll along with the address property.
     */
    private static Endpoint service;
    /**
     * Every stage opened by show, so closeWindows closes exactly those.
     */
    private static final List<Stage> stages = new ArrayList<>();

    @BeforeAll
    static void start() throws Exception {
        Fx.start();
        service = startService();
        // Starts from no stored identity, because preferences outlive earlier runs.
        fx(() -> { UserPrefsUtil.clearCreds(); return null; });
    }

    @AfterAll
    static void stop() {
        service.stop();
        System.clearProperty(ServiceManager.ADDRESS_PROPERTY);
    }

    @AfterEach
    void closeWindows() throws Exception {
        fx(() -> { stages.forEach(Stage::close); stages.clear(); UserPrefsUtil.clearCreds(); return null; });
    }

    @Test
    void checkShowsSuccessWithCallIdAndFillsName() throws Exception {
        UserDetailsController c = check("user1", "pass1", "094014201");
        String dialog = dialog(c.rootPane);
        // A success shows the call id line under the body; the dialog text is passed as the
        // message, so a failure prints it in full.
        assertTrue(dialog.contains("Έγκυρος χρήστης") && dialog.contains("Αναγνωριστικό κλήσης: "), dialog);
        // The name from the reply is written into the form.
        assertEquals("ΠΑΠΑΔΟΠΟΥΛΟΣ ΓΕΩΡΓΙΟΣ", fx(() -> c.fullnameField.getText()));
    }

    @Test
    void checkTellsTheResponsePatternsApart() throws Exception {
        // A wrong password gives the error code as the heading, followed by its text.
        String wrong = dialog(check("user1", "wrong", "094014201").rootPane);
        assertTrue(wrong.startsWith("39AFPA_TOKEN_AUTHENTICATION_FAILED|Λάθος"), wrong);

        // A reply for another AFM is a warning: the AFM field gets the warning style, and the
        // returned name is filled in.
        UserDetailsController other = check("user1", "pass1", "090000045");
        assertTrue(dialog(other.rootPane).startsWith("Προσοχή"));
        assertTrue(fx(() -> other.afmField.getStyleClass().contains("warning-credentials")));
        assertEquals("ΔΗΜΟΣΙΑ ΕΠΙΧΕΙΡΗΣΗ ΗΛΕΚΤΡΙΣΜΟΥ ΑΕ", fx(() -> other.fullnameField.getText()));

        assertTrue(dialog(check("user3", "pass3", "123456789").rootPane).startsWith("39AFPA_TOKEN_USERNAME_NOT_ACTIVE"));

        // A new user gets its own heading, and its name is filled in.
        UserDetailsController newUser = check("user2", "pass2", "998765432");
        assertTrue(dialog(newUser.rootPane).startsWith("Νέος χρήστης"));
        assertEquals("ΟΙΚΟΔΟΜΙΚΗ ΕΤΑΙΡΕΙΑ ΑΕ", fx(() -> newUser.fullnameField.getText()));
    }

    @Test
    void saveStoresIdentityOpensMainAndPrefillsNextForm() throws Exception {
        UserDetailsController c = form();
        // handleSaveButtonAction is called directly with a null event.
        Scene scene = fx(() -> {
            fill(c, "user2", "pass2", "998765432");
            c.isSupplier.setSelected(true);
            c.isRepresentative.setSelected(true);
            c.handleSaveButtonAction(null);
            return c.rootPane.getScene();
        });
        // Waits until the save replaces the scene's root, which happens only after the service
        // answers.
        waitFor(() -> scene.getRoot() != c.rootPane ? scene.getRoot() : null);
        // The new root is the main view: it has no form field but does have a menu bar.
        assertTrue(fx(() -> scene.lookup("#afmField") == null && scene.lookup("#menuBar") != null));
        // Only the supplier box was ticked, so the stored role is supplier; the rep flag and the
        // in-memory password are kept.
        assertEquals(Role.SUPPLIER.getRoleValue(), UserPrefsUtil.getRole());
        assertTrue(UserPrefsUtil.userIsRep() && UserPrefsUtil.isUserLoggedIn());

        // A new form is prefilled from what the save stored, but its password field, the last part
        // of the string, stays empty.
        UserDetailsController next = form();
        assertEquals("user2|998765432|ΟΙΚΟΔΟΜΙΚΗ ΕΤΑΙΡΕΙΑ ΑΕ|false|true|true|", fx(() -> next.username.getText() + "|"
                + next.afmField.getText() + "|" + next.fullnameField.getText() + "|" + next.isBuyer.isSelected() + "|"
                + next.isSupplier.isSelected() + "|" + next.isRepresentative.isSelected() + "|" + next.password.getText()));
    }

    @Test
    void saveStoresNothingOnErrorAndTheBuyerAfterTheWarning() throws Exception {
        UserDetailsController wrong = form();
        fx(() -> { fill(wrong, "user1", "wrong", "094014201"); wrong.isBuyer.setSelected(true); wrong.handleSaveButtonAction(null); return null; });
        assertTrue(dialog(wrong.rootPane).startsWith("39AFPA_TOKEN_AUTHENTICATION_FAILED"));
        assertFalse(UserPrefsUtil.hasStoredIdentity());

        // an AFM and a name come back with this code, yet it is an error as in the check
        UserDetailsController inactive = form();
        fx(() -> { fill(inactive, "user3", "pass3", "123456789"); inactive.isBuyer.setSelected(true); inactive.handleSaveButtonAction(null); return null; });
        assertTrue(dialog(inactive.rootPane).startsWith("39AFPA_TOKEN_USERNAME_NOT_ACTIVE"));
        assertFalse(UserPrefsUtil.hasStoredIdentity());

        UserDetailsController other = form();
        fx(() -> { fill(other, "user1", "pass1", "090000045"); other.isBuyer.setSelected(true); other.handleSaveButtonAction(null); return null; });
        assertTrue(dialog(other.rootPane).startsWith("Προσοχή"));
        // get(1) relies on the dialog being the pane's second child; closing it lets the save go
        // on and store the reply's identity.
        fx(() -> { ((JFXDialog) other.rootPane.getChildren().get(1)).close(); return null; });
        // The identity is stored after the close, so the test polls for it.
        waitFor(() -> UserPrefsUtil.hasStoredIdentity() ? true : null);
        assertEquals("ΔΗΜΟΣΙΑ ΕΠΙΧΕΙΡΗΣΗ ΗΛΕΚΤΡΙΣΜΟΥ ΑΕ|090000045", UserPrefsUtil.getFullname() + "|" + UserPrefsUtil.getAfm());
    }

    @Test
    void aboutShowsVersionAndTheErrorWhenTheServiceIsStopped() throws Exception {
        // The class service's address is saved for restoring, because startService overwrites the
        // property.
        String shared = System.getProperty(ServiceManager.ADDRESS_PROPERTY);
        Endpoint own = startService();
        try {
            String dialog = dialog(about());
            assertTrue(dialog.contains("VtWs39AFPA stand-in") && dialog.contains("Επιτυχής σύνδεση"), dialog);
            // Once this service is stopped, the version call fails and the dialog heading is the
            // error.
            own.stop();
            assertTrue(dialog(about()).startsWith("Σφάλμα|"));
        } finally {
            // Stopping again in finally covers a failure before the first stop; a second stop on a
            // JAX-WS endpoint has no effect.
            own.stop();
            System.setProperty(ServiceManager.ADDRESS_PROPERTY, shared);
        }
    }

    /** Starts a stand-in on a free port and points the program's address setting at it. */
    private static Endpoint startService() throws Exception {
        // Port 0 lets the system pick a free port, which is read and released before FpaService
        // binds it.
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        Endpoint e = FpaService.start(port);
        // The address is read each time a port is created, so setting it here affects the next
        // call.
        System.setProperty(ServiceManager.ADDRESS_PROPERTY, "http://localhost:" + port + "/VtWs39AFPAService");
        return e;
    }

    /** Opens the main view and picks "version" in its top menu. */
    private static Parent about() throws Exception {
        return fx(() -> {
            // Shows the main view and fires the version item if it exists; a missing item shows up
            // only as a dialog that never appears.
            Parent root = show(new FXMLLoader(ServiceJobsTest.class.getResource("/main.fxml")));
            ((MenuBar) root.lookup("#menuBar")).getMenus().stream().flatMap(m -> m.getItems().stream())
                    .filter(i -> "Έκδοση υπηρεσίας".equals(i.getText())).findFirst().ifPresent(MenuItem::fire);
            return root;
        });
    }

    /**
     * Opens a form, fills it, ticks buyer so that the role check passes, and fires the check
     * button.
     */
    private static UserDetailsController check(String user, String password, String afm) throws Exception {
        UserDetailsController c = form();
        fx(() -> { fill(c, user, password, afm); c.isBuyer.setSelected(true); c.checkBtn.fire(); return null; });
        return c;
    }

    private static void fill(UserDetailsController c, String user, String password, String afm) {
        c.username.setText(user);
        c.password.setText(password);
        c.afmField.setText(afm);
    }

    private static UserDetailsController form() throws Exception {
        return fx(() -> {
            FXMLLoader loader = new FXMLLoader(ServiceJobsTest.class.getResource("/userDetails.fxml"));
            show(loader);
            return loader.getController();
        });
    }

    /**
     * Loads and shows on the calling thread, so callers run it inside fx.
     */
    private static Parent show(FXMLLoader loader) throws Exception {
        Parent root = loader.load();
        Stage stage = new Stage();
        stage.setScene(new Scene(root));
        stage.show();
        stages.add(stage);
        return root;
    }

    /** The texts of the dialog shown over the view, joined by "|", once it is there. */
    private static String dialog(Parent root) throws Exception {
        // Returns null while the root has no dialog child, which keeps waitFor polling.
        return waitFor(() -> root.getChildrenUnmodifiable().stream().filter(n -> n instanceof JFXDialog).findFirst()
                .map(d -> d.lookupAll(".label").stream().map(l -> ((Label) l).getText()).collect(Collectors.joining("|")))
                .orElse(null));
    }

    private static <T> T waitFor(Callable<T> probe) throws Exception {
        // 150 probes, 100 ms apart, give about 15 s before the timeout; each probe runs on the FX
        // thread through fx.
        for (int i = 0; i < 150; i++) {
            T value = fx(probe);
            if (value != null) return value;
            Thread.sleep(100);
        }
        throw new AssertionError("timed out");
    }
}
