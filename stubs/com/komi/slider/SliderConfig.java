// Stand-in for the Komi "Slider" library's SliderConfig (com.komi.slider): the options that
// SliderUtils.attachActivity applies to the slide-to-close panel.
package com.komi.slider;

public class SliderConfig {

    /** True: only drags that start near the left edge slide; false: a drag anywhere does. */
    final boolean edge;
    /** Colour drawn behind the sliding content, fading out as the content slides away. */
    final int scrimColor;
    SliderListener listener;

    private SliderConfig(Builder builder) {
        edge = builder.edge;
        scrimColor = builder.scrimColor;
    }

    public void setListener(SliderListener listener) {
        this.listener = listener;
    }

    public static class Builder {
        private boolean edge = true;
        private int scrimColor = 0x99000000;

        public Builder edge(boolean edge) {
            this.edge = edge;
            return this;
        }

        public Builder scrimColor(int scrimColor) {
            this.scrimColor = scrimColor;
            return this;
        }

        public SliderConfig build() {
            return new SliderConfig(this);
        }
    }
}
