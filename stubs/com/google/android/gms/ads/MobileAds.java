// Stand-in for the ads SDK, which is not served here: only the members SpeakIt calls, no network.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {
    public static final String TAG = "Ads";

    /**
     * Only logs, whereas the real SDK starts its initialization here.
     */
    public static void initialize(Context context) {
        Log.i(TAG, "initialized for " + context.getPackageName());
    }
}
