/*
 * Stand-in for the consent manager of the Appodeal ad SDK: reaches no server. The form has nothing
 * to ask: it loads at once and, shown, closes with no personalised consent.
 */
package com.explorestack.consent;

import android.content.Context;

public class ConsentForm {
    private final ConsentFormListener listener;

    private ConsentForm(ConsentFormListener listener) {
        this.listener = listener;
    }

    public void load() {
        listener.onConsentFormLoaded();
    }

    public void showAsActivity() {
        listener.onConsentFormOpened();
        listener.onConsentFormClosed(new Consent(Consent.Status.NON_PERSONALIZED));
    }

    public static class Builder {
        private ConsentFormListener listener;

        public Builder(Context context) {
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(listener);
        }
    }
}
