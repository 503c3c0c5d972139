/*
 * Stand-in for the consent manager of the Appodeal ad SDK: reaches no server.
 */
package com.explorestack.consent.exception;

public class ConsentManagerException extends Exception {
    private final int code;

    public ConsentManagerException(String reason, int code) {
        super(reason);
        this.code = code;
    }

    public String getReason() {
        return getMessage();
    }

    public int getCode() {
        return code;
    }
}
