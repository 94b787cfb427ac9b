package com.norlelor.nbeasy.response;

import java.util.Arrays;
import java.util.List;

/**
 * All transmitted data from a SARA-N2 (N211) procedure
 */
public enum N211 {
    /**
     * "+NSONMI: <socket>,<length>": data is waiting on a socket.
     */
    NSONMI("NSONMI", Arrays.asList(Parameter.SOCKET, Parameter.LENGTH)),
    /**
     * The AT+NSORF answer carries no "+" prefix; Parsing stores it under this name.
     */
    NSORF("NSORF", Arrays.asList(Parameter.SOCKET, Parameter.IP_ADDR, Parameter.PORT, Parameter.LENGTH, Parameter.DATA,
            Parameter.REMAINING_LENGTH)),
    /**
     * The URC carries only the state; Parsing puts "1" in front of it.
     */
    CSCON("CSCON", Arrays.asList(Parameter.N, Parameter.RRC_STATE)),
    CEREG("CEREG", Arrays.asList(Parameter.N, Parameter.STAT, Parameter.TAC, Parameter.CI, Parameter.ACT, Parameter.CAUSE_TYPE,
            Parameter.REJECT_CAUSE, Parameter.ACTIVE_TIME, Parameter.PERIODIC_TAU)),
    COPS("COPS", Arrays.asList(Parameter.MODE, Parameter.FORMAT, Parameter.OPER)),
    CPSMS("CPSMS", Arrays.asList(Parameter.MODE, Parameter.RAU, Parameter.GPRS_READY, Parameter.REQUESTED_PERIODIC_TAU,
            Parameter.REQUESTED_ACTIVE_TIME));

    private final String name;
    private final List<Parameter> parameters;

    N211(String name, List<Parameter> parameters) {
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
     * Exact, case-sensitive match on the name. Unknown or null names give null.
     */
    public static N211 findCommand(String procedure) {
        for (N211 n211 : N211.values()) {
            if (n211.getName().equals(procedure)) {
                return n211;
            }
        }
        return null;
    }
}
