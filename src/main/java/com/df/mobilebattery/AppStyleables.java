package com.df.mobilebattery;

import com.battery.saver.R;

/**
 * Attribute arrays for the custom views' obtainStyledAttributes calls, declared in res/values/attrs.xml.
 * Each array lists its attributes in the index order the view reads them.
 */
public final class AppStyleables {

    private AppStyleables() {
    }

    public static final class Styleable {
        /** AdvancedCheckBox: 0 title, 1 subtitle. */
        public static final int[] AdvancedCheckBox = { R.attr.title, R.attr.subtitle };
    }

    public static final class AdvancedCheckBoxStyleable {
        /** HorizontalItemView: 0 type, 1 text. */
        public static final int[] HorizontalItemView = { R.attr.type, R.attr.text };
    }
}
