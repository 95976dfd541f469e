package app.model;

import app.lambda.AdUnitType;

/**
 * Describes one ad: getBehavior gives its AdUnitType, the rest its text, links and install state.
 */
public interface AdDataSource {
    AdUnitType getBehavior();

    String getCampaignId();

    String getPackageName();

    String getStoreUrl();

    String getCategory();

    String getAppId();
    String getDescription();
    String getTitle();
    String getButtonText();
    String getImageUrl();

    boolean isInstalled();
    boolean matchesPackage(String pkg);
}
