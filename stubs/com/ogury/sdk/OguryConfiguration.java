/*
 * Stand-in for the Ogury ad SDK: shows no real ads and reaches no server.
 */
package com.ogury.sdk;

import android.content.Context;

public class OguryConfiguration {
    public static class Builder {
        public Builder(Context context, String assetKey) {
        }

        public OguryConfiguration build() {
            return new OguryConfiguration();
        }
    }
}
