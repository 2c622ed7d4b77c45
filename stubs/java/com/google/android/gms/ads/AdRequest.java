// Stand-in for the ads SDK's AdRequest (com.google.android.gms.ads), which no registry here serves.
// CommonAdView builds an empty request with new AdRequest.Builder().build().
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
