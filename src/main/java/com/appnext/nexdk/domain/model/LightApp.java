/*
 * Has getters only; bannerId starts empty, and ecpm and ppr start at zero until the fields are
 * filled.
 */
package com.appnext.nexdk.domain.model;

/**
 * The part of an offer that its eCPM is computed from.
 */
public class LightApp {
    private String bannerId = "";
    private float ecpm;
    private float ppr;

    public String getBannerId() {
        return bannerId;
    }

    public float getEcpm() {
        return ecpm;
    }

    public float getPpr() {
        return ppr;
    }
}
