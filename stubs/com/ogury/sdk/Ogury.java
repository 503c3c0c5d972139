/*
 * Stand-in for the Ogury ad SDK: shows no real ads and reaches no server.
 */
package com.ogury.sdk;

public class Ogury {
    private static String assetKey = null;

    public static void start(OguryConfiguration configuration) {
        assetKey = configuration.assetKey;
    }
}
