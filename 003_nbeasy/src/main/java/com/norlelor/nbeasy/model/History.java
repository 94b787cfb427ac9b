/*
 * Keeps a plain-text log with one line per entry, in the form NAME | timestamp | text. The log
 * lives in History.txt in the working directory, or under the user's home folder on Windows with
 * one particular branding. Entries are appended one at a time, safe copies the log to a chosen
 * file, and clear empties it.
 */
package com.norlelor.nbeasy.model;

import com.norlelor.nbeasy.tools.Time;
import com.norlelor.nbeasy.tools.systems.OS;
import com.norlelor.nbeasy.view.Branding;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;

public class History {

    private File file;

    public History(Branding branding) {
        file = new File("History.txt");
        if (OS.getOperatingSystem() == OS.WINDOWS && branding == Branding.VODAFONE) {
            // The backslash-separated path is built for Windows only, which matches the
            // operating-system check.
            file = new File(System.getProperty("user.home")
                    + "\\NB-EASY\\" + "History.txt");
        }

    }

    /**
     * Files.copy without options refuses to overwrite, so an existing target is deleted first. If
     * that deletion fails, nothing is copied. IO errors, including a missing log, are only
     * printed.
     */
    public void safe(File f) {
        try {
            if (f.exists()) {
                if (f.delete()) {
                    Files.copy(file.toPath(), f.toPath());
                }
            } else {
                Files.copy(file.toPath(), f.toPath());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void clear() {
        try {
            // opening without append truncates the file
            new FileWriter(file).close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void write(String name, String string) {
        // The name is upper-cased and the current timestamp is inserted between the name and the
        // text.
        String writeString = name.toUpperCase() + " | " + Time.timedMMyyyyHHmmss() + " | " + string;
        try {
            // Opening in append mode adds to the log. Each call opens and closes its own writer,
            // so no handle stays open between entries.
            FileWriter fileWriter = new FileWriter(file, true);
            PrintWriter printWriter = new PrintWriter(fileWriter, true);
            printWriter.write(writeString);
            printWriter.println();
            printWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
