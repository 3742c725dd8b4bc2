// Stand-in for the Google VR SDK's AndroidCompat (not served). Sustained performance mode is the
// platform's window flag; VR mode needs the Daydream VR listener service, which this app does
// not have, so it is only logged.
package com.google.vr.sdk.base;

import android.app.Activity;
import android.os.Build;
import android.util.Log;

public class AndroidCompat {
    private static final String TAG = "AndroidCompat";

    public static void setSustainedPerformanceMode(Activity activity, boolean enabled) {
        if (Build.VERSION.SDK_INT >= 24) {
            activity.getWindow().setSustainedPerformanceMode(enabled);
        }
    }

    public static boolean setVrModeEnabled(Activity activity, boolean enabled) {
        Log.i(TAG, "VR mode " + enabled + " requested; no VR listener service, staying in normal mode");
        return false;
    }
}
