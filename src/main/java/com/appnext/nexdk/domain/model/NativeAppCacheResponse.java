/*
 * The apps list starts empty, and getApps hands out the list itself rather than a copy.
 */
package com.appnext.nexdk.domain.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The ad server's offers answer: the placement's apps.
 */
public class NativeAppCacheResponse {
    private List<NativeAdsCache> apps = new ArrayList<>();

    public List<NativeAdsCache> getApps() {
        return apps;
    }
}
