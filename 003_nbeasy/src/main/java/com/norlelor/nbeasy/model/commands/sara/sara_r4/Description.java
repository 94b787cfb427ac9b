/*
 * Lists the command names that the SARA-R4 builders put after "+". The builders read each name
 * through getName rather than the enum's own name().
 */
package com.norlelor.nbeasy.model.commands.sara.sara_r4;

/**
 * The command names appended after "+". Each name is spelled exactly like its constant.
 */
public enum Description {
    CIND("CIND"),
    COPS("COPS"),
    UCGED("UCGED"),
    UCPSMS("UCPSMS"),
    CEREG("CEREG"),
    UMNOPROF("UMNOPROF"),
    CPSMS("CPSMS"),
    CPIN("CPIN"),
    URAT("URAT"),
    USORF("USORF"),
    CFUN("CFUN"),
    UCIND("UCIND"),
    CMER("CMER"),
    UDCONF("UDCONF"),
    USOCR("USOCR"),
    CMEE("CMEE"),
    CSIM("CSIM"),
    USOCL("USOCL"),
    UFWUPD("UFWUPD"),
    USOST("USOST"),
    CSQ("CSQ"),
    CIMI("CIMI");

    /**
     * Set once per constant by the constructor and never changed.
     */
    private final String name;

    Description(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
