/*
 * Stand-in for the InMobi ad SDK: shows no real ads and reaches no server. Initialised with a
 * non-empty account id, its banners fill; otherwise initialisation reports an error.
 */
package com.inmobi.sdk;

import android.content.Context;

import org.json.JSONObject;

public class InMobiSdk {
    public static final String IM_GDPR_CONSENT_AVAILABLE = "gdpr_consent_available";

    public enum LogLevel { NONE, ERROR, DEBUG }

    private static boolean initialized = false;

    public static void init(Context context, String accountId, JSONObject consentObject, SdkInitializationListener listener) {
        initialized = accountId != null && !accountId.isEmpty();
        listener.onInitializationComplete(initialized ? null : new Error("Account id is empty"));
    }

    public static boolean isSDKInitialized() {
        return initialized;
    }

    public static void setLogLevel(LogLevel level) {
    }
}
