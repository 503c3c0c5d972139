/*
 * Stand-in for the consent manager of the Appodeal ad SDK: reaches no server. The consent update
 * answers that no consent dialog is needed; it fails for an empty app key.
 */
package com.explorestack.consent;

import android.content.Context;

import com.explorestack.consent.exception.ConsentManagerException;

public class ConsentManager {
    private static ConsentManager instance = null;

    public static ConsentManager getInstance(Context context) {
        if (instance == null) instance = new ConsentManager();
        return instance;
    }

    public void requestConsentInfoUpdate(String appKey, ConsentInfoUpdateListener listener) {
        if (appKey == null || appKey.isEmpty()) {
            listener.onFailedToUpdateConsentInfo(new ConsentManagerException("app key is empty", 1));
        } else {
            listener.onConsentInfoUpdated(new Consent(Consent.Status.UNKNOWN));
        }
    }

    public Consent.ShouldShow shouldShowConsentDialog() {
        return Consent.ShouldShow.FALSE;
    }
}
