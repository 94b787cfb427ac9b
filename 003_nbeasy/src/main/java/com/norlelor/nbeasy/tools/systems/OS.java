package com.norlelor.nbeasy.tools.systems;

/**
 * Operating system the program runs on, from the "os.name" property.
 */
public enum OS {

    WINDOWS, LINUX, MAC, UNKNOWN;

    public static OS getOperatingSystem() {
        String name = System.getProperty("os.name", "").toLowerCase();
        if (name.startsWith("windows")) {
            return WINDOWS;
        } else if (name.startsWith("linux")) {
            return LINUX;
        } else if (name.startsWith("mac")) {
            return MAC;
        }
        return UNKNOWN;
    }
}
