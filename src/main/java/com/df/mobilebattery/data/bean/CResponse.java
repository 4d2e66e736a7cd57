/*
 * Holds a parsed reply made of a protocol string, a return code and a list of ad entries. Each
 * AdsBean pairs an ad string with a placement string, and both classes print their fields for
 * logging through toString.
 */
package com.df.mobilebattery.data.bean;

import java.util.List;

public class CResponse {

    private String protocol;
    private String returnCode;

    /**
     * Stays null until setAds is called, in which case toString prints "ads=null".
     */
    private List<AdsBean> ads;

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(String returnCode) {
        this.returnCode = returnCode;
    }

    public List<AdsBean> getAds() {
        return ads;
    }

    public void setAds(List<AdsBean> ads) {
        this.ads = ads;
    }

    /**
     * Prints the ads list through List.toString, which in turn calls AdsBean.toString for each
     * element.
     */
    @Override public String toString() {
        return "CResponse{"
            + "protocol='"
            + protocol
            + '\''
            + ", returnCode='"
            + returnCode
            + '\''
            + ", ads="
            + ads
            + '}';
    }

    /**
     * One ad entry. Both fields stay null until they are set.
     */
    public static class AdsBean {
        private String ad;
        private String placement;

        public String getAd() {
            return ad;
        }

        public void setAd(String ad) {
            this.ad = ad;
        }

        public String getPlacement() {
            return placement;
        }

        public void setPlacement(String placement) {
            this.placement = placement;
        }

        @Override public String toString() {
            return "AdsBean{" + "ad='" + ad + '\'' + ", placement='" + placement + '\'' + '}';
        }
    }
}
