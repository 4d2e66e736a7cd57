/*
 * Callbacks one ad request reports by unit id: load start, failure, or the request and cache entry
 * it loaded.
 */
package com.library.ad.core;

/**
 * 单个广告请求各阶段的回调，由AdRequest通知
 */
public interface ChainListener {

    void onLoaded(AdRequest<?> request, CacheEntry<?> entry);

    void onLoadStart(String unitId);

    void onLoadFailed(String unitId);
}
