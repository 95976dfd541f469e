package app.model;

import app.lambda.AdUnitType;

/**
 * Describes one ad request: its placement, AdUnitType and filters, and whether the package it
 * searches by is installed.
 */
public interface AdDataSource {
    AdUnitType getAdUnitType();

    String getPlacementId();

    String getCategories();

    String getSearchByPackage();

    String getSearchKeyword();

    String getSignature();
    String getTrackingId();
    String getSdkVersion();
    String getSpecificCategories();
    String getAdUnitId();

    boolean isInstalled();
    boolean matchesSignature(String signature);
}
