/*
 * Stand-in for the consent manager of the Appodeal ad SDK: reaches no server.
 */
package com.explorestack.consent;

import com.explorestack.consent.exception.ConsentManagerException;

public interface ConsentInfoUpdateListener {
    void onConsentInfoUpdated(Consent consent);
    void onFailedToUpdateConsentInfo(ConsentManagerException exception);
}
