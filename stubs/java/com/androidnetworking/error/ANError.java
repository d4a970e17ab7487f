/* Part of the stand-in for com.androidnetworking (see AndroidNetworking): a failed request. */
package com.androidnetworking.error;

public class ANError extends Exception {
    private final int errorCode;

    public ANError(int errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    @Override
    public String toString() {
        return "ANError{errorCode=" + errorCode + ", message=" + getMessage() + "}";
    }
}
