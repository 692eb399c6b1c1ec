// Stand-in for the Google Mobile Ads SDK's UnifiedNativeAd: a blank native ad (no assets) from the
// stand-in AdLoader, keeping the ad unit and options it was loaded with.
package com.google.android.gms.ads.formats;

public class UnifiedNativeAd {

    private final String adUnitId;
    private final NativeAdOptions nativeAdOptions;

    public UnifiedNativeAd(String adUnitId, NativeAdOptions nativeAdOptions) {
        this.adUnitId = adUnitId;
        this.nativeAdOptions = nativeAdOptions;
    }

    public interface OnUnifiedNativeAdLoadedListener {

        void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd);
    }
}
