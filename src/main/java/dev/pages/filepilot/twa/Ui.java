/*
 * Static helpers that build views in code for the activity, converting dp to pixels with the
 * screen density so sizes scale across devices.
 */
package dev.pages.filepilot.twa;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class Ui {
    private Ui() {}
    /**
     * Multiplies by display density, e.g. 10 dp at density 3.0 gives 30 px; callers cast the
     * result to int, which drops any fraction.
     */
    public static float dp(Activity activity, float v) { return v * activity.getResources().getDisplayMetrics().density; }
    public static LinearLayout column(Activity activity) { LinearLayout l = new LinearLayout(activity); l.setOrientation(LinearLayout.VERTICAL); return l; }
    public static LinearLayout.LayoutParams wrap() { return new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT); }
    /**
     * Gives full-width, content-height params with a margin of m dp on the left and right and half
     * that on the top and bottom; with m = 8 at density 2.0, px = 16 and mh = 8.
     */
    public static LinearLayout.LayoutParams wrapM(Activity activity, int m) {
        LinearLayout.LayoutParams p = wrap(); int px = (int) dp(activity, m); int mh = px / 2; p.setMargins(px, mh, px, mh); return p;
    }
    public static TextView tv(Activity activity, String s, float size, int color, boolean bold) {
        TextView t = new TextView(activity); t.setText(s); t.setTextSize(size); t.setTextColor(color);
        if (bold) t.setTypeface(Typeface.DEFAULT_BOLD); return t;
    }
    /**
     * Replaces the platform button background with a rounded rectangle in colour bg, so padding is
     * set explicitly; all-caps is off so labels keep their case.
     */
    public static Button btn(Activity activity, String s, int bg, int fg) {
        Button b = new Button(activity); b.setText(s); b.setTextColor(fg); b.setTextSize(15); b.setAllCaps(false);
        GradientDrawable g = new GradientDrawable();
        g.setColor(bg); g.setCornerRadius(dp(activity, 10)); b.setBackground(g);
        b.setPadding((int) dp(activity, 14), (int) dp(activity, 10), (int) dp(activity, 14), (int) dp(activity, 10));
        return b;
    }
    /**
     * Spacer 1 px wide and h dp tall.
     */
    public static View gap(Activity activity, int h) {
        View v = new View(activity);
        v.setLayoutParams(new LinearLayout.LayoutParams(1, (int) dp(activity, h)));
        return v;
    }
    public static void center(TextView t) { t.setGravity(Gravity.CENTER); }
    /**
     * Color.parseColor accepts forms such as #RRGGBB and throws IllegalArgumentException on text
     * it cannot parse.
     */
    public static int color(String s) { return Color.parseColor(s); }
}
