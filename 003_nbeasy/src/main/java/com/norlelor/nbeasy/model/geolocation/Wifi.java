package com.norlelor.nbeasy.model.geolocation;

import com.norlelor.nbeasy.tools.systems.OS;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A Wi-Fi access point in reach: its MAC address and its signal strength.
 */
public class Wifi {

    // a MAC address (nmcli escapes its colons) followed by the signal in percent
    private static final Pattern ACCESS_POINT = Pattern.compile("((?:[0-9A-Fa-f]{2}\\\\?:){5}[0-9A-Fa-f]{2})\\D*?(\\d{1,3})");

    private final String mac;
    private final int rss;

    Wifi(String mac, int rss) {
        this.mac = mac;
        this.rss = rss;
    }

    /**
     * Lists the access points the system's Wi-Fi scan shows (netsh on Windows, nmcli elsewhere).
     *
     * @return the access points, empty when there is no Wi-Fi or no scan tool.
     */
    public static List<Wifi> readWifi() {
        String[] command = OS.getOperatingSystem() == OS.WINDOWS
                ? new String[]{"netsh", "wlan", "show", "networks", "mode=bssid"}
                : new String[]{"nmcli", "-t", "-f", "BSSID,SIGNAL", "device", "wifi", "list"};
        List<Wifi> wifis = new ArrayList<>();
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            try (InputStream output = process.getInputStream()) {
                Matcher matcher = ACCESS_POINT.matcher(new String(output.readAllBytes(), StandardCharsets.UTF_8));
                while (matcher.find()) {
                    // signal quality in percent to dBm: 0 % is -100 dBm, 100 % is -50 dBm
                    wifis.add(new Wifi(matcher.group(1).replace("\\", "").toLowerCase(), Integer.parseInt(matcher.group(2)) / 2 - 100));
                }
            }
        } catch (IOException e) {
            return wifis;
        }
        return wifis;
    }

    String toJson() {
        return "{\"mac\":\"" + mac + "\",\"rss\":" + rss + "}";
    }
}
