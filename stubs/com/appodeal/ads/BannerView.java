/*
 * Stand-in for the Appodeal ad SDK: shows no real ads and reaches no server. A plain grey box
 * where the banner would be.
 */
package com.appodeal.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class BannerView extends FrameLayout {
    public BannerView(Context context) {
        super(context);
        setBackgroundColor(0xFF9E9E9E);
    }
}
