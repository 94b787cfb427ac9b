/*
 * Defines two command prefixes, each carrying its text as a name string.
 */
package com.norlelor.nbeasy.model;

public enum Prefix {
    AT("AT"),
    EASY("EASY");

    private final String name;

    Prefix(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
