// Stand-in for the bundled SDK's controller: records that the game started it.
package com.bundled.sdk;

import android.app.Activity;
import android.util.Log;

public class SdkController {

    public static void initController(Activity activity) {
        Log.i("SdkController", "init " + activity.getPackageName());
    }
}
