// Stand-in for Flurry analytics: an event is a log line, nothing is sent.
package com.flurry.android;

import android.util.Log;

public class FlurryAgent {

    public static void logEvent(String event) {
        Log.i("FlurryAgent", "event " + event);
    }
}
