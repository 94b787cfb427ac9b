package com.norlelor.nbeasy.response;

/**
 * Type character of a procedure, the character after the prefix in EASY lines ("EASY+Send",
 * "EASY-Device", "EASY~RX", "EASY#Device:Success"). Parsed AT responses are stored as RESPONSE.
 */
public enum MessageType {

    REQUEST("+"),
    RESPONSE("-"),
    INDICATION("~"),
    /**
     * Result lines such as "EASY#Device:Success"; help procedures define no message of this type.
     */
    RESULT("#");

    private final String name;

    MessageType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Exact match on the type character; an unknown character gives null.
     */
    public static MessageType suchenMessageType(String name) {
        for (MessageType messageType : MessageType.values()) {
            if (messageType.getName().equals(name)) {
                return messageType;
            }
        }
        return null;
    }
}
