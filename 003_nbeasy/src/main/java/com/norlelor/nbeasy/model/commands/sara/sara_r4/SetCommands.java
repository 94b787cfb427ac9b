/*
 * Builds parameterised set commands for the SARA-R4 modem. Each public method packs its arguments,
 * in order, into a list and hands it with a Description and a timeout to one generic helper. The
 * helper writes them as a comma-separated argument list after an equals sign and wraps the string
 * in an AT-mode Procedure. String arguments are quoted and integers are written bare. COPS and
 * CFUN get the three-minute timeout, URAT and UCIND half a minute, and the rest the default.
 */
package com.norlelor.nbeasy.model.commands.sara.sara_r4;

import com.norlelor.nbeasy.model.DeviceMode;
import com.norlelor.nbeasy.model.SerialCommunication.Procedure;
import com.norlelor.nbeasy.model.commands.Command;
import com.norlelor.nbeasy.model.sending.Timeout;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SetCommands {

    public Command usorf(int socket, int length) {
        return createSetCommand(Description.USORF, Arrays.asList(socket, length), Timeout.DEFAULT);
    }

    public Command cereg(int n) {
        return createSetCommand(Description.CEREG, Collections.singletonList(n), Timeout.DEFAULT);
    }

    public Command cops(int mode) {
        return createSetCommand(Description.COPS, Collections.singletonList(mode), Timeout.THREE_MINUTES);
    }

    public Command cops(int mode, int format) {
        return createSetCommand(Description.COPS, Arrays.asList(mode, format), Timeout.THREE_MINUTES);
    }

    /**
     * The operator string is quoted by the helper, so cops(1, 2, "X") ends in =1,2,"X".
     */
    public Command cops(int mode, int format, String oper) {
        return createSetCommand(Description.COPS, Arrays.asList(mode, format, oper), Timeout.THREE_MINUTES);
    }

    public Command ucged(int mode) {
        return createSetCommand(Description.UCGED, Collections.singletonList(mode), Timeout.DEFAULT);
    }

    public Command urat(int singleAcT) {
        return createSetCommand(Description.URAT, Collections.singletonList(singleAcT), Timeout.HALF_A_MINUTES);
    }

    public Command urat(int firstRat, int lastRat) {
        return createSetCommand(Description.URAT, Arrays.asList(firstRat, lastRat), Timeout.HALF_A_MINUTES);
    }

    public Command cfun(int fun) {
        return createSetCommand(Description.CFUN, Collections.singletonList(fun), Timeout.THREE_MINUTES);
    }

    public Command cfun(int fun, int rst) {
        return createSetCommand(Description.CFUN, Arrays.asList(fun, rst), Timeout.THREE_MINUTES);
    }

    public Command umnoprof(int mno) {
        return createSetCommand(Description.UMNOPROF, Collections.singletonList(mno), Timeout.DEFAULT);
    }

    public Command ucind(int conf) {
        return createSetCommand(Description.UCIND, Collections.singletonList(conf), Timeout.HALF_A_MINUTES);
    }

    public Command cmer(int mode, int keyp, int disp, int ind, int bfr) {
        return createSetCommand(Description.CMER, Arrays.asList(mode, keyp, disp, ind, bfr), Timeout.DEFAULT);
    }

    public Command udconf(int parameter, int hexModeDisable) {
        return createSetCommand(Description.UDCONF, Arrays.asList(parameter, hexModeDisable), Timeout.DEFAULT);
    }

    public Command usocr(int protocol) {
        return createSetCommand(Description.USOCR, Collections.singletonList(protocol), Timeout.DEFAULT);
    }

    public Command cmee(int n) {
        return createSetCommand(Description.CMEE, Collections.singletonList(n), Timeout.DEFAULT);
    }

    public Command csim(int length, String command) {
        return createSetCommand(Description.CSIM, Arrays.asList(length, command), Timeout.DEFAULT);
    }

    public Command usocl(int socket) {
        return createSetCommand(Description.USOCL, Collections.singletonList(socket), Timeout.DEFAULT);
    }

    public Command ufwupd(int fileType) {
        return createSetCommand(Description.UFWUPD, Collections.singletonList(fileType), Timeout.DEFAULT);
    }

    /**
     * Address and data are quoted while socket, port and length stay bare; length is taken from
     * the caller, not computed from data.
     */
    public Command usost(int socket, String remoteAddress, int remotePort, int length, String data) {
        return createSetCommand(Description.USOST, Arrays.asList(socket, remoteAddress, remotePort, length, data), Timeout.DEFAULT);
    }

    /**
     * Generic over the list element type so that mixed lists from Arrays.asList, such as Integer
     * with String, can be passed; only String and Integer elements are written, and any other type
     * is skipped.
     */
    private <T> Command createSetCommand(Description description, List<T> asList, Timeout timeout) {
        final StringBuilder string = new StringBuilder();
        for (int i = 0; i < asList.size(); i++) {
            T object = asList.get(i);
            // The command prefix is written only together with the first element, so an empty list
            // gives an empty command string; every caller here passes at least one value.
            if (i == 0) {
                string.append(DeviceMode.AT.getName()).append("+").append(description.getName()).append("=");
                if (object instanceof String) {
                    string.append("\"").append(object.toString()).append("\"");
                } else if (object instanceof Integer) {
                    string.append(object.toString());
                }
            } else {
                // Each later element gets a leading comma, which keeps the list free of a trailing
                // separator.
                if (object instanceof String) {
                    string.append(",").append("\"").append(object.toString()).append("\"");
                } else if (object instanceof Integer) {
                    string.append(",").append(object.toString());
                }
            }
        }
        return new Command(new Procedure(DeviceMode.AT, string.toString()), timeout);
    }
}
