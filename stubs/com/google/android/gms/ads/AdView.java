// Stand-in for the ads SDK, which is not served here: only the members SpeakIt calls, no network.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;

/**
 * A grey box of the banner's size in place of the ad.
 */
public class AdView extends View {
    private AdSize adSize = new AdSize(0, 0);
    private String adUnitId;

    public AdView(Context context) {
        super(context);
        setBackgroundColor(Color.LTGRAY);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Only logs; unlike the real AdView, it sends no request and fetches no ad.
     */
    public void loadAd(AdRequest request) {
        Log.i(MobileAds.TAG, "banner " + adUnitId + " loaded");
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension((int) (adSize.width * density), (int) (adSize.height * density));
    }
}
