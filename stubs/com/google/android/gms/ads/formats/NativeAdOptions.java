// Stand-in for the Google Mobile Ads SDK's NativeAdOptions and its Builder: the image options of a
// native ad request.
package com.google.android.gms.ads.formats;

/**
 * Holds options that nothing in this stub reads back, unlike the real SDK, where they shape the ad
 * request.
 */
public class NativeAdOptions {

    private final boolean requestMultipleImages;
    private final int mediaAspectRatio;

    private NativeAdOptions(Builder builder) {
        this.requestMultipleImages = builder.requestMultipleImages;
        this.mediaAspectRatio = builder.mediaAspectRatio;
    }

    public static class Builder {

        private boolean requestMultipleImages;
        private int mediaAspectRatio;

        public Builder() {
        }

        public Builder setRequestMultipleImages(boolean requestMultipleImages) {
            this.requestMultipleImages = requestMultipleImages;
            return this;
        }

        public Builder setMediaAspectRatio(int mediaAspectRatio) {
            this.mediaAspectRatio = mediaAspectRatio;
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions(this);
        }
    }
}
