/*
 * Process-wide store of loaded ad entries keyed by unit id, reached through a lazily created
 * singleton. refreshEntry purges an expired or empty entry, and get goes through it, so callers
 * only receive an entry holding at least one item.
 */
package com.library.ad.core;

import com.library.ad.util.AdUtil;

import java.util.HashMap;

class AdCache {
    /**
     * Volatile so that double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile AdCache instance;
    private final HashMap<String, CacheEntry<?>> entries = new HashMap<>(10);

    private AdCache() {

    }

    static AdCache getInstance() {
        if (instance == null) {
            synchronized (AdCache.class) {
                if (instance == null) {
                    instance = new AdCache();
                }
            }
        }
        return instance;
    }

    /**
     * 删除过期或内容为空的缓存，并返回有效缓存中的广告数量
     *
     * @return >0 存在未过期的缓存，0 无效的缓存
     */
    int refreshEntry(String unitId) {
        // Example: a valid entry with 3 items returns 3 and stays; an empty or expired entry is
        // removed and 0 is returned.
        CacheEntry<?> entry = entries.get(unitId);
        int left = 0;

        if (entry != null) {
            if (entry.isValid()) {// 缓存存在且未过期
                left = entry.getItems().size();
                AdUtil.log("\u7f13\u5b58\u5b58\u5728\u4e14\u672a\u8fc7\u671f", unitId, left);

                // 缓存内容为空时直接删除
                if (left == 0) {
                    AdUtil.log("\u7f13\u5b58\u5b58\u5728\u4e14\u672a\u8fc7\u671f\uff0c\u4f46\u5185\u5bb9\u4e0d\u5b58\u5728\uff0c\u76f4\u63a5\u5220\u9664", unitId);
                    // Empties the list in place, so any other holder of this entry object sees it
                    // empty too.
                    entry.clear();
                    entries.remove(unitId);
                }
            } else {// 缓存存在但已过期，删除缓存
                AdUtil.log("\u7f13\u5b58\u5b58\u5728\u4f46\u5df2\u8fc7\u671f\uff0c\u76f4\u63a5\u5220\u9664", unitId);
                entry.clear();
                entries.remove(unitId);
            }
        } else {// 缓存不存在
            AdUtil.log("\u7f13\u5b58\u4e0d\u5b58\u5728", unitId);
        }
        return left;
    }

    /**
     * 存入缓存，如果缓存已经存在直接覆盖
     */
    void put(String unitId, CacheEntry<?> entry) {
        entries.put(unitId, entry);
    }

    CacheEntry<?> get(String unitId) {
        return refreshEntry(unitId) > 0 ? entries.get(unitId) : null;
    }
}
