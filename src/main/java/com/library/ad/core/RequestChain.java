/*
 * Runs a list of ad requests either sequentially, trying each in sorted order until one loads, or
 * all at once in batch mode. Every request started through startOrMerge reports to the single
 * inner listener. That listener renders into the attached container or delivers the entry, then
 * either ends the chain or forwards the event to eventListeners. ChainCallbacks see onStart, then
 * onSuccess or onFailure for a sequential run. attach ties the chain to the activity lifecycle, so
 * that destroy drops the container and the callbacks.
 */
package com.library.ad.core;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.ViewGroup;

import com.library.ad.lifecycle.LifecycleBinder;
import com.library.ad.lifecycle.base.AdLifecycle;
import com.library.ad.util.AdUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 负责广告请求的加载工作，支持顺序加载与批量同时加载两种方式
 */
public class RequestChain extends AdLifecycle {
    // 广告展示的容器，为null时只请求广告数据，不绑定界面
    private ViewGroup container;
    // true - 即使存在相同UnitId正在进行的请求，也发起新的请求
    private boolean reload;
    // true - 所有的请求同时发出；false - 按顺序逐个请求，上一个失败后再请求下一个
    private boolean batchMode;
    // 待执行的广告请求
    private final LinkedList<AdRequest<?>> pending = new LinkedList<>();
    /**
     * One-shot callbacks: finishChain notifies them and then empties the list.
     */
    private final List<ChainCallback> callbacks = new ArrayList<>();
    // 广告请求的各阶段回调
    private final List<ChainListener> eventListeners = new ArrayList<>();
    // 广告具体请求状态的回调监听
    private final ChainListener listener = new ChainListener() {
        @Override
        public void onLoaded(AdRequest<?> request, CacheEntry<?> entry) {
            // 广告加载完成，判断是否需要绑定界面
            if (container == null) {// 不需要直接绑定组件
                request.deliver(entry);
            } else {
                request.render(container, entry);
            }

            // Sequential mode ends at the first loaded request and leaves any later pending
            // requests unstarted; batch mode never calls finishChain, so in batch mode the
            // callbacks only receive onStart.
            if (!batchMode) {
                finishChain(true);
            } else {// 批量模式
                dispatchLoaded(request, entry);
            }
        }

        @Override
        public void onLoadStart(String unitId) {
            if (batchMode) {// 顺序模式不管开始时间
                dispatchLoadStart(unitId);
            }
        }

        @Override
        public void onLoadFailed(String unitId) {
            // Example: in a chain [A, B], a failure of A starts B; if B also fails, pending is
            // empty and loadNext reports onFailure.
            if (!batchMode) {// 顺序模式，一个失败再尝试下一个
                loadNext();
            } else {// 批量模式
                dispatchFailed(unitId);
            }
        }
    };

    RequestChain(@NonNull List requests) {
        pending.addAll(requests);
    }

    RequestChain(AdRequest<?>... requests) {
        Collections.addAll(pending, requests);
    }

    /**
     * When the unit id already has a recorded request and reload is off, the passed request is
     * never loaded itself; the recorded one is given its params and this chain's listener instead.
     */
    private void startOrMerge(final AdRequest<?> request) {
        /*
         * 存在相同UnitId正在进行的请求时，将当前请求的参数与回调更新到已有请求上。
         */
        final AdRequest<?> existing = LoaderRegistry.get(request.getUnitId());

        if (existing == null || reload) {
            AdUtil.log("\u4e0d\u5b58\u5728\u76f8\u540cUnitId\u7684\u8bf7\u6c42\uff0c\u53d1\u8d77\u65b0\u7684\u8bf7\u6c42", this);
            request.setListener(listener);
            request.setReload(reload);
            request.load();
        } else {
            AdUtil.log("\u5b58\u5728\u76f8\u540cUnitId\u6b63\u5728\u8fdb\u884c\u7684\u8bf7\u6c42\uff0c\u7528\u6b63\u5728\u8fdb\u884c\u7684\u8bf7\u6c42\u66ff\u6362\u5f53\u524d\u8bf7\u6c42", this);
            existing.setParams(request.getParams());
            existing.setListener(listener);
            existing.setReload(reload);
        }
    }

