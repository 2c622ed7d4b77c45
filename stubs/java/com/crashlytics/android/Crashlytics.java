// Stand-in for the crash-reporting kit com.crashlytics.android.Crashlytics, which no registry here
// serves. MainActivity only hands a new instance to Fabric.with; it reports nothing.
package com.crashlytics.android;

public class Crashlytics {
}
