/*
 * Builds Command objects that each pair a Procedure (a device mode plus command text) with a
 * Timeout, through static factory methods. Each factory creates the object with the private
 * no-argument constructor and then fills it through the setters, so every call returns a new
 * mutable object. Factories that take a Syntax use the SARA_R text only when syntax equals SARA_R,
 * and fall back to the other text for any other value, including null. abort, detach, modemStatus
 * and cellInfo build EASYIF-mode procedures, and all the other factories use AT mode.
 */
package com.norlelor.nbeasy.model.commands;

import com.norlelor.nbeasy.model.DeviceMode;
import com.norlelor.nbeasy.model.Operator;
import com.norlelor.nbeasy.model.SerialCommunication.Procedure;
import com.norlelor.nbeasy.model.Syntax;
import com.norlelor.nbeasy.model.sending.Timeout;

/**
 * Class Command. This class provides all commands for the NB-IoT Module.
 * Timeout is the time which the program should wait for the result. The Class
 * provides only default timeouts which will be applied for all requested
 * commands.
 */
public class Command {

    /**
     * Holds the command text and the device mode. It stays null until setProcedure runs when the
     * object comes from the private constructor.
     */
    private Procedure procedure;
    /**
     * Sets how long to wait for the answer. The factories in this class only pick DEFAULT (1000),
     * TEN_SECONDS (10000) or THREE_MINUTES (180000) from the Timeout enum.
     */
    private Timeout timeout;

    /**
     * Serves callers that need a procedure or a timeout that no factory offers. Both values are
     * stored as given, with no null check.
     */
    public Command(Procedure procedure, Timeout timeout) {
        this.procedure = procedure;
        this.timeout = timeout;
    }

    /**
     * Leaves both fields null. Every factory below sets both of them before returning, so callers
     * never receive an object that is only partly filled.
     */
    private Command() {
    }

    /**
     * The flag changes only the last digit: true gives AT+UDCONF=1,1 and false gives
     * AT+UDCONF=1,0, both with the ten second timeout.
     */
    public static Command setHexModeConfiguration(boolean set) {
        Command command = new Command();
        command.setProcedure(new Procedure(DeviceMode.AT, (set) ? "AT+UDCONF=1,1" : "AT+UDCONF=1,0"));
        command.setTimeout(Timeout.TEN_SECONDS);
        return command;
    }

    /**
     * Uses the same AT+COPS=2 text for every module, with the three minute timeout that the other
     * COPS commands here also get.
     */
    public static Command getDisableState410() {
        Command command = new Command();
        command.setProcedure(new Procedure(DeviceMode.AT, "AT+COPS=2"));
        command.setTimeout(Timeout.THREE_MINUTES);
        return command;
    }

    /**
     * The reboot command gets THREE_MINUTES (180000), the longest timeout used in this class.
     */
    public static Command rebootModule() {
        Command command = new Command();
        command.setProcedure(new Procedure(DeviceMode.AT, "AT+CFUN=15"));
        command.setTimeout(Timeout.THREE_MINUTES);
        return command;
    }

    /**
     * full=true gives AT+CFUN=1 and false gives AT+CFUN=0. Sending checks the exact text AT+CFUN=1
     * when it maps an ERROR answer to NO_SIM_CARD, so that spelling has to stay as it is.
     */
    public static Command setModuleFunctionality(boolean full) {
        Command command = new Command();
        command.setProcedure(new Procedure(DeviceMode.AT, (full) ? "AT+CFUN=1" : "AT+CFUN=0"));
        command.setTimeout(Timeout.THREE_MINUTES);
        return command;
    }

    public static Command reportMobileTerminationError(Syntax syntax) {
        Command command = new Command();
        String procedureName = "AT+CMEE=0";
        // Only SARA_R switches the text to AT+CMEE=1. Any other syntax, including null, keeps
        // AT+CMEE=0, and both forms wait DEFAULT (1000).
        if (syntax == Syntax.SARA_R) {
            procedureName = "AT+CMEE=1";
        }
        command.setProcedure(new Procedure(DeviceMode.AT, procedureName));
        command.setTimeout(Timeout.DEFAULT);
        return command;
    }

    public static Command readPowerSavingModeSetting() {
        Command command = new Command();
        command.setProcedure(new Procedure(DeviceMode.AT, "AT+CPSMS?"));
        command.setTimeout(Timeout.DEFAULT);
        return command;
    }

