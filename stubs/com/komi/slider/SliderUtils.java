// Stand-in for the Komi "Slider" library's SliderUtils (com.komi.slider): makes an activity's
// content slide-to-close.
package com.komi.slider;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class SliderUtils {

    /**
     * Wraps the activity's content view (the child of android.R.id.content, so call it after
     * setContentView) in a SliderPanel that follows horizontal drags.
     */
    public static void attachActivity(Activity activity, SliderConfig config) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        View child = content.getChildAt(0);
        SliderPanel panel = new SliderPanel(activity, config);
        content.removeView(child);
        panel.addView(child);
        content.addView(panel, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
