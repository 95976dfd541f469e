/*
 * Immutable holder of one app's eCPM, its ppr and its banner id, set once in the constructor and
 * only read afterwards.
 */
package com.appnext.core;

/**
 * The eCPM of a placement's best app, as handed to apps.
 */
public class ECPM {
    private final float ecpm;
    private final float ppr;
    private final String banner;

    public ECPM(float ecpm, float ppr, String banner) {
        this.ecpm = ecpm;
        this.ppr = ppr;
        this.banner = banner;
    }

    public float getEcpm() {
        return ecpm;
    }

    public float getPpr() {
        return ppr;
    }

    public String getBanner() {
        return banner;
    }

    @Override
    public String toString() {
        // Java string concatenation prints a null banner as the word null rather than throwing.
        return "ECPM(ecpm=" + ecpm + ", ppr=" + ppr + ", banner=" + banner + ")";
    }
}
