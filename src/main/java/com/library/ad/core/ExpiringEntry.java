/*
 * Cache entry bounded by an absolute millisecond deadline and a use limit, where a negative limit
 * means there is no use limit.
 */
package com.library.ad.core;

import java.util.List;

class ExpiringEntry<AdData> extends CacheEntry<AdData> {
    private final long expireAt;
    private final int maxUses;
    // 缓存使用次数，从1开始统计
    private int useCount = 1;

    ExpiringEntry(List<AdData> items, long expireAt, int maxUses) {
        super(items);
        this.expireAt = expireAt;
        this.maxUses = maxUses;
    }

    synchronized void use() {
        useCount += 1;
    }

    @Override
    boolean isValid() {
        // With maxUses 2: valid at start and after one use(), invalid after the second.
        return (expireAt > System.currentTimeMillis()) && (useCount <= maxUses || maxUses < 0);
    }
}
