package com.df.mobilebattery.activity.optimize.font;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Text span that draws and measures the covered characters in the given typeface.
 */
public class FontStyle extends MetricAffectingSpan {
    private final Typeface typeface;

    public FontStyle(Typeface typeface) {
        this.typeface = typeface;
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        tp.setTypeface(typeface);
    }

    @Override
    public void updateMeasureState(TextPaint p) {
        p.setTypeface(typeface);
    }
}
