package com.jaldavan.npf.sdk;

/**
 * An error reported by the SDK: its type, a code (an HTTP status, or -1 for a local cancel) and a message.
 */
public abstract class NPFError {
    public enum ErrorType {
        NPF_ERROR,
        NETWORK_ERROR,
        PROCESS_CANCEL
    }

    protected ErrorType errorType;
    /**
     * The code is an HTTP status, 0 when no answer came, 500 for an unreadable answer, or -1 for a
     * local cancel.
     */
    protected int errorCode;
    protected String errorMessage;

    public ErrorType getErrorType() {
        return errorType;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
