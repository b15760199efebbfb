// Stand-in for the TuSDK photo SDK's TuSdk: the licence check of init always refuses the app key, so every TuSDK component reports licenceError() instead of opening.
package org.lasque.tusdk.core;

import android.content.Context;
import android.util.Log;

public class TuSdk {
    private static Context appContext;

    public static void init(Context context, String appKey) {
        appContext = context.getApplicationContext();
        Log.w("TuSdk", "app key refused: the photo SDK is not licensed in this build");
    }

    /**
     * The error the components hand to their delegates.
     */
    public static Error licenceError() {
        return new Error("TuSDK is not licensed: the app key was refused");
    }
}
