/*
 * Names each value that can appear in a parsed module response and declares its value type. The
 * name is the key under which a parsed Message stores the value, so callers such as
 * RadioAccessTechnology and SendToNorlelorCloud look values up with getName(). The response enums
 * BG77 and R410 list these constants for each response. Several names come from CellInfoType, so
 * response values and cell-info entries share one identifier.
 */
package com.norlelor.nbeasy.response;

import com.norlelor.nbeasy.model.CellInfo.CellInfoType;

/**
 * Identifier and value type of the parameters in module responses
 */
public enum Parameter {
    STAT("stat", Integer.class),
    /**
     * Names taken from CellInfoType tie these keys to that type, so a rename there also changes
     * the lookup key here.
     */
    TAC(CellInfoType.TAC.getName(), String.class),
    CI(CellInfoType.CELL_ID.getName(), String.class),
    RRC_STATE(CellInfoType.RRC_STATE.getName(), Integer.class),
    ACT("AcT", Integer.class),
    N("n", Integer.class),
    MODE("mode", Integer.class),
    SOCKET("socket", Integer.class),
    LENGTH("length", Integer.class),
    REG_LENGTH("req_length", Integer.class),
    IP_ADDR("ip_addr", String.class),
    PORT("port", Integer.class),
    DATA("data", String.class),
    REMAINING_LENGTH("remaining_length", Integer.class),
    FORMAT("format", Integer.class),
    OPER("oper", String.class),
    P_CID(CellInfoType.PCI.getName(), Integer.class),
    EARFCN(CellInfoType.EARFCN.getName(), Integer.class),
    RSRP(CellInfoType.RSRP.getName(), Integer.class),
    RSRQ(CellInfoType.RSRQ.getName(), Integer.class),
    DESCR("descr", Integer.class),
    VALUE("value", Integer.class),
    MODEL("model", String.class),
    IMEI("imei", Integer.class),
    SOFTWARE("software", String.class),
    SN("sn", String.class),
    RAU("Requested_Periodic_RAU", String.class),
    GPRS_READY("Requested_GPRS_READY_timer", String.class),
    /**
     * These two use CellInfoType's AT identifiers through getIdentifierAt rather than getName.
     */
    PERIODIC_TAU(CellInfoType.T3412.getIdentifierAt(), String.class),
    ACTIVE_TIME(CellInfoType.T3324.getIdentifierAt(), String.class),
    REQUESTED_PERIODIC_TAU("Requested T3412", String.class),
    REQUESTED_ACTIVE_TIME("Requested T3324", String.class),
    CAUSE_TYPE("cause_type", Integer.class),
    REJECT_CAUSE("reject_cause", Integer.class),
    BATTCHG("battchg", String.class),
    SIGNAL(CellInfoType.SIGNAL_BARS.getName(), String.class),
    SERVICE("service", String.class),
    SOUNDER("sounder", String.class),
    MESSAGE("message", String.class),
    CALL("call", String.class),
    ROAM("roam", String.class),
    SMSFULL("smsfull", String.class),
    GPRS("gprs", String.class),
    CALLSETUP("callsetup", String.class),
    CALLHELD("callheld", String.class),
    SIMIND("simind", String.class),
    SIGNAL_POWER(CellInfoType.RSSI.getName(), Integer.class),
    QUAL("qual", Integer.class),
    PROFILE("profile", Integer.class),
    RESPONSE("response", String.class),
    RAC_OR_MME("Routing Area Code", String.class),
    /**
     * These are the URAT positions read by RadioAccessTechnology. Lookups use the exact strings
     * "1stAcT" and "2stAcT" as written.
     */
    AcT_1_ST("1stAcT", Integer.class),
    AcT_2_ST("2stAcT", Integer.class),
    BAND(CellInfoType.BAND.getName(), String.class),
    CHANNEL(CellInfoType.CHANNEL.getName(), Integer.class),
    SYSMODE("Service mode", String.class),
    SINR(CellInfoType.SINR.getName(), Integer.class),
    RAT("Radio access technologie", String.class),
    MCC("MCC", Integer.class),
    MNC("MNC", Integer.class),
    DUPLEX("Duplex", String.class),
    STATE("State", String.class),
    CELL_TYPE("Cell type", String.class),
    FREQ_BAND_IND("E-UTRA frequency band", Integer.class),
    UL_BANDWIDTH(CellInfoType.UL_BANDWIDTH.getName(), Integer.class),
    DL_BANDWIDTH(CellInfoType.DL_BANDWIDTH.getName(), Integer.class),
    SRX_LEV("SRX_LEV", Integer.class),
    CE_LEVEL(CellInfoType.CE_LEVEL.getName(), Integer.class),
    /**
     * CONNECT_ID and CONNECTID are distinct keys: "Connect ID" typed as String, and "socket
     * service index" typed as Integer.
     */
    CONNECT_ID("Connect ID", String.class),
    CONNECTID("socket service index", Integer.class),
    ERR("Error code", Integer.class),
    TECHNOLOGY("Tech", String.class),
    /**
     * This is the third URAT position. It is listed in R410.URAT but not read by
     * RadioAccessTechnology.
     */
    AcT_3_ST("3stAcT", Integer.class),
    UTC("UTC", String.class),
    LATITUDE("LATITUDE", String.class),
    LONGITUDE("LONGITUDE", String.class),
    HDOP("HDOP", String.class),
    ALTITUDE("ALTITUDE", String.class),
    FIX("FIX", Integer.class),
    COG("COG", String.class),
    SPKM("SPKM", String.class),
    SPKN("SPKN", String.class),
    DATE("DATE", String.class),
    NSAT("NSAT", Integer.class);

    private final String name;
    /**
     * Message maps hold values as strings, as the callers assigning them to String show. This type
     * therefore describes the value, not how it is stored.
     */
    private final Class<?> type;


    Parameter(String name, Class<?> type) {
        this.name = name;
        this.type = type;
    }

    /**
     * Returns the map key that callers use, which differs from the constant's Java name.
     */
    public String getName() {
        return this.name;
    }

    public Class<?> getType() {
        return type;
    }
}
