// Stand-in for the Fabric SDK (io.fabric.sdk.android.Fabric): sends nothing anywhere; it logs each
// kit it is handed, with the context, under the tag "Fabric".
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    private static final String TAG = "Fabric";

    private static final Fabric singleton = new Fabric();

    public static Fabric with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            Log.i(TAG, "with " + kit.getClass().getName() + " for " + context.getClass().getName());
        }
        return singleton;
    }
}
