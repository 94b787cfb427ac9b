package com.norlelor.nbeasy.model.parsing;

import com.norlelor.nbeasy.model.DeviceMode;
import com.norlelor.nbeasy.model.Message;
import com.norlelor.nbeasy.model.ModemStatus;
import com.norlelor.nbeasy.model.Syntax;
import com.norlelor.nbeasy.model.sending.ResultCode;
import com.norlelor.nbeasy.response.BG77;
import com.norlelor.nbeasy.response.MessageType;
import com.norlelor.nbeasy.response.N211;
import com.norlelor.nbeasy.response.Parameter;
import com.norlelor.nbeasy.response.R410;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class analyzes the byte-stream from the NB-IoT device.
 */
public class Parsing {
    
    /* *********************************************************************************************** */
    
    /**
     * A list of all messages found in the byte-stream
     */
    private List <Message> messages = new ArrayList<>();
    
    /**
     * An object that contains the results from the device information command
     */
    private DeviceInfo deviceInfo = new DeviceInfo();
    
    /**
     * State if a help procedure is available.
     */
    private boolean availableHelp;
    
    /* *********************************************************************************************** */
    
    public static ResultCode parseResult(String response) {
        // AT result codes are checked first. The EASY-IF codes are tried only when the AT check
        // gives UNKNOWN.
        ResultCode result = ResultCodeAt.findResultCodeInResponse(response);
        
        if(result != ResultCode.UNKNOWN)
            return result;
        
        return ResultCodeEasy.findResultCodeInResponse(response);
    }
    
    /**
     * Returns the text from the first occurrence of procedure up to, but not including, the next
     * "\n". Returns null if procedure is absent. Example: "OK\n+CGACT: 1,1\nOK" with "+CGACT:"
     * gives "+CGACT: 1,1". A "\r" before the "\n" is kept.
     */
    public static String clearAtResponseFromDevice(String response, String procedure) {
        
        if(response.contains(procedure)) {
            // remove everything before the procedure
            if(!response.startsWith(procedure)) {
                int index = response.indexOf(procedure);
                
                response = response.substring(index);
            }
            
            // keep only the first line
            if(response.contains("\n")) {
                // The response was cut to start at procedure first, so this newline is the one
                // that ends the procedure's own line, not an earlier line.
                int index = response.indexOf("\n");
                
                response = response.substring(0, index);
            }
            
            return response;
        }
        
        return null;
    }
    
    /**
     * Parse the response from the current device.
     * @param response The response from the device
     * @return The state of the modem
     */
    public static ModemStatus parseAtCgact(String response) {
        
        String procedure = "+CGACT:";   // Queries the state of PDP context
        // Clear procedure of the device response
        String cgact = Parsing.clearAtResponseFromDevice(response, procedure);
        
        if(cgact != null) {
            // "+CGACT" in the response
            // Remove procedure from response
            int index = cgact.indexOf(procedure);
            
            // Example: "+CGACT: 1,1" becomes " 1,1", then "1,1" once spaces are removed. Field 0
            // is the context id and field 1 its state, so the line needs at least one comma.
            cgact = cgact.substring(index + procedure.length());
            
            // Delete the whitespace and the carriage return of a "\r\n" line end
            cgact = cgact.replace(" ", "").replace("\r", "");
            // Divide the response
            String[] params = cgact.split(",");
            
            switch (params[1]) {
                case "0":   // PDP context is not activated
                    return ModemStatus.DETACHED;
                case "1":   // PDP context is activated
                    return ModemStatus.ATTACHED;
            }
        }
        
        // Reached when the line is absent or the state is neither "0" nor "1".
        return ModemStatus.INVALID;
    }
    
