package com.norlelor.nbeasy.services;

import com.norlelor.nbeasy.controller.Controller;
import com.norlelor.nbeasy.model.Device;
import com.norlelor.nbeasy.model.Message;
import com.norlelor.nbeasy.model.ModemStatus;
import com.norlelor.nbeasy.model.ciphering.Cipher;
import com.norlelor.nbeasy.model.ciphering.E2EAppletCommands;
import com.norlelor.nbeasy.model.ciphering.EncryptionInfo;
import com.norlelor.nbeasy.model.ciphering.ResponseADPU;
import com.norlelor.nbeasy.model.ciphering.SimCardAccess;
import com.norlelor.nbeasy.model.ciphering.Trailer;
import com.norlelor.nbeasy.model.commands.Command;
import com.norlelor.nbeasy.model.commands.Sara_R4;
import com.norlelor.nbeasy.model.sending.ResultCode;
import com.norlelor.nbeasy.response.MessageType;
import com.norlelor.nbeasy.response.Parameter;
import com.norlelor.nbeasy.response.R410;
import com.norlelor.nbeasy.tools.Convert;
import com.norlelor.nbeasy.tools.Time;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.application.Platform;
import javafx.concurrent.Service;
import javafx.concurrent.Task;

import javax.xml.bind.DatatypeConverter;

/**
 * Runs the whole SIM applet encryption on a background thread. Every step that fails returns early
 * with a message, so the later steps always see a working modem, a SIM and an open channel.
 */
public class CipheringService extends Service {

    private final Controller controller;
    private Device device;
    private String plain;
    private int channel;

    public CipheringService(Controller controller) {
        this.controller = controller;
    }

    @Override
    protected Task createTask() {
        return new Task() {

            @Override
            protected Object call() {


                device = controller.getActiveDevice();
                plain = controller.getPlainTextTextField().getText();

                if (restartAndInitModem(false)) setProgress(0.2);
                else {
                    printError(controller.getLanguage("string.restart"));
                    // Returning null still completes the task normally, so succeeded() runs after
                    // each early exit. The error is shown only through the notification text.
                    return null;
                }

                if (checkSim()) setProgress(0.3);
                else {
                    printError(controller.getLanguage("string.noSim"));
                    return null;
                }

                if (restoreImsi()) setProgress(0.4);
                else {
                    printError(controller.getLanguage("string.restore"));
                    return null;
                }

                if (initApplet()) setProgress(0.6);
                else {
                    printError(controller.getLanguage("string.failed") + " " + controller.getLanguage("string.contact"));
                    return null;
                }

                // An empty text field falls back to the field's prompt text. The input is always
                // wrapped as s="...", so the applet never gets an empty plain text.
                byte[] cipheredText = encrypt(selectPlainText(plain.isEmpty()));
                // An empty array is the failure marker used by encrypt() and its helpers.
                if (Arrays.equals(cipheredText, new byte[0])) {
                    closeApplet();
                    printError(controller.getLanguage("string.encFailed"));
                    return null;
                } else setProgress(0.7);

                setCipherTextArea(cipheredText);

                EncryptionInfo encryptionInfo = getEncryptionInfo();
                if (encryptionInfo == null) {
                    closeApplet();
                    printError(controller.getLanguage("string.infoFailed"));
                    return null;
                } else setProgress(0.8);


                viewEncryption(encryptionInfo);
                setProgress(0.9);

                if (closeApplet()) setProgress(1);
                else {
                    printError(controller.getLanguage("string.closeFailed"));
                    return null;
                }
                Platform.runLater(() -> disableGuiElements(false, false, false));
                // The encryption info and cipher text are handed to the controller only after the
                // applet was closed successfully.
                controller.setEncryptionInfo(encryptionInfo);
                controller.setCiphered_text(cipheredText);
                return null;
            }

            private void setDecryptText(byte[] decryptedPlainText) {
                System.out.println("Decrypted plain text: " + Convert.hexToString(Convert.hexToString(Convert.getHex(decryptedPlainText))));
            }

            private void printError(String error) {
                controller.setNotificationErrorText(error);
                System.err.println(error);
            }

            private void setProgress(double value) {
                Platform.runLater(() -> controller.getEncryptProgressBar().setSecondaryProgress(value));
            }
        };
    }

