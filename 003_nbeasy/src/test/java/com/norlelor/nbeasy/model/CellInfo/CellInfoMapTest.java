/*
 * Checks how CellInfoType and CellInfoMap turn modem answers into typed cell values. It covers
 * value scaling by device mode, removal of leading zeros, NUESTATS records in AT mode, AT
 * identifiers, and EASY CellInfo messages decoded by Parsing. Some tests compare keySet with a
 * list. This pins the map's key order, which differs from the insertion order: RSRP is added
 * before CELL_ID, yet CELL_ID comes first.
 */
package com.norlelor.nbeasy.model.CellInfo;

import com.norlelor.nbeasy.model.DeviceMode;
import com.norlelor.nbeasy.model.Syntax;
import com.norlelor.nbeasy.model.parsing.Parsing;
import com.norlelor.nbeasy.response.MessageType;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class CellInfoMapTest {

    @Test
    void valuesAreScaledOnlyInAtModeAndTextTypesPassThrough() {
        // In AT mode RSRP is scaled: "-1057" gives "-105", with the last digit dropped. The same
        // text in EASYIF mode stays unchanged.
        assertEquals("-105", CellInfoType.RSRP.parseValueString("-1057", DeviceMode.AT));
        assertEquals("-1057", CellInfoType.RSRP.parseValueString("-1057", DeviceMode.EASYIF));
        // "007" comes back as "7", so the value is read as a number. CELL_ID text such as "1A2B"
        // passes unchanged.
        assertEquals("7", CellInfoType.EARFCN.parseValueString("007", DeviceMode.AT));
        assertEquals("1A2B", CellInfoType.CELL_ID.parseValueString("1A2B", DeviceMode.AT));
        // A decimal value or null gives null instead of a scaled value.
        assertNull(CellInfoType.RSRQ.parseValueString("-10.5", DeviceMode.AT));
        assertNull(CellInfoType.SNR.parseValueString(null, DeviceMode.AT));
        // the types without a scale factor keep their value in AT mode
        assertEquals("1", CellInfoType.RRC_STATE.parseValueString("1", DeviceMode.AT));
        assertEquals("3", CellInfoType.SIGNAL_BARS.parseValueString("3", DeviceMode.AT));
    }

    @Test
    void onlyLeadingZerosAreRemovedFromDecimalSignalValues() {
        // Only a zero right after the sign goes: "-010.50" becomes "-10.50". Inner zeros, as in
        // "-100.5", and trailing zeros stay.
        assertEquals("-105.70", CellInfoMapUpdate.removeNull("-105.70"));
        assertEquals("-10.50", CellInfoMapUpdate.removeNull("-010.50"));
        assertEquals("-100.5", CellInfoMapUpdate.removeNull("-100.5"));
    }

    @Test
    void nuestatsRecordsGoToTheirTypeScaledAndWithUnit() {
        CellInfoMap map = new CellInfoMap();
        // Splitting on "NUESTATS: " also yields a leading piece holding only "\r\n". The four
        // expected keys come from the Signal power, Cell ID, RLC UL and TX time records. The CELL
        // record and the leading piece add no key of their own.
        String response = "\r\nNUESTATS: \"RADIO\",\"Signal power\",-957\nNUESTATS: \"RADIO\",\"Cell ID\",27439044\n"
                + "NUESTATS: \"CELL\",6300,123,1,-957,-108,-650,78\nNUESTATS: \"THP\",\"RLC UL\",100\nNUESTATS: \"RADIO\",\"TX time\",1234\n\n";
        for (String record : response.split("NUESTATS: ")) {
            map.addCellInfoByAtModeString(record);
        }
        assertEquals(List.of(CellInfoType.CELL_ID, CellInfoType.RSRP, CellInfoType.TX_TIME, CellInfoType.RLC_UL_RATE),
                new ArrayList<>(map.keySet()));
        // The stored "-957" is shown scaled, as "-95 dBm".
        assertEquals("-95 dBm", map.get(CellInfoType.RSRP).getValueStringWithUnit(CellInfoType.RSRP));
        assertEquals("1234 ms", map.get(CellInfoType.TX_TIME).getValueStringWithUnit(CellInfoType.TX_TIME));
        assertEquals("100 b/s", map.get(CellInfoType.RLC_UL_RATE).getValueStringWithUnit(CellInfoType.RLC_UL_RATE));
        // In the short key-value pairs, numbers stay unquoted ("r=-95"), and the cell ID is
        // quoted.
        assertEquals("r=-95", map.get(CellInfoType.RSRP).getNorlelorKeyValuePair(CellInfoType.RSRP));
        assertEquals("c=\"27439044\"", map.get(CellInfoType.CELL_ID).getNorlelorKeyValuePair(CellInfoType.CELL_ID));
    }

    @Test
    void atIdentifiersSelectTheR4TypesAndUnknownOnesAreIgnored() {
        CellInfoMap map = new CellInfoMap();
        // The AT identifiers select the R4 variants of RSRP and RSSI, and "-95.70" is kept as
        // given. "stat" adds no key. An empty MCC is kept as a key but yields an empty pair.
        map.addToCellInfoMap("RSRP", "-95.70");
        map.addToCellInfoMap("RSSI", "-77");
        map.addToCellInfoMap("T3412", "25200");
        map.addToCellInfoMap("stat", "1");
        map.addToCellInfoMap("MCC", "");
        assertEquals(List.of(CellInfoType.RSRP_R4, CellInfoType.RSSI_R4, CellInfoType.MCC, CellInfoType.T3412),
                new ArrayList<>(map.keySet()));
        assertEquals("-95.70 dBm", map.get(CellInfoType.RSRP_R4).getValueStringWithUnit(CellInfoType.RSRP_R4));
        assertEquals("t2=25200", map.get(CellInfoType.T3412).getNorlelorKeyValuePair(CellInfoType.T3412));
        assertEquals("", map.get(CellInfoType.MCC).getNorlelorKeyValuePair(CellInfoType.MCC));
    }

    @Test
    void easyCellInfoMessageFillsTheMapByEasyIdentifiers() {
        Parsing parsing = new Parsing();
        // The Help line declares the field order of CellInfo. The later CellInfo response is
        // mapped by position: 1A2B3C to CELL_ID, -957 to RSRP and 1 to RRC_STATE. "Other" matches
        // no type, so only three entries result, and the null message adds nothing.
        parsing.parseProcedure("EASY-Help:CellInfo,-,4,CellId,RSRP,rrcConnected,Other\n", Syntax.EASY);
        parsing.parseProcedure("EASY-CellInfo:1A2B3C,-957,1,5\n", Syntax.EASY);
        CellInfoMap map = new CellInfoMap();
        map.addCellInfosByEasyModeString(parsing.suchMessageProcedureConfirm(MessageType.RESPONSE, "CellInfo"));
        map.addCellInfosByEasyModeString(null);
        assertEquals(3, map.size());
        assertEquals("1A2B3C", map.get(CellInfoType.CELL_ID).getString());
        assertEquals("-957", map.get(CellInfoType.RSRP).getString());
        assertEquals("1", map.get(CellInfoType.RRC_STATE).getString());
    }
}
