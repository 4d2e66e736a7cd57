// Stand-in for the status-bar tint library's StatusBarTintHelper (com.statusbar.tint): the same
// status-bar tint view as TintManager, coloured from a colour resource.
package com.statusbar.tint;

import android.app.Activity;

public class StatusBarTintHelper extends TintManager {

    public StatusBarTintHelper(Activity activity) {
        super(activity);
    }

    public void setTintResource(int colorRes) {
        tintView.setBackgroundResource(colorRes);
    }
}
