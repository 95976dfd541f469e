/*
 * Lists the errors an ad load, view or eCPM request can end in, each bound to one fixed message;
 * callers compare either the constant's name or that text.
 */
package com.appnext.core;

/**
 * Errors handed to apps; errorMessage is the text that also travels in results and from the ad page.
 */
public enum AppnextError {
    NO_ADS("No Ads"),
    INTERNAL_ERROR("Internal error"),
    FULLSCREEN_NOT_LOADED("Full screen video not loaded"),
    INTERSTITIAL_NOT_LOADED("Interstitial not loaded"),
    REWARDED_NOT_LOADED("Rewarded ad not loaded"),
    MISSING_PLACEMENT_ID("Missing placement id");

    private final String errorMessage;

    AppnextError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
