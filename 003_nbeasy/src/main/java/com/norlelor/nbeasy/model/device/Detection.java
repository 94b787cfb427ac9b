/*
 * Finds attached modems by probing every serial port through the controller, which holds one open
 * port at a time. devices() first scans for ports answering a plain AT probe and identifies each
 * with model, IMEI and firmware queries. It then scans for ports answering the EASY device command
 * and parses that reply. Every probe opens the port, sends, and closes it again, so each step
 * starts with no port open. Ports whose type stays UNKNOWN are dropped from the result.
 */
package com.norlelor.nbeasy.model.device;

import com.norlelor.nbeasy.controller.Controller;
import com.norlelor.nbeasy.model.Device;
import com.norlelor.nbeasy.model.DeviceMode;
import com.norlelor.nbeasy.model.SerialCommunication.Procedure;
import com.norlelor.nbeasy.model.commands.Command;
import com.norlelor.nbeasy.model.commands.Easy_IF;
import com.norlelor.nbeasy.model.sending.Timeout;
import com.norlelor.nbeasy.tools.Parsing;
import com.norlelor.nbeasy.view.Branding;
import com.fazecast.jSerialComm.SerialPort;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Detection {
    private final Controller controller;

    /**
     * Probe that sends only the AT mode name with the fast timeout; a port counts as an AT port
     * when the reply is OK.
     */
    private final Command AT = new Command(new Procedure(DeviceMode.AT, DeviceMode.AT.getName()), Timeout.FAST);

    private final Command EASY = Easy_IF.getActionCommands().device();

    public Detection(Controller controller) {
        this.controller = controller;
    }

    /**
     * AT ports are handled before EASY ports, so AT devices come first in the list; a port
     * answering at both baud rates is scanned twice and identified once per rate.
     */
    public List<Device> devices() {
        final List<Device> devices = new ArrayList<>();
        for (Port port : scanAtPorts()) {
            Device device = initAtDevice(port);
            if (!device.getDeviceType().isUnknown()) {
                devices.add(device);
            }
        }
        for (Port port : scanEasyPorts()) {
            Device device = initEasyDevice(port);
            if (!device.getDeviceType().isUnknown()) {
                devices.add(device);
            }
        }
        return devices;
    }

    /*
        Devicetype AT
     */

    private List<Port> scanAtPorts() {
        final List<Port> ports = new ArrayList<>();
        for (SerialPort serialPort : SerialPort.getCommPorts()) {
            // Each port is probed at 9600 and at 115200 baud
            Port port = new Port(serialPort, Baudrate.BAUDRATE_9600);
            if (controller.comPortOpen(port)) {
                if (controller.send(AT).isOk()) {
                    ports.add(port);
                }
            }
            // Closed whether or not opening succeeded, before the next rate is tried on the same
            // port.
            controller.commPortClose();
            port = new Port(serialPort, Baudrate.BAUDRATE_115200);
            if (controller.comPortOpen(port)) {
                if (controller.send(AT).isOk()) {
                    ports.add(port);
                }
            }
            controller.commPortClose();
        }
        return ports;
    }

    private Device initAtDevice(Port port) {
        Device device = new Device(port, DeviceType.UNKNOWN);
        if (controller.comPortOpen(port)) {
            // The baud rate the port answered at narrows the type search, because types are
            // matched by both model text and rate.
            DeviceType deviceType = readDeviceType(port.getBaudrate());
            if (!deviceType.isUnknown()) {
                final String imei = readImei(deviceType);
                final String firmware = readFirmware();

                // Applied after branding, so for firmware containing 05.06 it turns a VOD_EXL
                // chosen by branding back into USB_410.
                deviceType = editDeviceTypeWithVersion(deviceType, firmware);

                // If either query failed, the device stays UNKNOWN and devices() drops it.
                if (!imei.equals("") && !firmware.equals("")) {
                    device = new Device(port, deviceType, firmware, imei);
                }
            }
        }
        controller.commPortClose();
        return device;
    }

    // A VODEXL with firmware 05.06 is treated as a USB 410
    private DeviceType editDeviceTypeWithVersion(DeviceType deviceType, String firmware) {
        if (deviceType.isVodexl() && firmware.contains("05.06")) {
            return DeviceType.USB_410;
        }
        return deviceType;
    }

    /**
     * Types are tried in enum declaration order, and the first whose rate matches and whose
     * identifier occurs in the AT+CGMM reply wins. USB_410 and VOD_EXL share identifier and rate,
     * so the model query alone yields USB_410. USB_211 and SARA_N2 are told apart only by rate,
     * 9600 versus 115200.
     */
    private DeviceType readDeviceType(Baudrate baudrate) {
        final Command model = new Command(new Procedure(DeviceMode.AT, "AT+CGMM"), Timeout.DEFAULT);
        final Branding branding = controller.getBranding();
        if (controller.send(model).isOk()) {
            for (DeviceType type : DeviceType.values()) {
                final String response = controller.getSerialReader().getResponse();
                if (baudrate == type.getBaudrate() && response.contains(type.getIdentifier())) {
                    return editDeviceTypeWithBranding(branding, type);
                }
            }
        }
        return DeviceType.UNKNOWN;
    }

    /*
        Beim USB 410 muss das Branding gecheckt werden und ggf. auf das Vodexl angepasst werden.
     */
    private DeviceType editDeviceTypeWithBranding(Branding branding, DeviceType type) {
        // && binds tighter than ||, so both branding checks in the middle branch require a USB
        // 410.
        if (branding.isVodafone() && type.isUsb410()) {
            return DeviceType.VOD_EXL;
        } else if (branding.isNorlelor() && type.isUsb410() || branding.isNorlelorDev() && type.isUsb410()) {
            // Verwendet den Namen von dem originalen USB410
            final DeviceType deviceType = DeviceType.VOD_EXL;
            // This renames the shared VOD_EXL constant itself, so its name and image stay changed
            // for every later use of VOD_EXL in the program, including other devices.
            deviceType.setName(type.getName());
            deviceType.setImageUrl(type.getImageUrl());
            return deviceType;
        } else if (type.isUsb412()) {
            final DeviceType deviceType = DeviceType.VOD_EXL;

            deviceType.setName(DeviceType.USB_412.getName());
            deviceType.setImageUrl(DeviceType.USB_412.getImageUrl());

            return deviceType;
        }
        return type;
    }

    private String readImei(DeviceType deviceType) {
        Command readImei = new Command(new Procedure(DeviceMode.AT, "AT+CGSN"), Timeout.DEFAULT);
        // Both SARA-N2 based types need the parameterised form of the IMEI query.
        if (deviceType.isUsb211() || deviceType.isSaraN2()) {
            readImei = new Command(new Procedure(DeviceMode.AT, "AT+CGSN=1"), Timeout.DEFAULT);
        }

        if (controller.send(readImei).isOk()) {
            return Parsing.imei(controller.getSerialReader().getResponse());
        }
        return "";
    }

    private String readFirmware() {
        final Command firmware = new Command(new Procedure(DeviceMode.AT, "AT+CGMR"), Timeout.DEFAULT);
        if (controller.send(firmware).isOk()) {
            return Parsing.firmware(controller.getSerialReader().getResponse());
        }
        return "";
    }

    /*
        Devicetype EASY
    */

    private List<Port> scanEasyPorts() {
        final List<Port> ports = new ArrayList<>();
        for (SerialPort serialPort : SerialPort.getCommPorts()) {
            Port port = new Port(serialPort, Baudrate.BAUDRATE_115200);
            if (controller.comPortOpen(port)) {
                if (controller.send(EASY).isOk()) {
                    ports.add(port);
                }
            }
            controller.commPortClose();
        }
        return ports;
    }

    private Device initEasyDevice(Port port) {
        if (controller.comPortOpen(port)) {
            if (controller.send(EASY).isOk()) {
                // The five fields are split at commas, and the IMEI must be exactly 15 digits;
                // because the groups are greedy, any extra commas end up in the leading DeviceType
                // field. find() lets the device line appear anywhere in the reply.
                final Pattern pattern = Pattern.compile("EASY-Device:(?<DeviceType>.+),(?<HardwareRevision>.+),(?<FirmwareVersion>.+),(?<EasyIfVersion>.+),(?<IMEI>[0-9]{15})");
                final Matcher matcher = pattern.matcher(controller.getSerialReader().getResponse());
                if (matcher.find()) {
                    if (matcher.group("DeviceType").contains(DeviceType.DEV_KIT.getIdentifier())) {
                        // A recognised device closes its port too before it is returned.
                        controller.commPortClose();
                        return readDeviceInfo(port, matcher, DeviceType.DEV_KIT);
                    } else if (matcher.group("DeviceType").contains(DeviceType.DESK.getIdentifier())) {
                        controller.commPortClose();
                        return readDeviceInfo(port, matcher, DeviceType.DESK);
                    }
                }
            }
        }
        controller.commPortClose();
        return new Device(port, DeviceType.UNKNOWN);
    }

    /**
     * Works from the captured groups alone, so it can run after the port is closed.
     */
    private Device readDeviceInfo(Port port, Matcher matcher, DeviceType deviceType) {
        final Device device = new Device(port, deviceType);
        device.setFirmwareVersion(matcher.group("FirmwareVersion"));
        device.setEasyVersion(matcher.group("EasyIfVersion"));
        device.setImei(matcher.group("IMEI"));
        return device;
    }
}
