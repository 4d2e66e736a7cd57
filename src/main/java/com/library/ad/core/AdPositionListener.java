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
     * Called by the ad views on a click. onAdShown is the ad coming into view, so a click is not
     * reported through it; a listener that acts on clicks overrides this.
     */
    default void onAdClick(int position) {
    }
}
