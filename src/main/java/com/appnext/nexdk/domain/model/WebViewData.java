/*
 * Immutable triple of the clicked app's URL, campaign goal and package name, set once in the
 * constructor and read through getters by whatever handles the click.
 */
package com.appnext.nexdk.domain.model;

/**
 * What a click on the ad page hands to the click-through: the app's URL, goal and package.
 */
public class WebViewData {
    private final String url;
    private final String campaignGoal;
    private final String packageName;

    public WebViewData(String url, String campaignGoal, String packageName) {
        this.url = url;
        this.campaignGoal = campaignGoal;
        this.packageName = packageName;
    }

    public String getUrl() {
        return url;
    }

    public String getCampaignGoal() {
        return campaignGoal;
    }

    public String getPackageName() {
        return packageName;
    }
}
