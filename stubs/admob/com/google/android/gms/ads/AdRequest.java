// Stand-in for the AdMob SDK, which is not served here: just what the app calls, and no ad service.
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {}
    public static final class Builder {
        /**
         * The SDK's builder also takes keywords and other options.
         */
        public AdRequest build() { return new AdRequest(); }
    }
}
