package com.norlelor.nbeasy.model.sending;

/**
 * This enum enables the usage of different timeout times for different module
 * commands.
 */
public enum Timeout {

    /**
     * These are counts of 1 ms polling steps in Sending, so 180000 steps is about three minutes.
     */
    DEFAULT(1000), TEN_SECONDS(10000), THREE_MINUTES(180000),
    FAST(300), HALF_A_MINUTES(30000), TWO_MINUTES(120000);

    private final int timeout;

    Timeout(int timeout) {
        this.timeout = timeout;
    }

    public int getTimeout() {
        return timeout;
    }
}
