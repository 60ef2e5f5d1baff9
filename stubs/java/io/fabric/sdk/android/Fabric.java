// Stand-in for the Fabric SDK (not served by any registry): it starts nothing, the kits work on their own.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    public static void with(Context context, Object... kits) {
    }
}
