/*
 * Sends one command over the serial line and waits for the reader to report its outcome.
 * withConfirmation resets the reader, writes a newline, the command and a newline, then polls
 * until a result other than UNKNOWN appears or the timeout runs out.
 */
package com.norlelor.nbeasy.model.sending;

import com.norlelor.nbeasy.model.SerialCommunication.SerialReader;
import com.norlelor.nbeasy.model.SerialCommunication.SerialWriter;
import com.norlelor.nbeasy.model.commands.Command;

public class Sending {

    private final SerialWriter serialWriter;
    private final SerialReader serialReader;

    public Sending(SerialWriter serialWriter, SerialReader serialReader) {
        this.serialWriter = serialWriter;
        this.serialReader = serialReader;
    }


    public ResultCode withConfirmation(Command command) {
        // Resetting first keeps a result left by an earlier command from being taken as this
        // command's answer.
        clearReadBuffer();

        return !sendCommand(command) ? ResultCode.COM_PORT_FAILURE :
                waitOfResponse(command.getTimeout().getTimeout());
    }


    //--------------------------------------------------- private --------------------------------------------------//

    private ResultCode waitOfResponse(int timeout) {
        // The timeout counts polls with a 1 ms sleep each, so 500 means at least about 500 ms. A
        // value of zero or less returns TIME_OUT without polling, and an interruption also ends
        // with TIME_OUT.
        for (int t = 0; t < timeout; t++) {
            ResultCode result = serialReader.getResult();

            if (result != ResultCode.UNKNOWN) {
                return result;
            }

            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                return ResultCode.TIME_OUT;
            }
        }
        return ResultCode.TIME_OUT;
    }

    private boolean sendCommand(Command command) {
        // Stops at the first failed write, so a failure leaves the later parts unsent.
        return serialWriter.write("\n".getBytes(), command.getTimeout())
                &&
                serialWriter.write(command)
                &&
                serialWriter.write("\n".getBytes(), command.getTimeout());
    }

    private void clearReadBuffer() {
        serialReader.setResponse("");
        serialReader.setResult(ResultCode.UNKNOWN);
    }
}
