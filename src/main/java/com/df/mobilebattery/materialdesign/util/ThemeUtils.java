/*
 * Helpers for dp-to-pixel conversion, theme color lookup and typed-array attribute types; the
 * color lookup reuses one static TypedValue that each call overwrites.
 */
package com.df.mobilebattery.materialdesign.util;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.TypedValue;

import com.battery.saver.R;

public class ThemeUtils {
  private static TypedValue cachedTypedValue;

  public static int dpToPx(Context context, int dp) {
    // Adding 0.5 before truncating rounds to the nearest pixel: 10dp at density 1.5 is 15.0,
    // giving 15.
    return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                                            context.getResources().getDisplayMetrics()) + 0.5f);
  }

  private static int resolveThemeColor(Context context, int attrId, int defaultValue) {
    if (cachedTypedValue == null) {
      cachedTypedValue = new TypedValue();
    }
    try {
      final Resources.Theme targetTheme = context.getTheme();
      // Passing true follows attribute references to the final value; an unresolved attribute or
      // any exception falls through to defaultValue.
      if (targetTheme != null && targetTheme.resolveAttribute(attrId, cachedTypedValue, true)) {
        // Inline colors fall in the int type range, so their data is the color itself; a string
        // type is looked up as a color resource by id.
        if (cachedTypedValue.type >= TypedValue.TYPE_FIRST_INT && cachedTypedValue.type <= TypedValue.TYPE_LAST_INT) {
          return cachedTypedValue.data;
        } else if (cachedTypedValue.type == TypedValue.TYPE_STRING) {
          return context.getResources().getColor(cachedTypedValue.resourceId);
        }
      }
    } catch (Exception ignored) {}
    return defaultValue;
  }

  public static int getAttrType(TypedArray a, int index) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      return a.getType(index);
    }
    // Before Lollipop the type comes from peekValue, with 0 for an absent index.
    final TypedValue tv = a.peekValue(index);
    return tv == null ? 0 : tv.type;
  }

  public static int getControlHighlightColor(final Context context, final int defaultValue) {
    return resolveThemeColor(context, R.attr.colorControlHighlight, defaultValue);
  }
}
