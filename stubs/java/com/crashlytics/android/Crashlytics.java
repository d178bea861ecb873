// Stand-in for Fabric Crashlytics (no registry serves it): crash reporting; nothing is kept or sent.
package com.crashlytics.android;

public class Crashlytics {

    public static void setUserIdentifier(String identifier) {
    }
}
