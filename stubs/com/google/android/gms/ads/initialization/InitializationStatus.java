// Stand-in for the Google Mobile Ads SDK's InitializationStatus: the (empty) outcome handed to
// OnInitializationCompleteListener; the stand-in has no mediation adapters to report on.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {

    public InitializationStatus() {
    }
}
