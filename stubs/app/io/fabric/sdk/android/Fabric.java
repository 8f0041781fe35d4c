/*
 * Stand-in for io.fabric.sdk.android.Fabric, the crash-report service's entry point, which is not
 * rebuilt here: with() takes the kits and reports nothing.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    public static Fabric with(Context context, Object... kits) {
        // Returns a new object on each call, unlike Fabric's with(), which keeps one shared
        // instance.
        return new Fabric();
    }
}
