/*
 * Lists the result codes the module can report. Each constant pairs the text the module prints, in
 * name, with a readable description, and the getters expose both. OK through INVALID_COMMAND_LINE
 * come from the module, TIME_OUT marks a missing answer, and UNKNOWN has an empty description.
 */
package com.norlelor.nbeasy.model.sending;

/**
 * Defines the possible result codes coming from the NB-IoT Module. Some values
 * are only defined from NB-IoT EasyIf
 */
public enum ResultCode {

    OK("OK", "Command line successfully processed and the command is correctly executed"),
    CONNECT("CONNECT", "Data connection established"),
    RING("RING", "Incoming call signal from the network"),
    NO_CARRIER("NO CARRIER", "Connection terminated from the remote part or attempt to establish a connection failed"),
    /**
     * Unlike the other names, this one holds a full CME error line with its numeric code, so only
     * that exact error text corresponds to this constant.
     */
    NO_NETWORK_SERVICE("+CME ERROR: 30", "No network service"),
    ERROR("ERROR", "General failure. The AT+CMEE command configures the error result format"),
    NO_DIALTONE("NO DIALTONE", "No dialtone detected"),
    NO_ANSWER("NO ANSWER", "No hang up detected after a fixed network timeout"),
    COMMAND_ABORTED("Command aborted", "Command execution aborted issuing a character to the DCE"),
    SUCCESS("Success", "The operation finished successfully"),
    ABORTED("Aborted", "The operation was aborted by the user."),
    FAILURE("Failure", "Generic operation failure"),
    NOT_SUPPORTED("NotSupported", "The operation identifier is not know or not ye supported."),
    INCORRECT("Incorrect", "The request message syntax is incorrect."),
    BUSY("Busy", "A new operation can not be started as another operation is already ongoing."),
    INVALID_STATE("InvalidState", "The requested operation can not be started in the current device state."),
    NO_SIM_CARD("NoSimCard", "No SIM card is inserted into the device. So the requested modem operations is not possible."),
    /**
     * Has the same description as NO_SIM_CARD but different name text, so the two constants are
     * told apart only by name.
     */
    SIM_Failure("SIM failure", "No SIM card is inserted into the device. So the requested modem operations is not possible."),
    ATTACH_FAILURE("AttachFailure", "The modem was unable to attach to the NB-IoT network."),
    TX_FAILURE("TxFailure", "The modem was unable to transmit the requested data to the network."),
    COM_PORT_FAILURE("ComPortFailure", "This port appears to have been shutdown or disconnected"),
    INVALID_COMMAND_LINE("INVALID COMMAND LINE", "Invalid command line"),
    /**
     * Sending returns this when no result arrived within the command's timeout.
     */
    TIME_OUT("TIME OUT", "No result code arrived within the timeout"),
    UNKNOWN("UNKNOWN", "");

    /**
     * This field hides nothing from Enum.name(). getName returns this text, while name() still
     * returns the constant identifier. For example, NO_CARRIER.name() is NO_CARRIER, but getName()
     * is "NO CARRIER".
     */
    private final String name;
    private final String description;

    ResultCode(String name, String description) {
        this.name = name;
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    /**
     * EASY-IF "Success" is already turned into OK by ResultCodeEasy, so only OK counts.
     */
    public boolean isOk() {
        return this == OK;
    }
}
