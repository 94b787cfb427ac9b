/*
 * Keeps the regex text for a plus-prefixed identifier, a colon, an optional newline and
 * parameters.
 */
package com.norlelor.nbeasy.model.parsing;

public enum Regex {

    URC("\\+(?<operationIdentifier>\\w*):\\n?(?<parameters>[\\w,\". -]*)");

    private final String name;

    Regex(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
