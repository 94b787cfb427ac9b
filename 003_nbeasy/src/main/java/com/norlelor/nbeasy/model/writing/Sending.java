package com.norlelor.nbeasy.model.writing;

import com.norlelor.nbeasy.model.SerialCommunication.Procedure;
import com.norlelor.nbeasy.model.SerialCommunication.SerialComm;
import com.norlelor.nbeasy.model.SerialCommunication.SerialReader;
import com.norlelor.nbeasy.model.parsing.Parsing;
import com.norlelor.nbeasy.model.parsing.ResultCode;
import com.norlelor.nbeasy.tools.Time;

/**
 * The Class Sending is used to send AT or EasyIF commands to the NB-IoT Module.
 */
public class Sending {

    private SerialComm serialComm;
    private SerialReader serialReader;

    public Sending(SerialComm serialComm, SerialReader serialReader) {
        this.serialComm = serialComm;
        this.serialReader = serialReader;
    }

    public ResultCode write(Command command) {
        return startProcedureWithConfirm(command.getProcedure(), command.getTimeout());
    }

    /**
     * The method sends a procedure and waits for the result code.
     * @param proc
     *            to be sent
     * @param timeout
     *            number of 1 ms polling steps to wait for a result
     * @return ResultCode - One of the possible result codes defined in @see
     *         ResultCode. For an ERROR result of some procedures the CME
     *         error code is checked for a SIM problem.
     */
    public ResultCode startProcedureWithConfirm(Procedure proc, int timeout) {
        System.out.println("startProcedureWithConfirm() start: proc="+proc.getName()+", timeout="+timeout);
        // The string and result are cleared before writing, so a result left from the previous
        // command is not read as this one's.
        serialReader.setString("");
        serialReader.setResult(ResultCode.UNKNOWN);

        boolean result = false;
        serialComm.writeCarriageReturn();
        // A failed write returns COM_PORT_FAILURE at once without polling.
        if (serialComm.write(proc.getBytes()) == false) {
            return ResultCode.COM_PORT_FAILURE;
        }

        // Each pass pauses 1 ms. If timeout is 0 or less, the loop is skipped and ERROR is
        // returned.
        for (int clock = 0; clock < timeout; clock++) {
            if ((serialReader.getResult() == ResultCode.OK) || (serialReader.getResult() == ResultCode.SUCCESS)) {
                result = true;
                break;
            }

            // The command is re-sent once, and FAILURE is returned once the answer to it has come
            // (or the time is up), so that answer is not taken for the next command's.
            if (serialReader.getResult() == ResultCode.FAILURE) {
                serialReader.setResult(ResultCode.UNKNOWN);
                serialComm.writeCarriageReturn();
                serialComm.write(proc.getBytes());
                for (; clock < timeout && serialReader.getResult() == ResultCode.UNKNOWN; clock++) Time.pause(1);
                return ResultCode.FAILURE;
            }

            if (clock > 15000) {
                if (serialReader.getResult() == ResultCode.ERROR) {
                    return ResultCode.ERROR;
                }
            }

            // Any ERROR ends the wait. Only the names listed below with CME error 4 are mapped to
            // SIM codes, and names must match exactly.
            if (serialReader.getResult() == ResultCode.ERROR) {
                if ((proc.getName().equals("AT+NSOCL=0") || proc.getName().equals("AT+USOCL=0"))) {
                    return ResultCode.ERROR;
                } else if (proc.getName().equals("AT+CFUN=1")) {
                    int cmeError = Parsing.parseCmeError(serialReader.getString());
                    if (cmeError == 4) { // No SIM card
                        return ResultCode.NO_SIM_CARD;
                    }
                } else if (proc.getName().equals("AT+CLAC")) {
                    int cmeError = Parsing.parseCmeError(serialReader.getString());
                    if (cmeError == 4) { // SIM failure
                        return ResultCode.SIM_Failure;
                    }
                } else if (proc.getName().equals("AT+COPS=1,2,\"26201\"")) {
                    int cmeError = Parsing.parseCmeError(serialReader.getString());
                    if (cmeError == 4) { // SIM failure
                        return ResultCode.SIM_Failure;
                    }
                } else if (proc.getName().equals("AT+COPS=1,2,\"26202\"")) {
                    int cmeError = Parsing.parseCmeError(serialReader.getString());
                    if (cmeError == 4) { // SIM failure
                        return ResultCode.SIM_Failure;
                    }
                } else if (proc.getName().equals("AT+COPS=1,2,\"26209\"")) {
                    int cmeError = Parsing.parseCmeError(serialReader.getString());
                    if (cmeError == 4) { // SIM failure
                        return ResultCode.SIM_Failure;
                    }
                } else if (proc.getName().equals("AT+COPS=0")) {
                    int cmeError = Parsing.parseCmeError(serialReader.getString());
                    if (cmeError == 4) { // SIM failure
                        return ResultCode.SIM_Failure;
                    }
                }
                return ResultCode.ERROR;

            }
            if (serialReader.getResult() == ResultCode.NO_SIM_CARD) {
                return ResultCode.NO_SIM_CARD;
            }
            if (serialReader.getResult() == ResultCode.NO_NETWORK_SERVICE) {
                return ResultCode.NO_NETWORK_SERVICE;
            }

            // This lone carriage return is sent once, and only when timeout exceeds 15000, e.g.
            // THREE_MINUTES.
            if (clock == 15000) {
                serialComm.writeCarriageReturn();
            }

            Time.pause(1);
        }
        System.out.println("startProcedureWithConfirm() end: proc=" + proc.getName() + ", success=" + result);
        // OK is returned for both OK and SUCCESS. Running out of steps yields ERROR, not UNKNOWN.
        return (result == true) ? ResultCode.OK : ResultCode.ERROR;
    }

    public void startProcedureWithoutConfirm(Procedure proc) {
        // Only the string is cleared, not the result. The write outcome is ignored, and the fixed
        // 75 ms pause replaces any wait for an answer.
        serialReader.setString("");

        serialComm.writeCarriageReturn();
        serialComm.write(proc.getBytes());
        Time.pause(75);
    }

    public void writeWithoutResponse(Command command) {
        startProcedureWithoutConfirm(command.getProcedure());
    }
}