    /**
     * Parse the procedure from the current available device
     * @param procedure The procedure from the current link
     * @param syntax The device syntax
     * @return State of the parsing process
     */
    public boolean parseProcedure(String procedure, Syntax syntax) {
        // Remove unused prefix from RX buffer
        procedure = purgeProcedure(procedure);
        // Looked up before the branch chain but used only by the last branch. That branch handles
        // lines that begin with the socket number of a stored NSONMI response and carry no "+"
        // prefix.
        Message message = suchMessageProcedureConfirm(MessageType.RESPONSE, N211.NSONMI.getName());
        
        if(!procedure.equals("")) {
            // Branch order matters: "EASY-Help:" must come before "EASY", and "+CGSN:" before the
            // generic "+". The device info branches store their value and still return false.
            if(procedure.startsWith("EASY-Help:")) {
                // Parses a help procedure from the EASY-IF interface
                return parseProcedureHelp(procedure);
            } else if(procedure.startsWith("EASY")) {
                // Parses a normal procedure from the EASY-IF interface
                return parseProcedureAll(procedure);
            } else if(procedure.startsWith("+CGSN:")) {
                // Parses a response from "AT+CGSN"
                addImeiToDeviceInfo(procedure);
            } else if(procedure.startsWith("+")) {
                // Parses a normal AT-procedure
                return parseResponseAt(procedure, syntax);
            } else if(procedure.startsWith("SARA")) {
                // Parses the device model
                addModelToDeviceInfo(procedure);
            } else if(procedure.startsWith("L") || (procedure.startsWith("0") && procedure.contains(",A") && procedure.split(",").length == 2)) {
                // Parses the software version
                addSoftwareVersionToDeviceInfo(procedure);
            } else if(procedure.startsWith("M") && procedure.contains(",A")) {
                // Parses the software version
                addSoftwareVersionToDeviceInfo(procedure);
            } else if(procedure.length() == 16) {
                // Parses the IMEI
                addImeiToDeviceInfo(procedure);
            } else if(message != null) {
               if(procedure.startsWith(message.getParameters().get(Parameter.SOCKET.getName()))) {
                   return parseResponseAt(procedure, syntax);
               }
            }
        }
        
        return false;
    }
    
    /**
     * Spaces, quotes and line breaks are stripped first. "+CGSN: 123456789012345" stores
     * "123456789012345". A line without the prefix is stored only if it is all digits, and [0-9]*
     * also accepts an empty line.
     */
    private void addImeiToDeviceInfo(String procedure) {
        String imei = clearCharacter(procedure);
        
        if(imei.startsWith("+CGSN:")) {
            imei = imei.replace("+CGSN:", "");
            
            deviceInfo.setImei(imei);
        } else if(imei.matches("[0-9]*")) {
            deviceInfo.setImei(imei);
        }
    }
    
    private void addSoftwareVersionToDeviceInfo(String procedure) {
        deviceInfo.setSoftware(clearCharacter(procedure));
    }

    private void addModelToDeviceInfo(String procedure) {

        deviceInfo.setModel(clearCharacter(procedure));

    }

    /**
     * replaceAll takes regexes, but none of these four patterns has a special character, so each
     * removes the literal character everywhere.
     */
    private String clearCharacter(String procedure) {

        return procedure.replaceAll(" ", "").replaceAll("\"", "").replaceAll("\n", "").replaceAll("\r", "");
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }
    
    /**
     * To parse a normal AT-procedure.
     * @param response The response from the module
     * @param syntax The actual device syntax.
     * @return State of the parsing process
     */
    private boolean parseResponseAt(String response, Syntax syntax) {
        // A line that starts with the socket number of a stored NSONMI response and has 5 or 6
        // comma fields is stored as NSORF. That result is not returned; the return value comes
        // only from the URC lookup below.
        Message message = suchMessageProcedureConfirm(MessageType.RESPONSE, N211.NSONMI.getName());
        
        // Check if the procedure from the device a "+NSONMI"-procedure
        if(message != null && response.startsWith(message.getParameters().get(Parameter.SOCKET.getName()))) {
            String[] splitTest = response.split(",");
            
            if(splitTest.length == 5 || splitTest.length == 6) {
                procedureSuchAndSafeAt(response, N211.NSORF.getName(), N211.NSORF.getParameters(), syntax);
            }
        }
        
        // parsingURC needs a "+", so a bare socket-read line gives an empty Urc and false here.
        Urc urc = parsingURC(response);
        
        if(!urc.isEmpty()) {
            
            // Syntax selects the command table for the identifier. Any syntax other than SARA_N
            // and BG uses the R410 table. An identifier unknown to the table returns false.
            if(syntax.isSara_N()) {
                N211 n211 = N211.findCommand(urc.getOperationIdentifier());

                if(n211 != null)
                    return procedureSuchAndSafeAt(response, n211.getName(), n211.getParameters(), syntax);

            } else if(syntax.isBg()) {
                BG77 bg77 = BG77.findCommand(urc.getOperationIdentifier());

                if(bg77 != null)
                    return procedureSuchAndSafeAt(response, bg77.getName(), bg77.getParameters(), syntax);
            } else {
                R410 r410 = R410.findCommand(urc.getOperationIdentifier());

                if(r410 != null)
                    return procedureSuchAndSafeAt(response, r410.getName(), r410.getParameters(), syntax);
            }
        }

        return false;
    }
    