    /**
     * Checks for the SIM-Card with a limited time.
     *
     * @return true, if successful.
     */
    private boolean checkSim() {
        // Up to 10 tries with 1 s pauses, so about 10 s before the SIM counts as missing.
        for (int timeout = 0; timeout < 10; timeout++) {
            ResultCode result = controller.send(Sara_R4.getReadCommands().cpin());
            if (result.isOk()) return true;
            Time.pause(1000);
        }
        return false;
    }

    private void setCipherTextArea(byte[] cipheredText) {
        // Runs on the JavaFX thread because this is called from the task's worker thread.
        Platform.runLater(() -> controller.getCipherTextTextArea().setText(new String(cipheredText)));
        System.out.println("Cipher Text: " + new String(cipheredText));
    }

    private void viewEncryption(EncryptionInfo encryptionInfo) {
        Platform.runLater(() -> {
            controller.getImsiTextField().setText(encryptionInfo.getImsi());
            controller.getEnckvcTextField().setText(encryptionInfo.getEnc_kvc());
            controller.getVerkvcTextField().setText(encryptionInfo.getVer_kvc());
            controller.getCounterTextField().setText(encryptionInfo.getCounter());
            controller.getRandomTextField().setText(encryptionInfo.getRandom_number());
            controller.getCmacTextField().setText(encryptionInfo.getCmac());
        });
    }

    private byte[] selectPlainText(boolean empty) {
        // Both branches produce the same s="..." framing, which is then turned into its raw bytes.
        if (empty) return helperConvertStringToDataBytes("s=\"" + controller.getPlainTextTextField().getPromptText() + "\"");
        else return helperConvertStringToDataBytes("s=\"" + plain + "\"");

    }

    /**
     * disable covers the result labels, fields and cloud button. The ciphering button and the
     * plain text field are controlled separately so each lifecycle state can set them on their
     * own.
     */
    public void disableGuiElements(boolean disable, boolean disableCipheringButton, boolean disablePlainTextField) {

        controller.getCipherTextTextArea().setDisable(disable);

        controller.getImsiLabel().setDisable(disable);
        controller.getEnckvcLabel().setDisable(disable);
        controller.getVerkvcLabel().setDisable(disable);
        controller.getCounterLabel().setDisable(disable);
        controller.getRandomLabel().setDisable(disable);
        controller.getCmacLabel().setDisable(disable);

        controller.getImsiTextField().setDisable(disable);
        controller.getEnckvcTextField().setDisable(disable);
        controller.getVerkvcTextField().setDisable(disable);
        controller.getCounterTextField().setDisable(disable);
        controller.getRandomTextField().setDisable(disable);
        controller.getCmacTextField().setDisable(disable);

        controller.getSendEncryptToCloud().setDisable(disable);
        controller.getChipheringButton().setDisable(disableCipheringButton);
        controller.getPlainTextTextField().setDisable(disablePlainTextField);
    }

    /**
     * Closes the E2EApp.
     *
     * @return true, if successful.
     */
    private boolean closeApplet() {
        // The class byte is "0" plus the channel, and P2 names the channel to close. With channel 1
        // this gives "0170800100", exactly the 10 hex characters passed to csim.
        String command = "0" + channel + "70800" + channel + "00";
        SimCardAccess simCardAccess = procedureSimCardAccess(Sara_R4.getSetCommands().csim(10, command));
        if (!simCardAccess.isResult()) return false;
        ResponseADPU responseADPU = parseResponseAdpu(simCardAccess.getLastSimCardResponse());
        return responseADPU != null && responseADPU.is_command_success();
    }

    /**
     * Decrypt the cipheredText.
     *
     * @param cipheredText ^. which should decrypted
     * @return returns the plain text in bytes.
     */
    private byte[] decrypt(byte[] cipheredText) {
        List<byte[]> cipherTextParts = new Cipher().helpersSplitByLength(cipheredText, 232);
        byte[] plainText = new byte[0];
        int numParts = cipherTextParts.size();

        for (int idx = 0; idx < numParts; idx++) {
            byte[] cipherTextPart = cipherTextParts.get(idx);
            boolean lastPart = idx + 1 >= numParts;
            byte[] plainTextPart = decryptInApplet(cipherTextPart, lastPart);
            if (Arrays.equals(plainTextPart, new byte[0])) return new byte[0];
            else plainText = addBytesArrayToBytesArray(plainText, plainTextPart);
        }
        return plainText;
    }

