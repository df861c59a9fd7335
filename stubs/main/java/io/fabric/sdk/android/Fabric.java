// Stand-in for the crash-report kit loader (no registry serves it): accepts the kits and starts
// nothing, so nothing is reported.
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {

    private Fabric() {
    }

    public static void with(Context context, Object... kits) {
    }
}
