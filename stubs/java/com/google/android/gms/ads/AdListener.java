// Stand-in for the ads SDK's AdListener (com.google.android.gms.ads), which no registry here serves.
// Only the callback the app overrides (CommonAdView) is here.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }
}