    /**
     * To find the corresponding message for the response procedure.
     * @param response The received response
     * @param name The name of the message
     * @param parameters Parameter from the message
     * @param syntax The device syntax
     * @return State of the search query
     */
    private boolean procedureSuchAndSafeAt(String response, String name, List <Parameter> parameters, Syntax syntax) {
        // Looked up before any replacement, so the CSCON branch can update the entry in place.
        // Cutting at the first ':' keeps the whole line when there is none: indexOf gives -1, so
        // the cut is at 0.
        Message message = suchMessageProcedureConfirm(MessageType.RESPONSE, name);
        
        // Delete the registration from response
        response = response.substring(response.indexOf(":") + 1);
        // Delete spaces, quotes and line breaks of the response
        response = response.replaceAll(" ", "").replaceAll("\"", "").replaceAll("\n", "").replaceAll("\r", "");
        // Divide the data from response
        String[] split = response.split(",");

        // CEREG goes through EPS instead of the plain comma split. An IllegalArgumentException
        // there sets split to null, so nothing is stored and false is returned.
        if(name.equals("CEREG")) {
            try {
                split = new EPS().parseNetworkStatus(response);
            } catch (IllegalArgumentException e) {
                split = null;
            }
        }

        // An N211 CSCON with one value is widened to two by prepending "1". For example,
        // "+CSCON:0" is stored as {"1","0"}, and an existing CSCON entry is updated rather than
        // replaced.
        if(split != null) {
            // The response could be divided
            
            if(name.equals(N211.CSCON.getName())  && split.length == 1) {
                // CSCON from N211 give only one parameter
                
                if(message == null)
                    addNewMessage(name, parameters, new String[] {"1", split[0]});
                else
                    addParametersToAtMessage(message, new String[] {"1", split[0]}, parameters);
            } else {
                // The earlier entry with this type and name is dropped first, because lookups
                // return the first match and must see only the newest values.
                if(message != null)
                    messages.remove(message);

                if(name.equals("CEREG")) {

                    // CEREG parameter names depend on the parsed fields and the syntax, so the
                    // fixed list passed in is not used for it.
                    addNewMessage(name, EPS.createParameters(split, syntax), split);
                } else {
                    addNewMessage(name, parameters, split);
                }
            }
            
            return true;
        }
        
        return false;
    }
    
    /**
     * Add a new message to the internal list of the procedure parsing.
     * @param operationIdentifier Operation identifier
     * @param parameters Parameter from the message
     * @param split Response from the normal AT-procedure
     */
    private void addNewMessage(String operationIdentifier, List <Parameter> parameters, String[] split) {
        // Create a new object for the list of procedures
        Message message = new Message();
        
        // Entries built here get prefix "AT" and type "-". The parameter count comes from the name
        // list and must be above zero, or addParametersToAtMessage stores no values.
        message.setPrefix("AT");
        message.setMessageType("-");
        message.setOperationIdentifier(operationIdentifier);
        message.setNumberOfParameters(parameters.size());
        
        // Add the parameter to the new procedure/message
        addParametersToAtMessage(message, split, parameters);
        // Add the the "AT-message" to the message list of the parsing process.
        getMessages().add(message);
    }
    
    /**
     * Add a new parameter to the object of the message.
     * @param message Object of the message
     * @param split Value of the parameter
     * @param parametersList The parameters of the message
     */
    private void addParametersToAtMessage(Message message, String[] split, List <Parameter> parametersList) {
        
        // Pairs names and values by position up to the shorter of the two lists. Extra values are
        // dropped, and names without a value keep what the map already held. The entry is marked
        // current only if at least one value was written.
        if(message.getNumberOfParameters() > 0) {
            // Get the current state of the parameter of the message
            Map<String, String> parameters = message.getParameters();

            for(int i = 0; i < parametersList.size(); i ++) {
                if(i < split.length){
                    parameters.put(parametersList.get(i).getName(), split[i]);

                    message.setParameters(parameters);
                    message.setCurrent(true);
                }
            }
        }
    }
    
