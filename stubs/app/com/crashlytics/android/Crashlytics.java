/*
 * Stand-in for com.crashlytics.android.Crashlytics, the crash-report kit handed to Fabric.with;
 * it collects and sends nothing.
 */
package com.crashlytics.android;

public class Crashlytics {
}
