/*
 * Holds app-wide constants: a location interval in minutes and a strings version number.
 */
package it.wind.windtalk.Application;

public class ContractApp {
    public static final long LOCATION_INTERVAL_MINUTES_TIME = 180; // 3 ore
    public static final int STRINGS_VERSION = 2;
}
