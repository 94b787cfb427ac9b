/*
 * Turns a +CEREG registration response into values and their field names. parseNetworkStatus
 * strips the prefix and splits on commas. createParameters then picks a list of Parameter names
 * from the number of pieces and the modem syntax. Each list is as long as the split, so the name
 * at index i describes split[i].
 */
package com.norlelor.nbeasy.model.parsing;

import com.norlelor.nbeasy.model.Syntax;
import com.norlelor.nbeasy.response.Parameter;

import java.util.ArrayList;
import java.util.List;

class EPS {

    /**
     * The piece count tells which optional fields are present: each list with a leading N is the
     * list one shorter with N put in front. Counts not listed for a syntax, such as 3 or more than
     * 10, return an empty list, and a null type throws at the switch.
     */
    public static List<Parameter> createParameters(String[] split, Syntax type) {
        List<Parameter> parameters = new ArrayList<>();
        switch (type){
            case SARA_R:
                if(split.length == 1) {
                    parameters.add(Parameter.STAT);
                } else if(split.length == 2) {
                    parameters.add(Parameter.N);
                    parameters.add(Parameter.STAT);
                } else if(split.length == 4) {
                    parameters.add(Parameter.STAT);
                    parameters.add(Parameter.TAC);
                    parameters.add(Parameter.CI);
                    parameters.add(Parameter.ACT);
                } else if(split.length == 5) {
                    parameters.add(Parameter.N);
                    parameters.add(Parameter.STAT);
                    parameters.add(Parameter.TAC);
                    parameters.add(Parameter.CI);
                    parameters.add(Parameter.ACT);
                } else if(split.length == 6) {
                    parameters.add(Parameter.STAT);
                    parameters.add(Parameter.TAC);
                    parameters.add(Parameter.CI);
                    parameters.add(Parameter.ACT);
                    parameters.add(Parameter.CAUSE_TYPE);
                    parameters.add(Parameter.REJECT_CAUSE);
                } else if(split.length == 7) {
                    parameters.add(Parameter.N);
                    parameters.add(Parameter.STAT);
                    parameters.add(Parameter.TAC);
                    parameters.add(Parameter.CI);
                    parameters.add(Parameter.ACT);
                    parameters.add(Parameter.CAUSE_TYPE);
                    parameters.add(Parameter.REJECT_CAUSE);
                } else if(split.length == 9) {
                    parameters.add(Parameter.STAT);
                    parameters.add(Parameter.TAC);
                    parameters.add(Parameter.RAC_OR_MME);
                    parameters.add(Parameter.CI);
                    parameters.add(Parameter.ACT);
                    parameters.add(Parameter.CAUSE_TYPE);
                    parameters.add(Parameter.REJECT_CAUSE);
                    parameters.add(Parameter.ACTIVE_TIME);
                    parameters.add(Parameter.PERIODIC_TAU);
                } else if(split.length == 10) {
                    parameters.add(Parameter.N);
                    parameters.add(Parameter.STAT);
                    parameters.add(Parameter.TAC);
                    parameters.add(Parameter.RAC_OR_MME);
                    parameters.add(Parameter.CI);
                    parameters.add(Parameter.ACT);
                    parameters.add(Parameter.CAUSE_TYPE);
                    parameters.add(Parameter.REJECT_CAUSE);
                    parameters.add(Parameter.ACTIVE_TIME);
                    parameters.add(Parameter.PERIODIC_TAU);
                }
                break;
            case SARA_N:
                if(split.length == 1) {
                    parameters.add(Parameter.STAT);
                } else if(split.length == 2) {
                    parameters.add(Parameter.N);
                    parameters.add(Parameter.STAT);
                } else if(split.length == 4) {
                    parameters.add(Parameter.STAT);
                    parameters.add(Parameter.TAC);
                    parameters.add(Parameter.CI);
                    parameters.add(Parameter.ACT);
                } else if(split.length == 5) {
                    parameters.add(Parameter.N);
                    parameters.add(Parameter.STAT);
                    parameters.add(Parameter.TAC);
                    parameters.add(Parameter.CI);
                    parameters.add(Parameter.ACT);
                } else if(split.length == 6) {
                    parameters.add(Parameter.STAT);
                    parameters.add(Parameter.TAC);
                    parameters.add(Parameter.CI);
                    parameters.add(Parameter.ACT);
                    parameters.add(Parameter.CAUSE_TYPE);
                    parameters.add(Parameter.REJECT_CAUSE);
                } else if(split.length == 7) {
                    parameters.add(Parameter.N);
                    parameters.add(Parameter.STAT);
                    parameters.add(Parameter.TAC);
                    parameters.add(Parameter.CI);
                    parameters.add(Parameter.ACT);
                    parameters.add(Parameter.CAUSE_TYPE);
                    parameters.add(Parameter.REJECT_CAUSE);
                } else if(split.length == 8) {
                    parameters.add(Parameter.STAT);
                    parameters.add(Parameter.TAC);
                    parameters.add(Parameter.CI);
                    parameters.add(Parameter.ACT);
                    parameters.add(Parameter.CAUSE_TYPE);
                    parameters.add(Parameter.REJECT_CAUSE);
                    parameters.add(Parameter.ACTIVE_TIME);
                    parameters.add(Parameter.PERIODIC_TAU);
                } else if(split.length == 9) {
                    parameters.add(Parameter.N);
                    parameters.add(Parameter.STAT);
                    parameters.add(Parameter.TAC);
                    parameters.add(Parameter.CI);
                    parameters.add(Parameter.ACT);
                    parameters.add(Parameter.CAUSE_TYPE);
                    parameters.add(Parameter.REJECT_CAUSE);
                    parameters.add(Parameter.ACTIVE_TIME);
                    parameters.add(Parameter.PERIODIC_TAU);
                }
                break;
            // BG has no 6 or 7 piece forms, so cause fields without the timer fields get an empty
            // list.
            case BG:
                if(split.length == 1) {
                    parameters.add(Parameter.STAT);
                } else if(split.length == 2) {
                    parameters.add(Parameter.N);
                    parameters.add(Parameter.STAT);
                } else if(split.length == 4) {
                    parameters.add(Parameter.STAT);
                    parameters.add(Parameter.TAC);
                    parameters.add(Parameter.CI);
                    parameters.add(Parameter.ACT);
                } else if(split.length == 5) {
                    parameters.add(Parameter.N);
                    parameters.add(Parameter.STAT);
                    parameters.add(Parameter.TAC);
                    parameters.add(Parameter.CI);
                    parameters.add(Parameter.ACT);
                } else if(split.length == 8) {
                    parameters.add(Parameter.STAT);
                    parameters.add(Parameter.TAC);
                    parameters.add(Parameter.CI);
                    parameters.add(Parameter.ACT);
                    parameters.add(Parameter.CAUSE_TYPE);
                    parameters.add(Parameter.REJECT_CAUSE);
                    parameters.add(Parameter.ACTIVE_TIME);
                    parameters.add(Parameter.PERIODIC_TAU);
                } else if(split.length == 9) {
                    parameters.add(Parameter.N);
                    parameters.add(Parameter.STAT);
                    parameters.add(Parameter.TAC);
                    parameters.add(Parameter.CI);
                    parameters.add(Parameter.ACT);
                    parameters.add(Parameter.CAUSE_TYPE);
                    parameters.add(Parameter.REJECT_CAUSE);
                    parameters.add(Parameter.ACTIVE_TIME);
                    parameters.add(Parameter.PERIODIC_TAU);
                }
                break;
        }
        return parameters;
    }

