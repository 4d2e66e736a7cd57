// Stand-in for the DoFun native ad SDK's ad data, com.nativead.sdk.PData (created by the stand-in
// PNative).
package com.nativead.sdk;

public class PData {
    private final String title;
    private final String content;
    private final String iconUrl;
    private final String imageUrl;

    PData(String title, String content, String iconUrl, String imageUrl) {
        this.title = title;
        this.content = content;
        this.iconUrl = iconUrl;
        this.imageUrl = imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    /**
     * The stand-in has one icon, whatever size is asked for.
     */
    public String getIconUrl(int size) {
        return iconUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
