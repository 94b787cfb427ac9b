/*
 * Builds query commands for the SARA-R4 modem: each public method passes its Description to one
 * helper, which forms the AT mode name, a plus sign, the description name and a question mark, and
 * pairs it with the default timeout.
 */
package com.norlelor.nbeasy.model.commands.sara.sara_r4;

import com.norlelor.nbeasy.model.DeviceMode;
import com.norlelor.nbeasy.model.SerialCommunication.Procedure;
import com.norlelor.nbeasy.model.commands.Command;
import com.norlelor.nbeasy.model.sending.Timeout;

public class ReadCommands {

    public Command cind() {
        return createReadCommand(Description.CIND);
    }

    public Command cops() {
        return createReadCommand(Description.COPS);
    }

    public Command ucged() {
        return createReadCommand(Description.UCGED);
    }

    public Command ucpsms() {
        return createReadCommand(Description.UCPSMS);
    }

    public Command cereg() {
        return createReadCommand(Description.CEREG);
    }

    public Command umnoprof() {
        return createReadCommand(Description.UMNOPROF);
    }

    public Command cpsms() {
        return createReadCommand(Description.CPSMS);
    }

    public Command cpin() {
        return createReadCommand(Description.CPIN);
    }

    public Command urat() {
        return createReadCommand(Description.URAT);
    }

    /**
     * No parameters are taken here, so unlike the set commands every query shares DeviceMode.AT
     * and Timeout.DEFAULT.
     */
    private Command createReadCommand(Description command) {
        return new Command(new Procedure(DeviceMode.AT, DeviceMode.AT.getName() + "+" + command.getName() + "?"), Timeout.DEFAULT);
    }
}
