package com.norlelor.nbeasy.model;

/**
 * One row of the cell info tables: the value's name and its text with unit.
 */
public class TableCellInfo {

    private final String name;
    private final String value;

    public TableCellInfo(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
