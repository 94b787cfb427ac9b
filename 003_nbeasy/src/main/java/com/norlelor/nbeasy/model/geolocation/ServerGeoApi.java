package com.norlelor.nbeasy.model.geolocation;

/**
 * Positioning services that locate a cell. The address comes from the system property named here;
 * its default is the service's own address.
 */
public enum ServerGeoApi {
    HERE("positioning.url", "https://positioning.hereapi.com/v2/locate");

    private final String property;
    private final String address;

    ServerGeoApi(String property, String address) {
        this.property = property;
        this.address = address;
    }

    public String getUrl() {
        return System.getProperty(property, address);
    }
}
