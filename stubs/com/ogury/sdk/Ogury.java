/*
 * Stand-in for the Ogury ad SDK: shows no real ads and reaches no server, so starting it has
 * nothing to set up.
 */
package com.ogury.sdk;

public class Ogury {
    public static void start(OguryConfiguration configuration) {
    }
}
