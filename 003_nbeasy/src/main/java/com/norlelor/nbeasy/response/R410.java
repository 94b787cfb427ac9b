/*
 * Lists the R410 module responses the program knows, each with the ordered parameters it carries,
 * and finds one by name. RadioAccessTechnology uses URAT's name to find the confirmed URAT
 * response. BG77.URAT reuses URAT's parameter list.
 */
package com.norlelor.nbeasy.response;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * All transmitted data from a R410 procedure
 */
public enum R410 {
    RSRP("RSRP", Arrays.asList(Parameter.P_CID, Parameter.EARFCN, Parameter.RSRP)),
    RSRQ("RSRQ", Arrays.asList(Parameter.P_CID, Parameter.EARFCN, Parameter.RSRQ)),
    CIEV("CIEV", Arrays.asList(Parameter.DESCR, Parameter.VALUE)),
    /**
     * UUSORF carries only socket and length, while USORF also carries the sender address, the port
     * and the data.
     */
    UUSORF("UUSORF", Arrays.asList(Parameter.SOCKET, Parameter.LENGTH)),
    USORF("USORF", Arrays.asList(Parameter.SOCKET, Parameter.IP_ADDR, Parameter.PORT, Parameter.LENGTH, Parameter.DATA)),
    UCPSMS("UCPSMS",
            Arrays.asList(Parameter.MODE, Parameter.RAU, Parameter.GPRS_READY, Parameter.PERIODIC_TAU, Parameter.ACTIVE_TIME)),
    CEREG("CEREG", Arrays.asList(Parameter.N, Parameter.STAT, Parameter.TAC, Parameter.CI, Parameter.ACT, Parameter.CAUSE_TYPE,
            Parameter.REJECT_CAUSE)),
    CIND("CIND",
            Arrays.asList(Parameter.BATTCHG, Parameter.SIGNAL, Parameter.SERVICE, Parameter.SOUNDER, Parameter.MESSAGE, Parameter.CALL,
                    Parameter.ROAM,
                    Parameter.SMSFULL, Parameter.GPRS, Parameter.CALLSETUP, Parameter.CALLHELD, Parameter.SIMIND)),
    CSQ("CSQ", Arrays.asList(Parameter.SIGNAL_POWER, Parameter.QUAL)),
    /**
     * CPSMS uses the "Requested T3412" and "Requested T3324" keys, whereas UCPSMS uses
     * PERIODIC_TAU and ACTIVE_TIME.
     */
    CPSMS("CPSMS", Arrays.asList(Parameter.MODE, Parameter.RAU, Parameter.GPRS_READY, Parameter.REQUESTED_PERIODIC_TAU,
            Parameter.REQUESTED_ACTIVE_TIME)),
    COPS("COPS", Arrays.asList(Parameter.MODE, Parameter.FORMAT, Parameter.OPER, Parameter.ACT)),
    CSIM("CSIM", Arrays.asList(Parameter.LENGTH, Parameter.RESPONSE)),
    /**
     * This lists three AcT positions, of which the shown callers read only the first two. BG77
     * shares this list.
     */
    URAT("URAT", Arrays.asList(Parameter.AcT_1_ST, Parameter.AcT_2_ST, Parameter.AcT_3_ST)),
    USOCR("USOCR", Collections.singletonList(Parameter.SOCKET)),
    UMNOPROF("UMNOPROF", Collections.singletonList(Parameter.PROFILE));

    private final String name;
    /**
     * This field is not final, but it is assigned only in the constructor.
     */
    private List<Parameter> parameters;

    R410(String name, List<Parameter> parameters) {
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
     * Does an exact, case-sensitive name match over all constants and returns null when none
     * matches, for example for "urat".
     */
    public static R410 findCommand(String procedure) {
        for (R410 r410 : R410.values()) {
            if (r410.getName().equals(procedure)) {
                return r410;
            }
        }
        return null;
    }
}
