package com.norlelor.nbeasy.model.geolocation;

/**
 * A position as text (decimal degrees, altitude and accuracy in metres) with the status of the
 * search that gave it.
 */
public class Coordinates {

    private String lat;
    private String lon;
    private String alt;
    private String accuracy;
    private StatusGeoApi status;

    public Coordinates() {
    }

    /**
     * A position read from the modem's GNSS.
     */
    public Coordinates(String lat, String lon, String alt) {
        this.lat = lat;
        this.lon = lon;
        this.alt = alt;
        this.status = StatusGeoApi.OK;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLon() {
        return lon;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    /**
     * @return the accuracy radius in metres, null when the source gives none.
     */
    public String getAccuracy() {
        return accuracy;
    }

    void setAccuracy(String accuracy) {
        this.accuracy = accuracy;
    }

    public StatusGeoApi getStatus() {
        return status;
    }

    public void setStatus(StatusGeoApi status) {
        this.status = status;
    }

    /**
     * The GEO cell value as sent to the cloud: latitude;longitude, then ;altitude when known. The
     * separator keeps the value free of the batch's commas.
     */
    public String toStringForCloud() {
        return lat + ";" + lon + (alt == null || alt.isEmpty() ? "" : ";" + alt);
    }
}
