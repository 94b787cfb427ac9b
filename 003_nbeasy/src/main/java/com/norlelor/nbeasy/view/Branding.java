package com.norlelor.nbeasy.view;

import com.norlelor.nbeasy.model.Operator;
import com.norlelor.nbeasy.model.Server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The brandings the program is built for. Each has its cloud link, default server and operator
 * list; USER is always the first operator.
 */
public enum Branding {

    NORLELOR("https://cloud.norlelor.example", Server.NORLELOR_LIVE, Operator.AUTOMATIC),
    NORLELOR_DEV("https://dev.cloud.norlelor.example", Server.NORLELOR_DEV, Operator.AUTOMATIC),
    VODAFONE("https://vodafone.cloud.norlelor.example", Server.VODAFONE, Operator.VODAFONE_GERMANY_02);

    private final String linkToCloud;
    private final Server defaultServer;
    private final Operator defaultOperator;

    Branding(String linkToCloud, Server defaultServer, Operator defaultOperator) {
        this.linkToCloud = linkToCloud;
        this.defaultServer = defaultServer;
        this.defaultOperator = defaultOperator;
    }

    public String getLinkToCloud() {
        return linkToCloud;
    }

    public Server getDefaultServer() {
        return defaultServer;
    }

    public Operator getDefaultOperator() {
        return defaultOperator;
    }

    /**
     * USER first, then automatic selection and the operators of the branding: the Vodafone
     * branding lists only Vodafone networks.
     */
    public List<Operator> getOperators() {
        List<Operator> operators = new ArrayList<>(Arrays.asList(Operator.USER, Operator.AUTOMATIC));
        for (Operator operator : Operator.values()) {
            if (operator != Operator.USER && operator != Operator.AUTOMATIC
                    && (this != VODAFONE || operator.name().startsWith("VODAFONE"))) {
                operators.add(operator);
            }
        }
        return operators;
    }

    public boolean isNorlelor() {
        return this == NORLELOR;
    }

    public boolean isNorlelorDev() {
        return this == NORLELOR_DEV;
    }

    public boolean isVodafone() {
        return this == VODAFONE;
    }
}
