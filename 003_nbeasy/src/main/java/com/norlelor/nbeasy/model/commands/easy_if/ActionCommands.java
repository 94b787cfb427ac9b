/*
 * Builds the EASY-IF requests that take no parameters. Each public method passes its operation
 * identifier and a timeout to one private builder, which wraps the text in a Procedure tagged with
 * DeviceMode.EASYIF.
 */
package com.norlelor.nbeasy.model.commands.easy_if;

import com.norlelor.nbeasy.model.DeviceMode;
import com.norlelor.nbeasy.model.SerialCommunication.Procedure;
import com.norlelor.nbeasy.model.commands.Command;
import com.norlelor.nbeasy.model.sending.Timeout;

/**
 * EASY-IF requests without parameters: "EASY+" and the operation identifier.
 */
public class ActionCommands {

    /**
     * The device probe of the scan; it answers "EASY-Device:..." and "EASY#Device:Success".
     */
    public Command device() {
        return createActionCommand("Device", Timeout.DEFAULT);
    }

    public Command abort() {
        return createActionCommand("Abort", Timeout.TEN_SECONDS);
    }

    public Command detach() {
        return createActionCommand("Detach", Timeout.TEN_SECONDS);
    }

    public Command modemStatus() {
        return createActionCommand("ModemStatus", Timeout.TEN_SECONDS);
    }

    public Command cellInfo() {
        return createActionCommand("CellInfo", Timeout.TEN_SECONDS);
    }

    /**
     * abort() gives "EASY+Abort" with a ten-second timeout, like every method here except
     * device(), which alone uses the default timeout.
     */
    private Command createActionCommand(String operationIdentifier, Timeout timeout) {
        return new Command(new Procedure(DeviceMode.EASYIF, DeviceMode.EASYIF.getName() + "+" + operationIdentifier), timeout);
    }
}
