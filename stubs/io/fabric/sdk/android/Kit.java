// Stand-in for the Fabric SDK (io.fabric.sdk.android.Kit): the type of what Fabric.with is handed.
package io.fabric.sdk.android;

public abstract class Kit {
}
