/*
 * Stand-in for the Appodeal ad SDK: shows no real ads and reaches no server.
 */
package com.appodeal.ads;

public interface MrecCallbacks {
    void onMrecLoaded(boolean isPrecache);
    void onMrecFailedToLoad();
    void onMrecShowFailed();
    void onMrecShown();
    void onMrecClicked();
    void onMrecExpired();
}
