/*
 * Sends AT procedures to the device through the serial writer and judges the outcome from the
 * shared serial reader's result field. The confirmed variant clears the reader's text and result,
 * sends the procedure, then polls the result about once per millisecond. Along the way it resends
 * after FAILURE or an early ERROR, and turns some ERROR replies into specific codes by matching
 * the exact procedure name and a CME error number of 4. The unconfirmed variant only clears, sends
 * and waits briefly. Polling works only if the reader sets its result from its own thread while
 * this loop runs.
 */
package com.norlelor.nbeasy.model;

import com.norlelor.nbeasy.model.SerialCommunication.Procedure;
import com.norlelor.nbeasy.model.SerialCommunication.SerialReader;
import com.norlelor.nbeasy.model.SerialCommunication.SerialWriter;
import com.norlelor.nbeasy.model.parsing.Parsing;
import com.norlelor.nbeasy.model.parsing.ResultCode;
import com.norlelor.nbeasy.tools.Time;

/**
 * Is responsible for sending procedures to the device.
 *
 */
public class Sending {

    private SerialWriter serialWriter;
    private SerialReader serialReader;
  
    public Sending (SerialWriter serialWriter, SerialReader serialReader) {
        this.serialWriter = serialWriter;
        this.serialReader = serialReader;
    }

    /**
     *
     * @param procedure e.g. AT+CFUN=1
     * @param waitingTimeInMs number of wait cycles of about 1 ms each
     * @return OK on success, otherwise the detected error code
     */
    public ResultCode startProcedureWithConfirm(Procedure procedure, int waitingTimeInMs) {
        boolean success = false;
        System.out.println("startProcedureWithConfirm() start: proc=" + procedure.getName() + ", timeout=" + waitingTimeInMs);
        // The reader's text and result are cleared before sending, so a reply left from an earlier
        // procedure cannot be taken as this one's answer.
        serialWriter.writeString("\r");
        serialReader.string = "";
        serialReader.setResult(ResultCode.UNKNOWN);
        
        serialWriter.sendProcedure(procedure);
        // Each pass pauses about 1 ms, so waitingTimeInMs is a cycle count, not a clock reading.
        // For example, with 20000 cycles, one early-ERROR resend uses 5000 of them at once.
        for (int clock = 0; clock < waitingTimeInMs; clock++) {
            if (serialReader.getResult() == ResultCode.OK
                    || serialReader.getResult() == ResultCode.SUCCESS){
                success = true;
                break;
            } else if (serialReader.getResult() == ResultCode.FAILURE) {
                // FAILURE resets the result and sends the procedure again, then returns FAILURE
                // without waiting for that second reply.
                serialReader.setResult(ResultCode.UNKNOWN);
                serialWriter.sendProcedure(procedure);
                return ResultCode.FAILURE;
            } else if (clock > 15000 && serialReader.getResult() == ResultCode.ERROR) {
            /* ERROR is only returned after 15000 cycles; 
               earlier errors lead to the procedure being sent again. */
                return ResultCode.ERROR;
            } else if (serialReader.getResult() == ResultCode.ERROR) {
                // Closing a socket on either module returns ERROR at once, without a resend.
                if (procedure.getName().equals(SyntaxAT.SARA_N.getCloseSocket())
                        || procedure.getName().equals(SyntaxAT.SARA_R.getCloseSocket())) {
                    return ResultCode.ERROR;
                } else if (procedure.getName().equals(SyntaxAT.SARA_N.getModuleFunctionalityEnable())
                        && Parsing.parseCmeError(serialReader.string) == 4) {
                    // The same CME error 4 maps to NO_SIM_CARD after AT+CFUN=1, but to SIM_Failure
                    // after AT+CLAC or one of the AT+COPS selections below.
                    return ResultCode.NO_SIM_CARD;
                } else if (procedure.getName().equals(SyntaxAT.SARA_N.getAllATCommands())
                        && Parsing.parseCmeError(serialReader.string) == 4) {
                    return ResultCode.SIM_Failure;
                } else if (procedure.getName().equals(SyntaxAT.SARA_N.getOperatorSelection() + "=1,2,\"26201\"")
                        && Parsing.parseCmeError(serialReader.string) == 4) {
                    return ResultCode.SIM_Failure;
                } else if (procedure.getName().equals(SyntaxAT.SARA_N.getOperatorSelection() + "=1,2,\"26202\"")
                        && Parsing.parseCmeError(serialReader.string) == 4) {
                    return ResultCode.SIM_Failure;
                } else if (procedure.getName().equals(SyntaxAT.SARA_N.getOperatorSelection() + "=1,2,\"26209\"")
                        && Parsing.parseCmeError(serialReader.string) == 4) {
                    return ResultCode.SIM_Failure;
                } else if (procedure.getName().equals(SyntaxAT.SARA_N.getOperatorSelection() + "=0")
                        && Parsing.parseCmeError(serialReader.string) == 4) {
                    return ResultCode.SIM_Failure;
                }
                // Any other early ERROR leads to a reset, a resend and a 5 s wait, which counts as
                // 5000 cycles.
                serialReader.setResult(ResultCode.UNKNOWN);
                serialWriter.sendProcedure(procedure);
                Time.pause(5000);
                clock += 5000;
            } else if (serialReader.getResult() == ResultCode.NO_SIM_CARD) {
                return ResultCode.NO_SIM_CARD;
            } else if (serialReader.getResult() == ResultCode.NO_NETWORK_SERVICE) {
                return ResultCode.NO_NETWORK_SERVICE;
            }
            /* If after 15000 cycles no serial response */
            if (clock == 15000) {
                // A bare carriage return is written only when the count is exactly 15000.
                serialWriter.writeString("\r");
            }
            Time.pause(1);
        }
        System.out.println("startProcedureWithConfirm() end: proc=" + procedure.getName() + ", success=" + success);
        // success is set only by OK or SUCCESS, so running out of cycles with no final code
        // returns ERROR.
        return (success) ? ResultCode.OK : ResultCode.ERROR;
    }

    public void startProcedureWithoutConfirm(Procedure procedure) {
        // The result is not reset here and no reply is read, so a caller that reads the reader's
        // result afterwards sees whatever the reader last stored.
        serialReader.string = "";
        serialWriter.writeString("\r");
        serialWriter.sendProcedure(procedure);
        Time.pause(75);
    }
}
