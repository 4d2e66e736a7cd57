package com.df.mobilebattery.activity.optimize.font;

import android.content.Context;
import android.graphics.Typeface;

public class FontManager {
    private static Typeface primaryTypeface, secondaryTypeface;

    public FontManager(Context context) {
        // Both fields get the same Roboto Light typeface from assets, so primary and secondary
        // fonts are identical.
        primaryTypeface = secondaryTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto_Light.ttf");
    }

    public static FontManager instance;

    /**
     * Lazy and unsynchronised: the context is used only on the first call, and every later call
     * returns the first instance.
     */
    public static FontManager getInstance(Context context) {
        if (instance == null) {
            instance = new FontManager(context);
        }
        return instance;
    }

    public FontStyle getSecondaryFont() {
        return new FontStyle(secondaryTypeface);
    }

    public FontStyle getPrimaryFont() {
        return new FontStyle(primaryTypeface);
    }
}
