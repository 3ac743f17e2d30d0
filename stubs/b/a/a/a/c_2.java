/*
 * Stand-in for Fabric, the crash-reporting set-up (not served). There is no reporting
 * service here: the kits are taken and nothing is sent.
 */
package b.a.a.a;

import android.content.Context;

public final class c_2 {

    /**
     * The body is empty: unlike Fabric's set-up, no kit given here is ever initialised or started.
     */
    public static void a(Context context, Object... kits) {
    }
}
