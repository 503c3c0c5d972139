/*
 * Stand-in for the Ogury ad SDK: shows no real ads and reaches no server. With no consent
 * screen to show, every question is answered with a refusal.
 */
package com.ogury.cm;

import android.app.Activity;

public class OguryChoiceManager {
    public enum Answer { FULL_APPROVAL, PARTIAL_APPROVAL, REFUSAL, NO_ANSWER }

    public static void ask(Activity activity, OguryConsentListener listener) {
        listener.onComplete(Answer.REFUSAL);
    }
}
