/*
 * Compound row of two text views, a type label and a text value, filled from the type and text XML
 * attributes or from the setters, with 12 sp text in the theme text color by default.
 */
package com.df.mobilebattery.materialdesign.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.battery.saver.R;

public class HorizontalItemView extends LinearLayout {
    private String type;
    private String text;

    TextView typeView;
    TextView textView;

    public HorizontalItemView(Context context) {
        super(context);
        readAttributes(null);
    }

    public HorizontalItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public HorizontalItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    /**
     * Inflation happens here for every constructor, including the one without attributes, which
     * leaves type and text null.
     */
    private void readAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.HorizontalItemView);
            type = typedArray.getString(R.styleable.HorizontalItemView_type);
            text = typedArray.getString(R.styleable.HorizontalItemView_text);
            typedArray.recycle();
        }
        inflateViews();
    }

    private void inflateViews() {
        inflate(getContext(), R.layout.layout_horizontal_item_view, this);
        textView = findViewById(R.id.tv_text);
        typeView = findViewById(R.id.tv_type);

        typeView.setText(type);
        textView.setText(text);

        applyTextStyle();
    }

    private void applyTextStyle() {
        // setTextSize with a bare number is in scaled pixels, so both labels are 12 sp.
        typeView.setTextSize(12);
        textView.setTextSize(12);
        int textColor = getResources().getColor(R.color.text_color);
        typeView.setTextColor(textColor);
        textView.setTextColor(textColor);

    }

    /**
     * Switches both labels to the warning color; nothing here switches them back.
     */
    public void setWarningColor() {
        int color = getResources().getColor(R.color.mode_save_default_warning);
        typeView.setTextColor(color);
        textView.setTextColor(color);
    }

    /**
     * Each setter stores the value in its field and pushes it to the view when that view exists.
     */
    public void setText(@StringRes int res) {
        text = getResources().getString(res);
        if (textView != null) {
            textView.setText(text);
        }
    }

    public void setText(String text) {
        this.text = text;
        if (textView != null) {
            textView.setText(text);
        }
    }

    public void setType(String type) {
        this.type = type;
        if (typeView != null) {
            typeView.setText(type);
        }
    }
}
