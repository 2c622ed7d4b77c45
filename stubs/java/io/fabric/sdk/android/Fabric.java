// Stand-in for io.fabric.sdk.android.Fabric, the kit launcher that no registry here serves.
// with() starts nothing and sends nothing; it only hands back a Fabric holding the kits.
package io.fabric.sdk.android;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

public class Fabric {

    private final Crashlytics[] kits;

    private Fabric(Crashlytics[] kits) {
        this.kits = kits;
    }

    public static Fabric with(Context context, Crashlytics... kits) {
        return new Fabric(kits);
    }
}
