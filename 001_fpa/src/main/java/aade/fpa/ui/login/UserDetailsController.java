/*
 * Backs a JavaFX form where a user enters a username, password, AFM and role checkboxes, then
 * either checks those details against a web service or checks and saves them. Check and save both
 * validate the form on the FX thread first, marking empty inputs with the wrong-credentials style
 * class. They then run the buyer lookup in a background Task and read its result record in the
 * succeeded handler, branching on which of message code, call AFM and call fullname are nil. Save
 * writes the credentials through UserPrefsUtil and swaps the scene root to the main view, while
 * check only fills the read-only name field. Stored preferences pre-fill the form during
 * initialize.
 */
package aade.fpa.ui.login;

import aade.fpa.alert.AlertMaker;
import aade.fpa.models.Role;
import aade.fpa.util.FocusedButton;
import aade.fpa.util.UserPrefsUtil;
import aade.fpa.ws.ObjectFactory;
import aade.fpa.ws.ServiceManager;
import aade.fpa.ws.Vt39AfpaBu3GetBuyerResponseType;
import aade.fpa.ws.VtWs39AFPAServiceInterface;
import aade.fpa.ws.VtWs39AfpaBu3InRtType;

import com.jfoenix.controls.JFXCheckBox;
import com.jfoenix.controls.JFXPasswordField;
import com.jfoenix.controls.JFXTextField;

import java.io.IOException;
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
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;

public class UserDetailsController implements Initializable {
    /**
     * rootPane and mainContainer are passed to every AlertMaker dialog this controller opens.
     */
    @FXML public StackPane rootPane;
    @FXML public BorderPane mainContainer;

    @FXML public JFXTextField username;
    @FXML public JFXPasswordField password;
    @FXML public JFXTextField afmField;
    @FXML public JFXCheckBox isBuyer;
    @FXML public JFXCheckBox isSupplier;
    @FXML public JFXCheckBox isRepresentative;
    @FXML public FocusedButton checkBtn;
    /**
     * Holds the name returned by the service or read from stored preferences, and initialize makes
     * it read-only.
     */
    @FXML public JFXTextField fullnameField;

    @FXML
    public void initialize(URL location, ResourceBundle resources) {
        // The name is only ever set by code, so the field is locked before the stored values are
        // filled in.
        fullnameField.setEditable(false);
        setExistingCreds();
    }

