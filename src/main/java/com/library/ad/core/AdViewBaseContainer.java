package com.library.ad.core;

/**
 * Ad container side of the chain callback; its AdLoadListener is ChainCallback.AdLoadListener.
 */
public interface AdViewBaseContainer extends ChainCallback {
}