    /**
     * Decrypt the cipheredTextPart.
     *
     * @param cipherTextPart ^. The Part of the whole cipheredText which should decrypted.
     * @param lastPart       ^. is the decryption for a lastPart ?
     * @return returns the plain text part in bytes.
     */
    private byte[] decryptInApplet(byte[] cipherTextPart, boolean lastPart) {
        SimCardAccess simCardAccess;
        ResponseADPU responseADPU;
        String command;
        // The cipher part holds hex characters, so half its length is the byte count sent as Lc.
        command = "8" + channel + "B3" + (lastPart ? "80" : "00") + "00" + convertDecToHex(cipherTextPart.length / 2) + new String(cipherTextPart);
        simCardAccess = procedureSimCardAccess(Sara_R4.getSetCommands().csim(command.length(), command));
        if (!simCardAccess.isResult() || simCardAccess.getLastSimCardResponse().equals("")) return new byte[0];
        responseADPU = parseResponseAdpu(simCardAccess.getLastSimCardResponse());
        if (responseADPU == null) return new byte[0];
        // SW1 61 means response data is waiting, and SW2 holds its length. That length is fetched
        // below with GET RESPONSE (C0).
        if (!responseADPU.getTrailer().getSw1().equals("61")) return new byte[0];
        String plainTextLength = responseADPU.getTrailer().getSw2();
        command = "8" + channel + "C00000" + plainTextLength;
        simCardAccess = procedureSimCardAccess(Sara_R4.getSetCommands().csim(10, command));
        if (!simCardAccess.isResult() || simCardAccess.getLastSimCardResponse().equals("")) return new byte[0];
        responseADPU = parseResponseAdpu(simCardAccess.getLastSimCardResponse());
        if (responseADPU == null) return new byte[0];
        return helperConvertStringToDataBytes(responseADPU.getBody());
    }

    /**
     * Gets the encryption information.
     *
     * @return the encryption information.
     */
    private EncryptionInfo getEncryptionInfo() {
        // "8" plus channel plus "B2" plus "000000" is 10 characters, matching the length given to
        // csim.
        String command = "8" + channel + "B2" + "000000";
        SimCardAccess simCardAccess = procedureSimCardAccess(Sara_R4.getSetCommands().csim(10, command));
        if (!simCardAccess.isResult() || simCardAccess.getLastSimCardResponse().equals("")) return null;
        ResponseADPU responseADPU = parseResponseAdpu(simCardAccess.getLastSimCardResponse());
        if (responseADPU == null) return null;
        return parseEncryptionInfoHex(responseADPU.getBody());
    }

    /**
     * Parse the response of the applet command.
     *
     * @param encInfoHex ^. Response in hex from the command
     * @return EncryptionInfo object which contains all information for encryption.
     */
    private EncryptionInfo parseEncryptionInfoHex(String encInfoHex) {
        if (encInfoHex.equals("")) return null;
        // The info body must be exactly 66 hex characters. It is split at 18, 6, 6, 16, 4 and 16
        // characters (18+6+6+16+4+16 = 66).
        if (encInfoHex.length() != 66) return null;

        return new EncryptionInfo(encInfoHex.substring(0, 18), encInfoHex.substring(18, 24), encInfoHex.substring(24, 30), encInfoHex.substring(30, 46), encInfoHex.substring(46, 50), encInfoHex.substring(50, 66));
    }

    /**
     * Encrypt the plain_text.
     *
     * @param plain_text ^. which should encrypted.
     * @return returns the cipher text in bytes.
     */
    private byte[] encrypt(byte[] plain_text) {
        // Parts are 224 bytes. Only the last part is padded, so every earlier part is already a
        // multiple of 8.
        List<byte[]> plainTextParts = new Cipher().helpersSplitByLength(plain_text, 224);
        byte[] cipherText = new byte[0];
        int numParts = plainTextParts.size();

        for (int idx = 0; idx < numParts; idx++) {
            byte[] plainTextPart = plainTextParts.get(idx);
            boolean lastPart = idx + 1 >= numParts;
            // The padding plus a last part of at most 224 bytes stays at or below 232, so its
            // length fits the single-byte Lc from convertDecToHex.
            if (lastPart)
                plainTextPart = addBytesArrayToBytesArray(plainTextPart, pkcs5_padding(plainTextPart));
            byte[] cipherTextPart = encryptInApplet(plainTextPart, lastPart);
            if (Arrays.equals(cipherTextPart, new byte[0])) return new byte[0];
            else cipherText = addBytesArrayToBytesArray(cipherText, cipherTextPart);
        }
        return cipherText;
    }

