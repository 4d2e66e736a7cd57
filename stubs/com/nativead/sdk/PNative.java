// Stand-in for the DoFun native ad SDK's placement object, com.nativead.sdk.PNative. cacheData()
// answers once, posted to the main looper: while NativeAdSdk.fill is true it caches one plain ad
// made from the placement (its images are blank PNG files written to the app's cache dir,
// addressed by file:// URIs); otherwise nothing is cached (no fill).
package com.nativead.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PNative {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final Context context;
    private final String appId;
    private final String placementId;
    private PData data;

    PNative(Context context, String appId, String placementId) {
        this.context = context;
        this.appId = appId;
        this.placementId = placementId;
    }

    public void cacheData() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (NativeAdSdk.fill && context != null) {
                    data = new PData(placementId, appId + " " + placementId,
                            imageUri("icon", 100, 100), imageUri("image", 1200, 628));
                }
            }
        });
    }

    public boolean isCached() {
        return data != null;
    }

    public PData getData() {
        return data;
    }

    /**
     * The SDK would open the ad's landing page; the stand-in only logs the click.
     */
    public void clickData(PData data) {
        Log.d("NativeAdSdk", "click " + placementId + " " + (data != null ? data.getTitle() : null));
    }

    private String imageUri(String name, int width, int height) {
        File file = new File(context.getCacheDir(), "dofun_" + name + "_" + width + "x" + height + ".png");
        if (!file.exists()) {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                // the address still resolves locally; the image loader reports the missing file
            } finally {
                bitmap.recycle();
            }
        }
        return Uri.fromFile(file).toString();
    }
}
