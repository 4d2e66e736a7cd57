/*
 * Base view for Kika native ads, with each subclass supplying a layout through getLayoutId.
 * renderData keeps the NativeAd, rebuilds the view from that layout, fills the cover, icon,
 * ad-choices icon, text and button, and then registers the view with PlutoAds so SDK clicks reach
 * onAdClicked. onAdClicked forwards the click with this view's position to the BaseAdView
 * listener. onRecycle unregisters the ad, so each registration made in renderData is paired with
 * an unregistration on recycle.
 */
package com.df.mobilebattery.ad.koala;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.battery.saver.R;
import com.df.mobilebattery.utils.FileLogger;
import com.df.mobilebattery.utils.SystemUtils;
import com.kika.pluto.ad.PlutoAds;
import com.koushikdutta.ion.Ion;
import com.library.ad.core.BaseAdView;
import com.xinmei.adsdk.nativeads.AdListeners;
import com.xinmei.adsdk.nativeads.NativeAd;

import java.util.Map;

public abstract class KikaBaseAdView extends BaseAdView<NativeAd> implements AdListeners.ClickListener {

    /**
     * Held from renderData until onRecycle; a non-null value means the view is still registered
     * with PlutoAds.
     */
    private NativeAd nativeAd;

    public KikaBaseAdView(Context context) {

        super(context, null);

    }

    public KikaBaseAdView(Context context, AttributeSet attrs) {

        super(context, attrs);
    }

    @Override
    protected void notifyListener() {
        super.notifyListener();
    }

    @Override
    protected void renderData(@NonNull NativeAd adData) {
        nativeAd = adData;

        // Attached to this view. The copy an earlier render left is removed first, so a second
        // render keeps one layout and one ad-choices icon.
        removeAllViews();
        View.inflate(getContext(), getLayoutId(), this);

        FileLogger.writeLogEntry("kika ad icon > " + adData.getIcon());
        FileLogger.writeLogEntry("kika ad title > " + adData.getTitle());
        FileLogger.writeLogEntry("kika ad description > " + adData.getDescription());
        FileLogger.writeLogEntry("kika ad callToAction > " + adData.getCallToAction());
        FileLogger.writeLogEntry("kika ad rate > " + adData.getRate());
        FileLogger.writeLogEntry("kika ad creative > " + adData.getCreatives());
        FileLogger.writeLogEntry("kika ad getStrategyName > " + adData.getStrategyName());

        FrameLayout container = findViewById(R.id.ad_cover_image_container);

        ImageView coverImage = new ImageView(getContext());
        coverImage.setAdjustViewBounds(true);
        coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // Cover height is the screen width times 10 / 22 in integer math; a 720-pixel screen gives
        // 7200 / 22 = 327 pixels.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                10 * SystemUtils.getScreenWidth(getContext()) / 22
        );

        container.addView(coverImage, lp);

        // Only the 1200x628 creative, the size KikaAdLoader requests, is used; a missing or empty
        // entry leaves the cover blank.
        Map<String, String> covers = nativeAd.getCreatives();
        if (!covers.isEmpty() && covers.size() > 0) {
            String coverUrl = covers.get("1200x628");
            if (!TextUtils.isEmpty(coverUrl)) {
                Ion.with(coverImage).load(coverUrl);
            }
        }

        ImageView iconImage = findViewById(R.id.ad_app_icon);
        String iconUrl = nativeAd.getIcon();
        if (!TextUtils.isEmpty(iconUrl)) {
            Ion.with(iconImage).load(iconUrl);
        }

        // Add the ad choices icon to its container.
        LinearLayout adChoicesContainer = findViewById(R.id.ad_choices_container);
        ImageView adChoicesView = new ImageView(getContext());
        adChoicesView.setImageResource(R.drawable.fb_choices);
        adChoicesContainer.addView(adChoicesView);

        TextView headLine = findViewById(R.id.ad_headline);
        TextView detailText = findViewById(R.id.ad_detail_text);
        TextView button = findViewById(R.id.ad_button);

        headLine.setText(nativeAd.getTitle());
        detailText.setText(nativeAd.getDescription());

        // Falls back to the app's own button string when the ad has no call-to-action text.
        if (!TextUtils.isEmpty(adData.getCallToAction())) {
            button.setText(nativeAd.getCallToAction());
        } else {
            button.setText(getContext().getResources().getString(R.string.kika_btn_desc));
        }

        button.setVisibility(VISIBLE);
        // Passes this view both as the view to register and as the click listener, so SDK clicks
        // arrive in onAdClicked.
        PlutoAds.registerView(nativeAd, this, this);
    }

    /**
     * Forwards clicks with this view's position. Subclasses call super before logging their click event.
     */
    @Override
    public void onAdClicked(String url) {
        if (listener != null) {
            listener.onAdClick(position);
        }
    }

    /**
     * Nothing happens when the SDK finishes handling a click.
     */
    @Override
    public void onAdClickFinished(String url) {
    }

    abstract int getLayoutId();

    @Override
    public void onRecycle() {
        // The null check makes a second recycle do nothing, and clearing the field keeps
        // unregisterView from running twice for one ad.
        if (nativeAd != null) {
            PlutoAds.unregisterView(nativeAd);
            nativeAd = null;
        }
    }
}
