package aade.fpa;

import aade.fpa.util.UserPrefsUtil;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Stage;

/**
 * Starts the client: drops the legacy stored secrets once, then opens the user details form.
 * The password lives in memory only, so nobody is logged in after a start.
 */
public class Main extends Application {

    @Override
    public void start(Stage stage) throws Exception {
        UserPrefsUtil.purgeLegacySecretsOnce();
        Parent root = FXMLLoader.load(getClass().getResource("/userDetails.fxml"));
        stage.setTitle("ΑΑΔΕ - Υπηρεσία Άρθρου 39α Παρ5 του Κώδικα ΦΠΑ");
        stage.setScene(new Scene(root));
        stage.show();
    }

    public static void main(String[] args) {
        launch(args);
    }
}
