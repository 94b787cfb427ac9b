/*
 * Plain mutable holder for one parsed device message, filled through the setters with no checks;
 * CellInfoMap reads its parameter map by EASY identifier.
 */
package com.norlelor.nbeasy.model;

import java.util.HashMap;
import java.util.Map;

/**
 * One procedure parsed from the device: prefix ("AT" or "EASY"), message type ("+", "-", "~"),
 * operation identifier and its parameters by name. current marks values set by the latest
 * response.
 */
public class Message {

    private String prefix;
    private String messageType;
    private String operationIdentifier;
    /**
     * Set on its own; nothing here keeps it equal to the map's size.
     */
    private int numberOfParameters;
    /**
     * Starts empty, so lookups work on a message whose parameters were never set.
     */
    private Map<String, String> parameters = new HashMap<>();
    private boolean current;

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public String getOperationIdentifier() {
        return operationIdentifier;
    }

    public void setOperationIdentifier(String operationIdentifier) {
        this.operationIdentifier = operationIdentifier;
    }

    public int getNumberOfParameters() {
        return numberOfParameters;
    }

    public void setNumberOfParameters(int numberOfParameters) {
        this.numberOfParameters = numberOfParameters;
    }

    /**
     * Returns the held map itself, so a caller's changes show in this message.
     */
    public Map<String, String> getParameters() {
        return parameters;
    }

    /**
     * Stores the given map by reference; a null would make addCellInfosByEasyModeString fail on
     * its lookup.
     */
    public void setParameters(Map<String, String> parameters) {
        this.parameters = parameters;
    }

    public boolean isCurrent() {
        return current;
    }

    public void setCurrent(boolean current) {
        this.current = current;
    }
}
