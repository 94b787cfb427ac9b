/*
 * Builds three AT commands, each prefixed with DeviceMode.AT's name. I0 and I9 use the default
 * timeout. +CLAC, which lists the supported commands, gets two minutes.
 */
package com.norlelor.nbeasy.model.commands.sara.sara_n2;

import com.norlelor.nbeasy.model.DeviceMode;
import com.norlelor.nbeasy.model.SerialCommunication.Procedure;
import com.norlelor.nbeasy.model.commands.Command;
import com.norlelor.nbeasy.model.sending.Timeout;

public class ActionCommands {
    public Command ati0() {
        return new Command(new Procedure(DeviceMode.AT, DeviceMode.AT.getName() + "I0"), Timeout.DEFAULT);
    }

    public Command ati9(){
        return new Command(new Procedure(DeviceMode.AT, DeviceMode.AT.getName() + "I9"), Timeout.DEFAULT);
    }

    public Command clac() {
        return new Command(new Procedure(DeviceMode.AT, DeviceMode.AT.getName()  + "+" + Description.CLAC.getName()), Timeout.TWO_MINUTES);
    }

}
