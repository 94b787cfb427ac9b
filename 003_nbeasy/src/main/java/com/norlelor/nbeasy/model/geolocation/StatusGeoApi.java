package com.norlelor.nbeasy.model.geolocation;

/**
 * Answer of the positioning service by its HTTP status; ERROR means the service was not reached.
 */
public enum StatusGeoApi {
    OK(200, "Position found"),
    BAD_REQUEST(400, "The positioning service refused the cell values"),
    UNAUTHORIZED(401, "No valid credentials for the positioning service"),
    FORBIDDEN(403, "No access to the positioning service"),
    NOT_FOUND(404, "Position not found for this cell"),
    SERVICE_ERROR(0, "The positioning service gave no position"),
    ERROR(-1, "No connection to the positioning service");

    private final int code;
    private final String description;

    StatusGeoApi(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    /**
     * @return the status of this HTTP code, SERVICE_ERROR for any other code.
     */
    static StatusGeoApi of(int httpCode) {
        for (StatusGeoApi status : values()) {
            if (status.code == httpCode) return status;
        }
        return SERVICE_ERROR;
    }
}
