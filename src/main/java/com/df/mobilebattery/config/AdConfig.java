package com.df.mobilebattery.config;

import android.text.TextUtils;

import com.df.mobilebattery.data.bean.RecommendApp;
import com.df.mobilebattery.data.remoteconfig.RemoteConfigParams;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * Ad rules set by the remote config, read from RemoteConfigParams on every call (never cached).
 * Each remote-config "ads" entry (CResponse.AdsBean) is recorded with
 * RemoteConfigParams.putString(placement, ad), so the keys below are placement names and every
 * value is a string. A missing or unreadable value means off: rule 0, false, or no app.
 * Rules: 0 no request, 1 Kika (koala) only, 2 DoFun only, 3 both.
 */
public class AdConfig {

    /** Rule for the one-key optimise result ads ("ad1", "d6319"), "0" to "3". */
    public static final String ONKEY_REQUEST_RULE = "onkey_request_rule";
    /** Rule for the deep-save ("advanced saving") ads ("ad2", "d6326"), "0" to "3". */
    public static final String ADVANCED_REQUEST_RULE = "advanced_request_rule";
    /** Rule for the charging lock-screen ads ("ad3", "d6320"), "0" to "3". */
    public static final String LOCKSCREEN_REQUEST_RULE = "lockscreen_request_rule";
    /** "true" (or "1") gives DoFun the priority over Kika. */
    public static final String DOFUN_PRIOR_DISPLAY = "dofun_prior_display";
    /** "true" (or "1") enables the recommended-app card on the main screen. */
    public static final String APP_AD_DISPLAY = "app_ad_display";
    /** The recommended app as RecommendApp JSON. */
    public static final String APP_AD_INFO = "app_ad_info";

    public static int getOnkeyRequestRule() {
        return readRule(ONKEY_REQUEST_RULE);
    }

    public static int getAdvancedRequestRule() {
        return readRule(ADVANCED_REQUEST_RULE);
    }

    public static int getLockscreenRequestRule() {
        return readRule(LOCKSCREEN_REQUEST_RULE);
    }

    public static boolean isDofunPriorDisplay() {
        return readFlag(DOFUN_PRIOR_DISPLAY);
    }

    public static boolean isAppAdDisplay() {
        return readFlag(APP_AD_DISPLAY);
    }

    /** Null when no app is configured or its JSON cannot be read. */
    public static RecommendApp getAppAdInfo() {
        String json = RemoteConfigParams.getString(APP_AD_INFO, null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new Gson().fromJson(json, RecommendApp.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    private static int readRule(String key) {
        try {
            return Integer.parseInt(RemoteConfigParams.getString(key, "0").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static boolean readFlag(String key) {
        String value = RemoteConfigParams.getString(key, "false").trim();
        return "true".equalsIgnoreCase(value) || "1".equals(value);
    }
}
