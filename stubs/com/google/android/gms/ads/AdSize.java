// Stand-in for the ads SDK, which is not served here: only the members SpeakIt calls, no network.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * A banner's size in dp.
 */
public class AdSize {
    final int width;
    final int height;

    AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * The full given width, at the common banner height of 50 dp.
     */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // The height is fixed here, whereas the SDK computes an adaptive height from the device
        // screen.
        return new AdSize(width, 50);
    }
}
