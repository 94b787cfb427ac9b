/*
 * Builds a text payload from the active device's IMEI, a timestamp and batch data, then sends it
 * over UDP to a given server using the command set of the attached module. setBatchData has to run
 * before transmit, because transmit sends whatever data holds, which is initially the empty
 * string. In AT mode the payload is hex-encoded and sent with a socket send command while the
 * modem status reads TRANSMITTING. In EASYIF mode it goes out as plain text.
 */
package com.norlelor.nbeasy.model.sending;

import com.norlelor.nbeasy.controller.Controller;
import com.norlelor.nbeasy.model.Device;
import com.norlelor.nbeasy.model.DeviceMode;
import com.norlelor.nbeasy.model.Message;
import com.norlelor.nbeasy.model.ModemStatus;
import com.norlelor.nbeasy.model.SerialCommunication.Procedure;
import com.norlelor.nbeasy.model.Server;
import com.norlelor.nbeasy.model.Syntax;
import com.norlelor.nbeasy.model.commands.Command;
import com.norlelor.nbeasy.model.commands.Easy_IF;
import com.norlelor.nbeasy.model.commands.Sara_N2;
import com.norlelor.nbeasy.model.commands.Sara_R4;
import com.norlelor.nbeasy.response.BG77;
import com.norlelor.nbeasy.response.MessageType;
import com.norlelor.nbeasy.response.Parameter;

import java.time.Instant;

import javafx.fxml.FXML;

import javax.xml.bind.DatatypeConverter;

public class SendToNorlelorCloud {

    @FXML
    private final Controller controller;
    private String data;

    public SendToNorlelorCloud(Controller controller) {
        this.controller = controller;
        this.data = "";
    }

    /**
     * Without an active device the previous payload is kept. With IMEI 123 and batch "1,2" the
     * payload is "123?t=<epoch millis>&b=[1,2]".
     */
    public void setBatchData(String batchData) {
        if (controller.getActiveDevice() != null) {
            Device device = controller.getActiveDevice();
            String IMEI = device.getImei();

            String unixTime = "t=" + Instant.now().toEpochMilli();

            this.data = IMEI + "?" + unixTime + "&b=[" + batchData + "]";
        }
    }

    public ResultCode transmit(Server targetServer) {
        // If no device is attached, nothing is sent and COM_PORT_FAILURE is returned.
        if (controller.isDeviceAttached()) {
            Device device = controller.getActiveDevice();

            // If the modem is not network-attached, this call only starts an attach or detach
            // through the controller, sends no data and reports ERROR.
            if (!device.getModemStatus().isAttached()) {
                controller.attachAndDetachToNetwork();
                return ResultCode.ERROR;
            }

            ResultCode result = ResultCode.ERROR;
            if (device.getMode() == DeviceMode.AT) {
                controller.setModemStatus(ModemStatus.TRANSMITTING);
                // For SARA_R syntax, udconf(1, 1) is sent before the data and udconf(1, 0) after
                // it. A COM port failure on either one restores ATTACHED and returns at once.
                if (device.getSyntax() == Syntax.SARA_R && controller.send(Sara_R4.getSetCommands().udconf(1, 1)) == ResultCode.COM_PORT_FAILURE) {
                    controller.setModemStatus(ModemStatus.ATTACHED);
                    return ResultCode.COM_PORT_FAILURE;
                }

                // This is the hex of the default-charset bytes, so "AB" becomes "4142". The length
                // argument below is the character count of data, not of hexData.
                String hexData = DatatypeConverter.printHexBinary(data.getBytes());
                // This is a fallback command, replaced for SARA_N and SARA_R syntaxes. With any
                // other non-BG syntax, this command is the one that gets sent.
                Command command = new Command(new Procedure(DeviceMode.AT, "AT+CEREG=2"), Timeout.DEFAULT);
                if (device.getSyntax() == Syntax.SARA_N) {
                    command = Sara_N2.getSetCommands()
                            .nsost(controller.getActiveDevice().getSocketId(), targetServer.getIpAddress(),
                                    targetServer.getUdpPort(), data.length(), hexData);

                } else if (device.getSyntax().isSara_R()) {
                    command = Sara_R4.getSetCommands()
                            .usost(controller.getActiveDevice().getSocketId(), targetServer.getIpAddress(),
                                    targetServer.getUdpPort(), data.length(), hexData);
                } else if (device.getSyntax().isBg()) {
                    // BG syntax returns here and bypasses the shared send below; the status is set
                    // back to ATTACHED as after it.
                    result = sendWithBg77(hexData, targetServer);
                    controller.setModemStatus(ModemStatus.ATTACHED);
                    return result;
                }
                // This holds the result of the data send. The closing udconf result is checked
                // only for COM port failure.
                result = controller.send(command);

                if (device.getSyntax() == Syntax.SARA_R && controller.send(Sara_R4.getSetCommands().udconf(1, 0)) == ResultCode.COM_PORT_FAILURE) {
                    controller.setModemStatus(ModemStatus.ATTACHED);
                    return ResultCode.COM_PORT_FAILURE;
                }

                controller.setModemStatus(ModemStatus.ATTACHED);
            } else if (device.getMode() == DeviceMode.EASYIF) {
                // EASYIF sends the unencoded payload and leaves the modem status untouched. Modes
                // other than AT and EASYIF return ERROR.
                Command command = Easy_IF.getSetCommands().tx(targetServer.getIpAddress(), targetServer.getUdpPort(), data.length(), data);
                result = controller.send(command);
            }
            return result;
        }
        return ResultCode.COM_PORT_FAILURE;

    }

    private ResultCode sendWithBg77(String hexData, Server targetServer) {
        // Opens a UDP socket to the server's IP address and port, then reads the confirmed QIOPEN
        // response for its error code and socket index.
        Command openSocket = new Command(new Procedure(DeviceMode.AT, "AT+QIOPEN=1,1,\"UDP\",\"" + targetServer.getIpAddress()
                + "\"," + targetServer.getUdpPort()), Timeout.DEFAULT);
        if (controller.send(openSocket).isOk()) {
            Message message = controller.getParsing().suchMessageProcedureConfirm(MessageType.RESPONSE, BG77.QIOPEN.getName());
            if (message != null) {
                // An error code of either 0 or 563 leads to sending the hex payload on the
                // returned socket. Any other code gives ERROR.
                if (message.getParameters().get(Parameter.ERR.getName()).equals("0") ||
                        (message.getParameters().get(Parameter.ERR.getName()).equals("563"))) {
                    String socket = message.getParameters().get(Parameter.CONNECTID.getName());
                    Command sendData = new Command(new Procedure(DeviceMode.AT, "AT+QISENDEX=" + socket + ",\"" + hexData + "\""), Timeout.DEFAULT);
                    return controller.send(sendData);
                } else {
                    return ResultCode.ERROR;
                }
            }
        }
        // A failed open command, or no QIOPEN response, gives UNKNOWN rather than ERROR.
        return ResultCode.UNKNOWN;
    }
}