    /**
     * Expects "EASY", a one-character message type at index 4, the identifier, an optional ":" and
     * comma-separated data. Example: "EASY+Send:1,2" gives type "+", identifier "Send" and data
     * "1,2".
     */
    private boolean parseProcedureAll(String procedure) {
        // Limiter for the operation identifier
        String separator = "";
        // The message type of the message
        String messageType = procedure.substring(4, 5);
        // Position of the limiter
        int index = procedure.indexOf(":");
        // Name of the event
        String operationIdentifier;
        
        if(index > 0) {
            // The datagram contain a limiter
            // Extract the operation identifier
            index = procedure.indexOf(":");
            operationIdentifier = procedure.substring(5, index);
            separator = ":";
        } else {
            // The datagram without a limiter
            operationIdentifier = procedure.substring(5);
        }
            
        // Finds only identifiers announced earlier by a help procedure; otherwise the line returns
        // false. For "EASY+Send:1,2" the prefix length below is 4 + 1 + 4 + 1 = 10.
        Message message = suchMessageProcedureConfirm(MessageType.suchenMessageType(messageType), operationIdentifier);
        
        // Check if the message has the first confirmation
        if(message != null) {
            // Determine the size of the received procedure
            int length = "EASY".length() + messageType.length() + operationIdentifier.length() + separator.length();
            // Delete the prefix from the procedure/datagram
            procedure = procedure.substring(length);
            // Carries the data from the procedure
            String[] split = new String[message.getNumberOfParameters()];
            
            // Check for transmit "EASY#Indication:TX"
            if(operationIdentifier.equals("TX")) {
                // Split the procedure parameter
                for(int i = 0; i < message.getNumberOfParameters(); i ++) {
                    // The payload has the index there for the split
                    if(i == 3) {
                        // For TX, field 3 takes all remaining text, so commas inside the payload
                        // do not split it. Fields 0 to 2 each need a trailing comma.
                        split[i] = procedure;
                    } else {
                        // Split the other parameters
                        index = procedure.indexOf(",");
                        split[i] = procedure.substring(0, index);
                        procedure = procedure.substring(index + 1);
                    }
                }
            } else {
                // Each data point is separated by a comma
                // Split the string at the comma since the data of this string is separated by comma
                split = procedure.split(",");
            }
            
            // Check that the specified procedure has the required number of parameters
            if(split.length == message.getNumberOfParameters()) {
                // Fit the data to the parameter of the message
                for(int i = 0; i < message.getNumberOfParameters(); i ++) {
                    // Write the data point to its associated parameter
                    message.getParameters().put(message.getParameters().get(String.valueOf(i)), split[i]);
                }
                
                // Values were stored under the names the help map lists for each position (key "0"
                // -> "Port"). This needs a help definition with those keys.
                message.setCurrent(true);
                
                return true;
            } else if(messageType.equals("+") || split.length == 1)
                return true;
        }
        
        // Reached when no definition matches. Also reached when the field count differs and the
        // type is not "+" and there is more than one field.
        return false;
    }
    
    /**
     * Get the object of a specific message type and operation identifier.
     * @param messageType Type of the time sensitive message
     * @param operationIdentifier Type of the message
     * @return A message object with the specified message type and operation identifier
     */
    synchronized public Message suchMessageProcedureConfirm(MessageType messageType, String operationIdentifier) {
        
        // Returns the first entry in list order whose type and identifier both match. Entries with
        // a null type or identifier throw inside the try and are skipped. Synchronized on this
        // object, the same lock as getMessages.
        for (Message message : getMessages()) {
            try {
                // Check if the procedure has the specified message type and operation identifier
                if(message.getMessageType().equals(messageType.getName()) && message.getOperationIdentifier().equals(operationIdentifier)) {
                    // Return the procedure/message
                    return message;
                }
            } catch (NullPointerException e) {
                System.out.println();
            }
        }
        
        return null;
    }
    
