/*
 * Runs a ping from the active modem in the background and shows its statistics. call() reads host,
 * timeout and count from the controller's text fields, sends a +QPING AT command, then polls the
 * serial reader for the summary line and writes its fields into the result text fields on the FX
 * thread. The state callbacks keep the host inputs and start button disabled while the task is
 * scheduled or running, and only succeeded() enables the result pane.
 */
package com.norlelor.nbeasy.services;

import com.norlelor.nbeasy.controller.Controller;
import com.norlelor.nbeasy.model.DeviceMode;
import com.norlelor.nbeasy.model.SerialCommunication.Procedure;
import com.norlelor.nbeasy.model.commands.Command;
import com.norlelor.nbeasy.model.sending.ResultCode;
import com.norlelor.nbeasy.model.sending.Timeout;
import com.norlelor.nbeasy.tools.Time;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.application.Platform;
import javafx.concurrent.Service;
import javafx.concurrent.Task;

public class PingService extends Service<Void> {

    private final Controller controller;

    public PingService(Controller controller) {
        this.controller = controller;
    }

    @Override
    protected Task<Void> createTask() {
        return new Task<Void>() {
            @Override
            protected Void call() throws NumberFormatException {

                // With no active device nothing is sent and the task returns normally, so
                // succeeded() still enables the result pane with whatever values it held before.
                if (controller.isDeviceActive()) {
                    String host = controller.getHostTextField().getText();
                    // quotes and line breaks would end the host parameter and inject further AT commands
                    host = host.replaceAll("[\"\\r\\n]", "");
                    // Integer.parseInt throws on an empty or non-numeric field; the exception
                    // leaves call() and the service ends in failed().
                    int timeout = Integer.parseInt(controller.getTimeoutTextField().getText());
                    int pingNum = Integer.parseInt(controller.getPingNumTextField().getText());

                    // With host myhost, timeout 4 and count 3 this builds AT+QPING=1,"myhost",4,3,
                    // sent with the default command timeout.
                    Command pingCommand = new Command(new Procedure(DeviceMode.AT, "AT+QPING=1,\"" + host + "\"," + timeout + "," + pingNum), Timeout.DEFAULT);
                    ResultCode resultCode = controller.send(pingCommand);
                    // The result comes later as a +QPING line, so it is polled for only when the
                    // command itself was accepted. A refused command or no summary line in time
                    // ends the task in failed(), so the earlier values stay greyed out.
                    if (!resultCode.isOk() || !parsePingUrc()) throw new IllegalStateException("no ping result");
                }
                return null;
            }

            private boolean parsePingUrc() {
                // 17 × 60 = 1020 polls with 60 ms pauses, about 61 s.
                for (int i = 0; i < 17 * 60; i++) {
                    String response = controller.getSerialReader().getResponse();
                    // All seven comma-separated numbers must be present for a match; FINRESULT is
                    // captured but not shown anywhere. The pattern is compiled again on every
                    // poll.
                    String regex = "\\+QPING:\\s(?<FINRESULT>[0-9]+),(?<SENT>[0-9]+),(?<RCVD>[0-9]+),(?<LOST>[0-9]+),(?<MIN>[0-9]+),(?<MAX>[0-9]+),(?<AVG>[0-9]+)";
                    Pattern pattern = Pattern.compile(regex);
                    Matcher match = pattern.matcher(response);

                    // find() scans the whole current response text, so the summary is found
                    // wherever it sits among other lines.
                    if (match.find()) {
                        // The groups are read later on the FX thread; this works because nothing
                        // calls find() on this matcher again after the match.
                        Platform.runLater(() -> {
                            controller.getSentTextField().setText(match.group("SENT"));
                            controller.getRcvdTextField().setText(match.group("RCVD"));
                            controller.getLostTextField().setText(match.group("LOST"));
                            controller.getMinTextField().setText(match.group("MIN") + " ms");
                            controller.getMaxTextField().setText(match.group("MAX") + " ms");
                            controller.getAvgTextField().setText(match.group("AVG") + " ms");
                        });
                        return true;
                    } else Time.pause(60);
                }
                // Returning false here makes call() throw, which moves the service to failed().
                return false;
            }
        };
    }

    @Override
    protected void ready() {
        // Initial state: inputs usable, results greyed out until a ping has succeeded.
        controller.getHostPingGridPane().setDisable(false);
        controller.getResultPingGridPane().setDisable(true);
        controller.getStartPingButton().setDisable(false);
        super.ready();
    }

    @Override
    protected void scheduled() {
        controller.getHostPingGridPane().setDisable(true);
        controller.getResultPingGridPane().setDisable(true);
        controller.getStartPingButton().setDisable(true);
        super.scheduled();
    }

    @Override
    protected void running() {
        controller.getHostPingGridPane().setDisable(true);
        controller.getResultPingGridPane().setDisable(true);
        controller.getStartPingButton().setDisable(true);
        super.running();
    }

    @Override
    protected void succeeded() {
        // Only this state enables the result pane, so values are shown only after a summary line
        // was parsed.
        controller.getHostPingGridPane().setDisable(false);
        controller.getResultPingGridPane().setDisable(false);
        controller.getStartPingButton().setDisable(false);
        super.succeeded();
    }

    @Override
    protected void cancelled() {
        controller.getHostPingGridPane().setDisable(false);
        controller.getResultPingGridPane().setDisable(true);
        controller.getStartPingButton().setDisable(false);
        super.cancelled();
    }

    @Override
    protected void failed() {
        controller.getHostPingGridPane().setDisable(false);
        controller.getResultPingGridPane().setDisable(true);
        controller.getStartPingButton().setDisable(false);
        super.failed();
    }
}
