/*
 * Keeps the banner unit id in a writable package-level static, which the tests set and then reset,
 * and reports whether it is non-empty.
 */
package dev.pages.filepilot.twa;

public final class AdsConfig {
    private AdsConfig() {}
    /** The app's AdMob banner unit id. It stays empty until the app has an AdMob account of its own. */
    static String bannerUnitId = "";
    /** True only when a banner unit id is set; otherwise the house banner shows. */
    public static boolean admobLive() { return !bannerUnitId.isEmpty(); }
}
