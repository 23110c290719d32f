package com.altator.hologram.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * A TextView in the app's regular font, roboto.ttf from the assets.
 */
public class MyCustomTextView extends TextView {

    private static final Map<String, Typeface> fonts = new HashMap<>();

    public MyCustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(font(context, "roboto.ttf"));
    }

    /** Loads a font from the assets the first time it is asked for. */
    static Typeface font(Context context, String name) {
        synchronized (fonts) {
            Typeface typeface = fonts.get(name);
            if (typeface == null) {
                typeface = Typeface.createFromAsset(context.getAssets(), name);
                fonts.put(name, typeface);
            }
            return typeface;
        }
    }
}
