/*
 * Lists the operators that can be picked, each with a display name and the PLMN string Network
 * puts into its operator-selection commands; toString shows the PLMN before the name. The fields
 * can be changed at run time, so USER, which starts empty, can carry an operator that is not
 * listed.
 */
package com.norlelor.nbeasy.model;

public enum Operator {

    /**
     * "0" is not a network code; Network treats AUTOMATIC, by identity in writeOperator and by
     * this PLMN in the BG branch, as automatic selection.
     */
    AUTOMATIC("Automatic operator selection", "0"),
    VODAFONE_GERMANY_02("Vodafone Germany", "26202"),
    VODAFONE_GERMANY_04("Vodafone Germany", "26204"),
    VODAFONE_GERMANY_LAB("Vodafone Germany LAB", "26209"),
    VODAFONE_GERMANY_42("Vodafone Germany", "26242"),
    VODAFONE_GERMANY_43("Vodafone Germany", "26243"),
    VODAFONE_ALBANIA("Vodafone Albania", "27602"),
    VODAFONE_CYPRUS("Vodafone Cyprus", "28001"),
    VODAFONE_CZECH_REPUBLIC("Vodafone Czech Republic", "23003"),
    VODAFONE_GREECE("Vodafone Greece", "20205"),
    VODAFONE_HUNGARY("Vodafone Hungary", "21670"),
    VODAFONE_IRELAND("Vodafone Ireland", "27201"),
    VODAFONE_ITALY("Vodafone Italy", "22210"),
    VODAFONE_MALTA("Vodafone Malta", "27801"),
    VODAFONE_NETHERLANDS("Vodafone Netherlands", "20404"),
    VODAFONE_PORTUGAL("Vodafone Portugal", "26801"),
    VODAFONE_ROMANIA("Vodafone Romania", "22601"),
    VODAFONE_SPAIN_01("Vodafone Spain", "21401"),
    VODAFONE_SPAIN_06("Vodafone Spain", "21406"),
    VODAFONE_TURKEY("Vodafone Turkey", "28602"),
    VODAFONE_UNITED_KINGDOM_15("Vodafone United Kingdom", "23415"),
    VODAFONE_UNITED_KINGDOM_91("Vodafone United Kingdom", "23591"),
    TELEKOM_GERMANY_01("Telekom Deutschland GmbH ", "26201"),
    TELEKOM_GERMANY_06("Telekom Deutschland GmbH ", "26206"),
    TELEKOM_GERMANY_78("Telekom Deutschland GmbH ", "26278"),
    TELEFONICA_GERMANY_03("Telefonica Germany GmbH & Co. oHG ", "26203"),
    TELEFONICA_GERMANY_07("Telefonica Germany GmbH & Co. oHG ", "26207"),
    TELEFONICA_GERMANY_08("Telefonica Germany GmbH & Co. oHG ", "26208"),
    TELEFONICA_GERMANY_11("Telefonica Germany GmbH & Co. oHG ", "26211"),
    A1_TELEKOM_AUSTRIA_01("A1 Telekom Austria AG", "23201"),
    A1_TELEKOM_AUSTRIA_02("A1 Telekom Austria AG", "23202"),
    A1_TELEKOM_AUSTRIA_09("A1 Telekom Austria AG", "23209"),
    A1_TELEKOM_AUSTRIA_11("A1 Telekom Austria AG", "23211"),
    A1_TELEKOM_AUSTRIA_12("A1 Telekom Austria AG", "23212"),
    SWISSCOM_SWITZERLAND("Swisscom Schweiz AG", "22801"),
    PILBARA("Pilbara Iron Company Services/Rio Tinto", "50525"),
    BHP("BHP Billiton", "50531"),
    AQURA("Aqura Technologies", "50541"),
    /**
     * Six-digit PLMNs carry a three-digit network code; every PLMN is kept and sent as a string,
     * so both lengths pass through unchanged.
     */
    CTC("CTC LTE", "505336"),
    OZ("Oz Minerals", "505909"),
    CMW("CMW", "00101"),
    USER("", "");

    /**
     * Not final because of the setters; each constant exists only once, so a change made through
     * one reference is seen everywhere, including when Network builds its commands.
     */
    private String name, plmn;

    /**
     * Example: USER before it is set prints " - ", and names that end in a space carry that space
     * into the text.
     */
    @Override
    public String toString() {
        return plmn + " - " + name;
    }

    private Operator(String name, String plmn) {
        this.name = name;
        this.plmn = plmn;
    }

    public String getName() {
        return name;
    }

    public String getPlmn() {
        return plmn;
    }

    public void setPlmn(String plmn) {
        this.plmn = plmn;
    }

    public void setName(String name) {
        this.name = name;
    }
}
