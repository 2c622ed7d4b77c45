// Stand-in for the ads SDK's AdSize (com.google.android.gms.ads), which no registry here serves.
// Only the standard banner size (320x50 dp) that CommonAdView uses.
package com.google.android.gms.ads;

public class AdSize {

    public static final AdSize BANNER = new AdSize(320, 50);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getHeight() {
        return height;
    }
}
