/*
 * Callback interfaces that report a picked list position together with its time zone or Wi-Fi
 * security label.
 */
package com.bralatec.scannergenerator.utils;

public interface Listeners {
    interface TimeZoneListener{
        void onSelectedTimeZone(int pos, String timeZone);
    }
    interface WifiSecurityListener{
        void onSelectedSecurityType(int pos, String typeDisplayed);
    }
}
