/*
 * Maps an EASY interface result line to a ResultCode: the regex takes the word after the colon,
 * the loop matches it against the constant names, and convert folds it into OK, NO_SIM_CARD or
 * ERROR.
 */
package com.norlelor.nbeasy.model.parsing;

import com.norlelor.nbeasy.model.sending.ResultCode;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public enum ResultCodeEasy {

    Success,
    Aborted,
    Failure,
    NotSupported,
    Incorrect,
    Busy,
    InvalidState,
    NoSimCard,
    AttachFailure,
    TxFailure,
    Unknown;

    public static ResultCode findResultCodeInResponse(String response) {

        // For "EASY#Device:Success" the CODE group is "Success", giving OK; a word that names no
        // constant gives UNKNOWN.
        String regex = "^[A-Z]{4}#[A-Z][a-zA-Z]+:(?<CODE>[A-Z][a-zA-Z]+)";

        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(response);

        if(matcher.find()) {
            for (ResultCodeEasy result: values()) {
                if(matcher.group("CODE").equals(result.toString())) {
                    return convert(result);
                }
            }
        }

        return ResultCode.UNKNOWN;
    }

    /**
     * Every code except Success and NoSimCard, including Unknown, counts as ERROR.
     */
    private static ResultCode convert(ResultCodeEasy result) {

        if(result == Success)
            return ResultCode.OK;
        else if(result == NoSimCard)
            return ResultCode.NO_SIM_CARD;
        else
            return ResultCode.ERROR;
    }
}
