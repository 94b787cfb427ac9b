package com.norlelor.nbeasy.model.logback;

import com.norlelor.nbeasy.tools.Time;
import com.norlelor.nbeasy.tools.systems.OS;
import com.norlelor.nbeasy.view.Branding;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Keeps a log per device: every line sent and received and every fault, in log/<IMEI>.log
 * (like History, under the user's NB-EASY folder for the VODAFONE branding on Windows).
 */
public class Log {

    /**
     * Appends "time | DIRECTION | text" with the text's line breaks removed. A failing write is
     * only printed, so logging never stops the communication.
     */
    public static synchronized void write(Branding branding, String imei, Direction direction, String text) {
        File folder = new File("log");
        if (OS.getOperatingSystem() == OS.WINDOWS && branding == Branding.VODAFONE) {
            folder = new File(System.getProperty("user.home") + "\\NB-EASY\\log");
        }
        String name = (imei == null || imei.isEmpty()) ? "unknown" : imei;
        folder.mkdirs();
        try (PrintWriter printWriter = new PrintWriter(new FileWriter(new File(folder, name + ".log"), true))) {
            printWriter.println(Time.timedMMyyyyHHmmss() + " | " + direction + " | " + text.replaceAll("[\r\n]", ""));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
