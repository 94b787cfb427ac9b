package com.norlelor.nbeasy.model.xmodem;

/**
 * Control characters of the XMODEM-1K transfer. UNKNOWN is the "nothing received" state of the
 * serial reader; its value never comes out of the port's decoded text.
 */
public enum XmodemCharacter {
    STX((char) 0x02),
    EOT((char) 0x04),
    ACK((char) 0x06),
    NAK((char) 0x15),
    CAN((char) 0x18),
    SUB((char) 0x1A),
    /**
     * The receiver asks for a transfer with CRC-16 by sending 'C'.
     */
    C('C'),
    UNKNOWN((char) 0xFFFF);

    private final char parameter;

    XmodemCharacter(char parameter) {
        this.parameter = parameter;
    }

    public char getParameter() {
        return parameter;
    }
}
