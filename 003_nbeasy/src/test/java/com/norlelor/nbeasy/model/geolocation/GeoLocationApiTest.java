/*
 * Runs GeoLocationApi against a local positioning stub and checks the coordinates it returns for a
 * few sets of cell values. The BeforeAll hook starts the stub and points the positioning.url
 * system property at it, and the tests rely on GeoLocationApi reading that property. AfterAll
 * closes the stub and clears the property. Each test builds its input through locate and compares
 * status, latitude, longitude and accuracy as strings.
 */
package com.norlelor.nbeasy.model.geolocation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.norlelor.nbeasy.model.CellInfo.CellInfo;
import com.norlelor.nbeasy.model.CellInfo.CellInfoMap;
import com.norlelor.nbeasy.model.CellInfo.CellInfoType;

import nbeasy.stub.PositioningStub;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The cell values go to the positioning service with the TAC read as hex and the cell id as decimal
 * or hex; a missing or broken value sends nothing.
 */
class GeoLocationApiTest {

    private static PositioningStub positioning;

    @BeforeAll
    static void start() throws Exception {
        positioning = new PositioningStub(0);
        // The URL is built from getPort, so the test does not depend on a fixed free port.
        System.setProperty("positioning.url", "http://localhost:" + positioning.getPort() + "/v2/locate");
    }

    @AfterAll
    static void stop() {
        positioning.close();
        // Clearing the property keeps later test classes in the same JVM from being sent to a
        // closed server.
        System.clearProperty("positioning.url");
    }

    private static Coordinates locate(String mcc, String cellId) {
        CellInfoMap map = new CellInfoMap();
        if (mcc != null) map.put(CellInfoType.MCC, new CellInfo(mcc));
        map.put(CellInfoType.MNC, new CellInfo("01"));
        // The TAC keeps its surrounding quotes, as a modem reports it.
        map.put(CellInfoType.TAC, new CellInfo("\"1A2B\""));
        map.put(CellInfoType.CELL_ID, new CellInfo(cellId));
        return new GeoLocationApi(map, false).start();
    }

    @Test
    void decimalAndHexCellIdsFindTheCell() {
        Coordinates decimal = locate("262", "27439044");
        assertEquals(StatusGeoApi.OK, decimal.getStatus());
        assertEquals("50.110924", decimal.getLat());
        assertEquals("8.682127", decimal.getLon());
        assertEquals("450", decimal.getAccuracy());
        // 0x01A2AFC4 is 27439044, so the hex form must reach the same cell as the decimal one.
        assertEquals("50.110924", locate("262", "01A2AFC4").getLat());
    }

    @Test
    void unknownCellGivesNotFoundAndMissingValuesGiveNull() {
        // An unknown cell still gives a Coordinates object, with NOT_FOUND as its status; only
        // missing or empty input gives null.
        assertEquals(StatusGeoApi.NOT_FOUND, locate("262", "1").getStatus());
        assertNull(locate(null, "27439044"));
        assertNull(locate("262", ""));
    }
}
