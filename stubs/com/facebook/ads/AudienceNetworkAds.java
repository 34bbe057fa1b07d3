// Stand-in for Facebook's Audience Network SDK (com.facebook.ads), written for this library's
// adapter: no network and no ad content. Loads answer later on the main looper.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

public class AudienceNetworkAds {

    private static int nextLoadError;

    public static void initialize(Context context) {
        Log.i("AudienceNetworkAds", "initialize");
    }

    /** For tests: the next load fails with this error code. */
    public static void failNextLoad(int errorCode) {
        nextLoadError = errorCode;
    }

    /** Answers a load on the main looper: the error, or null for a fill. */
    static void load(String placementId, final LoadResult result) {
        final AdError error = TextUtils.isEmpty(placementId) ? new AdError(AdError.INTERNAL_ERROR_CODE, "Invalid placement id")
                : nextLoadError != 0 ? new AdError(nextLoadError, "Load error " + nextLoadError) : null;
        nextLoadError = 0;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                result.onResult(error);
            }
        });
    }

    interface LoadResult {
        void onResult(AdError error);
    }
}
