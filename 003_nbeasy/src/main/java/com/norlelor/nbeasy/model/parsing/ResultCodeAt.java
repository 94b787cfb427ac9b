/*
 * Sorts an AT response into OK, ERROR or UNKNOWN with one regex whose named groups reuse the
 * constant names, so renaming a constant breaks the group lookup.
 */
package com.norlelor.nbeasy.model.parsing;

import com.norlelor.nbeasy.model.sending.ResultCode;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public enum ResultCodeAt {

    OK,
    ERROR;

    public static ResultCode findResultCodeInResponse(String response) {

        // Without MULTILINE, ^ means the start of the whole input, so "\r\nERROR" yields UNKNOWN.
        String regex = "(?<OK>OK)|^(?<ERROR>ERROR)|^\\+CME (?<CMEERROR>ERROR)";

        Pattern pattern = Pattern.compile(regex);
        Matcher match = pattern.matcher(response);

        if(match.find()) {
            if(match.group(OK.toString()) != null)
                return ResultCode.OK;
            else if(match.group(ERROR.toString()) != null || match.group("CME" + ERROR.toString()) != null)
                return ResultCode.ERROR;
        }

        return ResultCode.UNKNOWN;
    }
}