    /**
     * Encrypt the plainTextPart.
     *
     * @param plainTextPart ^. The Part of the whole plainText which should encrypted.
     * @param lastPart      ^. is the encryption for a lastPart ?
     * @return returns the cipher text part in bytes.
     */
    private byte[] encryptInApplet(byte[] plainTextPart, boolean lastPart) {
        SimCardAccess simCardAccess;
        ResponseADPU responseADPU;
        String command;
        // P1 is 80 for the last part and 00 otherwise, which tells the applet whether this part
        // ends the message.
        command = "8" + channel + "B1" + (lastPart ? "80" : "00") + "00" + convertDecToHex(plainTextPart.length) + Convert.getHex(plainTextPart);
        // Here the csim length is the real command length, because the command carries a variable
        // data field.
        simCardAccess = procedureSimCardAccess(Sara_R4.getSetCommands().csim(command.length(), command));
        if (!simCardAccess.isResult() || simCardAccess.getLastSimCardResponse().equals("")) return new byte[0];
        responseADPU = parseResponseAdpu(simCardAccess.getLastSimCardResponse());
        if (responseADPU == null) return new byte[0];
        if (!responseADPU.getTrailer().getSw1().equals("61")) return new byte[0];
        String cipheredTextLength = responseADPU.getTrailer().getSw2();

        // "8" plus channel plus "C00000" plus the two-character SW2 always gives 10 characters.
        command = "8" + channel + "C00000" + cipheredTextLength;
        simCardAccess = procedureSimCardAccess(Sara_R4.getSetCommands().csim(10, command));
        if (!simCardAccess.isResult() || simCardAccess.getLastSimCardResponse().equals("")) return new byte[0];
        responseADPU = parseResponseAdpu(simCardAccess.getLastSimCardResponse());
        if (responseADPU == null) return new byte[0];
        helperConvertStringToDataBytes(responseADPU.getBody());
        return helperConvertStringToDataBytes(responseADPU.getBody());
    }

    /**
     * Convert decimal to a dual-hex string.
     *
     * @param length ^. decimal value of a length.
     * @return the string.
     */
    private String convertDecToHex(int length) {
        // Pads to two hex digits, so 5 gives "05" and 224 gives "E0". Values above 255 would give
        // three digits.
        String hex = Integer.toHexString(length).toUpperCase();
        return hex.length() < 2 ? "0" + hex : hex;
    }


    /**
     * Addition of two byte array to one byte array.
     *
     * @param bytesArray_1 ^. First part of the byte array.
     * @param bytesArray_2 ^. Second part of the byte array.
     * @return the combined byte array.
     */
    private byte[] addBytesArrayToBytesArray(byte[] bytesArray_1, byte[] bytesArray_2) {
        // Appends the second array after the first. Either array may be empty.
        byte[] bytes = new byte[bytesArray_1.length + bytesArray_2.length];
        for (int i = 0; i < bytes.length; i++) {
            if (i < bytesArray_1.length) bytes[i] = bytesArray_1[i];
            else bytes[i] = bytesArray_2[i - bytesArray_1.length];
        }
        return bytes;
    }

    /**
     * Builds the PKCS#5 padding for the last plain text part.
     *
     * @param plainTextPart ^. Element of the whole plain text.
     * @return padding bytes, each holding the padding length, that fill the part up to a multiple of 8.
     */
    private byte[] pkcs5_padding(byte[] plainTextPart) {
        // The result is always 1 to 8. A length of 13 gives 3 bytes of 0x03, and a length of 16
        // gives a full block of 8 bytes of 0x08.
        int paddingLength = 8 - plainTextPart.length % 8;
        byte[] bytes = new byte[paddingLength];
        for (int i = 0; i < bytes.length; i++) {
            // Because paddingLength is at most 8, "0" plus paddingLength is a two-character number
            // from "01" to "08".
            bytes[i] = DatatypeConverter.parseByte("0" + paddingLength);
        }
        return bytes;
    }

