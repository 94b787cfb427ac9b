package com.norlelor.nbeasy.model.firmware;

import com.norlelor.nbeasy.controller.Controller;
import com.norlelor.nbeasy.model.DeviceMode;
import com.norlelor.nbeasy.model.SerialCommunication.Procedure;
import com.norlelor.nbeasy.model.commands.Command;
import com.norlelor.nbeasy.model.commands.Sara_R4;
import com.norlelor.nbeasy.model.sending.ResultCode;
import com.norlelor.nbeasy.model.sending.Timeout;
import com.norlelor.nbeasy.model.xmodem.XmodemCharacter;
import com.norlelor.nbeasy.tools.Time;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Firmware update of a SARA-R modem: AT+UFWUPD=3 puts the modem into receive mode, the file goes
 * over XMODEM-1K (1024-byte blocks with CRC-16, started by the modem's 'C') and AT+UFWINSTALL
 * installs it.
 */
public class Installation {

    static final int BLOCK_SIZE = 1024;
    private static final int RETRIES = 10;

    private final Controller controller;
    private File file;

    public Installation(Controller controller) {
        this.controller = controller;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public ResultCode sendUpdateOverAt() {
        controller.getSerialReader().setXmodemCharacter(XmodemCharacter.UNKNOWN);
        return controller.send(Sara_R4.getSetCommands().ufwupd(3));
    }

    /**
     * Waits up to 60 s for the modem's 'C' that starts the transfer.
     *
     * @return true, if the modem asked for the transfer.
     */
    public boolean receiveInitialCharacter() {
        return awaitCharacter(60000, true) == XmodemCharacter.C;
    }

    /**
     * Sends the file block by block. A block is repeated on NAK or silence, at most ten times; a
     * CAN from the modem ends the transfer. EOT closes it.
     *
     * @return true, if the modem acknowledged every block and the end of the transfer.
     * @throws IOException if the file cannot be read.
     */
    public boolean firmwareTransfer() throws IOException {
        byte[] data = Files.readAllBytes(file.toPath());
        for (int number = 1; (number - 1) * BLOCK_SIZE < data.length; number++) {
            if (!sendUntilAcknowledged(block(data, number))) return false;
        }
        return sendUntilAcknowledged(new byte[]{(byte) XmodemCharacter.EOT.getParameter()});
    }

    /**
     * Once the modem takes the command it restarts, so the port is let go: a port held open stays
     * listed after the modem dropped it, and a USB modem may come back under another name.
     */
    public ResultCode sendFirmwareInstallation() {
        ResultCode result = controller.send(new Command(new Procedure(DeviceMode.AT, "AT+UFWINSTALL"), Timeout.DEFAULT));
        if (result == ResultCode.OK) controller.commPortClose();
        return result;
    }

    private boolean sendUntilAcknowledged(byte[] bytes) {
        for (int attempt = 0; attempt < RETRIES; attempt++) {
            controller.getSerialReader().setXmodemCharacter(XmodemCharacter.UNKNOWN);
            if (!controller.getSerialWriter().write(bytes, Timeout.DEFAULT)) return false;
            XmodemCharacter answer = awaitCharacter(10000, false);
            if (answer == XmodemCharacter.ACK) return true;
            if (answer == XmodemCharacter.CAN) return false;
        }
        return false;
    }

    /**
     * Waits for the next XMODEM character; after the start, a late 'C' of the start phase is
     * passed over.
     */
    private XmodemCharacter awaitCharacter(int milliseconds, boolean start) {
        for (int waited = 0; waited < milliseconds; waited += 10) {
            XmodemCharacter character = controller.getSerialReader().getXmodemCharacter();
            if (!start && character == XmodemCharacter.C) {
                controller.getSerialReader().setXmodemCharacter(XmodemCharacter.UNKNOWN);
            } else if (character != XmodemCharacter.UNKNOWN) return character;
            Time.pause(10);
        }
        return XmodemCharacter.UNKNOWN;
    }

    /**
     * Builds block number (counted from 1): STX, the number and its complement (both mod 256),
     * 1024 bytes of the file padded with SUB, and the CRC-16 of the data, high byte first.
     */
    static byte[] block(byte[] data, int number) {
        byte[] block = new byte[BLOCK_SIZE + 5];
        block[0] = (byte) XmodemCharacter.STX.getParameter();
        block[1] = (byte) number;
        block[2] = (byte) (255 - (number & 0xFF));
        int start = (number - 1) * BLOCK_SIZE;
        Arrays.fill(block, 3, BLOCK_SIZE + 3, (byte) XmodemCharacter.SUB.getParameter());
        System.arraycopy(data, start, block, 3, Math.min(BLOCK_SIZE, data.length - start));
        int crc = crc16(block, 3, BLOCK_SIZE);
        block[BLOCK_SIZE + 3] = (byte) (crc >> 8);
        block[BLOCK_SIZE + 4] = (byte) crc;
        return block;
    }

    /**
     * CRC-16/XMODEM: polynomial 0x1021, initial value 0, no reflection.
     */
    static int crc16(byte[] bytes, int offset, int length) {
        int crc = 0;
        for (int i = offset; i < offset + length; i++) {
            crc ^= (bytes[i] & 0xFF) << 8;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return crc & 0xFFFF;
    }
}