    /**
     * Creates the correct socket closing command depending on whether a SARA R
     * or non SARA R version is requested. The socket with value zero is closed.
     * @return Returns the command
     */
    public static Command closeSocket(Syntax syntax) {
        Command command = new Command();
        String procedureName = "AT+NSOCL=0";
        // The check compares against the enum constant, so a null syntax gives the NSOCL form and
        // does not throw. Sending looks for these two exact strings when it handles an ERROR
        // answer.
        if (syntax == Syntax.SARA_R) {
            procedureName = "AT+USOCL=0";
        }
        command.setProcedure(new Procedure(DeviceMode.AT, procedureName));
        command.setTimeout(Timeout.DEFAULT);
        return command;
    }

    /**
     * Creates the correct socket creation command depending on whether a SARA R
     * or non SARA R version is requested.
     * @return Returns the command
     */
    public static Command createSocket(Syntax syntax) {
        Command command = new Command();
        // The non-SARA_R form carries every socket parameter inline, while the SARA_R form passes
        // only the value 17.
        String procedureName = "AT+NSOCR=\"DGRAM\",17,1234,1";
        if (syntax == Syntax.SARA_R) {
            procedureName = "AT+USOCR=17";
        }
        command.setProcedure(new Procedure(DeviceMode.AT, procedureName));
        command.setTimeout(Timeout.DEFAULT);
        return command;
    }

    /**
     * Creates the correct command prefix for sending data to a socket depending
     * on whether it is a SARA R or non SARA R version.
     * @return Returns the command
     */
    public static Command sendToCommand(Syntax syntax) {
        Command command = new Command();
        // Only a prefix ending in '=' is stored here. The socket arguments and the data are not
        // added by this method, and the ten second timeout is set for the whole send.
        String procedureName = "AT+NSOST=";
        if (syntax == Syntax.SARA_R) {
            procedureName = "AT+USOST=";
        }
        command.setProcedure(new Procedure(DeviceMode.AT, procedureName));
        command.setTimeout(Timeout.TEN_SECONDS);
        return command;
    }

    /**
     * Creates the correct command prefix for receiving data from a socket
     * depending on whether it is a SARA R or non SARA R version.
     * @return Returns the command
     */
    public static Command receiveFromCommand(Syntax syntax) {
        Command command = new Command();
        // Like sendToCommand, this stores only the prefix, so the socket and length arguments have
        // to be appended before the text can be sent.
        String procedureName = "AT+NSORF=";
        if (syntax == Syntax.SARA_R) {
            procedureName = "AT+USORF=";
        }
        command.setProcedure(new Procedure(DeviceMode.AT, procedureName));
        command.setTimeout(Timeout.TEN_SECONDS);
        return command;
    }

    /**
     * Creates the correct command for reading the model identification
     * depending on whether it is a SARA R or non SARA R version.
     * @return Returns the command
     */
    public static Command readModelIdentification(Syntax syntax) {
        Command command = new Command();
        // ATI0 is the default, and only SARA_R uses AT+CGMM.
        String procedureName = "ATI0";
        if (syntax == Syntax.SARA_R) {
            procedureName = "AT+CGMM";
        }
        command.setProcedure(new Procedure(DeviceMode.AT, procedureName));
        command.setTimeout(Timeout.DEFAULT);
        return command;
    }

    /**
     * Creates the command for starting a firmware update over AT.
     * @return Returns the command
     */
    public static Command firmwareUpdateOverAT() {
        Command command = new Command();
        // The update start gets THREE_MINUTES, while firmwareInstallation below gets DEFAULT
        // (1000).
        command.setProcedure(new Procedure(DeviceMode.AT, "AT+UFWUPD=3"));
        command.setTimeout(Timeout.THREE_MINUTES);
        return command;
    }

    public static Command firmwareInstallation() {
        Command command = new Command();
        // Has no parameters, so every call yields the identical AT+UFWINSTALL text.
        command.setProcedure(new Procedure(DeviceMode.AT, "AT+UFWINSTALL"));
        command.setTimeout(Timeout.DEFAULT);
        return command;
    }

    public static Command mobileTerminationEventReporting() {
        Command command = new Command();
        // Sends its event-reporting values as a fixed string, and changing them means editing the
        // literal.
        command.setProcedure(new Procedure(DeviceMode.AT, "AT+CMER=3,0,0,2,0"));
        command.setTimeout(Timeout.DEFAULT);
        return command;
    }

    public static Command configurationOfIndicatorControl() {
        Command command = new Command();
        // Sends its indicator value as a fixed literal.
        command.setProcedure(new Procedure(DeviceMode.AT, "AT+UCIND=2054"));
        command.setTimeout(Timeout.DEFAULT);
        return command;
    }

    public static Command setProfile(int profile) {
        Command command = new Command();
        // The profile is appended as decimal text with no range check. For example, profile 1
        // gives AT+UMNOPROF=1 with DEFAULT (1000).
        command.setProcedure(new Procedure(DeviceMode.AT, "AT+UMNOPROF=" + profile));
        command.setTimeout(Timeout.DEFAULT);
        return command;
    }

