/*
 * Holds an unsolicited result code split into its identifier and its raw parameter text, both
 * empty by default.
 */
package com.norlelor.nbeasy.model.parsing;

public class Urc {
    private String operationIdentifier = "";
    private String parameters = "";

    public Urc() {}

    public Urc(String operationIdentifier, String parameters) {
        this.operationIdentifier = operationIdentifier;
        this.parameters = parameters;
    }

    public String getOperationIdentifier() {
        return operationIdentifier;
    }

    public String getParameters() {
        return parameters;
    }

    /**
     * True only when both parts are empty, as the no-argument constructor leaves them.
     */
    public boolean isEmpty(){
        return operationIdentifier.isEmpty() && parameters.isEmpty();
    }
}
