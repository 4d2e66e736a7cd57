/*
 * Base for ad objects whose destroy LifecycleBinder calls when their Activity ends.
 */
package com.library.ad.lifecycle.base;

/**
 * 绑定到Activity生命周期的广告对象，Activity销毁时调用destroy
 */
public abstract class AdLifecycle {

    public abstract void destroy();
}
