// Stand-in for the Kika (Pluto) ad SDK's obfuscated init class com.kika.pluto.ad.b: a(Context)
// initialises the SDK, which here only keeps the application context for PlutoAds.
package com.kika.pluto.ad;

import android.content.Context;

public class b {

    public static void a(Context context) {
        PlutoAds.context = context.getApplicationContext();
    }
}
