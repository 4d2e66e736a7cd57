/*
 * Color arithmetic on packed ARGB ints: one method rescales the alpha, and another interpolates
 * two colors channel by channel through a shared linear helper.
 */
package com.df.mobilebattery.materialdesign.util;

import android.graphics.Color;

public class ColorUtils {
    // Scales the color's alpha channel by the given factor
    public static int withAlpha(int baseColor, float alpha) {
        // Keeps the RGB bits and replaces the alpha; factor 0.5 on alpha 255 gives round(127.5) =
        // 128.
        int a = Math.round(Color.alpha(baseColor) * alpha);
        return (baseColor & 0x00FFFFFF) | (a << 24);
    }

    /**
     * Alpha 0 returns base and 1 returns other, so those ends never go through rounding.
     */
    public static int blend(int base, int other, float alpha) {
        if (base == other)
            return base;
        if (alpha == 0f)
            return base;
        if (alpha == 1f)
            return other;

        final int a = blendChannel(Color.alpha(base), Color.alpha(other), alpha);
        final int r = blendChannel(Color.red(base), Color.red(other), alpha);
        final int g = blendChannel(Color.green(base), Color.green(other), alpha);
        final int b = blendChannel(Color.blue(base), Color.blue(other), alpha);

        return Color.argb(a, r, g, b);
    }

    // Linear interpolation of a single color channel
    private static int blendChannel(int base, int other, float alpha) {
        // Example: base 0, other 255 and alpha 0.5 give round(127.5) = 128.
        return Math.round(base + (other - base) * alpha);
    }
}
