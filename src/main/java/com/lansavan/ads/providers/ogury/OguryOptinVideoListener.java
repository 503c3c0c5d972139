/*
 * Handles the events of one Ogury opt-in video ad for a placement. onAdLoaded shows the ad
 * immediately. onAdError logs a readable message and passes the placement to the adapter's
 * loadNext. Click, close, display and reward only log or do nothing.
 */
package com.lansavan.ads.providers.ogury;

import android.app.Activity;
import android.util.Log;

import com.ogury.core.OguryError;
import com.ogury.ed.OguryOptinVideoAd;
import com.ogury.ed.OguryOptinVideoAdListener;
import com.ogury.ed.OguryReward;

import unnamed.AdListener;
import unnamed.Placement;

class OguryOptinVideoListener implements OguryOptinVideoAdListener {

    final OguryAdapter adapter;
    final Placement placement;
    final Activity activity;
    /**
     * This is the ad that onAdLoaded shows; it is fixed for the listener's lifetime.
     */
    final OguryOptinVideoAd optinVideo;
    /**
     * The caller's ad listener, as given to the constructor.
     */
    AdListener listener;



    public OguryOptinVideoListener(OguryAdapter adapter, AdListener listener, Placement placement, OguryOptinVideoAd optinVideo, Activity activity) {
        this.adapter = adapter;
        this.listener = listener;
        this.placement = placement;
        this.optinVideo = optinVideo;
        this.activity = activity;
    }

    @Override
    public void onAdClicked() {

    }

    @Override
    public void onAdClosed() {
        Log.i("Ogury", "ad closed");
    }

    @Override
    public void onAdDisplayed() {
        Log.i("Ogury", "ad displayed");
    }

    @Override
    public void onAdError(OguryError e) {
        String errorMessage;
        // Error codes 1 to 8 get fixed text and any other code falls back to the SDK's message.
        // The choice only changes the log line, and every path then reaches loadNext.
        switch (e.getErrorCode()) {
            case 1:
                errorMessage = "phone not connected to internet";
                break;
            case 2:
                errorMessage = "ad disabled";
                break;
            case 3:
                errorMessage = "various error (configuration file not synced)";
                break;
            case 4:
                errorMessage = "ad expires in 4 hours if it was not shown";
                break;
            case 5:
                errorMessage = "start method not called";
                break;
            case 6:
                errorMessage = "the sdk initialisation failed";
                break;
            case 7:
                errorMessage = "app in background";
                break;
            case 8:
                errorMessage = "another FloatingAd ad is already displayed";
                break;
            default:
                errorMessage = "load failed: " + e.getMessage();
                break;
        }
        Log.d("Ogury", "on ad error: " + errorMessage);

        adapter.loadNext(activity, placement);

    }

    @Override
    public void onAdLoaded() {
        Log.i("Ogury", "an ad in loaded, ready to be shown");

        // Showing right after loading means the ad appears as soon as it is ready, with no
        // separate show request.
        optinVideo.show();

    }

    @Override
    public void onAdRewarded(OguryReward oguryReward) {
        // The reward is only logged; AdListener declares no event to forward it to.
        Log.i("Ogury", oguryReward.toString());
    }
}
