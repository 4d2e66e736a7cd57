/*
 * Base view for DoFun native ads. A subclass picks the layout through getContentId, and renderData
 * inflates it into this view, fills the cover, icon, headline, detail text and button from a
 * PData, and makes the whole view clickable. A click reports adData to the SDK and then tells the
 * BaseAdView listener. onRecycle drops the held data, so clicks are meant to fall between
 * renderData and recycling.
 */
package com.df.mobilebattery.ad.dofun;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.battery.saver.R;
import com.df.mobilebattery.utils.FileLogger;
import com.df.mobilebattery.utils.SystemUtils;
import com.koushikdutta.ion.Ion;
import com.library.ad.AdApplication;
import com.library.ad.core.BaseAdView;
import com.nativead.sdk.NativeAdSdk;
import com.nativead.sdk.PData;
import com.nativead.sdk.PNative;

public abstract class DofunNativeAdView extends BaseAdView<PData> implements View.OnClickListener {

    /**
     * Set by renderData and read by onClick to report which ad was clicked; it is null after
     * onRecycle.
     */
    protected PData adData;

    public DofunNativeAdView(Context context) {

        super(context, null);

    }

    public DofunNativeAdView(Context context, AttributeSet attrs) {

        super(context, attrs);
    }

    @Override
    protected void notifyListener() {
        super.notifyListener();
    }

    @Override
    public void renderData(@NonNull PData data) {

        this.adData = data;

        // Attaches the subclass layout to this view so the findViewById calls below resolve inside
        // it.
        inflate(getContext(), getContentId(), this);

        String icon = data.getIconUrl(5);
        String cover = data.getImageUrl();

        FileLogger.writeLogEntry("dofun ad title: " + data.getTitle());
        FileLogger.writeLogEntry("dofun ad icon: " + icon);
        FileLogger.writeLogEntry("dofun ad image: " + cover);
        FileLogger.writeLogEntry("dofun ad content: " + data.getContent());

        FrameLayout container = findViewById(R.id.ad_cover_image_container);

        ImageView coverImage = new ImageView(getContext());
        coverImage.setAdjustViewBounds(true);
        coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // Cover height is 10/22 of the screen width in integer math; a 1080-pixel screen gives
        // 10800 / 22 = 490 pixels.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                10 * SystemUtils.getScreenWidth(getContext()) / 22
        );

        container.addView(coverImage, lp);

        // An empty or null URL skips the load and leaves the image blank.
        if (!TextUtils.isEmpty(cover)) {

            Ion.with(coverImage).load(cover);
        }


        ImageView iconImage = findViewById(R.id.ad_app_icon);
        if (!TextUtils.isEmpty(icon)) {

            Ion.with(iconImage).load(icon);
        }

        TextView headLine = findViewById(R.id.ad_headline);
        TextView detailText = findViewById(R.id.ad_detail_text);
        TextView button = findViewById(R.id.ad_button);

        headLine.setText(data.getTitle());
        detailText.setText(data.getContent());

        button.setText(getContext().getResources().getString(R.string.kika_btn_desc));
        button.setVisibility(VISIBLE);

        // register on click
        setOnClickListener(this);
    }

    @Override
    public void onRecycle() {
        if (adData != null) {
            adData = null;
        }
    }

    abstract int getContentId();

    @Override
    public void onClick(View v) {

        // The click is reported through the PNative for unit d6319, using the same app id string
        // as the loader, and the listener always receives position 0.
        PNative nativeAd = NativeAdSdk.getNative(AdApplication.getContext(), "YOUR_APP_ID", "d6319");
        nativeAd.clickData(adData);
        if (listener != null) {
            listener.onAdClick(0);
        }
    }
}
