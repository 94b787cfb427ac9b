package com.norlelor.nbeasy;

import com.norlelor.nbeasy.controller.Controller;
import com.norlelor.nbeasy.view.Branding;
import com.norlelor.nbeasy.view.Initialize;
import com.norlelor.nbeasy.view.Menu;

import java.io.IOException;
import java.util.ResourceBundle;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Stage;

import netscape.javascript.JSException;

/**
 * Starts the program: loads the main window and initializes it with the branding of the setting
 * nbeasy.branding (NORLELOR, NORLELOR_DEV or VODAFONE; default NORLELOR).
 */
public class NbEasy extends Application {

    private Controller controller;

    @Override
    public void start(Stage stage) throws IOException {
        FXMLLoader loader = new FXMLLoader(getClass().getResource("view/Main.fxml"), ResourceBundle.getBundle(Menu.BUNDLE));
        Parent root = loader.load();
        controller = loader.getController();
        Scene scene = new Scene(root);
        scene.getStylesheets().add(getClass().getResource("view/style.css").toExternalForm());
        stage.setScene(scene);
        stage.setTitle("NB-EASY");
        Initialize initialize = new Initialize(controller);
        controller.getMapViewGoogle().addMapInitializedListener(() -> {
            // Without the map service the page has no map script; the map then stays blank.
            try {
                initialize.googleMapInitialized();
            } catch (JSException e) {
                System.err.println("Map not available: " + e.getMessage());
            }
        });
        initialize.startWithHost(Branding.valueOf(System.getProperty("nbeasy.branding", Branding.NORLELOR.name())),
                getHostServices(), stage);
        stage.show();
    }

    @Override
    public void stop() {
        controller.commPortClose();
    }

    Controller getController() {
        return controller;
    }

    public static void main(String[] args) {
        launch(args);
    }
}
