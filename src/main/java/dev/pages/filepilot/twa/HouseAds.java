/*
 * Rotates a fixed list of three house ads, one per app start, and builds a tappable coloured strip
 * for the chosen ad that opens LINK in a browser. init must run before banner: it reads and
 * advances a turn counter kept under "houseAd" in the "filepilot" preferences, and it stores its
 * choice in the static picked field that banner reads.
 */
package dev.pages.filepilot.twa;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

/** The house's own banner, shown in the ad dock while AdMob is not live. */
public final class HouseAds {
    private HouseAds() {}
    static final String LINK = "https://maplebrook.example";
    /** Each ad is its headline, its line and its "#RRGGBB" background. */
    private static final String[][] ADS = {
            {"Maplebrook Academy, our online school", "Real teachers and real lessons, all learned from home.", "#12204A"},
            {"Maplebrook music school", "Real teachers and real lessons in music, all learned from home.", "#0277BD"},
            {"Maplebrook language school", "Real teachers and real lessons in languages, all learned from home.", "#2E7D32"},
    };
    /**
     * Null until init runs; because it is static, every activity in the process shares it.
     */
    private static String[] picked = null;

    /** Picks this start's ad in turn; the turn is kept so that the next start shows the next ad. */
    public static void init(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences("filepilot", Activity.MODE_PRIVATE);
        int turn = prefs.getInt("houseAd", 0);
        picked = ADS[turn];
        // With three ads, turn 2 shows ADS[2] and saves (2 + 1) % 3 = 0, so the fourth start shows
        // the first ad again; a saved turn outside 0 to 2 would make ADS[turn] throw.
        prefs.edit().putInt("houseAd", (turn + 1) % ADS.length).apply();
    }

    /** The strip for the ad that init picked, or null when it picked none. */
    public static View banner(Activity activity) {
        if (picked == null) return null;
        LinearLayout strip = Ui.column(activity);
        strip.setBackgroundColor(Ui.color(picked[2]));
        int p = (int) Ui.dp(activity, 10);
        strip.setPadding(p, p, p, p);
        strip.addView(Ui.tv(activity, picked[0], 15, 0xFFFFFFFF, true));
        strip.addView(Ui.gap(activity, 2));
        strip.addView(Ui.tv(activity, picked[1], 12, 0xFFFFF8EC, false));
        strip.setOnClickListener(v -> {
            // When no app can handle the link, startActivity throws and the toast tells the user
            // instead.
            try { activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(LINK))); }
            catch (Exception e) { Toast.makeText(activity, "No browser is available on this phone", Toast.LENGTH_LONG).show(); }
        });
        return strip;
    }
}
