package com.ye.aiface.source.entity.response;

/**
 * Body of a failed (non-2xx) reply, parsed with fastjson from StatusInfo.message. error holds the
 * business code compared with BusinessCodeEnum codes, such as "00039".
 */
public class ErrorMessageInfo {

    private String error;

    private String message;

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
