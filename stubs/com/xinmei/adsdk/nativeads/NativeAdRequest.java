// Stand-in for the Kika (xinmei) ad SDK's com.xinmei.adsdk.nativeads.NativeAdRequest: the builder only
// holds what the app sets, for the stand-in com.kika.pluto.ad.PlutoAds to read.
package com.xinmei.adsdk.nativeads;

public class NativeAdRequest {

    public static Builder newBuilder(String oid) {
        return new Builder(oid);
    }

    public static class Builder {
        private final String oid;
        private String iconSize;
        private String creativeSize;
        private int adCount = 1;

        Builder(String oid) {
            this.oid = oid;
        }

        public Builder setIconSize(String iconSize) {
            this.iconSize = iconSize;
            return this;
        }

        public Builder setCreativeSize(String creativeSize) {
            this.creativeSize = creativeSize;
            return this;
        }

        public Builder setAdCount(int adCount) {
            this.adCount = adCount;
            return this;
        }

        public String getOid() {
            return oid;
        }

        public String getIconSize() {
            return iconSize;
        }

        public String getCreativeSize() {
            return creativeSize;
        }

        public int getAdCount() {
            return adCount;
        }
    }
}
