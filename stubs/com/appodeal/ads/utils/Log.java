/*
 * Stand-in for the Appodeal ad SDK: shows no real ads and reaches no server.
 */
package com.appodeal.ads.utils;

public class Log {
    public enum LogLevel { none, debug, verbose }
}
