// Stand-in for the AdMob SDK, which is not served here: just what the app calls, and no ad service.
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);
    final int width, height;
    public AdSize(int width, int height) { this.width = width; this.height = height; }
}
