/*
 * Stand-in for the consent manager of the Appodeal ad SDK: reaches no server.
 */
package com.explorestack.consent;

import com.explorestack.consent.exception.ConsentManagerException;

public interface ConsentFormListener {
    void onConsentFormLoaded();
    void onConsentFormOpened();
    void onConsentFormClosed(Consent consent);
    void onConsentFormError(ConsentManagerException exception);
}
