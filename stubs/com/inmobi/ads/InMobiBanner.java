/*
 * Stand-in for the InMobi ad SDK: shows no real ads and reaches no server. A plain grey box
 * where the banner would be; it loads when the SDK is initialised and fails otherwise.
 */
package com.inmobi.ads;

import android.content.Context;
import android.widget.FrameLayout;

import com.inmobi.ads.listeners.BannerAdEventListener;
import com.inmobi.sdk.InMobiSdk;

public class InMobiBanner extends FrameLayout {
    private BannerAdEventListener listener;

    public InMobiBanner(Context context, long placementId) {
        super(context);
        setBackgroundColor(0xFFBDBDBD);
    }

    public void setRefreshInterval(int seconds) {
    }

    public void setListener(BannerAdEventListener listener) {
        this.listener = listener;
    }

    public void load() {
        if (listener == null) return;
        if (InMobiSdk.isSDKInitialized()) listener.onAdLoadSucceeded(this, new AdMetaInfo());
        else listener.onAdLoadFailed(this, new InMobiAdRequestStatus("SDK not initialised"));
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        listener = null;
    }
}
