/*
 * Holds the IMEI, model and software texts of one device; the setters replace a value unchecked,
 * so a null set here is handed back as null.
 */
package com.norlelor.nbeasy.model.parsing;

/**
 * Identification values Parsing takes from the device's answers. Each stays "" until read.
 */
public class DeviceInfo {

    /**
     * Starting at "" rather than null lets callers compare or show the value before it has been
     * parsed.
     */
    private String imei = "";
    private String model = "";
    private String software = "";

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getSoftware() {
        return software;
    }

    public void setSoftware(String software) {
        this.software = software;
    }
}