    public static Command readDefaultProfile() {
        Command command = new Command();
        // The trailing '?' is the standard AT read form, which asks for the current value.
        command.setProcedure(new Procedure(DeviceMode.AT, "AT+UMNOPROF?"));
        command.setTimeout(Timeout.TEN_SECONDS);
        return command;
    }

    public static Command readAllProfiles() {
        Command command = new Command();
        // '=?' is the standard AT test form, which asks for the allowed values. It gets
        // TEN_SECONDS, like the read form above.
        command.setProcedure(new Procedure(DeviceMode.AT, "AT+UMNOPROF=?"));
        command.setTimeout(Timeout.TEN_SECONDS);
        return command;
    }

    public static Command readModemAndApplicationVersionRequest() {
        Command command = new Command();
        command.setProcedure(new Procedure(DeviceMode.AT, "ATI9"));
        command.setTimeout(Timeout.DEFAULT);
        return command;
    }

    public static Command readListAllAvailableAtCommands() {
        Command command = new Command();
        command.setProcedure(new Procedure(DeviceMode.AT, "AT+CLAC"));
        command.setTimeout(Timeout.DEFAULT);
        return command;
    }

    public static Command readImeiIdentification(Syntax syntax) {
        Command command = new Command();
        String procedureName = "AT+CGSN=1";
        // Non-SARA_R syntaxes send AT+CGSN=1, and SARA_R sends the bare AT+CGSN.
        if (syntax == Syntax.SARA_R) {
            procedureName = "AT+CGSN";
        }
        command.setProcedure(new Procedure(DeviceMode.AT, procedureName));
        command.setTimeout(Timeout.TEN_SECONDS);
        return command;
    }

    public static Command epsNetworkRegistrationStatus() {
        Command command = new Command();
        command.setProcedure(new Procedure(DeviceMode.AT, "AT+CEREG?"));
        command.setTimeout(Timeout.DEFAULT);
        return command;
    }

    public static Command readIndicatorControl() {
        Command command = new Command();
        command.setProcedure(new Procedure(DeviceMode.AT, "AT+CIND?"));
        command.setTimeout(Timeout.DEFAULT);
        return command;
    }

    public static Command readSignallingConnectionStatus() {
        Command command = new Command();
        command.setProcedure(new Procedure(DeviceMode.AT, "AT+CSCON?"));
        command.setTimeout(Timeout.DEFAULT);
        return command;
    }

    public static Command readUeStatistics() {
        Command command = new Command();
        command.setProcedure(new Procedure(DeviceMode.AT, "AT+NUESTATS=\"ALL\""));
        command.setTimeout(Timeout.DEFAULT);
        return command;
    }

    public static Command readOperatorSelection() {
        Command command = new Command();
        command.setProcedure(new Procedure(DeviceMode.AT, "AT+COPS?"));
        // Reading the operator selection gets THREE_MINUTES, although the other read-only queries
        // near it use DEFAULT.
        command.setTimeout(Timeout.THREE_MINUTES);
        return command;
    }

    public static Command signallingConnectionStatus() {
        Command command = new Command();
        // AT+CSCON=1 sets the value, while readSignallingConnectionStatus above sends the '?' read
        // form.
        command.setProcedure(new Procedure(DeviceMode.AT, "AT+CSCON=1"));
        command.setTimeout(Timeout.DEFAULT);
        return command;
    }

    public static Command abort() {
        Command command = new Command();
        // Uses DeviceMode.EASYIF, so this text is marked for the EasyIF interface and not for the
        // AT command set.
        command.setProcedure(new Procedure(DeviceMode.EASYIF, "EASY+Abort"));
        command.setTimeout(Timeout.TEN_SECONDS);
        return command;
    }

    public static Command detach() {
        Command command = new Command();
        command.setProcedure(new Procedure(DeviceMode.EASYIF, "EASY+Detach"));
        command.setTimeout(Timeout.TEN_SECONDS);
        return command;
    }

    public static Command modemStatus() {
        Command command = new Command();
        command.setProcedure(new Procedure(DeviceMode.EASYIF, "EASY+ModemStatus"));
        command.setTimeout(Timeout.TEN_SECONDS);
        return command;
    }

    public static Command cellInfo() {
        Command command = new Command();
        command.setProcedure(new Procedure(DeviceMode.EASYIF, "EASY+CellInfo"));
        command.setTimeout(Timeout.TEN_SECONDS);
        return command;
    }

