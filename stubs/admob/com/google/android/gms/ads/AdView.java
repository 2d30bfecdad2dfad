// Stand-in for the AdMob SDK, which is not served here: a plain view that shows a word once loaded,
// and no ad service.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.TextView;

public class AdView extends TextView {
    private String adUnitId;
    public AdView(Context context) { super(context); }
    public void setAdSize(AdSize size) {
        float density = getResources().getDisplayMetrics().density;
        setMinimumWidth((int) (size.width * density));
        setMinimumHeight((int) (size.height * density));
    }
    public void setAdUnitId(String id) { adUnitId = id; }
    public String getAdUnitId() { return adUnitId; }
    /**
     * This only sets the text "Ad"; the SDK's loadAd fetches an ad over the network.
     */
    public void loadAd(AdRequest request) { setText("Ad"); }
}
