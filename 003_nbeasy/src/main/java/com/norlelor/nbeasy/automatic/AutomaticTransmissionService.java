/*
 * Runs a JavaFX background service that keeps sending a numbered batch to the target server at a
 * user-set interval for as long as the active modem stays attached. Each cycle sends the batch,
 * refreshes cell info, and counts the interval down in the UI. Ten seconds into the countdown it
 * also sends a statistics message. The service lifecycle hooks switch the toggle button between
 * its start and stop labels, and enable either the interval inputs or the status fields. A
 * response listener is created inside each run and fills in the last result when the server
 * replies; the end hooks cancel it.
 */
package com.norlelor.nbeasy.automatic;

import com.norlelor.nbeasy.controller.Controller;
import com.norlelor.nbeasy.model.CellInfo.CellInfoMapUpdate;
import com.norlelor.nbeasy.model.SendDemo;
import com.norlelor.nbeasy.model.Server;
import com.norlelor.nbeasy.model.sending.ResultCode;
import com.norlelor.nbeasy.model.sending.SendToNorlelorCloud;
import com.norlelor.nbeasy.services.WaitsForResponseFromServer;
import com.norlelor.nbeasy.tools.Time;
import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXTextField;

import javafx.application.Platform;
import javafx.concurrent.Service;
import javafx.concurrent.Task;
import javafx.fxml.FXML;

public class AutomaticTransmissionService extends Service {

    private final String start;
    private final String stop;
    @FXML
    private final JFXButton button;
    @FXML
    private final JFXTextField hours;
    @FXML
    private final JFXTextField minutes;
    @FXML
    private final JFXTextField nextTxTime;
    @FXML
    private final JFXTextField nextNumber;
    @FXML
    private final JFXTextField lastTime;
    @FXML
    private final JFXTextField lastResult;
    private final String hoursLabel;
    private final String minutesLabel;
    private final String secondsLabel;
    private final String error;
    /**
     * A new instance is created at the start of every run. The succeeded, cancelled and failed
     * hooks cancel it.
     */
    private WaitsForResponseFromServer responseService;
    private final SendToNorlelorCloud transmitToCloud;
    private final Server server;
    private final Controller controller;

    /**
     * Reads the UI controls, the localized labels and the target server from the controller once.
     * Every cycle then uses these stored references.
     */
    public AutomaticTransmissionService(Controller controller) {
        this.button = controller.getAutoTxModeButton();
        this.start = controller.getLanguage("label.start");
        this.stop = controller.getLanguage("label.stop");
        this.hours = controller.getIntervalHours();
        this.minutes = controller.getIntervalMinutes();
        this.nextTxTime = controller.getNextTxTextField();
        this.nextNumber = controller.getNextTxTextFieldNumber();
        this.lastTime = controller.getLastTxResultTextField();
        this.lastResult = controller.getLastTxResultTextFieldResult();
        this.transmitToCloud = new SendToNorlelorCloud(controller);
        this.server = controller.getTargetServer();
        this.hoursLabel = controller.getLanguage("label.hours");
        this.minutesLabel = controller.getLanguage("label.minutes");
        this.secondsLabel = controller.getLanguage("label.seconds");
        this.error = controller.getLanguage("string.transmissionError");
        this.controller = controller;
    }