    /**
     * Parses a help procedure from the EASY_IF interface
     * @param procedure A help procedure for all available events
     * @return State of the help procedure
     */
    private boolean parseProcedureHelp(String procedure) {
        // Remove the prefix "EASY-Help:"
        procedure = procedure.substring("EASY-Help:".length());

        // Split data into parts
        String[] split = procedure.split(",");
        
        // The procedure must have a length of three or larger
        if(split.length >= 3) {
            // Must be "+", "-" or "~"; else it's wrong
            if(split[1].equals("+") || split[1].equals("-") || split[1].equals("~")) {
                // Format: "EASY-Help:<identifier>,<type>,<count>,<name>...", where type is "+",
                // "-" or "~" and at least count names follow. A non-numeric count throws
                // NumberFormatException. Each call appends a new definition, so for a repeated
                // identifier the earlier one wins in lookups.
                getMessages().add(new Message());
                Message message = getMessages().get(getMessages().size() - 1);

                message.setPrefix("EASY");
                
                // Carries the operation identifier
                message.setOperationIdentifier(split[0]);
                // Assign the specified message type to the specified message
                message.setMessageType(split[1]);
                // Number of parameters from the specified event
                message.setNumberOfParameters(Integer.parseInt(split[2]));

                if(message.getNumberOfParameters() > 0) {
                    // Example: "EASY-Help:Send,+,2,Port,Data" gives
                    // {"0":"Port","1":"Data","Port":"","Data":""}. Positions map to names, and
                    // each name starts empty until parseProcedureAll fills it.
                    Map<String, String> parameters = new HashMap<>();

                    for(int i = 0; i < message.getNumberOfParameters(); i ++) {
                        parameters.put(String.valueOf(i), split[i + 3]);
                        parameters.put(split[i + 3], "");

                        message.setParameters(parameters);
                    }                
                } else if(split[2].equals("0") && split.length >= 4) {
                    // A zero count followed by names returns false without setting availableHelp.
                    // The definition appended above stays in the list.
                    return false;
                }

                // Set the "help state" to true
                availableHelp = true;
                
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * To check the "help state"
     * @return States that a help procedure is available.
     */
    public boolean isAvailableProcedureHelpList() {
        return availableHelp;
    }

    /**
     * Both indexes are first occurrences, so the line break must follow "EASY". Example:
     * "xxEASY+Send:1\n" gives "EASY+Send:1". Lines lacking "EASY" or a "\n" pass through
     * unchanged.
     */
    private String purgeProcedure(String procedure) {
        if(procedure.contains("EASY") && procedure.contains("\n")) {
            int beforeIndex = procedure.indexOf("EASY");
            int afterIndex = procedure.indexOf("\n");

            return procedure.substring(beforeIndex, afterIndex);
        } else
            return procedure;
    }
    
    public void clearMessage() {
        getMessages().clear();
    }

    /**
     * Returns "" when procedure is not found or the mode is neither EASYIF nor AT.
     */
    public static String parseDeviceInfo(String response, String procedure, DeviceMode device) {

        // EASY Interface
        if(device == DeviceMode.EASYIF) {
            int beginIndex = response.indexOf(procedure);

            // The text starts a fixed 12 characters after the start of procedure, not after its
            // length. It must contain "EASY#Device:Success" further on.
            if(beginIndex != -1) {
                // Remove prefix from the string
                String string = response.substring(beginIndex + 12);

                int endIndex = string.indexOf("EASY#Device:Success");

                return string.substring(0, endIndex);
            }

        } else if(device == DeviceMode.AT) {
            // AT-Interface
            int beginIndex = response.indexOf(procedure);

            if(beginIndex != -1) {
                // Skip the procedure
                beginIndex += procedure.length();

                // Unless procedure is empty, one more character after it is skipped. The "+CGSN: "
                // prefix is then removed, and the text is cut at the first "OK", or kept whole if
                // there is none.
                String string;

                // Remove prefix from the string
                if(procedure.equals(""))
                    string = response.substring(beginIndex);
                else
                    string = response.substring(beginIndex + 1);

                string = string.replace("+CGSN: ", "");

                int endIndex = string.indexOf("OK");

                if(endIndex != -1)
                    return string.substring(0, endIndex);
                else
                    return string;
            } else
                return "";
        }

        return "";
    }

    public synchronized List<Message> getMessages() {
        return messages;
    }

    /**
     * Same pattern as Regex.URC, kept here as its own literal. find() skips text before the first
     * "+". Parameters run over word characters, commas, quotes, dots, spaces and hyphens, and stop
     * at anything else, such as "\r". Example: "+CSCON: 1\r\n" gives identifier "CSCON" and
     * parameters " 1". "+:" matches with both parts empty, which Urc.isEmpty reports as empty.
     */
    public static Urc parsingURC(String response) {
        
        String regex = "\\+(?<operationIdentifier>\\w*):\\n?(?<parameters>[\\w,\". -]*)";

        Pattern pattern = Pattern.compile(regex);
        Matcher match = pattern.matcher(response);

        if(match.find()) {
            return new Urc(match.group("operationIdentifier"), match.group("parameters"));
        } else
            return new Urc();
    }
}
