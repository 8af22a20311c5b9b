// Stand-in for Google Mobile Ads' AdView (the ad service is not rebuilt): once loadAd is called it
// shows a plain solid banner placeholder of the banner's height with the word "Ad".
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class AdView extends TextView {
    private AdSize adSize;
    private String adUnitId;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        float density = getResources().getDisplayMetrics().density;
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (adSize.heightDp * density)));
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.rgb(0x30, 0x3F, 0x9F));
        setTextColor(Color.WHITE);
        setText("Ad");
        setContentDescription("Ad " + adUnitId);
    }
}
