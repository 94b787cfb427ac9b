/*
 * Lists the cloud endpoints a payload can be sent to, each with a display name, an IPv4 address
 * and a UDP port; the same address can appear with different ports.
 */
package com.norlelor.nbeasy.model;

public enum Server {
    NORLELOR_LIVE("Cloud Live", "203.0.113.10", 40003),
    NORLELOR_DEV("Cloud Dev", "203.0.113.11", 40003),
    VODAFONE("Vodafone", "203.0.113.12", 40003),
    DEUTSCHE_BAHN("Rail Customer", "203.0.113.10", 9000);

    private final String name;
    private final String ipAddress;
    private final int udpPort;

    Server(String name, String ipAddress, int udpPort) {
        this.name = name;
        this.ipAddress = ipAddress;
        this.udpPort = udpPort;
    }

    public String getName() {
        return name;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public int getUdpPort() {
        return udpPort;
    }
}
