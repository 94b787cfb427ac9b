package com.norlelor.nbeasy.model;

/**
 * AT command strings for two module families. Only the commands that differ are stored per
 * constant; the other getters return the same text for both.
 */
public enum SyntaxAT {
    
    SARA_R("AT+CGSN",
            "AT+USOCR=17",
            "AT+USOCL=0",
            "AT+USOST=",
            "AT+CEREG=2"),
    SARA_N("AT+CGSN=1",
            "AT+NSOCR=\"DGRAM\",17,1234,1",
            "AT+NSOCL=0",
            "AT+NSOST=",
            "AT+CEREG=1");

    /**
     * AT command to display IMEI of device
     */
    private final String imei;
    private final String createSocket;
    private final String closeSocket;
    private final String sendToCommand;
    private final String networkRegistration;

    /**
     * Argument order is imei, createSocket, closeSocket, sendToCommand, networkRegistration.
     */
    private SyntaxAT(String imeiIdentification, String createSocket, String closeSocket,
            String sendToCommand, String NetworkRegistration) {
        this.imei = imeiIdentification;
        this.createSocket = createSocket;
        this.closeSocket = closeSocket;
        this.sendToCommand = sendToCommand;
        this.networkRegistration = NetworkRegistration;
    }

    /**
     * AT command to display Model identification
     *
     * @return AT+CGMM
     */
    public static String getModelIdentification() {
        return "AT+CGMM";
    }

    /**
     * AT command to display identification information
     *
     * @return ATI9
     */
    public String getIdentificationInformation() {
        return "ATI9";
    }

    public String getImei() {
        return  this.imei;
    }

    /**
     * AT command to display the network registration status
     *
     * @return AT+CEREG?
     */
    public String getNetworkRegistrationStatus() {
        return "AT+CEREG?";
    }

    /**
     * AT command to connect to the Cell network
     *
     * @return networkRegistration
     */
    public String getNetworkRegistrationStatusConnect() {
        // Differs per family: CEREG=2 for SARA_R, CEREG=1 for SARA_N.
        return this.networkRegistration;
    }

    /**
     * AT command to disconnect from Cell network
     *
     * @return AT+CEREG=0
     */
    public String getNetworkRegistrationStatusDiskonnect() {
        return "AT+CEREG=0";
    }

    /**
     * AT command to enable the functionality
     *
     * @return AT+CFUN=1
     */
    public String getModuleFunctionalityEnable() {
        // Sending compares procedure names to this exact text to detect the missing SIM case, so
        // changing it changes that mapping.
        return "AT+CFUN=1";
    }

    /**
     * AT command to disable the functionality
     *
     * @return AT+CFUN=0
     */
    public String getModuleFunctionalityDisable() {
        return "AT+CFUN=0";
    }

    /**
     * AT command to create a UDP socket
     *
     * @return e.g. AT+NSOCR="DGRAM",17,1234,1
     */
    public String getCreateSocket() {
        return createSocket;
    }

    /**
     * AT command to close a socket
     *
     * @return e.g. AT+NSOCL=0
     */
    public String getCloseSocket() {
        // Sending returns ERROR at once, without retry, when this command fails.
        return closeSocket;
    }

    /**
     * AT command to send UDP frame to the Cell network
     *
     * @return e.g. AT+NSOST=
     */
    public String getSendToCommand() {
        // Ends with "=", so callers append the send parameters.
        return sendToCommand;
    }

    /**
     * AT command  for enable HEX mode configuration
     *
     * @return AT+UDCONF=1,1
     */
    public String getHEXModeConfigurationEnable() {
        return "AT+UDCONF=1,1";
    }

    /**
     * AT command  for disable HEX mode configuration
     *
     * @return AT+UDCONF=1,0
     */
    public String getHEXModeConfigurationDisable() {
        return "AT+UDCONF=1,0";
    }

    /**
     * AT command for operator selection
     *
     * @return AT+COPS
     */
    public String getOperatorSelection() {
        // Has no suffix, because callers append "=..." or "?". Sending compares against this text
        // plus fixed suffixes, so it must stay unchanged.
        return "AT+COPS";
    }
    
    public String getAllATCommands() {
        return "AT+CLAC";
    }
}
