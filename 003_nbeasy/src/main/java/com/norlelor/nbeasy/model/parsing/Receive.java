package com.norlelor.nbeasy.model.parsing;

import com.norlelor.nbeasy.controller.Controller;
import com.norlelor.nbeasy.model.DeviceMode;
import com.norlelor.nbeasy.model.Message;
import com.norlelor.nbeasy.model.SerialCommunication.Procedure;
import com.norlelor.nbeasy.model.Syntax;
import com.norlelor.nbeasy.model.commands.Command;
import com.norlelor.nbeasy.model.commands.Sara_N2;
import com.norlelor.nbeasy.model.commands.Sara_R4;
import com.norlelor.nbeasy.model.device.DeviceType;
import com.norlelor.nbeasy.model.sending.Timeout;
import com.norlelor.nbeasy.response.BG77;
import com.norlelor.nbeasy.response.Easy;
import com.norlelor.nbeasy.response.MessageType;
import com.norlelor.nbeasy.response.N211;
import com.norlelor.nbeasy.response.Parameter;
import com.norlelor.nbeasy.response.R410;
import com.norlelor.nbeasy.tools.Convert;
import com.norlelor.nbeasy.tools.Time;

import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Map;

import javafx.application.Platform;

/**
 * Turns stored read notifications into follow-up commands for the active device, and polls parsed
 * messages for an HTTP status.
 */
public class Receive {
    private final Controller controller;

    public Receive(Controller controller) {
        this.controller = controller;
    }

    /**
     * This procedure can be called when a socket is opened but there was no data received.<br>
     * To get the data from the device, he has to send an other procedure, so we can get the data.
     */
    public void receivesDataOnASocket() {
        // Check that an active device is available
        if(controller.getActiveDevice() != null) {
            // The NB-IoT Link has an AT-interface
            if(controller.getActiveDevice().getMode() == DeviceMode.AT) {
                // Only AT-mode devices are handled. The N211 entry is chosen by device type but
                // the command below by syntax, so both must agree for a read to be sent.
                Message message = null;

                // Get data from a socket
                if(controller.getActiveDevice().getDeviceType() == DeviceType.USB_211 ||  controller.getActiveDevice().getDeviceType() == DeviceType.SARA_N2) {
                    message = controller.getParsing().suchMessageProcedureConfirm(MessageType.RESPONSE, N211.NSONMI.getName());
                } else if(controller.getActiveDevice().getSyntax() == Syntax.SARA_R) {
                    // The lookup iterates the shared list. If the list changes meanwhile, the
                    // search runs once more; a second failure propagates.
                    try {
                        message = controller.getParsing().suchMessageProcedureConfirm(MessageType.RESPONSE, R410.UUSORF.getName());
                    } catch (ConcurrentModificationException | NullPointerException e) {
                        // Try to read the message again
                        message = controller.getParsing().suchMessageProcedureConfirm(MessageType.RESPONSE, R410.UUSORF.getName());
                    }
                } else if(controller.getActiveDevice().getSyntax().isBg()) {
                    message = controller.getParsing().suchMessageProcedureConfirm(MessageType.RESPONSE, BG77.QIURC.getName());
                }

                if(message != null) {
                    // Only proceed if the data is still current
                    if(message.isCurrent()) {
                        // Socket and length come from the stored notification, and a missing or
                        // non-numeric value throws NumberFormatException. Sends go through
                        // Platform.runLater, so they run later on the JavaFX application thread.
                        if(controller.getActiveDevice().getSyntax() == Syntax.SARA_N) {
                            // Read data from the response
                            Command command = Sara_N2.getSetCommands().nsorf(Integer.parseInt(message.getParameters().get(Parameter.SOCKET.getName())),  Integer.parseInt(message.getParameters().get(Parameter.LENGTH.getName())));
                            // Read the data from the server
                            Platform.runLater(() -> controller.send(command));
                        } else if(controller.getActiveDevice().getSyntax() == Syntax.SARA_R) {
                            // Read data from the response
                            Command command = Sara_R4.getSetCommands().usorf(Integer.parseInt(message.getParameters().get(Parameter.SOCKET.getName())),  Integer.parseInt(message.getParameters().get(Parameter.LENGTH.getName())));
                            // Read the data from the server
                            Platform.runLater(() -> controller.send(command));
                        } else if(controller.getActiveDevice().getSyntax().isBg() && message.getOperationIdentifier().equals(BG77.QIURC.getName())
                                && message.getParameters().get(Parameter.DATA.getName()).equals("recv")) {

                            // Read the available data of the connection
                            controller.send(new Command(new Procedure(DeviceMode.AT, "AT+QIRD=" + message.getParameters().get(Parameter.CONNECT_ID.getName())), Timeout.DEFAULT));
                            //Read data from response buffer
                            String[] lines = controller.getSerialReader().getResponse().split("\n");

                            // Find http status and safe it in the parsing object
                            for(String line: lines) {
                                // The QIRD send above runs on the calling thread, not through
                                // runLater, and the response buffer is split right after it.
                                // matches() needs the whole line to be exactly three digits, so a
                                // line with a trailing "\r" or extra text is not taken. Only the
                                // first such line is used.
                                if(line.matches("^[0-9]{3}")) {
                                    Map<String, String> parameters = new HashMap<>();
                                    parameters.put(Parameter.DATA.getName(), line);

                                    Message httpMessageStatus = new Message();
                                    httpMessageStatus.setCurrent(true);
                                    httpMessageStatus.setPrefix("AT");
                                    httpMessageStatus.setMessageType(MessageType.RESPONSE.getName());
                                    httpMessageStatus.setOperationIdentifier(BG77.HTTP.getName());
                                    httpMessageStatus.setNumberOfParameters(parameters.size());
                                    httpMessageStatus.setParameters(parameters);

                                    // The earlier HTTP entry is removed because lookups return the
                                    // first match and must see the new status.
                                    Message messageHttp = this.controller.getParsing().suchMessageProcedureConfirm(MessageType.RESPONSE, BG77.HTTP.getName());
                                    if(messageHttp != null){
                                        this.controller.getParsing().getMessages().remove(messageHttp);
                                        System.out.println();
                                    }

                                    this.controller.getParsing().getMessages().add(httpMessageStatus);
                                    break;
                                }
                            }

                            // Close http connection from bg_77
                            Message finalMessage = message;
                            // finalMessage exists because message is reassigned above and so
                            // cannot be captured by the lambda. The close is queued whether or not
                            // a status line was found.
                            Platform.runLater(() -> controller.send(new Command(new Procedure(DeviceMode.AT, "AT+QICLOSE=" + finalMessage.getParameters().get(Parameter.CONNECT_ID.getName())), Timeout.DEFAULT)));
                        }
                    }
                }
            }
        }
    }

