/*
 * Lists a fixed set of HTTP status codes with their numbers. Success is judged by range, not by
 * constant, so the four 2xx constants count as successful.
 */
package com.norlelor.nbeasy.model.parsing;

/**
 * HTTP status the cloud answers a transmission with.
 */
public enum HttpResponseStatus {

    HTTP_STATUS_200(200),
    HTTP_STATUS_201(201),
    HTTP_STATUS_202(202),
    HTTP_STATUS_204(204),
    HTTP_STATUS_400(400),
    HTTP_STATUS_401(401),
    HTTP_STATUS_403(403),
    HTTP_STATUS_404(404),
    HTTP_STATUS_408(408),
    HTTP_STATUS_500(500),
    HTTP_STATUS_503(503);

    private final int value;
    HttpResponseStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * The 2xx statuses.
     */
    public boolean isStatusSuccessful() {
        // Half-open range 200..299: 204 passes, while 400 and every higher code fail.
        return value >= 200 && value < 300;
    }
}
