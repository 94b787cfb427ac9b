package com.norlelor.nbeasy.model.ciphering;

/**
 * Fixed command APDUs (hex) for the SIM's end-to-end encryption applet. The class byte of
 * SELECT_APPLET is put in front by the caller, since it carries the logical channel.
 */
public enum E2EAppletCommands {
    /**
     * MANAGE CHANNEL open on the basic channel; the card answers the new channel number.
     */
    CHANNEL_OPEN("0070000001"),
    /**
     * SELECT by AID (INS A4, P1 04, P2 00, Lc 10) with the applet's 16-byte AID.
     */
    SELECT_APPLET("A4040010" + "F04532454170706C6574436970686572");

    private final String name;

    E2EAppletCommands(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
