/*
 * Stand-in for the Appodeal ad SDK: shows no real ads and reaches no server. An SDK initialised with
 * a non-empty app key fills a banner or MREC (its view is shown and the loaded callback fires);
 * otherwise the failed callback fires. hide hides the views.
 */
package com.appodeal.ads;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.appodeal.ads.utils.Log;
import com.explorestack.consent.Consent;

public class Appodeal {
    public static final int BANNER = 1, BANNER_VIEW = 2, REWARDED_VIDEO = 4, MREC = 8;

    private static int initializedTypes = 0;
    private static BannerView bannerView = null;
    private static MrecView mrecView = null;
    private static BannerCallbacks bannerCallbacks = null;
    private static MrecCallbacks mrecCallbacks = null;

    /**
     * This method, the other settings methods and cache ignore their arguments here, while the
     * real SDK acts on them.
     */
    public static void setTesting(boolean testing) {
    }

    public static void setLogLevel(Log.LogLevel level) {
    }

    public static void muteVideosIfCallsMuted(boolean mute) {
    }

    public static void disableNetwork(Context context, String network) {
    }

    public static void setAutoCache(int adTypes, boolean autoCache) {
    }

    public static void initialize(Activity activity, String appKey, int adTypes, Consent consent) {
        initialize(activity, appKey, adTypes, consent.getStatus() == Consent.Status.PERSONALIZED);
    }

    public static void initialize(Activity activity, String appKey, int adTypes, boolean consent) {
        // Only the requested types are recorded; the real SDK also starts loading ads.
        if (appKey != null && !appKey.isEmpty()) initializedTypes |= adTypes;
    }

    public static boolean isInitialized(int adType) {
        return (initializedTypes & adType) != 0;
    }

    public static void cache(Activity activity, int adTypes) {
    }

    public static BannerView getBannerView(Activity activity) {
        bannerView = new BannerView(activity);
        return bannerView;
    }

    public static MrecView getMrecView(Activity activity) {
        mrecView = new MrecView(activity);
        return mrecView;
    }

    public static void setBannerCallbacks(BannerCallbacks callbacks) {
        bannerCallbacks = callbacks;
    }

    public static void setMrecCallbacks(MrecCallbacks callbacks) {
        mrecCallbacks = callbacks;
    }

    public static boolean show(Activity activity, int adType) {
        if (adType == BANNER_VIEW) {
            boolean filled = isInitialized(BANNER) && bannerView != null;
            if (filled) bannerView.setVisibility(View.VISIBLE);
            if (bannerCallbacks != null) {
                // Callbacks fire at once inside show, with a fixed height of 50, whereas the SDK
                // calls them after an ad loads from its network.
                if (filled) bannerCallbacks.onBannerLoaded(50, false);
                else bannerCallbacks.onBannerFailedToLoad();
            }
            return filled;
        }
        if (adType == MREC) {
            boolean filled = isInitialized(MREC) && mrecView != null;
            if (filled) mrecView.setVisibility(View.VISIBLE);
            if (mrecCallbacks != null) {
                if (filled) mrecCallbacks.onMrecLoaded(false);
                else mrecCallbacks.onMrecFailedToLoad();
            }
            return filled;
        }
        return false;
    }

    public static void hide(Activity activity, int adTypes) {
        if ((adTypes & (BANNER | BANNER_VIEW)) != 0 && bannerView != null) bannerView.setVisibility(View.GONE);
        if ((adTypes & MREC) != 0 && mrecView != null) mrecView.setVisibility(View.GONE);
    }
}
