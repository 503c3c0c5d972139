/*
 * Stand-in for the Ogury ad SDK: shows no real ads and reaches no server. Nothing loads an
 * opt-in video here, so show has nothing to show.
 */
package com.ogury.ed;

public class OguryOptinVideoAd {
    public void show() {
    }
}
