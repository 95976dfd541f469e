/*
 * Extends LightApp's eCPM fields with the offer's package, links, impression pixel and campaign
 * goal; every string starts empty rather than null, so the getters return empty text for anything
 * the answer left out.
 */
package com.appnext.nexdk.domain.model;

/**
 * One offer of the ad server's answer, as it is cached for a placement.
 */
public class NativeAdsCache extends LightApp {
    private String packageName = "";
    private String title = "";
    private String iconUrl = "";
    private String urlApp = "";
    private String market_url = "";
    private String pixelImp = "";
    private String campaignGoal = "";
    private String category = "";

    public String getPackageName() {
        return packageName;
    }

    public String getUrlApp() {
        return urlApp;
    }

    public String getMarket_url() {
        return market_url;
    }

    public String getPixelImp() {
        return pixelImp;
    }

    public String getCampaignGoal() {
        return campaignGoal;
    }

    @Override
    public String toString() {
        // Prints the banner id from LightApp, then the package and title; the title is readable
        // only through this text.
        return "App(" + getBannerId() + ", " + packageName + ", " + title + ")";
    }
}
