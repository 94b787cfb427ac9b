/*
 * Holds AT command mnemonics and their text. Builders append that text after the AT prefix and a
 * plus sign, as ActionCommands does with CLAC.
 */
package com.norlelor.nbeasy.model.commands.sara.sara_n2;

public enum Description{
    NSORF("NSORF"),
    NSOCL("NSOCL"),
    NUESTATS("NUESTATS"),
    NCONFIG("NCONFIG"),
    CMEE("CMEE"),
    NSOST("NSOST"),
    CGSN("CGSN"),
    CSCON("CSCON"),
    CPSMS("CPSMS"),
    CEREG("CEREG"),
    COPS("COPS"),
    CFUN("CFUN"),
    CLAC("CLAC"),
    NSOCR("NSOCR");

    private final String name;

    Description(String name){
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
