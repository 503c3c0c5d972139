/*
 * Stand-in for the Ogury ad SDK: shows no real ads and reaches no server.
 */
package com.ogury.ed;

import com.ogury.core.OguryError;

public interface OguryOptinVideoAdListener {
    void onAdClicked();
    void onAdClosed();
    void onAdDisplayed();
    void onAdError(OguryError error);
    void onAdLoaded();
    void onAdRewarded(OguryReward reward);
}
