// Stand-in for the Kika (xinmei) ad SDK's native ad data, com.xinmei.adsdk.nativeads.NativeAd; the
// stand-in com.kika.pluto.ad.PlutoAds creates it.
package com.xinmei.adsdk.nativeads;

import java.util.Map;

public class NativeAd {
    private final String title;
    private final String description;
    private final String callToAction;
    private final String icon;
    // creative size (such as "1200x628") to image address; never null
    private final Map<String, String> creatives;

    public NativeAd(String title, String description, String callToAction, String icon, Map<String, String> creatives) {
        this.title = title;
        this.description = description;
        this.callToAction = callToAction;
        this.icon = icon;
        this.creatives = creatives;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public String getIcon() {
        return icon;
    }

    public Map<String, String> getCreatives() {
        return creatives;
    }

    public double getRate() {
        return 0;
    }

    public String getStrategyName() {
        return "local";
    }
}
