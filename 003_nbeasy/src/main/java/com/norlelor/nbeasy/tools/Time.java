package com.norlelor.nbeasy.tools;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * Pauses and the time texts shown and logged by the program.
 */
public class Time {

    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm:ss");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss");

    /**
     * Sleeps for the given milliseconds. An interrupt ends the pause early and stays set on the
     * thread.
     */
    public static void pause(int milliseconds) {
        try {
            Thread.sleep(milliseconds);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Current date and time, e.g. "24.12.2020 18:30:05".
     */
    public static String timedMMyyyyHHmmss() {
        return LocalDateTime.now().format(DATE_TIME);
    }

    /**
     * Current time of day, e.g. "18:30:05".
     */
    public static String timeHHMMSS() {
        return LocalDateTime.now().format(TIME);
    }

    /**
     * Seconds as hh:mm:ss; hours are not wrapped at 24, so 3725 gives "01:02:05" and 90000 gives
     * "25:00:00".
     */
    public static String timeSecondToHhMmSs(int seconds) {
        return String.format("%02d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, seconds % 60);
    }
}
