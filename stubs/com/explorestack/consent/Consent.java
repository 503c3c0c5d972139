/*
 * Stand-in for the consent manager of the Appodeal ad SDK: reaches no server.
 */
package com.explorestack.consent;

public class Consent {
    public enum ShouldShow { TRUE, FALSE, UNKNOWN }

    public enum Status { UNKNOWN, PERSONALIZED, NON_PERSONALIZED, PARTLY_PERSONALIZED }

    private final Status status;

    public Consent(Status status) {
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }
}