    public static Command configureUeBehaviourAutoConnect(){
    	Command command = new Command();
        // Both NCONFIG factories send fixed values and take no parameter, so changing a setting
        // means editing the quoted text.
        command.setProcedure(new Procedure(DeviceMode.AT, "AT+NCONFIG=\"AUTOCONNECT\",\"FALSE\""));
        command.setTimeout(Timeout.DEFAULT);
        return command;
    }
    
    public static Command configureUeBehaviourScrambling(){
    	Command command = new Command();
        command.setProcedure(new Procedure(DeviceMode.AT, "AT+NCONFIG=\"CR_0354_0338_SCRAMBLING\",\"TRUE\""));
        command.setTimeout(Timeout.DEFAULT);
        return command;
    }
    
    public static Command networkRegistrationEnabledAll(){
    	Command command = new Command();
        // Sends the fixed value 5, while setNetworkRegistration below sends 2 to the same CEREG
        // command.
        command.setProcedure(new Procedure(DeviceMode.AT, "AT+CEREG=5"));
        command.setTimeout(Timeout.DEFAULT);
        return command;
    }

    public static Command powerSavingModeAssignedValues() {
        Command command = new Command();
        command.setProcedure(new Procedure(DeviceMode.AT, "AT+UCPSMS?"));
        command.setTimeout(Timeout.DEFAULT);
        return command;
    }

    public static Command setNetworkRegistration() {
        Command command = new Command();
        command.setProcedure(new Procedure(DeviceMode.AT, "AT+CEREG=2"));
        command.setTimeout(Timeout.DEFAULT);
        return command;
    }

    public static Command signalQuality() {
        Command command = new Command();
        command.setProcedure(new Procedure(DeviceMode.AT, "AT+CSQ"));
        command.setTimeout(Timeout.DEFAULT);
        return command;
    }

    public static Command setChannelAndNetworkEnvironmentDescription() {
        Command command = new Command();
        command.setProcedure(new Procedure(DeviceMode.AT, "AT+UCGED=5"));
        command.setTimeout(Timeout.DEFAULT);
        return command;
    }

    public static Command readChannelAndNetworkEnvironmentDescription() {
        Command command = new Command();
        command.setProcedure(new Procedure(DeviceMode.AT, "AT+UCGED?"));
        command.setTimeout(Timeout.DEFAULT);
        return command;
    }

    public static Command attachToGPRS() {
        Command command = new Command();
        command.setProcedure(new Procedure(DeviceMode.AT, "AT+CGATT=1"));
        // The attach request waits THREE_MINUTES, like the other network-level commands in this
        // class.
        command.setTimeout(Timeout.THREE_MINUTES);
        return command;
    }

    public static Command manuellOperator(String plm) {
        Command command = new Command();
        // The plm string is concatenated raw after AT+COPS=, so the caller supplies any mode
        // fields and quotes. A null plm gives the text AT+COPS=null.
        command.setProcedure(new Procedure(DeviceMode.AT, "AT+COPS=" + plm));
        command.setTimeout(Timeout.THREE_MINUTES);
        return command;
    }

    public static Command operatorSelection(Operator operator, Syntax syntax) {
        Command command = new Command();
        // There are three outcomes. AUTOMATIC with SARA_R appends ",2" after the plmn, AUTOMATIC
        // with any other syntax uses the plmn alone, and every other operator builds the manual
        // form. For example, an operator whose getPlmn returns 26201 gives AT+COPS=1,2,"26201". A
        // null operator goes to the else branch and throws on getPlmn.
        if (operator == Operator.AUTOMATIC) {
            if (syntax == Syntax.SARA_R) {
                command.setProcedure(new Procedure(DeviceMode.AT, "AT+COPS=" + operator.getPlmn() + ",2"));
            } else {
                command.setProcedure(new Procedure(DeviceMode.AT, "AT+COPS=" + operator.getPlmn()));
            }
        } else {
            command.setProcedure(new Procedure(DeviceMode.AT, "AT+COPS=1,2,\"" + operator.getPlmn() + "\""));
        }
        command.setTimeout(Timeout.THREE_MINUTES);
        return command;
    }

    public static Command echoOff() {
        Command command = new Command();
        // ATE0 turns off command echo. The answer text then holds only the response, not the
        // echoed command.
        command.setProcedure(new Procedure(DeviceMode.AT, "ATE0"));
        command.setTimeout(Timeout.DEFAULT);
        return command;
    }

    public Procedure getProcedure() {
        return procedure;
    }

    /**
     * The setters are public, so a Command returned by a factory can be changed later. Because
     * each factory call returns a new object, such changes do not affect other callers.
     */
    public void setProcedure(Procedure procedure) {
        this.procedure = procedure;
    }

    public Timeout getTimeout() {
        return timeout;
    }

    public void setTimeout(Timeout timeout) {
        this.timeout = timeout;
    }
}
