/*
 * Sends a batch payload, prefixed with the active device's IMEI, to a server's IP address and UDP
 * port through the modem. In AT mode it builds a socket send command with the payload hex-encoded
 * and marks the modem as transmitting around the send. For SARA_R it also turns hex mode on before
 * the send and off after it. In EASYIF mode it sends the raw payload in an EASY+TX command.
 * setBatchData must be called before transmit, otherwise the payload is still empty.
 */
package com.norlelor.nbeasy.model;

import com.norlelor.nbeasy.controller.Controller;
import com.norlelor.nbeasy.model.SerialCommunication.Procedure;
import com.norlelor.nbeasy.model.parsing.ResultCode;
import com.norlelor.nbeasy.model.writing.Command;

import javafx.fxml.FXML;

import javax.xml.bind.DatatypeConverter;

public class TransmitToNorlelorCloud {

    @FXML
    private final Controller controller;
    private String data;
    /**
     * Every AT send uses socket 0.
     */
    private static final int socketId = 0;

    public TransmitToNorlelorCloud(Controller controller) {
        this.controller = controller;
        data = "";
    }

    /**
     * Produces <imei>?b=[<batch>]. Without an active device, the previous payload stays unchanged.
     */
    public void setBatchData(String batchData) {
        if (controller.getActiveDevice() != null) {
            Device device = controller.getActiveDevice();
            String IMEI = device.getImei();
            data = IMEI + "?b=[" + batchData + "]";
        }
    }

    public ResultCode transmit(Server targetServer) {
        if (controller.getActiveDevice() != null) {
            Device device = controller.getActiveDevice();
            // If the modem is not attached, an attach/detach is triggered and ERROR is returned
            // without sending.
            if (!device.getModemStatus().isAttached()) {
                controller.attachAndDetachToNetwork();
                return ResultCode.ERROR;
            }
            ResultCode result = ResultCode.ERROR;
            if (device.getMode() == DeviceMode.AT) {
                controller.setModemStatus(ModemStatus.TRANSMITTING);
                if (device.getSyntax() == Syntax.SARA_R) {
                    controller.write(Command.setHexModeConfiguration(true));
                }
                // printHexBinary writes two uppercase hex digits per byte. The length field uses
                // data.length(), the character count of the unencoded payload.
                String hexData = DatatypeConverter.printHexBinary(data.getBytes());
                // Builds <send command><socket>,"<ip>",<port>,<length>,"<hex>". The doubled plus
                // is a unary plus applied to the length.
                String atCommandString = Command.sendToCommand(device.getSyntax()).getProcedure().getName()
                        + socketId + ",\"" + targetServer.getIpAddress() + "\"," + targetServer.getUdpPort() + ","
                        + +data.length() + ",\"" + hexData + "\"";
                result = controller.startProcedureWithConfirm(new Procedure(DeviceMode.AT, atCommandString), 120000);
                if (device.getSyntax() == Syntax.SARA_R) {
                    controller.write(Command.setHexModeConfiguration(false));
                }
                // The status goes back to ATTACHED whatever the send result was.
                controller.setModemStatus(ModemStatus.ATTACHED);
            } else if (device.getMode() == DeviceMode.EASYIF) {
                String easyifMessage = "EASY+TX:" + targetServer.getIpAddress() + "," + targetServer.getUdpPort()
                        + "," +data.length()+ "," + data;
                result = controller.startProcedureWithConfirm(new Procedure(DeviceMode.EASYIF, easyifMessage), 120000);
            }
            // A device mode other than AT or EASYIF returns the initial ERROR.
            return result;
        }
        return ResultCode.ERROR;
    }
}
