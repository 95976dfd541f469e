/*
 * Wraps a request's error text; toString returns the bare text, so printing the object shows just
 * the message.
 */
package com.appnext.nexdk.domain.model.networkmodels;

public class ErrorMessage {
    private final String errorMessage;

    public ErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return errorMessage;
    }
}
