package com.library.ad.core;

/**
 * 整个请求链的回调：开始，以及最终成功或失败（每次请求链只通知一次）
 */
public interface ChainCallback {

    void onStart();

    void onSuccess();

    void onFailure();

    /**
     * Chain callback whose methods are all no-ops, for callers to override what they need.
     * onSuccess reaches onAdLoaded and then onLoaded; onFailure reaches onAdLoadFailed, onAdFailed
     * and then onFailed, so calling onAdLoadFailed directly also reaches the failure overrides.
     */
    class AdLoadListener implements ChainCallback {

        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess() {
            onAdLoaded();
        }

        @Override
        public void onFailure() {
            onAdLoadFailed();
        }

        public void onAdLoaded() {
            onLoaded();
        }

        public void onLoaded() {
        }

        public void onAdLoadFailed() {
            onAdFailed();
        }

        public void onAdFailed() {
            onFailed();
        }

        public void onFailed() {
        }
    }
}
