package com.norlelor.nbeasy.model.logback;

/**
 * What a log entry records: a line sent to the device, a line received from it, or a fault.
 */
public enum Direction {
    REQUEST, RESPONSE, WARNING
}
