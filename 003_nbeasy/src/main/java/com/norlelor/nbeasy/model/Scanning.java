/*
 * Probes every serial port to find supported modems. Each port becomes a Device, all ports are
 * closed, and then each port is tried in turn: first with the EASY interface at 115200 baud, then
 * as an AT modem at 115200 with SARA_R syntax, then at 9600 with SARA_N. A successful probe fills
 * in type, mode, syntax, versions and IMEI from the parser's DeviceInfo. Devices whose type is
 * still UNKNOWN are removed at the end. Each probe opens its port through the controller and
 * closes it before returning.
 */
package com.norlelor.nbeasy.model;

import com.norlelor.nbeasy.controller.Controller;
import com.norlelor.nbeasy.model.SerialCommunication.Procedure;
import com.norlelor.nbeasy.model.device.DeviceType;
import com.norlelor.nbeasy.model.parsing.DeviceInfo;
import com.norlelor.nbeasy.model.parsing.Parsing;
import com.norlelor.nbeasy.model.parsing.ResultCode;
import com.norlelor.nbeasy.model.writing.Command;
import com.norlelor.nbeasy.view.Branding;
import com.fazecast.jSerialComm.SerialPort;

import java.util.List;

public class Scanning {

    private final Controller controller;

    public Scanning(Controller controller) {
        this.controller = controller;
    }

    /**
     * The caller's list is cleared and refilled in place; that list is the result.
     */
    public void searchAndAddDeviceInformation(List<Device> devices) {
        addComPortsToDevicesList(devices);
        closeAllCommPorts();
        for (Device device : devices) {
            // The parser's DeviceInfo is reset before each port so that answers from the previous
            // port are not read as this one's.
            controller.getParsing().setDeviceInfo(new DeviceInfo());
            if (!searchEasyDeviceWithBaudRate(device)) {
                if (!searchAtDeviceWithBaudRate(device, 115200, Syntax.SARA_R)) {
                    searchAtDeviceWithBaudRate(device, 9600, Syntax.SARA_N);
                }
            }
        }
        removeUnknownDevicesFromDevicesList(devices);
    }

    private void closeAllCommPorts() {
        for (SerialPort serialPort : SerialPort.getCommPorts()) {
            serialPort.closePort();
        }
    }

    private boolean searchEasyDeviceWithBaudRate(Device device) {
        if (controller.comPortOpen(device.getPort(), 115200)) {
            // The syntax is set to EASY before the IMEI query because addImeiToDevice branches on
            // the syntax.
            device.setSyntax(Syntax.EASY);
            if (addImeiToDevice(device)) {
                controller.commPortClose();
                return true;
            }
            controller.commPortClose();
        }
        return false;
    }

    private boolean searchAtDeviceWithBaudRate(Device device, int baudrate, Syntax syntax) {
        if (controller.comPortOpen(device.getPort(), baudrate)) {
            if (addDeviceTypToDevice(device, syntax, baudrate)) {
                // The branding check can replace the USB_410 type before mode and syntax are
                // derived from the type.
                if (controller.getBranding() == Branding.VODAFONE) {
                    if (device.getDeviceType() == DeviceType.USB_410) {
                        device.setDeviceType(DeviceType.VOD_EXL);
                    }
                }
                // Mode and syntax come from the recognized type. The syntax argument only selects
                // how the model query is written.
                device.setMode(device.getDeviceType().getMode());
                device.setSyntax(device.getDeviceType().getSyntax());
                if (!addSoftwareVersionToDevice(device)) {
                    controller.commPortClose();
                    return false;
                }
                if (!addImeiToDevice(device)) {
                    controller.commPortClose();
                    return false;
                }
            } else {
                controller.commPortClose();
                return false;
            }
        } else {
            return false;
        }
        controller.commPortClose();
        return true;
    }

    public boolean addImeiToDevice(Device device) {
        if (device.getSyntax() == Syntax.SARA_R || device.getSyntax() == Syntax.SARA_N) {
            controller.write(Command.readImeiIdentification(device.getSyntax()));
            // An empty IMEI in the parser means the query got no usable answer, so false is
            // returned.
            if (!controller.getParsing().getDeviceInfo().getImei().equals("")) {
                device.setImei(controller.getParsing().getDeviceInfo().getImei());
                return true;
            }
        } else if (device.getSyntax() == Syntax.EASY) {
            controller.startProcedureWithConfirm(new Procedure(DeviceMode.EASYIF, "EASY+Device"), 1000);
            // The serial reader's text is parsed for an EASY-Device: reply. An empty result means
            // the device did not answer.
            String deviceInfo = Parsing.parseDeviceInfo(controller.getSerialReader().getString(), "EASY-Device:", DeviceMode.EASYIF);
            if (deviceInfo.length() > 0) {
                device.parseDeviceType(deviceInfo, 115200);
                // At least five comma-separated fields are expected: index 1 hardware, 2 firmware,
                // 3 EASY version, 4 IMEI. Fewer fields throw ArrayIndexOutOfBoundsException.
                String[] fields = deviceInfo.split(",");
                device.setHardwareVersion(fields[1]);
                device.setFirmwareVersion(fields[2]);
                device.setEasyVersion(fields[3]);
                device.setSyntax(device.getDeviceType().getSyntax());
                if (fields[4].length() > 0) {
                    // Line breaks are stripped from the IMEI field before it is stored.
                    fields[4] = fields[4].replaceAll("\n\n", "\n").replaceAll("\n", "");
                    device.setImei(fields[4]);
                }
                device.setMode(DeviceMode.EASYIF);
                return true;
            }
        }
        return false;
    }

    private boolean addSoftwareVersionToDevice(Device device) {
        controller.write(Command.readModemAndApplicationVersionRequest());
        // The software string has the form firmware[,application]. The application version is set
        // only when there are exactly two parts.
        if (!controller.getParsing().getDeviceInfo().getSoftware().equals("")) {
            String[] version = controller.getParsing().getDeviceInfo().getSoftware().split(",");
            device.setFirmwareVersion(version[0]);
            if (version.length == 2) {
                device.setApplicationVersion(version[1]);
            }
            return true;
        }
        return false;
    }

    private boolean addDeviceTypToDevice(Device device, Syntax syntax, int baudrate) {
        // A query that returns ERROR is written once more. writeOut then sends the query again,
        // and the model is read from whatever the parser holds afterwards.
        if (controller.write(Command.readModelIdentification(syntax)) == ResultCode.ERROR) {
            controller.write(Command.readModelIdentification(syntax));
        }
        controller.writeOut(Command.readModelIdentification(syntax));
        String model = controller.getParsing().getDeviceInfo().getModel();
        if (!model.equals("")) {
            device.setHardwareVersion(model);
            // A port counts as found only when parseDeviceType recognizes the model.
            return device.parseDeviceType(model, baudrate) != DeviceType.UNKNOWN;
        } else {
            return false;
        }
    }

    private void addComPortsToDevicesList(List<Device> devices) {
        devices.clear();
        for (SerialPort serialPort : SerialPort.getCommPorts()) {
            devices.add(new Device(serialPort.getSystemPortName()));
        }
    }

    private void removeUnknownDevicesFromDevicesList(List<Device> devices) {
        // Iterating backwards means removing an element never shifts an index that has not been
        // visited yet.
        for (int i = devices.size() - 1; i >= 0; i--) {
            if (devices.get(i).getDeviceType() == DeviceType.UNKNOWN) {
                devices.remove(i);
            }
        }
    }
}
