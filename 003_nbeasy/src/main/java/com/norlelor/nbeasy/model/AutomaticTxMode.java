package com.norlelor.nbeasy.model;

import com.norlelor.nbeasy.controller.Controller;
import com.norlelor.nbeasy.model.parsing.ResultCode;
import com.norlelor.nbeasy.tools.Time;

import javafx.application.Platform;
import javafx.concurrent.Service;
import javafx.concurrent.Task;

/**
 * In this class is the automatic transmission mode (automatic demo). It is
 * possible to set the interval time. The last sent number and the response are
 * displayed here. Demo packets are sent to the cloud in the background
 * and at the same time one is sent to the demo board.
 *
 */
public class AutomaticTxMode {
    
    private boolean active;
    private Controller controller;
    /**
     * Interval between transmissions in seconds, not minutes; it is set by start() and counted
     * down once per second by the task.
     */
    private int time = 0;
    private final String hours;
    private final String minutes;
    private ResultCode resultCode;
    
    /**
     * Hours and minutes are read from the interval fields once, here, so later edits to those
     * fields do not affect this instance.
     */
    public AutomaticTxMode(Controller controller) {
        this.controller = controller;
        this.hours = controller.getIntervalHours().getText();
        this.minutes = controller.getIntervalMinutes().getText();
    }
  
    /**
     * Service.start() must be called on the JavaFX application thread, and only while the service
     * is READY; after one run this instance cannot be started again.
     */
    public void start() {
        active = true;
        /* Interval in seconds */
        time = timeToSeconds(hours, minutes);

        /* Disable GUI elements */
        setDisableGui(true, false);
        controller.getAutoTxModeButton().setText(controller.getLanguageProperties("label.stop"));
        serviceAutomaticTx.start();
    }

    /**
     * Returns seconds, e.g. "1" and "30" give (60 + 30) * 60 = 5400. Text that is not a number
     * throws NumberFormatException.
     */
    private int timeToSeconds(String hours, String minutes) {
        if (hours.equals("0")) {
            return Integer.parseInt(minutes) * 60;
        } else {
            return (Integer.parseInt(hours) * 60 + Integer.parseInt(minutes)) * 60;
        }
    }
    
    /**
     * Only clears the flag. A transmission already in progress finishes first, and the countdown
     * stops within about one second. The GUI reset is posted with runLater so this can be called
     * from the task thread.
     */
    public void stop() {
        active = false;
        Platform.runLater(() -> {
            /* Enable GUI elements */
            setDisableGui(false, true);
            controller.getAutoTxModeButton().setText(controller.getLanguageProperties("label.start"));
        });
    }

    /**
     * Disables or enables the Automatic TX mode view elements.   
     * @param interval     boolean    
     * @param rxtx         boolean    
     */
    private void setDisableGui(boolean interval, boolean rxtx) {
        /* Disable GUI elements (Interval - Start) */
        controller.getIntervalHours().setDisable(interval);
        controller.getIntervalMinutes().setDisable(interval);
        
         /* Disable GUI elements (While transmission is running) */
        controller.getNextTxTextField().setDisable(rxtx);
        controller.getNextTxTextFieldNumber().setDisable(rxtx);
        controller.getLastTxResultTextField().setDisable(rxtx);
        controller.getLastTxResultTextFieldResult().setDisable(rxtx);
    }
        
    public boolean isActive() {
        return active;
    }
  
    /**
     * Posted to the JavaFX thread because the background task calls this.
     */
    public void setTextInNextTxTextField(String number, String text) {
        Platform.runLater(() -> {
            controller.getNextTxTextFieldNumber().setText(number);
            controller.getNextTxTextField().setText(text);
        });
    }

