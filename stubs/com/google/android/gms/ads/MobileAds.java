/*
 * Stand-in for the ad network's SDK entry point, which this project does not rebuild: there is no
 * ad service to start, so initialising does nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String applicationId) {
    }
}
