/*
 * Lists the cell and radio statistics a device can report. Each constant carries a display label,
 * two identifier strings, a short key, a unit suffix, a scale factor and a flag for text values.
 * parseValueString turns a raw reported value into display text. Flagged constants pass it through
 * unchanged. The others are parsed as a long and, in AT mode, divided by their factor.
 */
package com.norlelor.nbeasy.model.CellInfo;

import com.norlelor.nbeasy.model.DeviceMode;

public enum CellInfoType {
    CELL_ID("Cell ID", "CellId", "Cell ID", "c", "", 1, true),
    PCI("PCI", "PCI", "PCI", "p", "", 1, true),
    EARFCN("EARFCN", "EARFCN", "EARFCN", "e", "",1, false),
    RSSI("RSSI", "RSSI", "Total power", "i", " dBm",10,false),
    RSRP("RSRP", "RSRP", "Signal power", "r", " dBm",10,false),
    RSRQ("RSRQ", "RSRQ", "RSRQ", "q", " dB", 10,false),
    SNR("SNR", "SNR", "SNR", "n", " dB", 1,false),
    ECL("ECL", "ECL", "ECL", "l", "", 1,false),
    RX_TIME("RX Time", "rxTime", "RX time", "x", " ms", 1,false),
    TX_TIME("TX Time", "txTime", "TX time", "t", " ms", 1,false),
    /**
     * RRC_STATE and SIGNAL_BARS have a null factor, so parseValueString never divides their
     * values, even in AT mode.
     */
    RRC_STATE("RRC State", "rrcConnected", "RRC State", "o", "", null,false),
    SIGNAL_BARS("Signal Bars", "SignalBars", "Signal Bars", "b", "", null,false),
    TX_POWER("TX Power", "txPower", "TX power", "tp", " dBm",10,false),
    TX_BYTES("TX Bytes", "txBytes", "Total TX bytes", "ta", " byte", 1,false),
    RX_BYTES("RX Bytes", "rxBytes", "Total RX bytes", "ra", " byte", 1,false),
    TX_BLOCKS("TX Blocks", "txBlocks", "Total TX blocks", "tb", "", 1,false),
    RX_BLOCKS("RX Blocks", "rxBlocks", "Total RX blocks", "rb", "", 1,false),
    RLC_UL_RATE("RLC UL Rate", "rlcUlRate", "RLC UL", "ru", " b/s", 1, false),
    RLC_DL_RATE("RLC DL Rate", "rlcDlRate", "RLC DL", "rd", " b/s", 1,false),
    MAC_UL_RATE("MAC UL Rate", "macUlRate", "MAC UL", "mu", " b/s",1,false),
    MAC_DL_RATE("MAC DL Rate", "macDlRate", "MAC DL", "md", " b/s",1,false),
    /**
     * RSRP_R4 shares the key "r" with RSRP, and RSSI_R4 shares "i" with RSSI, so a key alone does
     * not single out one constant.
     */
    RSRP_R4("RSRP", "RSRP_R4", "RSRP", "r", " dBm", 10, false),
    TAC("TAC", "TAC", "TAC", "tc","",1, false),
    RSSI_R4("RSSI", "RSSI_R4", "RSSI", "i", " dBm", 10, false),
    MCC("MCC", "MCC", "MCC", "mc","",1, false),
    MNC("MNC", "MNC", "MNC", "mn","",1, false),
    GEO("Location", "GEO", "GEO", "g","",1, false),
    BAND("Band", "Band", "Band", "ba","",1, true),
    CE_LEVEL("CE level", "CE level", "CE level", "ce","",1, false),
    UL_BANDWIDTH("UL bandwidth", "UL bandwidth", "UL bandwidth", "ul","",1, false),
    DL_BANDWIDTH("DL bandwidth", "DL bandwidth", "DL bandwidth", "dl","",1, false),
    SINR("SINR", "SINR", "SINR", "si","",1, false),
    T3324("Assigned T3324", "T3324", "T3324", "t4"," s.", 1, false),
    CHANNEL("Channel ID", "Channel ID", "Channel ID", "ch","",1, false),
    ACT("AcT", "AcT", "AcT", "ac","",1, false),
    T3412("Assigned T3412", "T3412", "T3412", "t2"," s.", 1, false);

    private final String name;
    private final String identifierEasy;
    private final String identifierAt;
    private final String norlelorKey;
    /**
     * Unit suffixes start with a space, so the parsed value and the unit join directly, as in
     * "-105" + " dBm" giving "-105 dBm".
     */
    private final String unit;
    /**
     * Boxed so that null can mean no scaling; it is read only in parseValueString.
     */
    private final Integer scaleFactor;
    private final boolean isNorlelorString;

    CellInfoType(String name, String identifierEasy, String identifierAt, String norlelorKey, String unit, Integer scaleFactor, boolean isNorlelorString){
        this.name = name;
        this.identifierEasy = identifierEasy;
        this.identifierAt = identifierAt;
        this.norlelorKey = norlelorKey;
        this.unit = unit;
        this.scaleFactor = scaleFactor;
        this.isNorlelorString = isNorlelorString;
    }

    public String getName() {
        return name;
    }

    public String getIdentifierEasy() {
        return identifierEasy;
    }

    public String getIdentifierAt(){ return identifierAt; }

    public String getNorlelorKey(){
        return norlelorKey;
    }

    public String getUnit() {
        return unit;
    }

    public boolean isNorlelorString() {
        return isNorlelorString;
    }

    public String parseValueString(String valueString, DeviceMode deviceMode) {
        // Text-typed constants (CELL_ID, PCI, BAND) skip parsing, so their input comes back as
        // given, null included.
        if (isNorlelorString) {
            return valueString;
        }
        Long result;
        if (valueString == null) {
            return null;
        }
        // Null input and text that is not a whole number within long range, such as "12.5" or "",
        // both yield null instead of an exception.
        try {
             result = Long.parseLong(valueString);
        } catch (NumberFormatException e) {
            return null;
        }

        // values reported in AT mode are scaled down by the type's factor
        if(deviceMode == DeviceMode.AT && scaleFactor != null){
            // Integer division truncates toward zero: "-1053" with factor 10 gives "-105", and "7"
            // gives "0".
            result = result / scaleFactor;
        }

        return result.toString();
    }
}
