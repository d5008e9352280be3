// Stand-in for Unity Ads: there is no ad service here, so no video is ready unless a test's own
// call readies one; showing it uses it up.
package com.unity3d.ads;

import android.app.Activity;
import android.util.Log;

public class UnityAds {
    private static boolean ready = false;

    /** For tests only: readies one video. */
    public static void setReady(boolean isReady) {
        ready = isReady;
    }

    public static boolean isReady() {
        return ready;
    }

    public static void show(Activity activity) {
        Log.i("UnityAds", "show " + (ready ? "video" : "nothing"));
        ready = false;
    }
}
