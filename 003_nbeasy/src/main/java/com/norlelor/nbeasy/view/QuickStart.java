package com.norlelor.nbeasy.view;

import com.norlelor.nbeasy.controller.Controller;
import com.norlelor.nbeasy.model.Device;
import com.norlelor.nbeasy.model.ModemStatus;
import com.norlelor.nbeasy.model.SerialCommunication.SerialComm;
import com.norlelor.nbeasy.model.commands.Sara_R4;
import com.norlelor.nbeasy.tools.Time;

/**
 * Quick start steps of a SARA-R4 device: leave the network and switch the indications on, and
 * find the port again after the modem restarted.
 */
public class QuickStart {

    private final Controller ctr;

    public QuickStart(Controller controller) {
        this.ctr = controller;
    }

    /**
     * Detaches an attached modem and enables the registration and indicator reports. The
     * registration answer sets the modem status through the controller's parsing.
     */
    public void detachAndEnableIndication() {
        Device device = ctr.getActiveDevice();
        if (device == null) {
            return;
        }
        ctr.send(Sara_R4.getActionCommands().ate0());
        ctr.send(Sara_R4.getSetCommands().cmee(1));
        ctr.send(Sara_R4.getReadCommands().cereg());
        if (device.getModemStatus().isAttached() || device.getModemStatus() == ModemStatus.ATTACHING) {
            // VOD_EXL attaches with CFUN=1 only (Network), so it leaves the network with the radio off.
            ctr.send(device.getDeviceType().isVodexl() ? Sara_R4.getSetCommands().cfun(0) : Sara_R4.getSetCommands().cops(2));
        }
        ctr.send(Sara_R4.getSetCommands().cereg(2));
        ctr.send(Sara_R4.getSetCommands().cmer(3, 0, 0, 2, 0));
        ctr.send(Sara_R4.getSetCommands().ucind(2052));
        ctr.setModemStatus(ModemStatus.DETACHED);
    }

    /**
     * Waits up to 10 s for the port of the active device to vanish, then up to 60 s for it to
     * come back, opens it and checks that the modem answers.
     */
    public boolean searchAndOpenPort() {
        Device device = ctr.getActiveDevice();
        if (device == null) {
            return false;
        }
        String name = device.getPort().getName();
        for (int i = 0; i < 100 && SerialComm.portSearch(name); i++) {
            Time.pause(100);
        }
        for (int i = 0; i < 600; i++) {
            if (SerialComm.portSearch(name) && ctr.comPortOpen(device.getPort())
                    && ctr.send(Sara_R4.getActionCommands().at()).isOk()) {
                return true;
            }
            Time.pause(100);
        }
        return false;
    }
}
