// Stand-in for the AdMob SDK, which is not served here: just what the app calls, and no ad service.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    /**
     * This does nothing; the SDK starts its ad services.
     */
    public static void initialize(Context context) {}
}
