package com.library.ad.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.view.ViewGroup;

import com.library.ad.util.AdUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 单个广告位的请求：先查缓存，没有缓存再通过子类的loadAd向广告SDK请求，超时或失败时通知请求链。
 * Sorted with the higher priority first. Used on the main thread; results are posted there.
 */
public abstract class AdRequest<AdData> implements Comparable<AdRequest<?>> {
    private static final long DEFAULT_TIMEOUT = 15000L;
    private static final long DEFAULT_CACHE_TIME = 3600000L;
    // 每条缓存只展示一次
    private static final int MAX_USES = 1;
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    // 广告位，即UnitId
    protected String unitId;
    private int priority;
    private boolean reload;
    private ChainListener listener;
    private OnCacheListener<AdData> onCacheListener;
    private Params params = new Params();
    // true once the current load has been answered, so later results are ignored
    private boolean answered = true;

    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            notifyResult("request_timeout", 0);
        }
    };

    /**
     * The caller's settings, taken over by an in-flight request of the same unit id.
     */
    static class Params {
        Class<? extends BaseAdView> adViewClass;
        AdPositionListener adListener;
        long cacheTime = DEFAULT_CACHE_TIME;
        long timeout = DEFAULT_TIMEOUT;
        String extra;
    }

    /**
     * Called with the ads before they go into the cache.
     */
    public interface OnCacheListener<AdData> {
        void onBeforeCache(List<AdData> list);
    }

    public AdRequest(@NonNull String unitId) {
        this.unitId = unitId;
    }

    /**
     * Starts the SDK request for count ads.
     *
     * @return true when the result will come through notifyResult, false when the request failed
     */
    protected abstract boolean loadAd(int count);

    public String getUnitId() {
        return unitId;
    }

    void setListener(ChainListener listener) {
        this.listener = listener;
    }

    void setReload(boolean reload) {
        this.reload = reload;
    }

    Params getParams() {
        return params;
    }

    void setParams(Params params) {
        this.params = params;
    }

    /**
     * Cache first; otherwise, with a network, asks the SDK and waits at most the timeout.
     */
    void load() {
        answered = false;
        if (listener != null) {
            listener.onLoadStart(unitId);
        }
        CacheEntry<?> cached = AdCache.getInstance().get(unitId);
        if (cached != null) {
            notifyResult("cache_success", cached);
        } else if (!AdUtil.isNetworkConnected()) {
            notifyResult("no_network", null);
        } else {
            AdUtil.log("request from the network", this, unitId, reload);
            LoaderRegistry.put(unitId, this);
            AdUtil.runDelayed(timeoutTask, params.timeout);
            if (!loadAd(1)) {
                notifyResult("load_failure", null);
            }
        }
    }

    /**
     * Reports the result of the current load; only the first call acts. A success carries the
     * entry made by wrapArray / wrapList; anything else counts as a failure.
     */
    protected void notifyResult(final String event, final Object data) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (answered) {
                    AdUtil.log("result already reported, ignored", unitId, event);
                    return;
                }
                answered = true;
                AdUtil.cancelTask(timeoutTask);
                if (LoaderRegistry.get(unitId) == AdRequest.this) {
                    LoaderRegistry.remove(unitId);
                }
                AdUtil.log("result", unitId, event, data);
                if (listener == null) {
                    return;
                }
                if (data instanceof CacheEntry && !((CacheEntry<?>) data).getItems().isEmpty()) {
                    listener.onLoaded(AdRequest.this, (CacheEntry<?>) data);
                } else {
                    listener.onLoadFailed(unitId);
                }
            }
        });
    }

    protected CacheEntry<AdData> wrapArray(AdData[] ads) {
        return wrapList(Arrays.asList(ads));
    }

    protected CacheEntry<AdData> wrapList(List<AdData> ads) {
        List<AdData> items = new ArrayList<>();
        if (ads != null) {
            items.addAll(ads);
        }
        return new ExpiringEntry<>(items, System.currentTimeMillis() + params.cacheTime, MAX_USES);
    }

    /**
     * No view to show the ads in: they go into the cache.
     */
    @SuppressWarnings("unchecked")
    void deliver(CacheEntry<?> entry) {
        if (onCacheListener != null) {
            onCacheListener.onBeforeCache((List<AdData>) entry.getItems());
        }
        AdCache.getInstance().put(unitId, entry);
    }

    /**
     * Shows the first ad in a new view of the ad view class, as the container's only child.
     */
    @SuppressWarnings("unchecked")
    void render(ViewGroup container, CacheEntry<?> entry) {
        BaseAdView<AdData> view;
        try {
            view = params.adViewClass.getConstructor(Context.class).newInstance(container.getContext());
        } catch (ReflectiveOperationException e) {
            AdUtil.log("cannot create the ad view", this, e);
            return;
        }
        view.setPosition(0);
        view.bind((AdData) entry.getItems().get(0), params.adListener);
        container.removeAllViews();
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (entry instanceof ExpiringEntry) {
            ((ExpiringEntry<?>) entry).use();
        }
    }

    @Override
    public int compareTo(@NonNull AdRequest<?> other) {
        return Integer.compare(other.priority, priority);
    }

    protected void setOnCacheListener(OnCacheListener<AdData> onCacheListener) {
        this.onCacheListener = onCacheListener;
    }

    public AdRequest<AdData> setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    /**
     * How long the loaded ads stay in the cache, in milliseconds.
     */
    public AdRequest<AdData> setCacheTime(long cacheTime) {
        params.cacheTime = cacheTime;
        return this;
    }

    /**
     * Same as setCacheTime.
     */
    public AdRequest<AdData> setInterval(long interval) {
        return setCacheTime(interval);
    }

    /**
     * How long to wait for the SDK, in milliseconds.
     */
    public AdRequest<AdData> setTimeout(long timeout) {
        params.timeout = timeout;
        return this;
    }

    public AdRequest<AdData> setAdViewClass(Class<? extends BaseAdView<AdData>> adViewClass) {
        params.adViewClass = adViewClass;
        return this;
    }

    public AdRequest<AdData> setAdListener(AdPositionListener adListener) {
        params.adListener = adListener;
        return this;
    }

    public AdRequest<AdData> setExtra(String extra) {
        params.extra = extra;
        return this;
    }
}
