/*
 * Relays the events of one InMobi interstitial for a given placement. A successful load shows the
 * ad at once, while a failed load or a failed display passes the placement to the adapter's
 * loadNext. The remaining callbacks only call the superclass.
 */
package com.lansavan.ads.providers.inmobi;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;

import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.listeners.InterstitialAdEventListener;

import java.util.Map;

import unnamed.AdListener;
import unnamed.Placement;

class InMobiInterstitialListener extends InterstitialAdEventListener {

    /**
     * Adapter, placement and activity are fixed at construction and are exactly what loadNext
     * receives on failure.
     */
    final InMobiAdapter adapter;
    final Placement placement;
    final Activity activity;
    /**
     * The caller's ad listener, as given to the constructor.
     */
    AdListener listener;

    public InMobiInterstitialListener(InMobiAdapter adapter, AdListener listener, Placement placement, Activity activity) {
        super();
        this.adapter = adapter;
        this.listener = listener;
        this.placement = placement;
        this.activity = activity;
    }


    @Override
    public void onAdDismissed(InMobiInterstitial inMobiInterstitial) {
        super.onAdDismissed(inMobiInterstitial);
    }

    @Override
    public void onAdDisplayFailed(InMobiInterstitial inMobiInterstitial) {
        // A failed display is handled like a failed load: the placement moves on to the next
        // network.
        super.onAdDisplayFailed(inMobiInterstitial);

        adapter.loadNext(activity, placement);

    }

    @Override
    public void onAdWillDisplay(InMobiInterstitial inMobiInterstitial) {
        super.onAdWillDisplay(inMobiInterstitial);
    }

    @Override
    public void onRequestPayloadCreated(byte[] bytes) {
        super.onRequestPayloadCreated(bytes);
    }

    @Override
    public void onRequestPayloadCreationFailed(InMobiAdRequestStatus inMobiAdRequestStatus) {
        super.onRequestPayloadCreationFailed(inMobiAdRequestStatus);
    }

    @Override
    public void onRewardsUnlocked(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
        super.onRewardsUnlocked(inMobiInterstitial, map);
    }

    @Override
    public void onUserLeftApplication(InMobiInterstitial inMobiInterstitial) {
        super.onUserLeftApplication(inMobiInterstitial);
    }

    @Override
    public void onAdClicked(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
        super.onAdClicked(inMobiInterstitial, map);
    }

    @Override
    public void onAdLoadFailed(InMobiInterstitial inMobiInterstitial, InMobiAdRequestStatus inMobiAdRequestStatus) {
        super.onAdLoadFailed(inMobiInterstitial, inMobiAdRequestStatus);
        Log.d("InMobi", "Unable to load interstitial ad (error message: " + inMobiAdRequestStatus.getMessage());

        // Passes the same placement and activity on, so the next network retries the same request.
        adapter.loadNext(activity, placement);

    }

    @Override
    public void onAdLoadSucceeded(InMobiInterstitial inMobiInterstitial, @NonNull AdMetaInfo adMetaInfo) {
        super.onAdLoadSucceeded(inMobiInterstitial, adMetaInfo);

        // The ad is shown as soon as it loads, so no separate show step follows the load.
        inMobiInterstitial.show();
    }
}
