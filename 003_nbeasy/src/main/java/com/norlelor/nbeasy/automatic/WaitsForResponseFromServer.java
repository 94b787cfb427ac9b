/*
 * Polls the parser every 10 ms in a background service for the device's reply to a socket read.
 * The reply type it looks for depends on the device syntax, and its data is turned into an HTTP
 * status code. When that code matches a successful HttpResponseStatus, the last-result fields show
 * the success label and the current time. The loop runs until the service is cancelled; the
 * automatic transmission service starts one listener per run and cancels it when the run ends.
 */
package com.norlelor.nbeasy.automatic;

import com.norlelor.nbeasy.controller.Controller;
import com.norlelor.nbeasy.model.Message;
import com.norlelor.nbeasy.model.Syntax;
import com.norlelor.nbeasy.model.parsing.HttpResponseStatus;
import com.norlelor.nbeasy.model.parsing.Parsing;
import com.norlelor.nbeasy.response.Easy;
import com.norlelor.nbeasy.response.MessageType;
import com.norlelor.nbeasy.response.N211;
import com.norlelor.nbeasy.response.Parameter;
import com.norlelor.nbeasy.response.R410;
import com.norlelor.nbeasy.tools.Convert;
import com.norlelor.nbeasy.tools.Time;
import com.jfoenix.controls.JFXTextField;

import javafx.application.Platform;
import javafx.concurrent.Service;
import javafx.concurrent.Task;
import javafx.fxml.FXML;

public class WaitsForResponseFromServer extends Service {

    private final Parsing parsing;
    private final Syntax syntax;
    @FXML
    private final JFXTextField resultTimeTextField;
    @FXML
    private final JFXTextField resultNumberTextField;
    private final String success;

    /**
     * The syntax is read from the active device once, here. Later polling keeps using that syntax.
     */
    WaitsForResponseFromServer(Controller controller) {
        this.parsing = controller.getParsing();
        this.syntax = controller.getActiveDevice().getSyntax();
        this.resultTimeTextField = controller.getLastTxResultTextField();
        this.resultNumberTextField = controller.getLastTxResultTextFieldResult();
        this.success = controller.getLanguage("label.success");
    }

    @Override
    protected Task createTask() {
        return new Task<Void>() {
            @Override
            protected Void call() throws Exception {
                Message message = null;
                while (!isCancelled()) {
                    // Each syntax waits for a different message: Syntax.SARA_R and Syntax.SARA_N
                    // wait for a RESPONSE to their socket-read command, and EASY waits for an RX
                    // INDICATION.
                    switch (syntax) {
                        case SARA_R:
                            message = parsing.suchMessageProcedureConfirm(MessageType.RESPONSE, R410.USORF.getName());
                            break;
                        case SARA_N:
                            message = parsing.suchMessageProcedureConfirm(MessageType.RESPONSE, N211.NSORF.getName());
                            break;
                        case EASY:
                            message = parsing.suchMessageProcedureConfirm(MessageType.INDICATION, Easy.RX.getName());
                            break;
                        default:
                            break;
                    }
                    if (message != null) {
                        String data = message.getParameters().get(Parameter.DATA.getName());
                        // For EASY, the value is read under the literal key "Data" instead of the
                        // DATA parameter name.
                        if (syntax == Syntax.EASY) {
                            data = message.getParameters().get("Data");
                        }
                        // Only messages marked current are turned into a status. A missing data
                        // value skips the message.
                        if (data != null && message.isCurrent()) {
                            int status = 0;
                            switch (syntax) {
                                case SARA_R:
                                    // A three-character value is parsed directly as a decimal
                                    // code. A six-character value is hex text, converted to a
                                    // string before parsing. Any other length leaves the status at
                                    // 0.
                                    if (data.length() == 3) {
                                        status = Integer.parseInt(data);
                                    } else if (data.length() == 6) {
                                        status = Integer.parseInt(Convert.hexToString(data));
                                    }
                                    break;
                                case SARA_N:
                                    // SARA_N data is always hex text and is converted first.
                                    // Non-numeric results throw NumberFormatException and end the
                                    // task.
                                    status = Integer.parseInt(Convert.hexToString(data));
                                    break;
                                case EASY:
                                    status = Integer.parseInt(message.getParameters().get("Data"));
                                    break;
                                default:
                                    break;
                            }
                            // The first constant whose value equals the status is used. An
                            // unmatched code leaves the UI unchanged.
                            for (HttpResponseStatus http : HttpResponseStatus.values()) {
                                if (http.getValue() == status) {
                                    addToAutoTxTab(http);
                                    break;
                                }
                            }
                        }
                    }
                    // The short sleep also ends the task when cancel interrupts the thread,
                    // because sleep then throws InterruptedException.
                    Thread.sleep(10);
                }
                return null;
            }
        };
    }

    /**
     * Non-success statuses change nothing, so the fields keep their earlier success or error text.
     */
    private void addToAutoTxTab(HttpResponseStatus status) {
        if (status.isStatusSuccessful()) {
            Platform.runLater(() -> {
                resultNumberTextField.setText(success);
                resultTimeTextField.setText(Time.timedMMyyyyHHmmss());
            });
        }
    }
}
