package com.norlelor.nbeasy.model.commands.easy_if;

import com.norlelor.nbeasy.model.DeviceMode;
import com.norlelor.nbeasy.model.SerialCommunication.Procedure;
import com.norlelor.nbeasy.model.commands.Command;
import com.norlelor.nbeasy.model.sending.Timeout;

/**
 * EASY-IF requests with parameters: "EASY+<identifier>:" and the values as plain text joined by
 * commas, e.g. tx("1.2.3.4", 40003, 3, "abc") gives "EASY+TX:1.2.3.4,40003,3,abc".
 */
public class SetCommands {

    /**
     * Attaches to the network of the PLMN, "0" for automatic selection.
     */
    public Command attach(String plmn) {
        return createSetCommand("Attach", Timeout.THREE_MINUTES, plmn);
    }

    /**
     * Sends data over UDP; the data is the last field, so it may hold commas.
     */
    public Command tx(String ipAddress, int port, int length, String data) {
        return createSetCommand("TX", Timeout.TWO_MINUTES, ipAddress, port, length, data);
    }

    private Command createSetCommand(String operationIdentifier, Timeout timeout, Object... parameters) {
        StringBuilder string = new StringBuilder(DeviceMode.EASYIF.getName()).append("+").append(operationIdentifier).append(":");
        for (int i = 0; i < parameters.length; i++) {
            string.append(i > 0 ? "," : "").append(parameters[i]);
        }
        return new Command(new Procedure(DeviceMode.EASYIF, string.toString()), timeout);
    }
}
