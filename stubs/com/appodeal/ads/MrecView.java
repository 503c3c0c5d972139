/*
 * Stand-in for the Appodeal ad SDK: shows no real ads and reaches no server. A plain grey box
 * where the MREC would be.
 */
package com.appodeal.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class MrecView extends FrameLayout {
    public MrecView(Context context) {
        super(context);
        setBackgroundColor(0xFF757575);
    }
}
