package com.norlelor.nbeasy.model.ciphering;

/**
 * The applet's encryption record, each field as hex text: IMSI (EF_IMSI coding), key check values
 * of the encryption and the verification key, message counter, random number and CMAC.
 */
public class EncryptionInfo {

    private final String imsi;
    private final String enc_kvc;
    private final String ver_kvc;
    private final String counter;
    private final String random_number;
    private final String cmac;

    public EncryptionInfo(String imsi, String enc_kvc, String ver_kvc, String counter, String random_number, String cmac) {
        this.imsi = imsi;
        this.enc_kvc = enc_kvc;
        this.ver_kvc = ver_kvc;
        this.counter = counter;
        this.random_number = random_number;
        this.cmac = cmac;
    }

    public String getImsi() {
        return imsi;
    }

    public String getEnc_kvc() {
        return enc_kvc;
    }

    public String getVer_kvc() {
        return ver_kvc;
    }

    public String getCounter() {
        return counter;
    }

    public String getRandom_number() {
        return random_number;
    }

    public String getCmac() {
        return cmac;
    }
}