    /**
     * Example: "+CEREG: 2,1,\"1A2B\",\"01ABCDEF\",7" becomes five pieces, which createParameters
     * names N, STAT, TAC, CI, ACT for SARA_R.
     */
    String[] parseNetworkStatus(String response) {
        // The plus sign is escaped because replaceFirst takes a regular expression.
        response = response.replaceFirst("\\+CEREG: ", "");
        int sumParameters = sumForParameters(response);
        // More than 10 values is rejected with an empty array, which createParameters also turns
        // into an empty list.
        if(response == null || sumParameters < 0 || sumParameters > 10){
            return new String[0];
        }else{
            // The limit equals the value count, so trailing empty fields are kept: "1," splits
            // into "1" and "". With no comma the limit is 0 and the whole string becomes one
            // piece, as in "1" for STAT.
            return response.split(",", sumParameters);
        }
    }

    // number of comma separated values, 0 if there is no comma
    private int sumForParameters(String response) {
        int sum = 0;
        if(response != null) {
            for (char c : response.toCharArray()) {
                if (c == ',') {
                    sum++;
                }
            }
        }
        // One comma gives 2, never 1; a reply with no comma reports 0 even though it holds one
        // value, which split with limit 0 still returns as one piece.
        return ((sum == 0) ? sum : sum+1);
    }
}
