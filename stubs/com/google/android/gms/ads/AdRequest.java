/*
 * Stand-in for the ad network's request, which this project does not rebuild. Its error codes are
 * the ones a load failure reports.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static final int ERROR_CODE_NETWORK_ERROR = 2;

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
