package com.altator.hologram.utils;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * The regular font struck through, for prices before a discount.
 */
public class MyCustomStrikeTextView extends MyCustomTextView {

    public MyCustomStrikeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPaintFlags(getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }
}
