// Stand-in for the ad service's request (com.google.android.gms.ads), which is not rebuilt here.
package com.google.android.gms.ads;

public final class AdRequest {

    /** The error an interstitial reports when the service has no ad for it. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
