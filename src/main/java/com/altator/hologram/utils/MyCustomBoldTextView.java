package com.altator.hologram.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView in the app's bold font, Roboto-Medium.ttf from the assets.
 */
public class MyCustomBoldTextView extends TextView {

    public MyCustomBoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(MyCustomTextView.font(context, "Roboto-Medium.ttf"));
    }
}
