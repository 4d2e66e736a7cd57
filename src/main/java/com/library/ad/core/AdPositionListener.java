package com.library.ad.core;

/**
 * 广告界面的事件监听器
 */
public interface AdPositionListener {
    /**
     * Receives the position that BaseAdView stores through setPosition.
     */
    void onAdShown(int position);

    void onAdHidden(int position);

    /**
     * Called by the ad views on a click; it is reported through onAdShown.
     */
    default void onAdClick(int position) {
        onAdShown(position);
    }
}
