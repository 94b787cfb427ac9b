/*
 * Checks how SendDemo.splitData packs the text and the non-empty cell pairs into parts, and that
 * sendStatisticsWithoutVerification reports false when a part is not sent. splitData needs no
 * controller, so null is passed there.
 */
package com.norlelor.nbeasy.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.norlelor.nbeasy.controller.Controller;
import com.norlelor.nbeasy.model.CellInfo.CellInfo;
import com.norlelor.nbeasy.model.CellInfo.CellInfoMap;
import com.norlelor.nbeasy.model.CellInfo.CellInfoType;
import com.norlelor.nbeasy.model.device.DeviceType;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * splitData: the text goes first, then the pairs; a part is closed once it reaches 100 characters.
 */
class SendDemoTest {

    @Test
    void splitsIntoPartsOfAtLeastHundredCharacters() {
        CellInfoMap map = new CellInfoMap();
        map.put(CellInfoType.CELL_ID, new CellInfo("1A2B3C4"));
        map.put(CellInfoType.EARFCN, new CellInfo(""));
        map.put(CellInfoType.RSRP, new CellInfo("-95"));
        map.put(CellInfoType.MCC, new CellInfo("262"));
        // Traced: s="…" with 85 characters is 89 characters long, and ,c="1A2B3C4" adds 12, giving
        // 101. That reaches 100 and closes the first part. The empty EARFCN adds nothing, and RSRP
        // and MCC form the second part.
        String text = "x".repeat(85);

        List<String> parts = new ArrayList<>();
        new SendDemo(null).splitData(text, map).forEach(part -> parts.add(part.toString()));

        assertEquals(List.of("s=\"" + text + "\",c=\"1A2B3C4\"", "r=-95,mc=262"), parts);
    }

    @Test
    void noEmptyLastPart() {
        CellInfoMap map = new CellInfoMap();
        map.put(CellInfoType.CELL_ID, new CellInfo("1A2B3C4"));
        // The part closes on its last pair, and no empty part may follow it.
        List<StringBuilder> parts = new SendDemo(null).splitData("x".repeat(85), map);
        assertEquals(List.of("s=\"" + "x".repeat(85) + "\",c=\"1A2B3C4\""), parts.stream().map(StringBuilder::toString).toList());
    }

    @Test
    void aPartThatIsNotSentFailsTheStatistics() {
        Device n2 = new Device(null, DeviceType.SARA_N2);
        // Only the active device and the status setter are replaced. The setter does nothing, so
        // no view is touched.
        Controller controller = new Controller() {
            @Override
            public Device getActiveDevice() {
                return n2;
            }

            @Override
            public void setModemStatus(ModemStatus modemStatus) {
            }
        };
        // no port is open, so the part is not sent
        assertFalse(new SendDemo(controller).sendStatisticsWithoutVerification("#1", ""));
    }
}