    private Service<Void> serviceAutomaticTx = new Service<Void>() {
        @Override
        protected Task<Void> createTask() {
            return new Task<Void>() {
                @Override
                protected Void call() {
                    /* Used as a counter for the package number */
                    int number = 0; 
                    // The flag is checked once per packet and once per countdown second.
                    while (isActive()) {
                        /* Disable GUI elements */
                        Platform.runLater(() -> controller.getAutoTxModeButton().setDisable(true));
                        // Shows the full interval and the current packet number before sending
                        // starts.
                        timeSecondToHhMmSs(time, number);
                        
                        /* Demo packet for the cloud */
                        TransmitToNorlelorCloud transmitToNorlelorCloud = new TransmitToNorlelorCloud(controller);
                        transmitToNorlelorCloud.setBatchData("s=\"#" + number 
                                + "\" ti=\"" + Time.timedMMyyyyHHmmss() + "\"");
                        resultCode = transmitToNorlelorCloud.transmit(controller.getTargetServer());   
                        
                        /* Update of the module information */
                        if (controller.getActiveDevice().getDeviceType() != Device.DeviceType.SARA_R4
                                && controller.getActiveDevice().getDeviceType() != Device.DeviceType.USB_SARA_R4) {
                            if (resultCode == ResultCode.OK || resultCode == ResultCode.SUCCESS) {
                                Platform.runLater(() -> controller.buttonCellInfoUpdateAction());
                            }
                        }
                        // Parses the device response to the cloud transmission before the demo
                        // board packet is sent.
                        controller.getParsing().parseResponseFromDevice(controller.getSerialReader(), controller.getActiveDevice());
                        
                        /* Demo packet for the demo board */
                        Time.pause(5000);
                        resultCode = controller.sendDemoStringWithTime("#"+ number, Time.timedMMyyyyHHmmss());
                        // The result fields are set on the FX thread, with the number of this packet.
                        final int sent = number;
                        if (resultCode == ResultCode.ERROR) {
                            Platform.runLater(() -> {
                                controller.getLastTxResultTextField().setText(Time.timedMMyyyyHHmmss());
                                controller.getLastTxResultTextFieldResult().setText(controller.getLanguageProperties("string.transmissionError") + " : #" + sent);
                            });
                        } else {
                            /* Response from the demo board */
                            if (controller.getParsing().parseResponseFromDevice(controller.getSerialReader(), controller.getActiveDevice())) {
                                Platform.runLater(() -> {
                                    controller.getLastTxResultTextField().setText(Time.timedMMyyyyHHmmss());
                                    controller.getLastTxResultTextFieldResult().setText(controller.getLanguageProperties("label.success") + " : #" + sent);
                                });
                            } else {
                                Platform.runLater(() -> {
                                    controller.getLastTxResultTextField().setText(Time.timedMMyyyyHHmmss());
                                    controller.getLastTxResultTextFieldResult().setText(controller.getLanguageProperties("label.failure") + " : #" + sent);
                                });
                            }
                        }
                        /* Enable GUI elements */
                        Platform.runLater(() -> controller.getAutoTxModeButton().setDisable(false));                 
                        // Incremented before the countdown, so the countdown already shows the
                        // next packet number.
                        number++;
                        /* Waiting time until the next automatic transmission takes place */
                           for (int i = 0; i < time; i++) {
                                int timing = time - i;
                                timeSecondToHhMmSs(timing, number);
                                if (!isActive()) {
                                    break;
                                }
                                Time.pause(1000);
                            }
                    }
                    return null;
                }
            };
        }
    };

    /**
     * totalSeconds is a count of seconds, e.g. 3725 is shown as 1 hour 2 minutes 5 seconds. Hours
     * and minutes are left out when they are zero; seconds are always shown.
     */
    private void timeSecondToHhMmSs(int totalSeconds, int number) {
        int ss = totalSeconds % 60;
        int totalMinutes = totalSeconds / 60;
        int mm = totalMinutes % 60;
        int hh = totalMinutes / 60;
        String time = "";
        if (hh != 0) {
             time += hh + " " + controller.getLanguageProperties("label.hours") + " ";
        }
        if (mm != 0) {
             time += mm + " " + controller.getLanguageProperties("label.minutes") + " ";
        }
        time += ss + " " + controller.getLanguageProperties("label.seconds");      
        setTextInNextTxTextField("#" + number, time);
    }
}
