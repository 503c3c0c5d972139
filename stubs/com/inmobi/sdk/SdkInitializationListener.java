/*
 * Stand-in for the InMobi ad SDK: shows no real ads and reaches no server.
 */
package com.inmobi.sdk;

public interface SdkInitializationListener {
    void onInitializationComplete(Error error);
}
