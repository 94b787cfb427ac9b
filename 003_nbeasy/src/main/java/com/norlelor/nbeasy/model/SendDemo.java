/*
 * Sends a demo text plus the current cell information to the configured cloud server. The payload
 * starts as s="<text>" and each non-empty cell-info key-value pair is appended after a comma. For
 * DEV_KIT and SARA_N2 devices the payload is split into parts of at least 100 characters, except
 * the last, and each part is sent on its own; other types send it in one piece. Both public send
 * methods set TRANSMITTING before sending and ATTACHED afterwards whatever the outcome, and only
 * sendDemoStringWithTime also reads the HTTP status the cloud returns.
 */
package com.norlelor.nbeasy.model;

import com.norlelor.nbeasy.controller.Controller;
import com.norlelor.nbeasy.model.CellInfo.CellInfo;
import com.norlelor.nbeasy.model.CellInfo.CellInfoMap;
import com.norlelor.nbeasy.model.CellInfo.CellInfoType;
import com.norlelor.nbeasy.model.device.DeviceType;
import com.norlelor.nbeasy.model.parsing.HttpResponseStatus;
import com.norlelor.nbeasy.model.parsing.Receive;
import com.norlelor.nbeasy.model.parsing.Result;
import com.norlelor.nbeasy.model.sending.ResultCode;
import com.norlelor.nbeasy.model.sending.SendToNorlelorCloud;

import java.util.ArrayList;
import java.util.Map;

public class SendDemo {

    /**
     * Holds the batch data between setBatchData and transmit, so transmitToCloud sets it right
     * before each send.
     */
    private SendToNorlelorCloud sendToNorlelorCloud;
    private Controller controller;

    public SendDemo(Controller controller) {
        this.controller = controller;
        this.sendToNorlelorCloud = new SendToNorlelorCloud(controller);
    }

    /**
     * Sends every part even after a failure and never waits for an HTTP reply. It returns true
     * only if every part, or the single payload, came back OK; if the second of three parts fails,
     * its code becomes the overall code and the result is false.
     */
    public boolean sendStatisticsWithoutVerification(String demoString, String demoTime) {
        boolean result;
        DeviceType deviceType = controller.getActiveDevice().getDeviceType();
        controller.setModemStatus(ModemStatus.TRANSMITTING);
        if (deviceType == DeviceType.DEV_KIT || deviceType == DeviceType.SARA_N2) {
            Result overallResult = new Result(ResultCode.OK, HttpResponseStatus.HTTP_STATUS_200);
            ArrayList<ResultCode> transmitResults = new ArrayList<>();
            ArrayList<StringBuilder> dataList = splitData(demoString, controller.getCellInfoMap());
            for (StringBuilder data : dataList) {
                ResultCode transmitResult = transmitToCloud(data);
                transmitResults.add(transmitResult);
            }
            for (ResultCode transmitResult : transmitResults) {
                if (transmitResult != ResultCode.OK) {
                    overallResult.setResultCode(transmitResult);
                }
            }
            result = overallResult.getResultCode() == ResultCode.OK;
        } else {
            StringBuilder sb = new StringBuilder(addDemoStringWithTime(demoString));
            sb = addCellInfo(sb);
            ResultCode transmitResult = transmitToCloud(sb);
            result = transmitResult == ResultCode.OK;
        }
        controller.setModemStatus(ModemStatus.ATTACHED);
        return result;

    }

    /**
     * Uses the same split as the method above, but a failed part stops sending and each successful
     * part is followed by reading the cloud's HTTP status.
     */
    public Result sendDemoStringWithTime(String demoString, String demoTime) {
        Result result;
        DeviceType deviceType = controller.getActiveDevice().getDeviceType();
        controller.setModemStatus(ModemStatus.TRANSMITTING);
        if (deviceType == DeviceType.DEV_KIT || deviceType == DeviceType.SARA_N2) {
            result = sendManyParts(demoString, controller.getCellInfoMap());
        } else {
            result = sendOnePart(demoString);
        }
        controller.setModemStatus(ModemStatus.ATTACHED);
        return result;
    }

