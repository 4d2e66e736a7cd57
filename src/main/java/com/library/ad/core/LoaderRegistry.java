/*
 * Static map from unit id to the in-flight request, kept in an eagerly created singleton;
 * RequestChain consults it to reuse a running request instead of starting a duplicate.
 */
package com.library.ad.core;

import com.library.ad.util.AdUtil;

import java.util.HashMap;

/**
 * 广告单个请求的注册表，按UnitId记录正在进行的请求
 */
class LoaderRegistry {
    private static final LoaderRegistry instance = new LoaderRegistry();
    private final HashMap<String, AdRequest<?>> loaders = new HashMap<>();

    private LoaderRegistry() {

    }

    /**
     * Returns null when no request is recorded; put replaces any earlier one for that id.
     */
    static AdRequest<?> get(String unitId) {

        return instance.loaders.get(unitId);
    }

    static void put(String unitId, AdRequest<?> loader) {
        AdUtil.log("\u5411\u8bf7\u6c42\u8bb0\u5f55\u4e2d\u6dfb\u52a0\u8bf7\u6c42", unitId);
        instance.loaders.put(unitId, loader);
    }

    static void remove(String unitId) {
        AdUtil.log("\u4ece\u8bf7\u6c42\u8bb0\u5f55\u4e2d\u79fb\u9664\u8bf7\u6c42", unitId);
        instance.loaders.remove(unitId);
    }
}
