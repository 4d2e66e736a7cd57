/*
 * Static factory for request chains and cache queries; newRequest merges into an in-flight request
 * with the same unit id, while newBatchRequest sets reload so each request loads anew.
 */
package com.library.ad.core;

import java.util.List;

/**
 * 创建广告请求链以及查询广告缓存的入口
 */
public class AdRequests {

    public static RequestChain newRequest(List<? extends AdRequest> requests) {
        return new RequestChain(requests).setReload(false);
    }

    public static RequestChain newRequest(AdRequest<?>... requests) {
        return new RequestChain(requests).setReload(false);
    }

    public static boolean isCached(String unitId) {

        return getCachedCount(unitId) > 0;
    }

    /**
     * Goes through refreshEntry, so querying also purges an expired or empty entry.
     */
    public static int getCachedCount(String unitId) {

        return AdCache.getInstance().refreshEntry(unitId);
    }

    public static RequestChain newBatchRequest(List<? extends AdRequest> requests) {
        return new RequestChain(requests).setReload(true);
    }
}
