/*
 * Lets the SDK build NPFError values by filling the abstract base's three protected fields once,
 * in the constructor.
 */
package com.jaldavan.npf.sdk.internal.impl;

import com.jaldavan.npf.sdk.NPFError;

/**
 * The NPFError that the SDK builds.
 */
public class NPFErrorImpl extends NPFError {
    public NPFErrorImpl(ErrorType errorType, int errorCode, String errorMessage) {
        this.errorType = errorType;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
