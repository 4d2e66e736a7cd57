/*
 * Holds a list of loaded ad items whose validity rule each subclass decides; clear empties that
 * same list in place.
 */
package com.library.ad.core;

import java.util.List;

public abstract class CacheEntry<AdData> {
    private final List<AdData> items;

    CacheEntry(List<AdData> items) {
        this.items = items;
    }

    abstract boolean isValid();

    List<AdData> getItems() {
        return items;
    }

    void clear() {
        items.clear();
    }
}