    @Override
    protected Task createTask() {
        return new Task<Void>() {
            @Override
            protected Void call() throws Exception {
                // A fresh task is created on every start, so numbering begins again at #1 each
                // time the service is restarted.
                int number = 0;
                // A new response listener is started on every run; succeeded, cancelled and
                // failed stop it.
                responseService = new WaitsForResponseFromServer(controller);
                responseService.restart();
                while (!isCancelled() && controller.getActiveDevice().getModemStatus().isAttached()) {
                    // The interval fields are parsed on every cycle. Empty or non-numeric text
                    // throws NumberFormatException, which ends the task through failed().
                    int time = timeToSeconds(hours.getText(), minutes.getText());
                    // Pre-increment makes the first batch #1. The result goes into a local
                    // variable so the runLater lambda can capture it.
                    String next = "#" + ++number;
                    Platform.runLater(() -> nextNumber.setText(next));
                    // Only an ERROR result writes text here. The success text and time come from
                    // the response listener.
                    if (sendToCloud(number) == ResultCode.ERROR) {
                        Platform.runLater(() -> lastResult.setText(error));
                    }
                    new CellInfoMapUpdate(controller).updating();
                    // The countdown is split around the statistics send: 300 s counts down to 290,
                    // statistics go out 10 s after the transmission, then 290 counts down to 0.
                    timer(time, time - 10);
                    new SendDemo(controller).sendStatisticsWithoutVerification("#" + number, Time.timedMMyyyyHHmmss());
                    timer(time - 10, 0);
                }
                return null;
            }

            // Builds the batch text s="#n" ti="<timestamp>" and sends it to the stored server.
            private ResultCode sendToCloud(int number) {
                transmitToCloud.setBatchData("s=\"#" + number + "\" " + "ti=" + "\"" + Time.timedMMyyyyHHmmss() + "\"");
                return transmitToCloud.transmit(server);
            }

            // Sleeps one second per step and shows the time left. It stops once time is down to
            // limit, or on cancel or detach.
            private void timer(int time, int limit) throws InterruptedException {
                // The counter is decremented before each one-second sleep, so the display shows
                // time-1 first and limit last; for example, timer(300, 290) shows 299 down to 290.
                while (!isCancelled() && time > limit && controller.getActiveDevice().getModemStatus().isAttached()) {
                    time--;
                    Thread.sleep(1000);
                    String left = timeSecondToHhMmSs(time);
                    Platform.runLater(() -> nextTxTime.setText(left));
                }
            }

            // Example: 3725 s gives 5 s and 62 min, which splits into 1 h 2 min. Zero hours or
            // minutes are left out, but seconds always appear, so 60 shows as 1 minute 0 seconds.
            private String timeSecondToHhMmSs(int time) {
                int seconds = time % 60;
                int minutes = time / 60;
                int hours = minutes / 60;
                minutes %= 60;
                StringBuilder result = new StringBuilder();
                if (hours != 0) {
                    result.append(hours).append(" ").append(hoursLabel).append(" ");
                }
                if (minutes != 0) {
                    result.append(minutes).append(" ").append(minutesLabel).append(" ");
                }
                result.append(seconds).append(" ").append(secondsLabel);
                return result.toString();
            }
        };
    }

    @Override
    protected void ready() {
        // Idle state: the button is enabled and labelled start, the interval inputs are editable,
        // and the status fields are disabled.
        visible(start, false, false);
        super.ready();
    }

    @Override
    protected void scheduled() {
        // Between scheduling and running, the button shows stop but stays disabled; running()
        // enables it.
        visible(stop, true, true);
        super.scheduled();
    }

    @Override
    protected void running() {
        visible(stop, false, true);
        super.running();
    }

    @Override
    protected void succeeded() {
        visible(start, false, false);
        // The listener runs separately from this task, so it has to be stopped explicitly. The
        // cancelled and failed hooks do the same.
        responseService.cancel();
        super.succeeded();
    }

    @Override
    protected void cancelled() {
        visible(start, false, false);
        responseService.cancel();
        super.cancelled();
    }

    @Override
    protected void failed() {
        visible(start, false, false);
        responseService.cancel();
        super.failed();
    }

    private void visible(String buttonText, boolean buttonDisable, boolean guiDisable) {
        button.setText(buttonText);
        button.setDisable(buttonDisable);
        setDisableGui(guiDisable);
    }

    /**
     * The interval inputs and the four status fields are always set to opposite disabled states.
     */
    private void setDisableGui(boolean disable) {
        hours.setDisable(disable);
        minutes.setDisable(disable);
        nextTxTime.setDisable(!disable);
        nextNumber.setDisable(!disable);
        lastTime.setDisable(!disable);
        lastResult.setDisable(!disable);
    }

    /**
     * Minutes are not range-checked. For example, hours "1" and minutes "30" give (60+30)*60 =
     * 5400. Hours exactly "0" skips parsing the hours field.
     */
    private int timeToSeconds(String hours, String minutes) {
        if (hours.equals("0")) {
            return Integer.parseInt(minutes) * 60;
        }
        return ((Integer.parseInt(hours) * 60) + Integer.parseInt(minutes)) * 60;
    }
}
