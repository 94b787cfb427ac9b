/*
 * Builds AT write commands. Each public method packs its arguments into a list and passes the
 * list, with a Description and a timeout, to one generic builder. The builder renders them as the
 * mode name, "+", the description name, "=" and the parameters, then wraps that text in an AT
 * Procedure and Command.
 */
package com.norlelor.nbeasy.model.commands.sara.sara_n2;

import com.norlelor.nbeasy.model.DeviceMode;
import com.norlelor.nbeasy.model.SerialCommunication.Procedure;
import com.norlelor.nbeasy.model.commands.Command;
import com.norlelor.nbeasy.model.sending.Timeout;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Builds the write form of each command. COPS and CFUN get three minutes, the socket send ten
 * seconds.
 */
public class SetCommands {

    public Command cereg(int n) {
        return createSetCommand(Description.CEREG, Collections.singletonList(n), Timeout.DEFAULT);
    }

    public Command cfun(int fun) {
        return createSetCommand(Description.CFUN, Collections.singletonList(fun), Timeout.THREE_MINUTES);
    }

    public Command cmee(int n) {
        return createSetCommand(Description.CMEE, Collections.singletonList(n), Timeout.DEFAULT);
    }

    public Command cscon(int n) {
        return createSetCommand(Description.CSCON, Collections.singletonList(n), Timeout.DEFAULT);
    }

    public Command nconfig(String function, String value) {
        return createSetCommand(Description.NCONFIG, Arrays.asList(function, value), Timeout.DEFAULT);
    }

    public Command nsocl(int socket) {
        return createSetCommand(Description.NSOCL, Collections.singletonList(socket), Timeout.DEFAULT);
    }

    public Command nsorf(int socket, int length) {
        return createSetCommand(Description.NSORF, Arrays.asList(socket, length), Timeout.DEFAULT);
    }

    public Command nuestats(String type) {
        return createSetCommand(Description.NUESTATS, Collections.singletonList(type), Timeout.DEFAULT);
    }

    public Command nsost(int socket, String remoteAddress, int remotePort, int length, String data) {
        return createSetCommand(Description.NSOST, Arrays.asList(socket, remoteAddress, remotePort, length, data), Timeout.TEN_SECONDS);
    }

    /**
     * Integers are written as they are and Strings inside double quotes, joined by commas after
     * "AT+<name>=", e.g. nconfig("AUTOCONNECT", "FALSE") gives AT+NCONFIG="AUTOCONNECT","FALSE".
     */
    private <T> Command createSetCommand(Description description, List<T> asList, Timeout timeout) {
        final StringBuilder string = new StringBuilder(DeviceMode.AT.getName()).append("+").append(description.getName()).append("=");
        // A comma goes before every element but the first, so a one-element list such as cfun(1)
        // gives AT+CFUN=1 with no trailing comma.
        for (int i = 0; i < asList.size(); i++) {
            T object = asList.get(i);
            if (i > 0) {
                string.append(",");
            }
            // Quoting follows the runtime type found by instanceof, not T. The int arguments are
            // boxed to Integer on their way into the list, so they are appended unquoted.
            string.append(object instanceof String ? "\"" + object + "\"" : object);
        }
        return new Command(new Procedure(DeviceMode.AT, string.toString()), timeout);
    }
}