    private void dispatchLoaded(AdRequest<?> request, CacheEntry<?> entry) {
        for (ChainListener listener : eventListeners) {
            listener.onLoaded(request, entry);
        }
    }

    private void dispatchLoadStart(String unitId) {
        for (ChainListener listener : eventListeners) {
            listener.onLoadStart(unitId);
        }
    }

    private void dispatchFailed(String unitId) {
        for (ChainListener listener : eventListeners) {
            listener.onLoadFailed(unitId);
        }
    }

    private void finishChain(boolean success) {
        for (ChainCallback callback : callbacks) {
            if (success) {
                callback.onSuccess();
            } else {
                callback.onFailure();
            }
        }
        // 一次性回调，没必要再保留了
        callbacks.clear();
        AdUtil.log("\u6574\u4e2a\u4e32\u884c\u8bf7\u6c42\u8fc7\u7a0b\u5b8c\u6210\uff0c\u662f\u5426\u6210\u529f", success, this);
    }

    private void loadAll() {
        for (AdRequest<?> request : pending) {
            startOrMerge(request);
        }
    }

    /**
     * Sorting requires the requests to be mutually Comparable; the sorted order is the order in
     * which they are tried.
     */
    private void loadSequentially() {
        // 对广告请求进行排序
        Collections.sort(pending);
        loadNext();
    }

    private void loadNext() {
        // loadNext is reached both from loadSequentially and from failure events; the lock keeps
        // the empty check and removeFirst together.
        synchronized (pending) {
            if (pending.isEmpty()) {// 所有请求的广告全部都失败了
                finishChain(false);
            } else {
                startOrMerge(pending.removeFirst());// 加载第一个广告
            }
        }
    }

    /**
     * 绑定展示广告的界面
     */
    public RequestChain attach(@NonNull ViewGroup container) {
        // 绑定界面到生命周期
        if (LifecycleBinder.register((Activity) container.getContext(), this)) {
            // The container is kept only when registration succeeds; otherwise it stays null and
            // loaded entries are delivered rather than rendered. The cast above requires the
            // context to be an Activity.
            this.container = container;
        }
        return this;
    }

    public RequestChain addCallback(ChainCallback callback) {
        callbacks.add(callback);
        return this;
    }

    public void start() {
        startRequest(false);
    }

    /**
     * The mode is set before loading because the shared listener reads batchMode on every event;
     * ChainCallbacks get onStart before any request starts.
     */
    public void startRequest(boolean batchMode) {
        this.batchMode = batchMode;
        AdUtil.log("\u6574\u4e2a\u8bf7\u6c42\u6d41\u7a0b\u5f00\u59cb", this);
        for (ChainCallback callback : callbacks) {
            callback.onStart();
        }
        // 开始加载
        if (this.batchMode) {
            loadAll();
        } else {
            loadSequentially();
        }
    }

    RequestChain setReload(boolean reload) {
        this.reload = reload;
        return this;
    }

    /**
     * After destroy the container is null, so any later load result is delivered instead of
     * rendered, and no callback or event listener is notified.
     */
    @Override
    public void destroy() {
        String name = "";
        if (container != null) {
            name = container.getContext().getClass().getSimpleName();
            LifecycleBinder.unregister((Activity) container.getContext(), this);
        }
        AdUtil.log("\u8981\u5c55\u793a\u5e7f\u544a\u7684\u754c\u9762\u9500\u6bc1\u5566", name, this);

        // 断开内部相关对象的引用
        container = null;
        callbacks.clear();
        eventListeners.clear();
    }
}
