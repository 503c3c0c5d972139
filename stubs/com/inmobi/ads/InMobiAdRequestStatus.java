/*
 * Stand-in for the InMobi ad SDK: shows no real ads and reaches no server.
 */
package com.inmobi.ads;

public class InMobiAdRequestStatus {
    private final String message;

    public InMobiAdRequestStatus(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
