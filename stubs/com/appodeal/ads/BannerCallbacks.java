/*
 * Stand-in for the Appodeal ad SDK: shows no real ads and reaches no server.
 */
package com.appodeal.ads;

public interface BannerCallbacks {
    void onBannerLoaded(int height, boolean isPrecache);
    void onBannerFailedToLoad();
    void onBannerShowFailed();
    void onBannerShown();
    void onBannerClicked();
    void onBannerExpired();
}
