package com.norlelor.nbeasy.view;

import com.norlelor.nbeasy.controller.Controller;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.ResourceBundle;

import javafx.concurrent.Service;
import javafx.concurrent.Task;

/**
 * Menu functions of the window: the language and the check for a newer program version.
 */
public class Menu {

    public static final String VERSION = "1.0";
    public static final String BUNDLE = "com.norlelor.nbeasy.view.language";

    private final Controller ctr;

    /**
     * Asks the version server (setting nbeasy.versionUrl; no check without it) for the latest
     * version, a plain text like "1.2", and announces a newer one.
     */
    public final Service<String> newVersion = new Service<String>() {
        @Override
        protected Task<String> createTask() {
            return new Task<String>() {
                @Override
                protected String call() throws IOException {
                    String address = System.getProperty("nbeasy.versionUrl");
                    if (address == null || address.isEmpty()) {
                        return null;
                    }
                    HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);
                    try (InputStream in = connection.getInputStream()) {
                        return new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
                    } finally {
                        connection.disconnect();
                    }
                }
            };
        }

        @Override
        protected void succeeded() {
            if (getValue() != null && isNewer(getValue(), VERSION)) {
                new Notification(ctr).setNotificationTextAndShow(ctr.getLanguage("string.newVersion") + " " + getValue());
            }
            super.succeeded();
        }
    };

    public Menu(Controller controller) {
        this.ctr = controller;
    }

    /**
     * Selects the language of the system, English where there is no bundle for it.
     */
    public void defaultSelectionLanguage() {
        ctr.setLanguage(ResourceBundle.getBundle(BUNDLE, Locale.getDefault()));
    }

    // Compares dotted numbers part by part, e.g. 1.10 is newer than 1.9.
    static boolean isNewer(String version, String current) {
        String[] a = version.split("\\.");
        String[] b = current.split("\\.");
        try {
            for (int i = 0; i < Math.max(a.length, b.length); i++) {
                int x = i < a.length ? Integer.parseInt(a[i]) : 0;
                int y = i < b.length ? Integer.parseInt(b[i]) : 0;
                if (x != y) {
                    return x > y;
                }
            }
        } catch (NumberFormatException e) {
            return false;
        }
        return false;
    }
}
