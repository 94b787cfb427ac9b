/*
 * Builds a cell-based location lookup from the stored serving-cell values and sends it to a
 * geolocation server, returning the coordinates or null.
 */
package com.norlelor.nbeasy.model.geolocation;

import com.norlelor.nbeasy.model.CellInfo.CellInfoMap;
import com.norlelor.nbeasy.model.CellInfo.CellInfoType;

public class GeoLocationApi {

    private CellInfoMap cellInfoMap;
    private boolean isWithWifi;

    public GeoLocationApi(CellInfoMap cellInfoMap, boolean isWithWifi) {
        this.cellInfoMap = cellInfoMap;
        this.isWithWifi = isWithWifi;
    }

    public Coordinates start() {
        try {
            int mcc = Integer.parseInt(cellInfoMap.get(CellInfoType.MCC).getString());
            int mnc = Integer.parseInt(cellInfoMap.get(CellInfoType.MNC).getString());

            // TAC is stored in quotes and as hex, so the quotes are stripped before parsing in
            // base 16; "\"1A2B\"" gives 6699.
            int tac = Integer.parseInt(cellInfoMap.get(CellInfoType.TAC).getString().replaceAll("\"", ""), 16);

            // cell id comes either as decimal or as hex
            String cellId = cellInfoMap.get(CellInfoType.CELL_ID).getString();
            int cid;
            // Only digits means decimal, so a hex ID made only of digits is read as decimal; an
            // empty string also matches and then fails parsing.
            if (cellId.matches("^[0-9]*$")) {
                cid = Integer.parseInt(cellId);
            } else {
                cid = Integer.parseInt(cellId, 16);
            }

            Cell cell = new Cell(mcc, mnc, tac, cid);
            Request request = new Request(ServerGeoApi.HERE, cell, isWithWifi);
            return request.sendGeoDateToApiServer();
        } catch (NumberFormatException | NullPointerException ignore) {
            return null;
        }
    }
}
