// Stand-in for Google Mobile Ads' banner AdView. No ad network is reachable here, so no ad ever
// loads: it is a plain view, inflatable from XML, that takes no room unless its size is fixed.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Asks for a banner; none comes, so the view stays empty. */
    public void loadAd(AdRequest request) {
    }

    /** Releases the banner; this stand-in holds nothing. */
    public void destroy() {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(0, widthMeasureSpec), resolveSize(0, heightMeasureSpec));
    }
}
