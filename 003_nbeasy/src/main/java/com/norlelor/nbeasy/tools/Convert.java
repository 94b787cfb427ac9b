package com.norlelor.nbeasy.tools;

import java.nio.charset.StandardCharsets;

/**
 * Conversions of module values: hex texts, signal levels and the 3GPP timer encodings.
 */
public class Convert {

    /**
     * Hex text to the characters it encodes, e.g. "323034" gives "204".
     */
    public static String hexToString(String hex) {
        return new String(hexStringToByteArray(hex), StandardCharsets.ISO_8859_1);
    }

    /**
     * Two hex digits per byte, upper or lower case, e.g. "0AFF" gives {0x0A, 0xFF}.
     */
    public static byte[] hexStringToByteArray(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /**
     * Bytes as upper case hex text, e.g. {0x0A, 0xFF} gives "0AFF".
     */
    public static String getHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }

    /**
     * +CSQ rssi (0..31) to dBm: 0 is -113 dBm or less, each step adds 2 dB, 31 is -51 dBm or more.
     * 99 (not known) gives 0.
     */
    public static int rssiTodBm(int rssi) {
        if (rssi == 99) {
            return 0;
        }
        return -113 + 2 * rssi;
    }

    /**
     * Signal bars 0..5 from RSRP (dBm) and SNR (dB). In RRC connected state (rrcState 1) the SNR
     * is measured too and the weaker of both counts; in idle only the RSRP counts.
     */
    public static int signalBars(int rsrp, int snr, int rrcState) {
        int rsrpBars = bars(rsrp, -124, -114, -104, -94, -84);
        if (rrcState != 1) {
            return rsrpBars;
        }
        return Math.min(rsrpBars, bars(snr, -3, 0, 3, 7, 13));
    }

    private static int bars(int value, int... thresholds) {
        int bars = 0;
        for (int threshold : thresholds) {
            if (value >= threshold) {
                bars++;
            }
        }
        return bars;
    }

    /**
     * Periodic TAU (T3412 extended, GPRS Timer 3, 3GPP TS 24.008) in seconds. The text holds the
     * 8 bits, e.g. "00100011": bits 8-6 the unit (000 10 min, 001 1 h, 010 10 h, 011 2 s,
     * 100 30 s, 101 1 min, 110 320 h), bits 5-1 the count. Deactivated (111) or a text that is no
     * timer gives null.
     */
    public static Integer t3412toSeckonds(String timer) {
        int[] units = {600, 3600, 36000, 2, 30, 60, 1152000};
        return timerSeconds(timer, units);
    }

    /**
     * Active time (T3324, GPRS Timer 2): bits 8-6 the unit (000 2 s, 001 1 min, 010 6 min; others
     * count as 1 min), bits 5-1 the count. Deactivated (111) or a text that is no timer gives null.
     */
    public static Integer t3324toSekonds(String timer) {
        int[] units = {2, 60, 360, 60, 60, 60, 60};
        return timerSeconds(timer, units);
    }

    private static Integer timerSeconds(String timer, int[] units) {
        if (timer == null || !timer.matches("[01]{8}")) {
            return null;
        }
        int unit = Integer.parseInt(timer.substring(0, 3), 2);
        if (unit == 7) {
            return null;
        }
        return units[unit] * Integer.parseInt(timer.substring(3), 2);
    }
}