    @FXML
    private void handleCheckButtonAction (ActionEvent event) {
        // warning-credentials is added only after an AFM mismatch, so it is dropped here, with the
        // wrong-credentials marks, before a new attempt starts.
        afmField.getStyleClass().remove("warning-credentials");
        clearErrorState();

        String uname = username.getText(); String pword = password.getText(); String afm = afmField.getText();
        Role role = null;
        // Buyer only gives BUYER, supplier only gives SUPPLIER, both give BOTH, and neither leaves
        // role null.
        if (isBuyer.isSelected() && !isSupplier.isSelected()) {
            role = Role.BUYER;
        } else if (!isBuyer.isSelected() && isSupplier.isSelected()) {
            role = Role.SUPPLIER;
        } else if (isBuyer.isSelected() && isSupplier.isSelected()) {
            role = Role.BOTH;
        }
        // A marker string, "isRep" or null, that is later handed to UserPrefsUtil.setCreds
        // alongside the role.
        final String isRep = isRepresentative.isSelected() ? "isRep" : null;

        // The three text fields must be non-empty and at least one checkbox ticked; for example,
        // with only the representative box ticked, role is null but isRep is set, so the check
        // passes.
        if (uname.isEmpty() || pword.isEmpty() || afm.isEmpty() || (role == null && isRep == null)) {
            // The dialog opens first, then the empty inputs get the wrong-credentials style, and
            // no service call is made.
            AlertMaker.showMaterialDialog(rootPane, mainContainer, new ArrayList<>(), "Ανεπαρκή δεδομένα",
                    "Παρακαλώ συμπληρώστε τα απαραίτητα πεδία.", true, (String) null);
            if (uname.isEmpty()) {
                username.getStyleClass().add("wrong-credentials");
            }
            if (pword.isEmpty()) {
                password.getStyleClass().add("wrong-credentials");
            }
            if (afm.isEmpty()) {
                afmField.getStyleClass().add("wrong-credentials");
            }
            if (role == null && isRep == null) {
                isBuyer.getStyleClass().add("wrong-credentials");
                isSupplier.getStyleClass().add("wrong-credentials");
                isRepresentative.getStyleClass().add("wrong-credentials");
            }
            return;
        }

        // call() runs on the background thread and captures the local uname, pword and afm; only
        // the AFM is trimmed before it is sent.
        final Task<Vt39AfpaBu3GetBuyerResponseType.Result> task = new Task<Vt39AfpaBu3GetBuyerResponseType.Result>() {
            @Override
            protected Vt39AfpaBu3GetBuyerResponseType.Result call() throws Exception {
                ObjectFactory objectFactory = new ObjectFactory();
                VtWs39AfpaBu3InRtType vtWs39AfpaBu3InRtType = objectFactory.createVtWs39AfpaBu3InRtType();
                vtWs39AfpaBu3InRtType.setBuyerAfm(objectFactory.createVtWs39AfpaBu3InRtTypeBuyerAfm(afm.trim()));
                // The username and password entered in the form are handed to ServiceManager to
                // obtain the port used for this one call.
                VtWs39AFPAServiceInterface port = ServiceManager.getServiceInterface(uname, pword);

                return port.vt39AfpaBu3GetBuyer(vtWs39AfpaBu3InRtType);
            }
        };
        new Thread(task).start();
        // JavaFX runs this handler on the FX thread, so it may update controls directly.
        task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent t) {

                // Writes the returned message code and description to standard output.
                System.out.println("getMessageCode/" + task.getValue().getVtWs39AfpaBu3ResultRtType().getMessageRec().getMessageCode().getValue());
                System.out.println("getMessageDescr/"+task.getValue().getVtWs39AfpaBu3ResultRtType().getMessageRec().getMessageDescr().getValue());
                // Code and description are read once up front and reused by the error dialogs in
                // the branches below.
                String errorCode = task.getValue().getVtWs39AfpaBu3ResultRtType().getMessageRec().getMessageCode().getValue();
                String errorDesc = task.getValue().getVtWs39AfpaBu3ResultRtType().getMessageRec().getMessageDescr().getValue();
                // First pattern: a message code is present but the call AFM or call fullname is
                // nil, so the code becomes the dialog header and the description its body.
                if (!task.getValue().getVtWs39AfpaBu3ResultRtType().getMessageRec().getMessageCode().isNil() // error pattern: message code present, call afm or call fullname missing
                        && (task.getValue().getVtWs39AfpaBu3ResultRtType().getCallAfm().isNil() || task.getValue().getVtWs39AfpaBu3ResultRtType().getCallFullname().isNil())) {

                    // The last argument is the call id from the response, passed as text to the
                    // dialog.
                    AlertMaker.showMaterialDialog(rootPane, mainContainer, new ArrayList<>(), errorCode, errorDesc, true, task.getValue().getVtWs39AfpaBu3ResultRtType().getCallId().getValue().toString());

                } else if (!task.getValue().getVtWs39AfpaBu3ResultRtType().getMessageRec().getMessageCode().isNil() // second error spec. pattern: has call afm, call fullname, message code
                        && !task.getValue().getVtWs39AfpaBu3ResultRtType().getCallAfm().isNil()
                        && !task.getValue().getVtWs39AfpaBu3ResultRtType().getCallFullname().isNil()) {

                    // Both values came back with a code, so the trimmed returned AFM is compared
                    // with the trimmed field text; " 123 " in the field matches a returned "123".
                    if (!task.getValue().getVtWs39AfpaBu3ResultRtType().getCallAfm().getValue().trim().equals(afmField.getText().trim())) {

                        String header = "Προσοχή";
                        String body = "Ο ΑΦΜ που δόθηκε δεν ταυτίζεται με τον ΑΦΜ στον οποίο αντιστοιχεί ο χρήστης.";
                        // On a mismatch the name comes from the out record's buyer fullname, not
                        // from the call fullname.
                        fullnameField.setText(task.getValue().getVtWs39AfpaBu3ResultRtType().getBu3OutRec().getBuyerFullname().getValue());
                        AlertMaker.showMaterialDialog(rootPane, mainContainer, new ArrayList<>(), header, body, true, task.getValue().getVtWs39AfpaBu3ResultRtType().getCallId().getValue().toString());
                        // Marks the AFM field so the mismatch stays visible after the dialog
                        // closes.
                        afmField.getStyleClass().add("warning-credentials");
                    } else {
                        // With a matching AFM, the two refused-user codes are shown as errors; any
                        // other code here is treated as a verified new user.
                        if (isRefusedUserCode(errorCode)) {
                            AlertMaker.showMaterialDialog(rootPane, mainContainer, new ArrayList<>(), errorCode, errorDesc, true, task.getValue().getVtWs39AfpaBu3ResultRtType().getCallId().getValue().toString());
                        } else {
                            String header = "Νέος χρήστης";
                            String body = "Τα στοιχεία του χρήστη επαληθεύτηκαν με επιτυχία.";
                            // The sixth argument is false in the success dialogs and true in every
                            // error or warning dialog.
                            AlertMaker.showMaterialDialog(rootPane, mainContainer, new ArrayList<>(), header, body, false, task.getValue().getVtWs39AfpaBu3ResultRtType().getCallId().getValue().toString());
                            // In this branch the name is taken from the call fullname.
                            fullnameField.setText(task.getValue().getVtWs39AfpaBu3ResultRtType().getCallFullname().getValue());
                        }
                    }
                } else if (task.getValue().getVtWs39AfpaBu3ResultRtType().getMessageRec().getMessageCode().isNil()
                        && !task.getValue().getVtWs39AfpaBu3ResultRtType().getCallAfm().isNil()
                        && !task.getValue().getVtWs39AfpaBu3ResultRtType().getCallFullname().isNil()) {

                    // Third pattern: no message code and both call values present means a valid
                    // user. If the code is nil but either call value is also nil, none of the
                    // three branches matches and no dialog appears.
                    String header = "Έγκυρος χρήστης";
                    String body = "Τα στοιχεία του χρήστη επαληθεύτηκαν με επιτυχία.";
                    AlertMaker.showMaterialDialog(rootPane, mainContainer, new ArrayList<>(), header, body, false, task.getValue().getVtWs39AfpaBu3ResultRtType().getCallId().getValue().toString());
                    // Here the name is taken from the out record's buyer fullname.
                    fullnameField.setText(task.getValue().getVtWs39AfpaBu3ResultRtType().getBu3OutRec().getBuyerFullname().getValue());
                }
            }
        });
        // onFailed method is used only during the webservice call, exceptions during the UI handling are thrown though the Platform
        task.setOnFailed(new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent event) {
                // With no value and an exception from the call, the exception message is shown and
                // no call id is passed.
                if (task.getValue() == null && task.getException() != null) { // the webservice call threw an exception
                    String body = task.getException().getMessage();
                    AlertMaker.showMaterialDialog(rootPane, mainContainer, new ArrayList<>(), "Σφάλμα", body, true, (String) null);
                } else { // general error
                    // Otherwise a fixed service-unavailable message is shown with the call id from
                    // the task's value.
                    String body = "Η διαδικτυακή υπηρεσία δεν είναι προσωρινά διαθέσιμη.";
                    AlertMaker.showMaterialDialog(rootPane, mainContainer, new ArrayList<>(), "Σφάλμα", body, true,
                            task.getValue().getVtWs39AfpaBu3ResultRtType().getCallId().getValue().toString());
                }
            }
        });
    }

    @FXML
    private void handleCancelButtonAction (ActionEvent event) throws IOException {
        // When no user is logged in, the window is closed; otherwise main.fxml replaces the root
        // of the current scene, keeping the same window.
        if (!UserPrefsUtil.isUserLoggedIn()) {
            closeStage();
        } else {
            // A failure to load main.fxml propagates as the IOException declared by this handler.
            Parent parent = FXMLLoader.load(getClass().getResource("/main.fxml"));
            Scene scene = rootPane.getScene();
            scene.setRoot(parent);
        }
    }

    @FXML
    public void handleClearButtonAction(ActionEvent actionEvent) {
        // Resets inputs and checkboxes only; error style classes and stored preferences stay as
        // they are.
        username.clear(); password.clear(); afmField.clear();
        isBuyer.setSelected(false); isSupplier.setSelected(false); isRepresentative.setSelected(false);
        fullnameField.clear();
    }

    @FXML
    public void handleSaveButtonAction(ActionEvent actionEvent) {
        // Same preflight reset as the check action.
        afmField.getStyleClass().remove("warning-credentials");
        clearErrorState();

        String uname = username.getText(); String pword = password.getText(); String afm = afmField.getText();
        // Same mapping as the check action, written as nested ternaries: for example, buyer and
        // supplier both ticked gives BOTH.
        Role role = isBuyer.isSelected() && !isSupplier.isSelected() ? Role.BUYER
                : !isBuyer.isSelected() && isSupplier.isSelected() ? Role.SUPPLIER
                : isBuyer.isSelected() && isSupplier.isSelected() ? Role.BOTH : null;
        final String isRep = isRepresentative.isSelected() ? "isRep" : null;

       // Same validation rule as the check action.
       if (uname.isEmpty() || pword.isEmpty() || afm.isEmpty() || (role == null && isRep == null)) {
            // A fully empty form with nothing ticked while an identity is stored is a request to
            // delete the session; for example, after the clear button this opens the confirm
            // dialog instead of the error.
            if (UserPrefsUtil.hasStoredIdentity() && uname.isEmpty() && pword.isEmpty() && afm.isEmpty() && role == null && isRep == null) {
               String header = "Διαγραφή συνεδρίας";
               String body = "Πρόκειται να πραγματοποιηθεί διαγραφή της τρέχουσας συνεδρίας.";
               // clearCreds runs only when the confirm dialog reports true; nothing is deleted
               // otherwise.
               AlertMaker.showMaterialConfirmDialog(rootPane, mainContainer, header, body, choice -> { if (choice) UserPrefsUtil.clearCreds(); });
           } else {
               // In this branch the fields are marked before the dialog opens, the reverse of the
               // check action.
               if (uname.isEmpty()) {
                   username.getStyleClass().add("wrong-credentials");
               }
               if (pword.isEmpty()) {
                   password.getStyleClass().add("wrong-credentials");
               }
               if (afm.isEmpty()) {
                   afmField.getStyleClass().add("wrong-credentials");
               }
               if (role == null && isRep == null) {
                   isBuyer.getStyleClass().add("wrong-credentials");
                   isSupplier.getStyleClass().add("wrong-credentials");
                   isRepresentative.getStyleClass().add("wrong-credentials");
               }
               AlertMaker.showMaterialDialog(rootPane, mainContainer, new ArrayList<>(), "Ανεπαρκή δεδομένα",
                       "Παρακαλώ συμπληρώστε τα απαραίτητα πεδία.", true, (String) null);
           }
           return;
        }

        // Builds and sends the same buyer lookup as the check action.
        final Task<Vt39AfpaBu3GetBuyerResponseType.Result> task = new Task<Vt39AfpaBu3GetBuyerResponseType.Result>() {
            @Override
            protected Vt39AfpaBu3GetBuyerResponseType.Result call() throws Exception {
                ObjectFactory objectFactory = new ObjectFactory();
                VtWs39AfpaBu3InRtType vtWs39AfpaBu3InRtType = objectFactory.createVtWs39AfpaBu3InRtType();
                vtWs39AfpaBu3InRtType.setBuyerAfm(objectFactory.createVtWs39AfpaBu3InRtTypeBuyerAfm(afm.trim()));
                VtWs39AFPAServiceInterface port = ServiceManager.getServiceInterface(uname, pword);

                return port.vt39AfpaBu3GetBuyer(vtWs39AfpaBu3InRtType);
            }
        };
        new Thread(task).start();
        task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent t) {

                // Same first error pattern as the check action, but here the code and description
                // are read only inside this branch.
                if (!task.getValue().getVtWs39AfpaBu3ResultRtType().getMessageRec().getMessageCode().isNil() // error pattern: message code present, call afm or call fullname missing
                        && (task.getValue().getVtWs39AfpaBu3ResultRtType().getCallAfm().isNil() || task.getValue().getVtWs39AfpaBu3ResultRtType().getCallFullname().isNil())) {

                    String errorCode = task.getValue().getVtWs39AfpaBu3ResultRtType().getMessageRec().getMessageCode().getValue();
                    String errorDesc = task.getValue().getVtWs39AfpaBu3ResultRtType().getMessageRec().getMessageDescr().getValue();
                    AlertMaker.showMaterialDialog(rootPane, mainContainer, new ArrayList<>(), errorCode, errorDesc, true, task.getValue().getVtWs39AfpaBu3ResultRtType().getCallId().getValue().toString());

                } else if (!task.getValue().getVtWs39AfpaBu3ResultRtType().getMessageRec().getMessageCode().isNil() // second error spec. pattern: has call afm, call fullname, message code
                        && !task.getValue().getVtWs39AfpaBu3ResultRtType().getCallAfm().isNil()
                        && !task.getValue().getVtWs39AfpaBu3ResultRtType().getCallFullname().isNil()) {

                    // On an AFM mismatch, nothing is stored until the warning dialog's callback
                    // runs.
                    if (!task.getValue().getVtWs39AfpaBu3ResultRtType().getCallAfm().getValue().trim().equals(afmField.getText().trim())) {

                        String header = "Προσοχή";
                        String body = "Ο ΑΦΜ που δόθηκε δεν ταυτίζεται με τον ΑΦΜ στον οποίο αντιστοιχεί ο χρήστης.";
                            AlertMaker.showMaterialDialog(rootPane, mainContainer, new ArrayList<>(), header, body, true,
                                    choice -> {
                                        // If the out record carries a buyer fullname, the
                                        // credentials are stored with that name and the main view
                                        // opens; otherwise only the name field is cleared.
                                        if (!task.getValue().getVtWs39AfpaBu3ResultRtType().getBu3OutRec().getBuyerFullname().isNil()) {
                                            // The AFM stored is the trimmed one the user typed,
                                            // not the AFM returned by the service.
                                            storeCredsAndNavToMain(uname.trim(), pword.trim(), afm.trim(), role, isRep,
                                                    task.getValue().getVtWs39AfpaBu3ResultRtType().getBu3OutRec().getBuyerFullname().getValue());
                                        } else {
                                            fullnameField.clear();
                                        }
                                    });
                    } else {
                            // As in the check action, these two codes are errors and nothing is
                            // stored; any other message code in this branch leads to storing.
                            String errorCode = task.getValue().getVtWs39AfpaBu3ResultRtType().getMessageRec().getMessageCode().getValue();
                            // Same refused-user test as the check action; any other code falls
                            // through to storing with the call fullname.
                            if (isRefusedUserCode(errorCode)) {
                                String errorDesc = task.getValue().getVtWs39AfpaBu3ResultRtType().getMessageRec().getMessageDescr().getValue();
                                AlertMaker.showMaterialDialog(rootPane, mainContainer, new ArrayList<>(), errorCode, errorDesc, true, task.getValue().getVtWs39AfpaBu3ResultRtType().getCallId().getValue().toString());
                            } else {
                                storeCredsAndNavToMain(uname.trim(), pword.trim(), afm.trim(), role, isRep,
                                        task.getValue().getVtWs39AfpaBu3ResultRtType().getCallFullname().getValue());
                            }
                        }
                } else if (task.getValue().getVtWs39AfpaBu3ResultRtType().getMessageRec().getMessageCode().isNil()
                        && !task.getValue().getVtWs39AfpaBu3ResultRtType().getCallAfm().isNil()
                        && !task.getValue().getVtWs39AfpaBu3ResultRtType().getCallFullname().isNil()) {
                    // With no message code and both call values present, the credentials are
                    // stored under the out record's buyer fullname.
                    storeCredsAndNavToMain(uname.trim(), pword.trim(), afm.trim(), role, isRep,
                            task.getValue().getVtWs39AfpaBu3ResultRtType().getBu3OutRec().getBuyerFullname().getValue());

                }
            }
        });
        // onFailed method is used only during the webservice call, exceptions during the UI handling are thrown though the Platform
        task.setOnFailed(new EventHandler<WorkerStateEvent>() {
            @Override
            public void handle(WorkerStateEvent event) {
                // Same failure handling as the check action.
                if (task.getValue() == null && task.getException() != null) { // the webservice call threw an exception
                    String body = task.getException().getMessage();
                    AlertMaker.showMaterialDialog(rootPane, mainContainer, new ArrayList<>(), "Σφάλμα", body, true, (String) null);
                } else { // general error
                    String body = "Η διαδικτυακή υπηρεσία δεν είναι προσωρινά διαθέσιμη.";
                    AlertMaker.showMaterialDialog(rootPane, mainContainer, new ArrayList<>(), "Σφάλμα", body, true,
                            task.getValue().getVtWs39AfpaBu3ResultRtType().getCallId().getValue().toString());
                }
            }
        });
    }

    /**
     * Closes the window that holds this form, cast to Stage.
     */
    private void closeStage() {
        ((Stage) username.getScene().getWindow()).close();
    }

    /**
     * The two message codes that check and save report as errors even though an AFM and a name
     * came back: the user is not active or is locked out.
     */
    private static boolean isRefusedUserCode(String errorCode) {
        // Exact, case-sensitive comparisons against the two refused codes; any other code,
        // including an empty one, returns false.
        return errorCode.contentEquals("39AFPA_TOKEN_USERNAME_NOT_ACTIVE")
                || errorCode.contentEquals("39AFPA_FAILURES_TOLERATED_EXCEEDED");
    }

    /**
     * Removes only the wrong-credentials marks from all six inputs; warning-credentials is removed
     * separately by the callers.
     */
    private void clearErrorState() {
        username.getStyleClass().remove("wrong-credentials");
        password.getStyleClass().remove("wrong-credentials");
        afmField.getStyleClass().remove("wrong-credentials");
        isBuyer.getStyleClass().remove("wrong-credentials");
        isSupplier.getStyleClass().remove("wrong-credentials");
        isRepresentative.getStyleClass().remove("wrong-credentials");
    }

    /**
     * Called from initialize. It fills username, AFM and name from preferences but never the
     * password, so a save still needs the password typed again.
     */
    public void setExistingCreds() {
        if (UserPrefsUtil.hasStoredIdentity()) {
            username.setText(UserPrefsUtil.getUsername());
            afmField.setText(UserPrefsUtil.getAfm());
            fullnameField.setText(UserPrefsUtil.getFullname());

            // The stored role string is compared with each Role's getRoleValue in turn; a value
            // matching none of them leaves both role boxes as they are.
            if (UserPrefsUtil.getRole().equals(Role.BUYER.getRoleValue())) {
                isBuyer.setSelected(true);
            } else if (UserPrefsUtil.getRole().equals(Role.SUPPLIER.getRoleValue())) {
                isSupplier.setSelected(true);
            } else if (UserPrefsUtil.getRole().equals(Role.BOTH.getRoleValue())) {
                isBuyer.setSelected(true); isSupplier.setSelected(true);
            }
            // The representative box is ticked independently of the role boxes.
            if (UserPrefsUtil.userIsRep()) {
                isRepresentative.setSelected(true);
            }
        }
    }

    @Deprecated
    private void storeCredsAndNavToReg(String uname, String pword, String afm, Role role, String isRep, String fullname) {
        UserPrefsUtil.setCreds(uname, pword, afm, role, isRep, fullname);
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/userDetails-registerBuyer.fxml"));
        Parent root = null;
        try {
            // A load failure is only printed, and execution continues with root still null.
            root = loader.load();
        } catch (IOException e) {
            e.printStackTrace();
        }
        UserDetailsRegisterBuyerController userDetailsRegisterBuyerController = loader.getController();
        userDetailsRegisterBuyerController.setTempCreds(uname, pword, afm, role);
        username.getScene().setRoot(root);
    }

    private void storeCredsAndNavToMain(String uname, String pword, String afm, Role role, String isRep, String fullname) {
        // Preferences are written before the main view is loaded and swapped in.
        UserPrefsUtil.setCreds(uname, pword, afm, role, isRep, fullname);
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/main.fxml"));
        Parent root = null;
        try {
            root = loader.load();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Replaces the root of the scene that holds this form, so the main view appears in the
        // same window.
        username.getScene().setRoot(root);
    }
}
