package com.norlelor.nbeasy.tools;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads identification values out of the collected response of a command.
 */
public class Parsing {

    /**
     * The first 15-digit number, from a plain "AT+CGSN" answer or from "+CGSN: <imei>"; "" when
     * there is none.
     */
    public static String imei(String response) {
        Matcher matcher = Pattern.compile("(?<![0-9])[0-9]{15}(?![0-9])").matcher(response);
        return matcher.find() ? matcher.group() : "";
    }

    /**
     * The first line of an "AT+CGMR" answer that is neither the echoed command nor a result code,
     * without a "+CGMR:" prefix, e.g. "L0.0.00.00.05.06 [Feb 03 2018 13:00:41]"; "" when there is
     * none.
     */
    public static String firmware(String response) {
        for (String line : response.split("[\r\n]+")) {
            line = line.replaceFirst("^\\+CGMR:", "").trim();
            if (!line.isEmpty() && !line.startsWith("AT") && !line.equals("OK") && !line.contains("ERROR")) {
                return line;
            }
        }
        return "";
    }
}
