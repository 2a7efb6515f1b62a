// Stand-in for Google Mobile Ads' AdView: a plain TextView that, once an ad is "loaded", shows a
// solid placeholder banner reading "Ad: <adUnitId>" at the usual 50dp banner height.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

    private static final int BANNER_HEIGHT_DP = 50;
    private static final int BANNER_COLOR = 0xFF546E7A;

    private String adUnitId;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        setBackgroundColor(BANNER_COLOR);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        setHeight(Math.round(BANNER_HEIGHT_DP * getResources().getDisplayMetrics().density));
        setText("Ad: " + adUnitId);
    }

    public void destroy() {
        setText("");
        setBackground(null);
    }
}
