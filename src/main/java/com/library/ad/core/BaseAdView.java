/*
 * Base frame for a rendered ad that reports once to its AdPositionListener, when its top edge
 * first falls within the screen height. bind stores the listener and then calls the subclass
 * renderData. onSizeChanged runs the first check and subscribes to scroll changes until the view
 * is reported. Detaching unsubscribes, drops the listener and calls onRecycle.
 */
package com.library.ad.core;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.library.ad.util.AdUtil;

public abstract class BaseAdView<AdData> extends FrameLayout implements ViewTreeObserver.OnScrollChangedListener {
    private final int[] screenLocation = new int[2];
    /**
     * One-shot flag: once it is true, checkVisibility does nothing, so it notifies at most once
     * per view instance.
     */
    private boolean reported;

    protected int position;
    protected AdPositionListener listener;

    public BaseAdView(final Context context) {
        this(context, null);
    }

    public BaseAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        onInit();
    }

    protected void onInit() {

    }

    protected abstract void renderData(@NonNull AdData data);

    final void bind(@NonNull AdData data, AdPositionListener listener) {
        this.listener = listener;
        renderData(data);
    }

    protected void notifyListener() {
        if (listener != null) {
            listener.onAdShown(position);
        }
    }

    public void checkVisibility() {
        if (!reported) {
            getLocationOnScreen(screenLocation);
            // Only the top edge is compared: on a 1920-pixel-high display a top at y=2000 stays
            // unreported, while y=1500 reports, as does any negative y above the screen.
            reported = screenLocation[1] < getResources().getDisplayMetrics().heightPixels;

            if (reported) {
                notifyListener();// 通知外界广告已经滚动到显示区域
                getViewTreeObserver().removeOnScrollChangedListener(this);
            }
        }
    }

    public void onRecycle() {

    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(this);
        // Cleared so no position event reaches the listener once the view has left the window.
        listener = null;
        onRecycle();
        super.onDetachedFromWindow();
    }

    @Override
    public void onScrollChanged() {

        checkVisibility();
    }

    // 数据绑定到布局上才能获取是否展示给用户
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        AdUtil.log("\u6570\u636e\u7ed1\u5b9a\u5230\u5e03\u5c40\u4e0a\uff0c\u68c0\u67e5\u5e7f\u544a\u754c\u9762\u662f\u5426\u5df2\u7ecf\u663e\u793a");
        checkVisibility();

        // 监听滚动事件，直到广告进入显示区域. Added once, and only while not yet reported: a
        // repeated size change first removes the copy added before.
        getViewTreeObserver().removeOnScrollChangedListener(this);
        if (!reported) {
            getViewTreeObserver().addOnScrollChangedListener(this);
        }
    }

    void setPosition(int position) {
        this.position = position;
    }
}
