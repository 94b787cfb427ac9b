/*
 * Toggles a modem's network attachment on a background JavaFX service. The task reads the device's
 * mode, syntax and current modem status and picks one path: in EASYIF mode it aborts, detaches or
 * attaches with single commands, and in AT mode it cancels an attach in progress, detaches an
 * attached modem, or attaches one that is neither. Commands go through the controller one after
 * another, and the AT paths also set the controller's modem status. Anything that touches the UI
 * is posted with Platform.runLater, and the header cursor is reset to the default when the task
 * ends.
 */
package com.norlelor.nbeasy.model;

import com.norlelor.nbeasy.controller.Controller;
import com.norlelor.nbeasy.model.SerialCommunication.Procedure;
import com.norlelor.nbeasy.model.commands.Command;
import com.norlelor.nbeasy.model.commands.Easy_IF;
import com.norlelor.nbeasy.model.commands.Sara_N2;
import com.norlelor.nbeasy.model.commands.Sara_R4;
import com.norlelor.nbeasy.model.device.DeviceType;
import com.norlelor.nbeasy.model.sending.ResultCode;
import com.norlelor.nbeasy.model.sending.Timeout;
import com.norlelor.nbeasy.tools.Time;
import com.norlelor.nbeasy.view.Notification;

import javafx.application.Platform;
import javafx.concurrent.Service;
import javafx.concurrent.Task;
import javafx.scene.Cursor;

public class Network {

    /**
     * The device whose mode, syntax, type and status choose the path; it is fixed at construction,
     * while the socket checks read the controller's active device instead.
     */
    private Device device;
    private Controller controller;
    private Service activeService;

    public Network(Device device, Controller controller) {
        this.device = device;
        this.controller = controller;
        // Field initializers run before the constructor body, so serviceNetwork is already built
        // here and activeService is not null.
        this.activeService = serviceNetwork;
    }

    /**
     * Does nothing without an active device on the controller; otherwise the service runs its task
     * on a background thread.
     */
    public void attach() {
        if (controller.getActiveDevice() != null) {
            activeService.start();
        }
    }