    /**
     * Helper function, which convert an ATString in byte array.
     *
     * @param atString ^. String which should be conveted.
     * @return byte array contains alpha-numerical values from the string.
     */
    private byte[] helperConvertStringToDataBytes(String atString) {
        // Converting to hex and back gives the string's bytes in the platform default charset.
        return Convert.hexStringToByteArray(DatatypeConverter.printHexBinary(atString.getBytes()));
    }

    /**
     * Select command APDUs for the applet is used and the applet is in an initialized state.
     *
     * @return the status of the initializing the applet.
     */
    private boolean initApplet() {
        // The channel field is used by every later applet command until closeApplet().
        channel = getNextAvailableChannel();
        if (channel == 0) return false;
        // The fixed length 42 must equal the total length of "0" plus channel plus SELECT_APPLET.
        SimCardAccess simCardAccess = procedureSimCardAccess(Sara_R4.getSetCommands().csim(42, "0" + channel + E2EAppletCommands.SELECT_APPLET));
        if (!simCardAccess.isResult()) return false;
        ResponseADPU responseADPU = parseResponseAdpu(simCardAccess.getLastSimCardResponse());
        return responseADPU != null && responseADPU.is_command_success();
    }


    /**
     * Checks for next available channel.
     *
     * @return the next available channel or 0 on error.
     */
    private int getNextAvailableChannel() {
        SimCardAccess simCardAccess = procedureSimCardAccess(Sara_R4.getSetCommands().csim(10, E2EAppletCommands.CHANNEL_OPEN.getName()));
        if (!simCardAccess.isResult()) return 0;
        ResponseADPU responseADPU = parseResponseAdpu(simCardAccess.getLastSimCardResponse());
        if (responseADPU == null) return 0;
        if (responseADPU.getBody() == null) return 0;
        int newChannel;
        try {
            // The body is read as a decimal number, so "01" gives 1.
            newChannel = Integer.parseInt(responseADPU.getBody());
        } catch (NumberFormatException e) {
            return 0;
        }
        // Only channels 1 to 3 are accepted. This keeps the class byte a single hex digit, and 0
        // stays free as the error value.
        if (newChannel >= 1 && newChannel <= 3) return newChannel;
        return 0;
    }

    /**
     * Parse the response of the applet command.
     *
     * @param response ^. Response of the applet command as a continuous string;
     *                 the last four characters are the trailer, the rest is the body.
     * @return responseADPU object which contains trailer and body of the response.
     */
    private ResponseADPU parseResponseAdpu(String response) {
        // A response shorter than the 4-character trailer is rejected. For example, "ABCD9000"
        // gives body "ABCD", SW1 "90" and SW2 "00".
        if (response.equals("")) return null;
        if (response.length() < 4) return null;
        int length = response.length();
        String trailer = response.substring(length - 4, length);
        String body = "";
        if (length > 4) body = response.substring(0, length - 4);
        return new ResponseADPU(new Trailer(trailer.substring(0, 2), trailer.substring(2, 4)),
                body);
    }

    /**
     * Sends a SIM card access command and reads its +CSIM response.
     *
     * @param atCommand the at command
     * @return the response
     */
    private SimCardAccess procedureSimCardAccess(Command atCommand) {

        // The send result is ignored. Success depends only on finding a current +CSIM response
        // message.
        controller.send(atCommand);

        Message message = controller.getParsing().suchMessageProcedureConfirm(MessageType.RESPONSE, R410.CSIM.getName());
        if (message != null && message.isCurrent())
            return new SimCardAccess(true, message.getParameters().get(Parameter.RESPONSE.getName()));
        return new SimCardAccess(false, "");
    }

    /**
     * Restores with the read IMSI; on failure the modem is reset and the IMSI is read again.
     *
     * @return true, if successful
     */
    private boolean restoreImsi() {

        String imsi = readImsi(false);
        // The loop ends on a successful restore, an empty IMSI or a second failed restore. The
        // first failed restore resets the modem and reads the IMSI again.
        for (int tries = 0; tries < 2 && !imsi.equals(""); tries++) {
            if (new Cipher().restore(imsi)) {
                System.out.println(imsi);
                return true;
            } else if (tries == 0) imsi = readImsi(true);
        }
        return false;
    }

