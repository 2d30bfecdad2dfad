/*
 * Starts the AdMob SDK and docks a standard-size banner that asks for its ad as soon as it is
 * added.
 */
package dev.pages.filepilot.twa;

import android.app.Activity;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

public final class Ads {
    private Ads() {}
    public static void init(Activity activity) { MobileAds.initialize(activity); }
    public static void banner(Activity activity, LinearLayout dock) {
        AdView ad = new AdView(activity);
        ad.setAdSize(AdSize.BANNER);
        // The unit id is read here, so AdsConfig.bannerUnitId must be set before the banner is
        // built.
        ad.setAdUnitId(AdsConfig.bannerUnitId);
        dock.addView(ad);
        ad.loadAd(new AdRequest.Builder().build());
    }
}