    private Service<Void> serviceNetwork = new Service<Void>() {
        @Override
        protected Task<Void> createTask() {
            return new Task<Void>() {
                @Override
                protected Void call() {
                    // Status is read once at task start, so the path follows the status at that
                    // moment; status changes made by the chosen path do not re-route it.
                    Syntax syntax = device.getSyntax();
                    ModemStatus modemStatus = device.getModemStatus();
                    switch (device.getMode()) {
                        case EASYIF:
                            networkSyntaxEasy(modemStatus);
                            break;
                        case AT:
                            // A modem still ATTACHING gets its attach cancelled, an attached one
                            // is detached, and any status that is neither falls to the attach
                            // path.
                            if (modemStatus == ModemStatus.ATTACHING) {
                                attachingToDetaching(syntax);
                            } else if (modemStatus.isAttached()) {
                                attachToDetaching(syntax);
                            } else {
                                detachToAttaching(syntax);
                            }
                            break;
                        default:
                            break;

                    }
                    // Runs after every path, including the early return in detachToAttaching,
                    // because that return only leaves the helper.
                    controller.setCursorHeaderGridPane(Cursor.DEFAULT);
                    return null;
                }

                // Status becomes ATTACHING before any command goes out; BG and SARA_R set it again
                // after their sequence, and SARA_N sets DETACHED if cfun(1) fails.
                private void detachToAttaching(Syntax syntax) {
                    controller.setModemStatus(ModemStatus.ATTACHING);
                    // BG sequence: registration reporting with CEREG=2, URC port and indication
                    // settings, full functionality, context 1 with an empty APN, then operator
                    // selection and a registration query.
                    if (syntax == Syntax.BG) {
                        controller.send(new Command(new Procedure(DeviceMode.AT, "AT+CEREG=2"), Timeout.DEFAULT));
                        controller.send(new Command(new Procedure(DeviceMode.AT, "AT+QURCCFG=\"urcport\",\"usbmodem\""), Timeout.DEFAULT));
                        controller.send(new Command(new Procedure(DeviceMode.AT, "AT+QINDCFG=\"all\",1"), Timeout.DEFAULT));
                        controller.send(new Command(new Procedure(DeviceMode.AT, "AT+CFUN=1"), Timeout.DEFAULT));
                        controller.send(new Command(new Procedure(DeviceMode.AT, "AT+QICSGP=1,1,\"\""), Timeout.DEFAULT));
                        // PLMN "0" is the AUTOMATIC operator; a null or empty PLMN (USER before it is
                        // set) means automatic too. COPS mode 0 means automatic selection and mode 1
                        // means a fixed numeric PLMN; the last field is the access technology, 8 with
                        // the M1 box ticked and 9 otherwise.
                        String plmn = controller.getOperator().getPlmn();
                        if (plmn == null || plmn.equals("") || plmn.equals("0")) {
                            if (controller.getUratM1CheckBox().isSelected()) {
                                controller.send(new Command(new Procedure(DeviceMode.AT, "AT+COPS=0,2,\"\",8"), Timeout.DEFAULT));
                            } else {
                                controller.send(new Command(new Procedure(DeviceMode.AT, "AT+COPS=0,2,\"\",9"), Timeout.DEFAULT));
                            }
                        } else {
                            if (controller.getUratM1CheckBox().isSelected()) {
                                controller.send(new Command(new Procedure(DeviceMode.AT, "AT+COPS=1,2,\"" + controller.getOperator().getPlmn() + "\",8"), Timeout.DEFAULT));
                            } else {
                                controller.send(new Command(new Procedure(DeviceMode.AT, "AT+COPS=1,2,\"" + controller.getOperator().getPlmn() + "\",9"), Timeout.DEFAULT));
                            }
                        }
                        controller.send(new Command(new Procedure(DeviceMode.AT, "AT+CEREG?"), Timeout.DEFAULT));
                        controller.setModemStatus(ModemStatus.ATTACHING);
                    }
                    // A failed cfun(1) is reported as a missing SIM; the notification, the
                    // disabled transmit button and the DETACHED status are posted to the FX
                    // thread, and the return skips the operator write below.
                    if (syntax == Syntax.SARA_N) {
                        connectToNetwork();
                        if (!controller.send(Sara_N2.getSetCommands().cfun(1)).isOk()) {
                            Platform.runLater(() -> {
                                new Notification(controller).setErrorNotificationTextAndShow(controller.getLanguage("string.noSim"));
                                controller.getTransmitButton().setDisable(true);
                                controller.setModemStatus(ModemStatus.DETACHED);
                            });
                            return;
                        }
                    } else if (syntax == Syntax.SARA_R) {
                        controller.send(Sara_R4.getSetCommands().cfun(1));
                        controller.send(Sara_R4.getReadCommands().cereg());
                        controller.setModemStatus(ModemStatus.ATTACHING);
                    }
                    // Operator selection is sent separately only for these three device types; a
                    // NO_SIM_CARD reply shows a notification but leaves the status as it is.
                    if (device.getDeviceType().isUsb410() || device.getDeviceType().isUsb211() || device.getDeviceType().isSaraN2()) {
                        ResultCode resultCode = writeOperator();
                        if (resultCode == ResultCode.NO_SIM_CARD) {
                            Platform.runLater(() -> {
                                new Notification(controller).setErrorNotificationTextAndShow(controller.getLanguage("string.noSim"));
                            });
                        }
                    }
                    if (syntax == Syntax.SARA_R) {
                        Time.pause(100);
                    }

                }

                // Sets DETACHING and sends the detach commands for the syntax; nothing in this
                // method sets DETACHED.
                private void attachToDetaching(Syntax syntax) {
                    controller.setModemStatus(ModemStatus.DETACHING);
                    if (syntax == Syntax.BG) {
                        controller.send(new Command(new Procedure(DeviceMode.AT, "AT+COPS=2"), Timeout.DEFAULT));
                        controller.send(new Command(new Procedure(DeviceMode.AT, "AT+CEREG?"), Timeout.DEFAULT));
                        // CFUN=4 gets the half-minute timeout; every other command here uses the
                        // default.
                        controller.send(new Command(new Procedure(DeviceMode.AT, "AT+CFUN=4"), Timeout.HALF_A_MINUTES));
                    }
                    if (syntax == Syntax.SARA_N) {
                        disconnectFromNetwork();
                        checkAndDisableAutoTxMode();
                    } else if (syntax == Syntax.SARA_R) {
                        // VOD_EXL detaches by turning functionality off and reading registration;
                        // other SARA_R types deregister with cops(2).
                        if (device.getDeviceType() != DeviceType.VOD_EXL) {
                            controller.send(Sara_R4.getSetCommands().cops(2));
                        } else {
                            controller.send(Sara_R4.getSetCommands().cfun(0));
                            controller.send(Sara_R4.getReadCommands().cereg());
                        }
                        // Automatic transmission is cancelled for SARA_N and SARA_R on detach, but
                        // not for BG.
                        checkAndDisableAutoTxMode();
                    }
                    // Runs for every syntax, so for BG an open socket only has its flag cleared
                    // and no close command is sent.
                    checkAndCloseSocket(syntax);
                }

                // Cancels an attach still in progress. Only SARA_R sets DETACHED here. SARA_N
                // closes socket 0 and SARA_R the stored socket id; the flag is cleared.
                private void attachingToDetaching(Syntax syntax) {
                    controller.setModemStatus(ModemStatus.DETACHING);
                    if (syntax == Syntax.SARA_N) {
                        disconnectFromNetwork();
                    } else if (syntax == Syntax.SARA_R) {
                        if (device.getDeviceType() != DeviceType.VOD_EXL) {
                            controller.send(Sara_R4.getSetCommands().cops(2));
                        } else {
                            controller.send(Sara_R4.getSetCommands().cfun(0));
                            controller.send(Sara_R4.getReadCommands().cereg());
                        }
                        controller.setModemStatus(ModemStatus.DETACHED);
                    }
                    if (controller.getActiveDevice().isSocket()) {
                        if (syntax == Syntax.SARA_R) {
                            controller.send(Sara_R4.getSetCommands().usocl(controller.getActiveDevice().getSocketId()));
                        } else if (syntax == Syntax.SARA_N) {
                            controller.send(Sara_N2.getSetCommands().nsocl(0));
                        }
                        controller.getActiveDevice().setSocket(false);
                    }

                }

                // Each case is a single EASYIF command; the attach passes the operator's getPlmn()
                // value, and only a NO_SIM_CARD reply is reported to the user.
                private void networkSyntaxEasy(ModemStatus modemStatus) {
                    if (modemStatus == ModemStatus.ATTACHING) {
                        controller.send(Easy_IF.getActionCommands().abort());
                    } else if (modemStatus.isAttached()) {
                        controller.send(Easy_IF.getActionCommands().detach());
                        checkAndDisableAutoTxMode();
                    } else if (controller.send(Easy_IF.getSetCommands().attach(controller.getOperator().getPlmn())) == ResultCode.NO_SIM_CARD) {
                        Platform.runLater(() -> {
                            new Notification(controller).setErrorNotificationTextAndShow(controller.getLanguage("string.noSim"));
                        });
                    }
                }

                // Reads syntax and operator from the controller at call time. Example: AUTOMATIC,
                // or an operator whose PLMN is null or empty, sends cops(0, 2) on SARA_R and
                // cops(0) otherwise, while PLMN "26202" sends cops(1, 2, "26202"). The Sara_R4
                // builders serve every syntax here.
                private ResultCode writeOperator() {
                    Syntax syntax = controller.getActiveDevice().getSyntax();
                    Operator operator = controller.getOperator();
                    if (operator == Operator.AUTOMATIC || operator.getPlmn() == null || operator.getPlmn().equals("")) {
                        if (syntax == Syntax.SARA_R) {
                            return controller.send(Sara_R4.getSetCommands().cops(0, 2));
                        } else {
                            return controller.send(Sara_R4.getSetCommands().cops(0));
                        }
                    } else {
                        return controller.send(Sara_R4.getSetCommands().cops(1, 2, operator.getPlmn()));
                    }
                }

                // Clears the socket flag whenever one was open; SARA_N closes socket 0 and SARA_R
                // the stored socket id.
                private void checkAndCloseSocket(Syntax syntax) {
                    if (controller.getActiveDevice().isSocket()) {
                        if (syntax == Syntax.SARA_N) {
                            controller.send(Sara_N2.getSetCommands().nsocl(0));
                        } else if (syntax == Syntax.SARA_R) {
                            controller.send(Sara_R4.getSetCommands().usocl(controller.getActiveDevice().getSocketId()));
                        }
                        controller.getActiveDevice().setSocket(false);
                    }
                }

                // Turns automatic connection off and scrambling on, then sets registration
                // reporting to level 5, all before detachToAttaching sends cfun(1).
                private void connectToNetwork() {
                    controller.send(Sara_N2.getSetCommands().nconfig("AUTOCONNECT", "FALSE"));
                    controller.send(Sara_N2.getSetCommands().nconfig("CR_0354_0338_SCRAMBLING", "TRUE"));
                    controller.send(Sara_N2.getSetCommands().cereg(5));
                }

                // Shared by the SARA_N detach and cancel paths: turns functionality off, then
                // reads the registration state.
                private void disconnectFromNetwork() {
                    controller.send(Sara_N2.getSetCommands().cfun(0));
                    controller.send(Sara_N2.getReadCommands().cereg());
                }

                // Cancels automatic transmission only while it is running. The service may only be
                // used on the FX thread, so this is posted there.
                private void checkAndDisableAutoTxMode() {
                    Platform.runLater(() -> {
                        if (controller.getAutoTxService().isRunning()) {
                            controller.getAutoTxService().cancel();
                        }
                    });
                }

            };
        }
    };

}
