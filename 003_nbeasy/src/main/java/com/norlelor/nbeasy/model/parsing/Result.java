package com.norlelor.nbeasy.model.parsing;

import com.norlelor.nbeasy.model.sending.ResultCode;

/**
 * Outcome of a transmission: the modem's result code and the cloud's HTTP status (null when
 * nothing was sent).
 */
public class Result {

    private ResultCode resultCode;
    private HttpResponseStatus httpResponseStatus;

    public Result(ResultCode resultCode, HttpResponseStatus httpResponseStatus) {
        this.resultCode = resultCode;
        this.httpResponseStatus = httpResponseStatus;
    }

    public ResultCode getResultCode() {
        return resultCode;
    }

    public void setResultCode(ResultCode resultCode) {
        this.resultCode = resultCode;
    }

    public HttpResponseStatus getHttpResponseStatus() {
        return httpResponseStatus;
    }

    public void setHttpResponseStatus(HttpResponseStatus httpResponseStatus) {
        this.httpResponseStatus = httpResponseStatus;
    }
}
