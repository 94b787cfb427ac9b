/*
 * Watches for the server's replies to uplink messages and updates the auto-transmit fields with
 * the time of the last successful reply and a count of received messages. The constructor captures
 * the parser, the active device's syntax and the target text fields. The task then polls the
 * parser every 10 ms until it is cancelled, looking for the reply type that fits the module
 * syntax. Each new reply's status is parsed as a number and matched against HttpResponseStatus,
 * and the UI updates are posted to the JavaFX thread.
 */
package com.norlelor.nbeasy.services;

import com.norlelor.nbeasy.controller.Controller;
import com.norlelor.nbeasy.model.Message;
import com.norlelor.nbeasy.model.Syntax;
import com.norlelor.nbeasy.model.parsing.HttpResponseStatus;
import com.norlelor.nbeasy.model.parsing.Parsing;
import com.norlelor.nbeasy.response.BG77;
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
    /**
     * The syntax is read once at construction, so a device switched later is not seen by this
     * instance.
     */
    private final Syntax syntax;
    private final String success;

    @FXML
    private final JFXTextField receivedFromCloud;
    @FXML
    private JFXTextField resultTimeTextField;
    @FXML
    private JFXTextField resultNumberTextField;

    public WaitsForResponseFromServer(Controller controller) {
        parsing = controller.getParsing();
        syntax = controller.getActiveDevice().getSyntax();
        resultTimeTextField = controller.getLastTxResultTextField();
        resultNumberTextField = controller.getLastTxResultTextFieldResult();
        receivedFromCloud = controller.getReceivedFromCloud();

        success = controller.getLanguage("label.success");
    }

    @Override
    protected Task createTask() {
        return new Task<Void>() {
            @Override
            protected Void call() throws Exception {
                Message message = null;

                // rxNumber lives inside the task, so each restart of the service counts from zero
                // again.
                int rxNumber = 0;
                while (!isCancelled()) {
                    // SARA_R waits for a USORF response, SARA_N for NSORF and BG for HTTP. EASY
                    // waits for an RX indication instead of a response.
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
                        case BG:
                            message = parsing.suchMessageProcedureConfirm(MessageType.RESPONSE, BG77.HTTP.getName());
                            break;
                    }
                    if (message != null) {
                        String data = message.getParameters().get(Parameter.DATA.getName());
                        // The EASY reply keeps its payload under the key "Data", so for EASY that
                        // key replaces the generic data key.
                        if (syntax == Syntax.EASY) {
                            data = message.getParameters().get("Data");
                        }
                        if (data != null) {
                            if (message.isCurrent()) {
                                // An answer stays current until the next command: it is counted
                                // once, not on every poll.
                                message.setCurrent(false);
                                int status = 0;
                                // status stays 0 when no branch assigns it, for example for a
                                // SARA_R payload of 4 characters.
                                switch (syntax) {
                                    case SARA_R:
                                        // SARA_R gives the code either as 3 plain digits such as
                                        // 204, which are parsed directly, or as 6 characters that
                                        // go through Convert.hexToString first.
                                        if (data.length() == 3) {
                                            status = Integer.parseInt(data);
                                            break;
                                        }
                                        if (data.length() == 6) {
                                            status = Integer.parseInt(Convert.hexToString(data));
                                        }
                                        break;
                                    case SARA_N:
                                        // SARA_N payloads always go through hexToString. Any
                                        // non-numeric result makes Integer.parseInt throw, which
                                        // ends the loop and fails the service.
                                        status = Integer.parseInt(Convert.hexToString(data));
                                        break;
                                    case EASY:
                                        status = Integer.parseInt(message.getParameters().get("Data"));
                                        break;
                                    case BG:
                                        status = Integer.parseInt(data);
                                        break;
                                }
                                // Only the first status with a matching value is used, and a code
                                // with no match updates nothing.
                                for (HttpResponseStatus http : HttpResponseStatus.values()) {
                                    if (http.getValue() == status) {
                                        addToAutoTxTab(http);
                                        // Only a 204 counts as a received message, so three 204
                                        // replies show 3. Other successful codes refresh just the
                                        // time field.
                                        if (status == 204) {
                                            rxNumber++;
                                            setReceivedFromCloud(rxNumber);
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    // The short sleep keeps the loop from spinning. Task.cancel interrupts the
                    // sleep, so cancelling also ends the loop through the exception.
                    Thread.sleep(10);
                }
                return null;
            }
        };
    }

    /**
     * The time field changes only for statuses that isStatusSuccessful accepts. The write is
     * posted with runLater because this method is called from the background task.
     */
    private void addToAutoTxTab(HttpResponseStatus status) {
        if (status.isStatusSuccessful()) {
            Platform.runLater(() -> resultTimeTextField.setText(Time.timedMMyyyyHHmmss()));
        }
    }

    private void setReceivedFromCloud(int rxNumber) {
        Platform.runLater(() -> receivedFromCloud.setText(String.valueOf(rxNumber)));
    }

    @Override
    protected void cancelled() {
        super.cancelled();
    }

    @Override
    protected void failed() {
        super.failed();
    }
}
