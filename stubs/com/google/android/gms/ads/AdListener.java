// Stand-in for Google Mobile Ads' AdListener: InterstitialAd's stand-in calls onAdClosed.
package com.google.android.gms.ads;

public class AdListener {
    public void onAdClosed() {
    }
}
