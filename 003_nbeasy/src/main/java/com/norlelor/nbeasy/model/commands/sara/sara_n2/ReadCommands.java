package com.norlelor.nbeasy.model.commands.sara.sara_n2;

import com.norlelor.nbeasy.model.DeviceMode;
import com.norlelor.nbeasy.model.SerialCommunication.Procedure;
import com.norlelor.nbeasy.model.commands.Command;
import com.norlelor.nbeasy.model.sending.Timeout;

/**
 * Builds the read form of each command, which asks the module for a setting's current value.
 */
public class ReadCommands {

    public Command cereg() {
        return createReadCommand(Description.CEREG);
    }

    public Command cops() {
        return createReadCommand(Description.COPS);
    }

    public Command cpsms() {
        return createReadCommand(Description.CPSMS);
    }

    public Command cscon() {
        return createReadCommand(Description.CSCON);
    }

    /**
     * The text is the AT mode name, "+", the description name and "?", with the default timeout.
     */
    private Command createReadCommand(Description command) {
        return new Command(new Procedure(DeviceMode.AT, DeviceMode.AT.getName() + "+" + command.getName() + "?"), Timeout.DEFAULT);
    }
}