    /**
     * Sends the AT command +CIMI and parse the response.
     *
     * @return String value of the IMSI
     */
    private String readImsi(boolean do_reset_before_read) {
        if (do_reset_before_read) restartAndInitModem(true);
        String imsi = "";
        // Up to 600 tries with 100 ms pauses, so roughly 60 s before giving up with an empty
        // string.
        for (int i = 0; i < 600 && imsi.equals(""); i++) {
            ResultCode result = controller.send(Sara_R4.getActionCommands().cimi());
            if (result == ResultCode.OK) imsi = parsingImsi(controller.getSerialComm().getSerialReader().getResponse());
            Time.pause(100);
        }
        return imsi;
    }

    /**
     * Gets the IMSI, if existed in string.
     *
     * @param response ^.
     * @return the IMSI
     */
    private String parsingImsi(String response) {
        // Takes the first run of 15 digits in the serial response.
        String regex = "(?<imsi>[0-9]{15})";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(response);
        if (matcher.find()) return matcher.group("imsi");
        else return "";
    }

    /**
     * Generic initiating commands for the modem.
     *
     * @param do_reset ^. do reset the modem
     * @return the status of the activation the modem.
     */
    private boolean restartAndInitModem(boolean do_reset) {
        // Without do_reset the modem is only re-initialised, not rebooted.
        if (do_reset && !reboot()) return false;
        List<Command> atCommands = Arrays.asList(
                Sara_R4.getActionCommands().ate0(),
                Sara_R4.getSetCommands().cmee(1),
                Sara_R4.getSetCommands().urat(8),
                Sara_R4.getSetCommands().cereg(2),
                Sara_R4.getSetCommands().cmer(3, 0, 0, 2, 0),
                Sara_R4.getSetCommands().ucind(2052),
                Sara_R4.getSetCommands().udconf(1, 1)
        );

        // Stops at the first command that does not return OK.
        return sendAtCommands(atCommands);
    }

    /**
     * Sends a list of at commands.
     *
     * @param atCommands the at commands
     * @return true, if successful
     */
    private boolean sendAtCommands(List<Command> atCommands) {
        for (Command atCommand : atCommands) {
            ResultCode resultCode = controller.send(atCommand);
            if (resultCode != ResultCode.OK) return false;
        }
        return true;
    }

    /**
     * Reboots the modem and waits until it answers again.
     *
     * @return true, if successful
     */
    private boolean reboot() {
        int round = 0, rounds = 3000;

        // The port is opened first so the reboot command can be sent at all.
        if (!controller.getSerialComm().isConnected())
            controller.comPortOpen(device.getPort());

        controller.setModemStatus(ModemStatus.DETACHED);

        if (controller.send(Sara_R4.getSetCommands().cfun(4, 1)) == ResultCode.OK) {
            // 3000 rounds of 10 ms give about 30 s. The port is reopened each round until the
            // modem answers AT.
            for (; round < rounds; round++) {
                Time.pause(10);
                if (controller.comPortOpen(device.getPort())) {
                    if (controller.send(Sara_R4.getActionCommands().at()) == ResultCode.OK) return true;
                }
            }
        }
        return false;
    }


    @Override
    protected void ready() {
        disableGuiElements(true, true, false);
        controller.getEncryptProgressBar().setSecondaryProgress(0);
        System.err.println("Ciphering service ready");
        super.ready();
    }

    @Override
    protected void scheduled() {
        disableGuiElements(true, false, false);
        controller.getEncryptProgressBar().setSecondaryProgress(0);
        System.err.println("Ciphering service scheduled");
        super.scheduled();
    }

    @Override
    protected void running() {
        // While the task runs, all inputs are locked, including the plain text field and the
        // ciphering button.
        disableGuiElements(true, true, true);
        System.err.println("Ciphering service running");
        super.running();
    }

    @Override
    protected void succeeded() {
        // The results and inputs are enabled again, which also happens after an early error return
        // in call().
        disableGuiElements(false, false, false);
        System.err.println("Ciphering service succeeded");
        super.succeeded();
    }

    @Override
    protected void cancelled() {
        disableGuiElements(true, false, false);
        System.err.println("Ciphering service cancelled");
        super.cancelled();
    }

    @Override
    protected void failed() {
        disableGuiElements(true, false, false);
        System.err.println("Ciphering service failed");
        super.failed();
    }
}
