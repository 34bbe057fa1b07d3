package com.obnorex.merge.util;

import android.app.Activity;
import android.content.Context;

/**
 * What the host app hands the library: the Activity that ads are shown on.
 */
public final class SdkInfo {

    private static Activity activity;

    private SdkInfo() {
    }

    public static void setActivity(Activity hostActivity) {
        activity = hostActivity;
    }

    public static Activity getActivity() {
        return activity;
    }

    /**
     * Keeps the advertising id in the app's preferences.
     */
    public static void setAAID(Context context, String aaid) {
        context.getSharedPreferences("obnorex_merge", Context.MODE_PRIVATE).edit().putString("aaid", aaid).apply();
    }
}
