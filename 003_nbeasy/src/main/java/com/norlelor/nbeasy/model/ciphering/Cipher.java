package com.norlelor.nbeasy.model.ciphering;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Host side of the SIM applet encryption: checks the SIM identity before the applet is used and
 * cuts texts into the parts the applet takes in one APDU.
 */
public class Cipher {

    /**
     * Restores the ciphering context for the SIM with this IMSI. A modem that is still starting
     * may report a placeholder or a garbled IMSI; such a value is refused, so the caller resets
     * the modem and reads the IMSI again.
     *
     * @param imsi ^. IMSI as read with AT+CIMI.
     * @return true, if the IMSI is a valid ITU-T E.212 identity: 15 digits, an MCC of a
     * geographic (2xx to 7xx), international (9xx) or test (001) network and an MSIN that is not
     * all zeros.
     */
    public boolean restore(String imsi) {
        if (imsi == null || !imsi.matches("[0-9]{15}")) return false;
        char first = imsi.charAt(0);
        boolean mcc = (first >= '2' && first <= '7') || first == '9' || imsi.startsWith("001");
        return mcc && !imsi.substring(5).matches("0+");
    }

    /**
     * Splits data into parts of the given length; the last part holds the rest. Empty data gives
     * one empty part, so the caller still pads and sends a last part.
     *
     * @param data   ^. bytes to split.
     * @param length ^. length of each part.
     * @return the parts in order.
     */
    public List<byte[]> helpersSplitByLength(byte[] data, int length) {
        List<byte[]> parts = new ArrayList<>();
        for (int start = 0; start < data.length || start == 0; start += length) {
            parts.add(Arrays.copyOfRange(data, start, Math.min(start + length, data.length)));
        }
        return parts;
    }
}
