/*
 * Checks the command facades Sara_R4, Sara_N2 and Easy_IF. Each test compares the built text and
 * timeout of a command, and some also check its mode and its bytes on the wire. assertCommand
 * compares the procedure name with the expected text and the command's Timeout with the expected
 * constant.
 */
package com.norlelor.nbeasy.model.commands;

import com.norlelor.nbeasy.model.DeviceMode;
import com.norlelor.nbeasy.model.sending.Timeout;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

class CommandFacadesTest {

    private static void assertCommand(String text, Timeout timeout, Command command) {
        assertEquals(text, command.getProcedure().getName());
        assertEquals(timeout, command.getTimeout());
    }

    @Test
    void saraR4BuildsSetReadAndActionTexts() {
        // Set commands join their parameters with commas, quoting text and leaving numbers plain.
        // COPS and URAT each get their own longer timeout.
        assertCommand("AT+COPS=1,2,\"26201\"", Timeout.THREE_MINUTES, Sara_R4.getSetCommands().cops(1, 2, "26201"));
        assertCommand("AT+CSIM=10,\"0070000001\"", Timeout.DEFAULT, Sara_R4.getSetCommands().csim(10, "0070000001"));
        assertCommand("AT+USOST=0,\"127.0.0.1\",40003,2,\"4142\"", Timeout.DEFAULT,
                Sara_R4.getSetCommands().usost(0, "127.0.0.1", 40003, 2, "4142"));
        assertCommand("AT+URAT=7,8", Timeout.HALF_A_MINUTES, Sara_R4.getSetCommands().urat(7, 8));
        // Read commands end with "?". Action commands are the bare command name, with DEFAULT as
        // their timeout.
        assertCommand("AT+CEREG?", Timeout.DEFAULT, Sara_R4.getReadCommands().cereg());
        assertCommand("AT+CPIN?", Timeout.DEFAULT, Sara_R4.getReadCommands().cpin());
        assertCommand("AT", Timeout.DEFAULT, Sara_R4.getActionCommands().at());
        assertCommand("ATE0", Timeout.DEFAULT, Sara_R4.getActionCommands().ate0());
        assertCommand("AT+CSQ", Timeout.DEFAULT, Sara_R4.getActionCommands().csq());
        assertCommand("AT+CIMI", Timeout.DEFAULT, Sara_R4.getActionCommands().cimi());
    }

    @Test
    void saraN2QuotesTextAndKeepsNumbersPlain() {
        // NSOST carries a ten-second timeout, and the byte count 5 is passed as given, next to the
        // quoted hex data.
        assertCommand("AT+NSOST=0,\"127.0.0.1\",40003,5,\"3132333435\"", Timeout.TEN_SECONDS,
                Sara_N2.getSetCommands().nsost(0, "127.0.0.1", 40003, 5, "3132333435"));
        assertCommand("AT+NCONFIG=\"AUTOCONNECT\",\"FALSE\"", Timeout.DEFAULT, Sara_N2.getSetCommands().nconfig("AUTOCONNECT", "FALSE"));
        assertCommand("AT+NUESTATS=\"ALL\"", Timeout.DEFAULT, Sara_N2.getSetCommands().nuestats("ALL"));
        assertCommand("AT+NSORF=0,3", Timeout.DEFAULT, Sara_N2.getSetCommands().nsorf(0, 3));
        // CFUN waits up to three minutes, and CLAC waits up to two.
        assertCommand("AT+CFUN=1", Timeout.THREE_MINUTES, Sara_N2.getSetCommands().cfun(1));
        assertCommand("AT+CSCON?", Timeout.DEFAULT, Sara_N2.getReadCommands().cscon());
        assertCommand("AT+CLAC", Timeout.TWO_MINUTES, Sara_N2.getActionCommands().clac());
    }

    @Test
    void easyIfUsesEasyModeAndPlainParameters() {
        // EASY set commands put "EASY+<name>:" before parameters that are not quoted. A payload
        // with its own quotes and commas is passed through unchanged.
        Command tx = Easy_IF.getSetCommands().tx("127.0.0.1", 40003, 5, "s=\"a,b\"");
        assertCommand("EASY+TX:127.0.0.1,40003,5,s=\"a,b\"", Timeout.TWO_MINUTES, tx);
        // Commands from Easy_IF are marked EASYIF mode.
        assertEquals(DeviceMode.EASYIF, tx.getProcedure().getMode());
        assertCommand("EASY+Attach:26201", Timeout.THREE_MINUTES, Easy_IF.getSetCommands().attach("26201"));
        assertCommand("EASY+Device", Timeout.DEFAULT, Easy_IF.getActionCommands().device());
        assertCommand("EASY+CellInfo", Timeout.TEN_SECONDS, Easy_IF.getActionCommands().cellInfo());
        // AT lines end with a carriage return on the wire, EASY lines do not.
        assertArrayEquals("EASY+Device".getBytes(), Easy_IF.getActionCommands().device().getProcedure().getBytes());
        assertArrayEquals("AT+CSQ\r".getBytes(), Sara_R4.getActionCommands().csq().getProcedure().getBytes());
    }
}
