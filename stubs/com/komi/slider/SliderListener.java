// Stand-in for the Komi "Slider" library's SliderListener (com.komi.slider), in the variant the
// lock screen implements: asked before a drag is taken, and told when the slide closed the screen.
package com.komi.slider;

import android.view.MotionEvent;

public interface SliderListener {

    /**
     * Called with the ACTION_DOWN of each gesture; false leaves the whole gesture to the views
     * underneath.
     */
    boolean canSlide(MotionEvent motionEvent);

    /**
     * Called once the content has slid fully out.
     */
    void onSlideClosed();
}
