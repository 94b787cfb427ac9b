/*
 * Holds what the program knows about one connected modem. Port and device type are fixed at
 * construction, while the version strings, IMEI, modem status, socket flag and id and the rat flag
 * change through setters. Mode, syntax and modem version are read from the device type rather than
 * stored.
 */
package com.norlelor.nbeasy.model;

import com.norlelor.nbeasy.model.device.DeviceType;
import com.norlelor.nbeasy.model.device.Port;

public class Device {

    private final Port port;
    private boolean rat, socket;
    private int socketId;
    private String firmwareVersion, easyVersion, imei;
    private ModemStatus modemStatus;
    private final DeviceType deviceType;

    /**
     * The empty defaults are replaced by the arguments straight after, so a null firmware or IMEI
     * argument leaves that field null rather than empty; the easy version stays empty and the
     * status starts at POWER_OFF.
     */
    public Device(Port port, DeviceType deviceType, String firmwareVersion, String imei) {
	this.firmwareVersion = "";
	this.easyVersion = "";
	this.imei = "";
	this.modemStatus = ModemStatus.POWER_OFF;
	this.port = port;
	this.deviceType = deviceType;
	this.firmwareVersion = firmwareVersion;
	this.imei = imei;
    }

    /**
     * Firmware, easy version and IMEI stay empty until their setters run.
     */
    public Device(Port port, DeviceType deviceType) {
	this.firmwareVersion = "";
	this.easyVersion = "";
	this.imei = "";
	this.modemStatus = ModemStatus.POWER_OFF;
	this.port = port;
	this.deviceType = deviceType;
    }

    public Port getPort() {
	return port;
    }

    public boolean isRat() {
	return rat;
    }

    public void setRat(boolean rat) {
	this.rat = rat;
    }

    public boolean isSocket() {
	return socket;
    }

    /**
     * The detach paths in Network check this flag on the controller's active device and clear it
     * once they have sent the close command.
     */
    public void setSocket(boolean connected) {
	this.socket = connected;
    }

    public int getSocketId() {
	return socketId;
    }

    public void setSocketId(int socketId) {
	this.socketId = socketId;
    }

    public String getFirmwareVersion() {
	return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
	this.firmwareVersion = firmwareVersion;
    }

    public String getModemVersion() {
	return deviceType.getIdentifier();
    }

    public String getEasyVersion() {
	return easyVersion;
    }

    public void setEasyVersion(String easyVersion) {
	this.easyVersion = easyVersion;
    }

    public String getImei() {
	return imei;
    }

    public void setImei(String imei) {
	this.imei = imei;
    }

    public ModemStatus getModemStatus() {
	return modemStatus;
    }

    public void setModemStatus(ModemStatus modemStatus) {
	this.modemStatus = modemStatus;
    }

    public DeviceType getDeviceType() {
	return deviceType;
    }

    public DeviceMode getMode() {
	return deviceType.getMode();
    }

    public Syntax getSyntax() {
	return deviceType.getSyntax();
    }

}
