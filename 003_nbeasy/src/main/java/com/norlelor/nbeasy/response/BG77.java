/*
 * Lists the BG77 module responses the program knows, each with its identifying name and the
 * parameters it carries. findCommand maps a response name to its constant. Callers read parsed
 * values from a Message by each Parameter's name, as SendToNorlelorCloud does with QIOPEN.
 */
package com.norlelor.nbeasy.response;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public enum BG77 {

    /**
     * The parameter lists are fixed-size or immutable, and getParameters returns them without
     * copying. URAT shares the very list instance of R410.URAT.
     */
    QNWINFO("QNWINFO", Arrays.asList(Parameter.ACT, Parameter.OPER, Parameter.BAND, Parameter.CHANNEL)),

    /**
     * CEREG here has ten parameters against R410's seven, adding RAC_OR_MME, ACTIVE_TIME and
     * PERIODIC_TAU.
     */
    CEREG("CEREG",
            Arrays.asList(Parameter.N, Parameter.STAT, Parameter.TAC, Parameter.CI, Parameter.ACT, Parameter.RAC_OR_MME,
                    Parameter.CAUSE_TYPE, Parameter.REJECT_CAUSE, Parameter.ACTIVE_TIME, Parameter.PERIODIC_TAU)),
    QCSCON("QCSCON", Arrays.asList(Parameter.MODE, Parameter.RRC_STATE)),
    QPSMS("QPSMS", Arrays.asList(Parameter.MODE, Parameter.RAU, Parameter.GPRS_READY, Parameter.PERIODIC_TAU, Parameter.ACTIVE_TIME)),
    QIURC("QIURC", Arrays.asList(Parameter.DATA, Parameter.CONNECT_ID)),
    /**
     * SendToNorlelorCloud reads CONNECTID and ERR from this response. QIURC uses the separate
     * CONNECT_ID constant instead.
     */
    QIOPEN("QIOPEN", Arrays.asList(Parameter.CONNECTID, Parameter.ERR)),
    HTTP("HTTP", Collections.singletonList(Parameter.DATA)),
    QENG("QENG", Arrays.asList(Parameter.CELL_TYPE, Parameter.STATE, Parameter.RAT, Parameter.DUPLEX, Parameter.MCC,
            Parameter.MNC, Parameter.CI, Parameter.P_CID, Parameter.EARFCN, Parameter.FREQ_BAND_IND,
            Parameter.UL_BANDWIDTH, Parameter.DL_BANDWIDTH, Parameter.TAC, Parameter.RSRP, Parameter.RSRQ,
            Parameter.SIGNAL_POWER, Parameter.SINR, Parameter.SRX_LEV)),
    QCFG("QCFG", Arrays.asList(Parameter.STATE, Parameter.CE_LEVEL)),
    /**
     * The technologies read back by RadioAccessTechnology, as on the R410.
     */
    URAT("URAT", R410.URAT.getParameters()),
    QGPS("QGPS", Collections.singletonList(Parameter.STAT)),
    QGPSLOC("QGPSLOC", Arrays.asList(Parameter.UTC, Parameter.LATITUDE, Parameter.LONGITUDE, Parameter.HDOP,
            Parameter.ALTITUDE, Parameter.FIX, Parameter.COG, Parameter.SPKM, Parameter.SPKN, Parameter.DATE, Parameter.NSAT));

    private final String name;
    private final List<Parameter> parameters;

    BG77(String name, List<Parameter> parameters) {
        this.name = name;
        this.parameters = parameters;
    }

    public String getName() {
        return this.name;
    }

    public List<Parameter> getParameters() {
        return parameters;
    }

    /**
     * Does a linear, case-sensitive exact match on the name. "QIOPEN" finds QIOPEN, while "qiopen"
     * or an unknown name returns null, which callers must check.
     */
    public static BG77 findCommand(String procedure) {
        for (BG77 bg77 : BG77.values()) {
            if (bg77.getName().equals(procedure)) {
                return bg77;
            }
        }
        return null;
    }
}
