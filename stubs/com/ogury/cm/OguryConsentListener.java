/*
 * Stand-in for the Ogury ad SDK: shows no real ads and reaches no server.
 */
package com.ogury.cm;

import com.ogury.core.OguryError;

public interface OguryConsentListener {
    void onComplete(OguryChoiceManager.Answer answer);
    void onError(OguryError error);
}
