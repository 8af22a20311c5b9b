// Stand-in for Google Mobile Ads' AdSize (the ad service is not served here): only the size the
// app asks for.
package com.google.android.gms.ads;

public final class AdSize {
    /** A full-width banner; its height in dp. */
    public static final AdSize SMART_BANNER = new AdSize(50);

    final int heightDp;

    private AdSize(int heightDp) {
        this.heightDp = heightDp;
    }
}
