/*
 * Stand-in for the InMobi ad SDK: shows no real ads and reaches no server. Nothing loads an
 * interstitial here, so show has nothing to show.
 */
package com.inmobi.ads;

public class InMobiInterstitial {
    public void show() {
    }
}