    private Result sendManyParts(String demoString, CellInfoMap cellInfoMap) {
        Result overallResult = new Result(ResultCode.OK, HttpResponseStatus.HTTP_STATUS_200);
        ArrayList<ResultCode> transmitResults = new ArrayList<>();
        ArrayList<HttpResponseStatus> httpResponseStatusArrayList = new ArrayList<>();
        HttpResponseStatus httpResponseStatus;
        ArrayList<StringBuilder> dataList = splitData(demoString, cellInfoMap);
        for (StringBuilder data : dataList) {
            ResultCode transmitResult = transmitToCloud(data);
            if (transmitResult == ResultCode.OK) {
                transmitResults.add(transmitResult);
                // The status is read straight after each transmit, so the statuses line up with
                // the parts in order.
                httpResponseStatus = new Receive(controller).receivesHttpStatusFromCloud(controller.getParsing(), controller.getActiveDevice().getSyntax());
                httpResponseStatusArrayList.add(httpResponseStatus);
            } else {
                // Parts after the failing one are not sent; the result carries the transmit code
                // and no HTTP status.
                controller.setNotificationErrorText("Incorrect parameters");
                return new Result(transmitResult, null);
            }
        }
        // The first unsuccessful HTTP status replaces the default 200, and any later ones are
        // ignored.
        for (HttpResponseStatus responseStatus : httpResponseStatusArrayList) {
            if (!responseStatus.isStatusSuccessful()) {
                overallResult.setHttpResponseStatus(responseStatus);
                break;
            }
        }
        for (ResultCode transmitResult : transmitResults) {
            if (transmitResult != ResultCode.OK) {
                overallResult.setResultCode(transmitResult);
            }
        }
        return overallResult;
    }

    private ResultCode transmitToCloud(StringBuilder sb) {
        sendToNorlelorCloud.setBatchData(sb.toString());
        return sendToNorlelorCloud.transmit(controller.getTargetServer());
    }

    private Result sendOnePart(String demoString) {
        StringBuilder sb = new StringBuilder(addDemoStringWithTime(demoString));
        sb = addCellInfo(sb);
        ResultCode transmitResult = transmitToCloud(sb);
        if (transmitResult == ResultCode.OK) {
            HttpResponseStatus httpStatus = new Receive(controller).receivesHttpStatusFromCloud(controller.getParsing(), controller.getActiveDevice().getSyntax());
            return new Result(transmitResult, httpStatus);
        } else {
            controller.setNotificationErrorText("Incorrect parameters");
            return new Result(transmitResult, null);
        }
    }

    /**
     * Pairs are appended in the cell-info map's iteration order; empty pairs are skipped, so no
     * empty field or double comma appears.
     */
    private StringBuilder addCellInfo(StringBuilder sb) {
        for (Map.Entry<CellInfoType, CellInfo> entry : controller.getCellInfoMap().entrySet()) {
            String targetCellInfoKeyValuePair = entry.getValue().getNorlelorKeyValuePair(entry.getKey());
            if (!targetCellInfoKeyValuePair.isEmpty()) {
                sb.append(",");
                sb.append(targetCellInfoKeyValuePair);
            }
        }
        return sb;
    }

    private StringBuilder addDemoStringWithTime(String demoString) {
        // Example: hello becomes s="hello", quotes included.
        return new StringBuilder("s=\"" + demoString + "\"");
    }

    /**
     * Only the first part carries the demo string. Later parts start empty, so they get no leading
     * comma. The last builder is added unless it is empty, so the list is never empty (the first
     * part carries the demo string) and no part is empty.
     */
    public ArrayList<StringBuilder> splitData(String demoString, CellInfoMap cellInfoMap) {
        ArrayList<StringBuilder> ret = new ArrayList<>();
        StringBuilder sb = addDemoStringWithTime(demoString);
        for (Map.Entry<CellInfoType, CellInfo> entry : cellInfoMap.entrySet()) {
            String targetCellInfoKeyValuePair = entry.getValue().getNorlelorKeyValuePair(entry.getKey());
            if (!targetCellInfoKeyValuePair.isEmpty()) {
                if (!sb.toString().equals("")) {
                    sb.append(",");
                }
                sb.append(targetCellInfoKeyValuePair);
                // start a new part once the current one reaches 100 characters
                if (sb.length() >= 100) {
                    // A part can run past 100 by the size of its last pair: at 95 characters, a
                    // comma and a 20-character pair give 116, and that part is closed at 116.
                    ret.add(sb);
                    sb = new StringBuilder();
                }
            }
        }
        // Drops only the empty builder that is left when the last pair closed a part.
        if (sb.length() > 0) {
            ret.add(sb);
        }
        return ret;
    }

}
