/*
 * Feeds single modem lines into a Parsing and checks what it keeps: RESPONSE and INDICATION
 * messages with named parameters, the device identity, and the static helpers for context state
 * and result codes. Every line must end in a newline. Within a test, later expectations depend on
 * earlier lines, because Parsing keeps its messages and EASY help definitions between calls.
 */
package com.norlelor.nbeasy.model.parsing;

import com.norlelor.nbeasy.model.Message;
import com.norlelor.nbeasy.model.ModemStatus;
import com.norlelor.nbeasy.model.Syntax;
import com.norlelor.nbeasy.model.sending.ResultCode;
import com.norlelor.nbeasy.response.MessageType;
import com.norlelor.nbeasy.tools.Convert;

import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ParsingTest {

    /**
     * JUnit's default lifecycle makes a new test instance, and so a new Parsing, for each test
     * method; the empty software version expected in the second test relies on that.
     */
    private final Parsing parsing = new Parsing();

    private Map<String, String> response(String name) {
        // Looks up the stored RESPONSE by operation name; for a name never stored the lookup gives
        // null, as the UNKNOWN check shows, so this helper would throw there.
        return parsing.suchMessageProcedureConfirm(MessageType.RESPONSE, name).getParameters();
    }

    @Test
    void atResponsesAreStoredByTheSyntaxTable() {
        // The syntax table names the fields by position: CSQ's two values become RSSI and qual.
        assertTrue(parsing.parseProcedure("+CSQ: 18,99\n", Syntax.SARA_R));
        assertEquals("18", response("CSQ").get("RSSI"));
        assertEquals("99", response("CSQ").get("qual"));

        // The N2 CSCON URC carries only the state; "1" is put in front of it.
        assertTrue(parsing.parseProcedure("+CSCON: 0\n", Syntax.SARA_N));
        assertEquals("0", response("CSCON").get("RRC State"));
        assertEquals("1", response("CSCON").get("n"));

        // A bare socket read line after +NSONMI is stored as NSORF.
        assertTrue(parsing.parseProcedure("+NSONMI: 0,3\n", Syntax.SARA_N));
        // The test expects false for the bare read line, yet its data is stored; the payload stays
        // hex, and 323034 becomes 204 only through Convert.
        assertFalse(parsing.parseProcedure("0,\"127.0.0.1\",40003,3,\"323034\",0\n", Syntax.SARA_N));
        assertEquals("204", Convert.hexToString(response("NSORF").get("data")));

        // An unknown command is refused and nothing is stored under its name.
        assertFalse(parsing.parseProcedure("+UNKNOWN: 1\n", Syntax.SARA_R));
        assertNull(parsing.suchMessageProcedureConfirm(MessageType.RESPONSE, "UNKNOWN"));

        parsing.parseProcedure("+CGSN: 123456789012345\n", Syntax.SARA_N);
        // Model and firmware arrive as bare lines without a prefix; the test expects both syntaxes
        // to fill the same DeviceInfo.
        parsing.parseProcedure("SARA-N211-02X\n", Syntax.SARA_N);
        parsing.parseProcedure("L0.0.00.00.05.06,A.02.00\n", Syntax.SARA_R);
        assertEquals("123456789012345", parsing.getDeviceInfo().getImei());
        assertEquals("SARA-N211-02X", parsing.getDeviceInfo().getModel());
        assertEquals("L0.0.00.00.05.06,A.02.00", parsing.getDeviceInfo().getSoftware());
    }

    @Test
    void crLfContextLinesAndSocketReadsWithALetterPayload() {
        // The context helper takes CRLF lines and ignores the trailing OK; a state of 1 gives
        // ATTACHED and 0 gives DETACHED.
        assertEquals(ModemStatus.ATTACHED, Parsing.parseAtCgact("+CGACT: 1,1\r\nOK\r\n"));
        assertEquals(ModemStatus.DETACHED, Parsing.parseAtCgact("+CGACT: 1,0\r\n"));
        // a socket read on socket 0 whose data starts with "A" is no software version
        parsing.parseProcedure("+NSONMI: 0,3\n", Syntax.SARA_N);
        parsing.parseProcedure("0,127.0.0.1,40003,3,A1B2C3,0\n", Syntax.SARA_N);
        assertEquals("A1B2C3", response("NSORF").get("data"));
        // Still empty because this test's Parsing has seen no version line yet.
        assertEquals("", parsing.getDeviceInfo().getSoftware());
        // Once the socket read has been taken, the next bare line of this shape is stored as the
        // software version.
        parsing.parseProcedure("06.57,A07.03\n", Syntax.SARA_N);
        assertEquals("06.57,A07.03", parsing.getDeviceInfo().getSoftware());
    }

    @Test
    void easyLinesNeedTheirHelpDefinition() {
        // Without an EASY-Help line for CellInfo the line is refused.
        assertFalse(parsing.parseProcedure("EASY-CellInfo:1A2B3C,-95\n", Syntax.EASY));
        // A help line gives the name, the character after EASY, the field count and the field
        // names in order.
        assertTrue(parsing.parseProcedure("EASY-Help:CellInfo,-,2,CellId,RSRP\n", Syntax.EASY));
        assertTrue(parsing.isAvailableProcedureHelpList());
        // Characters before EASY are tolerated, and the two values map onto CellId and RSRP by
        // position.
        assertTrue(parsing.parseProcedure("xxEASY-CellInfo:1A2B3C,-95\n", Syntax.EASY));
        assertEquals("1A2B3C", response("CellInfo").get("CellId"));
        assertEquals("-95", response("CellInfo").get("RSRP"));

        // The fourth TX field takes the rest of the line, commas included.
        parsing.parseProcedure("EASY-Help:TX,~,4,IP,Port,Length,Data\n", Syntax.EASY);
        assertTrue(parsing.parseProcedure("EASY~TX:127.0.0.1,40003,5,a,b,c\n", Syntax.EASY));
        // Lines using the ~ separator are stored as INDICATION, not RESPONSE.
        Message tx = parsing.suchMessageProcedureConfirm(MessageType.INDICATION, "TX");
        assertEquals("a,b,c", tx.getParameters().get("Data"));
        assertTrue(tx.isCurrent());
        // A field count that differs is refused for indications.
        parsing.parseProcedure("EASY-Help:RX,~,2,Length,Data\n", Syntax.EASY);
        // Three values against two declared fields fail, although TX above folded its extra commas
        // into the last field.
        assertFalse(parsing.parseProcedure("EASY~RX:1,2,3\n", Syntax.EASY));
    }

    @Test
    void ceregFieldsAreNamedByCountAndSyntax() {
        // Five values under SARA_R name n, stat, TAC, Cell ID and AcT, and the quotes around TAC
        // and Cell ID are dropped.
        assertTrue(parsing.parseProcedure("+CEREG: 2,1,\"1A2B\",\"01A2B3C\",7\n", Syntax.SARA_R));
        assertEquals(Map.of("n", "2", "stat", "1", "TAC", "1A2B", "Cell ID", "01A2B3C", "AcT", "7"), response("CEREG"));

        // A newer CEREG replaces the older one; the URC has no n.
        parsing.parseProcedure("+CEREG: 5,\"1A2C\",\"01A2B3D\",9\n", Syntax.SARA_R);
        // Only the newer CEREG is found, so the earlier parameters are replaced, not merged.
        assertEquals(Map.of("stat", "5", "TAC", "1A2C", "Cell ID", "01A2B3D", "AcT", "9"), response("CEREG"));

        // BG with eight fields keeps the empty cause fields and carries the timers.
        parsing.parseProcedure("+CEREG: 1,\"1A2B\",\"01A2B3C\",9,,,\"00100100\",\"01000111\"\n", Syntax.BG);
        // The two empty fields between AcT and the timers are kept as empty strings.
        assertEquals("", response("CEREG").get("cause_type"));
        assertEquals("00100100", response("CEREG").get("T3324"));
        assertEquals("01000111", response("CEREG").get("T3412"));

        // SARA_R has no eight-field layout: nothing is named.
        parsing.parseProcedure("+CEREG: 1,\"1A2B\",\"01A2B3C\",9,,,\"00100100\",\"01000111\"\n", Syntax.SARA_R);
        // The message is still stored, as the lookup does not fail, but its parameter map is
        // empty.
        assertTrue(response("CEREG").isEmpty());
    }

    @Test
    void resultCodesOfAtAndEasyLines() {
        assertEquals(ResultCode.OK, Parsing.parseResult("OK\n"));
        assertEquals(ResultCode.ERROR, Parsing.parseResult("ERROR\n"));
        // Any +CME ERROR counts as ERROR, whatever its number.
        assertEquals(ResultCode.ERROR, Parsing.parseResult("+CME ERROR: 4\n"));
        // EASY# lines carry their result after the colon: Success gives OK, NoSimCard its own code
        // and Busy ERROR.
        assertEquals(ResultCode.OK, Parsing.parseResult("EASY#Device:Success\n"));
        assertEquals(ResultCode.NO_SIM_CARD, Parsing.parseResult("EASY#Attach:NoSimCard\n"));
        assertEquals(ResultCode.ERROR, Parsing.parseResult("EASY#TX:Busy\n"));
        // Lines that are no result word, and EASY results with an unknown word, give UNKNOWN.
        assertEquals(ResultCode.UNKNOWN, Parsing.parseResult("+CEREG: 1\n"));
        assertEquals(ResultCode.UNKNOWN, Parsing.parseResult("EASY#Device:Later\n"));
        assertTrue(ResultCode.OK.isOk());
        assertFalse(ResultCode.TIME_OUT.isOk());
    }
}
