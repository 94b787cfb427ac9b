package com.norlelor.nbeasy.model;

import com.norlelor.nbeasy.tools.systems.OS;
import com.norlelor.nbeasy.view.Branding;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The user's settings file and the console's command list.
 * <p>
 * Settings file: config.properties in the working directory (like History, under the user's
 * NB-EASY folder for the VODAFONE branding on Windows), or the file named by the system property
 * "nbeasy.config". Keys: plmn (a user PLMN offered first), defaultPLMN (PLMN selected at start),
 * update and ciphering ("true" shows the tab).
 */
public class Configuration {

    private static final String COMMANDS = "/commands.properties";

    private final File file;

    public Configuration(Branding branding) {
        File configFile = new File("config.properties");
        if (OS.getOperatingSystem() == OS.WINDOWS && branding == Branding.VODAFONE) {
            configFile = new File(System.getProperty("user.home") + "\\NB-EASY\\" + "config.properties");
        }
        file = new File(System.getProperty("nbeasy.config", configFile.getPath()));
    }

    /**
     * The value of key in the settings file, trimmed; null when the file or the key is missing.
     */
    public String read(String key) {
        if (!file.isFile()) {
            return null;
        }
        Properties properties = new Properties();
        try (InputStream inputStream = new FileInputStream(file)) {
            properties.load(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        String value = properties.getProperty(key);
        return value == null ? null : value.trim();
    }

    /**
     * The commands offered in the console list, one per key of commands.properties on the class
     * path; null when it cannot be read.
     */
    public Properties readCommandsProperties() {
        try (InputStream inputStream = Configuration.class.getResourceAsStream(COMMANDS)) {
            if (inputStream == null) {
                return null;
            }
            Properties properties = new Properties();
            properties.load(inputStream);
            return properties;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
