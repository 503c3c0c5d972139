/*
 * Receives Appodeal rewarded video events for one placement and activity. Only load failure and
 * show failure act: each hands the placement back to the adapter's loadNext. Every other event
 * does nothing.
 */
package com.lansavan.ads.providers.appodeal;

import android.app.Activity;

import com.appodeal.ads.RewardedVideoCallbacks;

import unnamed.Placement;
import unnamed.RewardedListener;

class AppodealRewardedCallbacks implements RewardedVideoCallbacks {

    final AppodealAdapter adapter;
    final Activity activity;
    final Placement placement;
    RewardedListener listener;

    public AppodealRewardedCallbacks(AppodealAdapter adapter, RewardedListener listener, Placement placement, Activity activity) {
        this.adapter = adapter;
        this.listener = listener;
        this.placement = placement;
        this.activity = activity;
    }

    @Override
    public void onRewardedVideoLoaded(boolean precache) {

    }

    @Override
    public void onRewardedVideoFailedToLoad() {
        // Retries with the activity and placement given at construction.
        adapter.loadNext(activity, placement);
    }

    @Override
    public void onRewardedVideoShown() {

    }

    @Override
    public void onRewardedVideoShowFailed() {
        adapter.loadNext(activity, placement);
    }

    @Override
    public void onRewardedVideoClicked() {
    }

    @Override
    public void onRewardedVideoFinished(double amount, String name) {
    }

    @Override
    public void onRewardedVideoClosed(boolean finished) {
    }

    @Override
    public void onRewardedVideoExpired() {

    }
}
