/*
 * Configures the modem's radio access technology in three AT steps on a background thread: it
 * sends AT+URAT with the chosen RAT's parameter, then the test form AT+URAT=? and the read form
 * AT+URAT?, logging each result code. After the test and the read command it asks the controller's
 * parser for the latest URAT response and prints its parameters when one is found. Nothing reaches
 * the caller beyond a fixed string.
 */
package com.norlelor.nbeasy.services;

import com.norlelor.nbeasy.controller.Controller;
import com.norlelor.nbeasy.model.DeviceMode;
import com.norlelor.nbeasy.model.Message;
import com.norlelor.nbeasy.model.SerialCommunication.Procedure;
import com.norlelor.nbeasy.model.commands.Command;
import com.norlelor.nbeasy.model.parsing.Parsing;
import com.norlelor.nbeasy.model.radioaccess.RAT;
import com.norlelor.nbeasy.model.sending.ResultCode;
import com.norlelor.nbeasy.model.sending.Timeout;
import com.norlelor.nbeasy.response.MessageType;
import com.norlelor.nbeasy.response.R410;

import javafx.concurrent.Service;
import javafx.concurrent.Task;

public class RadioAccessTechnologyService extends Service<String> {

    private final Controller controller;

    private final RAT rat;

    public RadioAccessTechnologyService(Controller controller, RAT rat) {
        this.controller = controller;
        this.rat = rat;
    }

    @Override
    protected Task<String> createTask() {
        return new Task<String>() {
            @Override
            protected String call() throws Exception {
                // The set command goes first, so the read at the end reports the value just
                // applied.
                Procedure procedure = new Procedure(DeviceMode.AT, "AT+URAT=" + rat.getParameter());
                com.norlelor.nbeasy.model.commands.Command command = new Command(procedure, Timeout.DEFAULT);
                ResultCode resultCode = controller.send(command);
                System.err.println("Set: " + resultCode);

                procedure = new Procedure(DeviceMode.AT, "AT+URAT=?");
                command = new Command(procedure, Timeout.DEFAULT);
                resultCode = controller.send(command);
                System.err.println("Test: " + resultCode);
                Parsing parsing = controller.getParsing();
                // The parser is searched again after each send for a URAT response. A null result
                // only skips the printout and does not stop the task.
                Message message = parsing.suchMessageProcedureConfirm(MessageType.RESPONSE, R410.URAT.getName());
                if (message != null) System.out.println("Test parameter:" + message.getParameters().toString());

                procedure = new Procedure(DeviceMode.AT, "AT+URAT?");
                command = new Command(procedure, Timeout.DEFAULT);
                resultCode = controller.send(command);
                System.err.println("Read: " + resultCode);
                parsing = controller.getParsing();
                message = parsing.suchMessageProcedureConfirm(MessageType.RESPONSE, R410.URAT.getName());
                if (message != null) System.out.println("Read parameter:" + message.getParameters().toString());

                // The task returns the literal text "null", not a null reference, whatever the
                // result codes were.
                return "null";
            }
        };
    }
}
