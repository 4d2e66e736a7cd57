// Stand-in for the Kika (Pluto) ad SDK's com.kika.pluto.ad.PlutoAds. Nothing leaves the device: each
// load answers once, posted to the main looper, either with one plain ad made from the request
// (its images are blank PNG files written to the app's cache dir, addressed by file:// URIs) or
// with "no fill" (code 1001) while fill is false. Before b.a(Context) it answers code 1019.
package com.kika.pluto.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.xinmei.adsdk.nativeads.AdListeners;
import com.xinmei.adsdk.nativeads.NativeAd;
import com.xinmei.adsdk.nativeads.NativeAdRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class PlutoAds {
    /**
     * Whether loads are filled; set false (by a test or a run) to get "no fill" answers.
     */
    public static boolean fill = true;

    static Context context;
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final WeakHashMap<NativeAd, View> registered = new WeakHashMap<>();

    public static void loadNativeAd(final NativeAdRequest.Builder builder, final AdListeners.NativeAdLoadListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (context == null) {
                    listener.onFailure("sdk not initialized", 1019);
                } else if (!fill) {
                    listener.onFailure("no fill", 1001);
                } else {
                    Map<String, String> creatives = new HashMap<>();
                    if (builder.getCreativeSize() != null) {
                        creatives.put(builder.getCreativeSize(), imageUri(builder.getCreativeSize()));
                    }
                    String icon = builder.getIconSize() != null ? imageUri(builder.getIconSize()) : null;
                    listener.onLoaded(new NativeAd(builder.getOid(), builder.getOid() + " " + builder.getCreativeSize(), "", icon, creatives));
                }
            }
        });
    }

    /**
     * The SDK handles clicks on the registered view and reports them to the listener.
     */
    public static void registerView(NativeAd nativeAd, View view, final AdListeners.ClickListener listener) {
        registered.put(nativeAd, view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdClicked(null);
                listener.onAdClickFinished(null);
            }
        });
    }

    public static void unregisterView(NativeAd nativeAd) {
        View view = registered.remove(nativeAd);
        if (view != null) {
            view.setOnClickListener(null);
        }
    }

    /**
     * A blank PNG of the requested size ("w100" is 100x100, "1200x628" is 1200x628) in the cache
     * dir, as a file:// URI.
     */
    private static String imageUri(String size) {
        String[] parts = size.replace("w", "").split("x");
        int width = Integer.parseInt(parts[0]);
        int height = parts.length > 1 ? Integer.parseInt(parts[1]) : width;
        File file = new File(context.getCacheDir(), "pluto_" + size + ".png");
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
