/*
 * Builds AT commands without parameters by appending a suffix to DeviceMode.AT's name. at() passes
 * an empty suffix and so gives the bare name, while csq() and cimi() put "+" before the
 * Description name.
 */
package com.norlelor.nbeasy.model.commands.sara.sara_r4;

import com.norlelor.nbeasy.model.DeviceMode;
import com.norlelor.nbeasy.model.SerialCommunication.Procedure;
import com.norlelor.nbeasy.model.commands.Command;
import com.norlelor.nbeasy.model.sending.Timeout;

/**
 * Commands without parameters, built by prefixing DeviceMode.AT's name; all use the default
 * timeout.
 */
public class ActionCommands {

    public Command at() {
        return createActionCommand("");
    }

    public Command ate0() {
        return createActionCommand("E0");
    }

    public Command ati9() {
        return createActionCommand("I9");
    }

    public Command csq() {
        return createActionCommand("+" + Description.CSQ.getName());
    }

    public Command cimi() {
        return createActionCommand("+" + Description.CIMI.getName());
    }

    /**
     * The suffix follows the name with no separator, so ate0() gives DeviceMode.AT's name directly
     * followed by "E0".
     */
    private Command createActionCommand(String command) {
        return new Command(new Procedure(DeviceMode.AT, DeviceMode.AT.getName() + command), Timeout.DEFAULT);
    }
}