    /**
     * Polls up to 6000 times, with Time.pause(10) after each miss, and returns HTTP_STATUS_408 if
     * nothing matches. An entry that is not current, or a status outside HttpResponseStatus, keeps
     * the loop going.
     */
    public HttpResponseStatus receivesHttpStatusFromCloud(Parsing parsing, Syntax syntax) {
        Message message = null;

        // 60 seconds timeout
        for (int i = 0; i < 6000; i++) {

            // Differentiate between the device variants
            switch (syntax) {
                case SARA_R:
                    // Search for the received message
                    message = parsing.suchMessageProcedureConfirm(MessageType.RESPONSE, R410.USORF.getName());
                    break;
                case SARA_N:
                    message = parsing.suchMessageProcedureConfirm(MessageType.RESPONSE, N211.NSORF.getName());
                    break;
                case EASY:
                    message = parsing.suchMessageProcedureConfirm(MessageType.INDICATION, Easy.RX.getName());
                    break;
                case BG:
                    message = parsing.suchMessageProcedureConfirm(MessageType.RESPONSE, BG77.HTTP.getName());
                    break;
            }

            if (message != null) {
                // We have received a message
                String data = message.getParameters().get(Parameter.DATA.getName());

                // Check if the syntax is EASY and change the look of the data
                if(syntax == Syntax.EASY)
                    data = message.getParameters().get("Data");

                // Check that the data is available and is still valid
                if (data != null && message.isCurrent()) {
                    // Read once: the answer stays current until the next transmission otherwise.
                    message.setCurrent(false);
                    int status = 0;

                    // Differentiate between the device variants
                    switch (syntax) {
                        case SARA_R:
                            // Three characters are parsed as the status directly, and six go
                            // through Convert.hexToString first. Other lengths leave status at 0.
                            if(data.length() == 3)
                                status = Integer.parseInt(data);
                            else if(data.length() == 6)
                                status = Integer.parseInt(Convert.hexToString(data));
                            break;
                        case SARA_N:
                            status = Integer.parseInt(Convert.hexToString(data));
                            break;
                        case EASY:
                            // Reads key "Data", a name set by the help procedure. A non-numeric
                            // value throws NumberFormatException out of this method.
                            status = Integer.parseInt(message.getParameters().get("Data"));
                            break;
                        case BG:
                            status = Integer.parseInt(message.getParameters().get(Parameter.DATA.getName()));
                            break;
                    }

                    // Find the corresponding HTTP connection status from the response
                    for (HttpResponseStatus http : HttpResponseStatus.values())
                        if (http.getValue() == status)
                            return http;
                }
            }

            Time.pause(10);
        }

        // Return a timeout error
        return HttpResponseStatus.HTTP_STATUS_408;
    }
}
