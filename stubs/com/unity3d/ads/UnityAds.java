// Stand-in for the Unity Ads SDK (com.unity3d.ads), written for this library's adapter: no
// network and no ad content. A placement starts loading the first time isReady asks for it and is
// ready later on the main looper, unless its id is empty; show() plays the placement, and it loads
// again when next asked for.
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class UnityAds {

    public enum FinishState {
        ERROR, SKIPPED, COMPLETED
    }

    public enum UnityAdsError {
        NOT_INITIALIZED, INITIALIZE_FAILED, INVALID_ARGUMENT
    }

    private static IUnityAdsListener listener;
    private static final Map<String, Boolean> ready = new HashMap<>();

    public static void initialize(Activity activity, String gameId, IUnityAdsListener adsListener, boolean testMode) {
        Log.i("UnityAds", "initialize " + gameId);
        listener = adsListener;
        if (TextUtils.isEmpty(gameId)) {
            postError(UnityAdsError.INITIALIZE_FAILED, "Empty game id");
        }
    }

    public static boolean isReady(final String placementId) {
        if (!ready.containsKey(placementId)) {
            ready.put(placementId, false);
            if (TextUtils.isEmpty(placementId)) {
                postError(UnityAdsError.INVALID_ARGUMENT, "Empty placement id");
            } else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        ready.put(placementId, true);
                        listener.onUnityAdsReady(placementId);
                    }
                });
            }
        }
        return ready.get(placementId);
    }

    private static void postError(final UnityAdsError error, final String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onUnityAdsError(error, message);
            }
        });
    }

    public static void show(Activity activity, final String placementId) {
        if (!Boolean.TRUE.equals(ready.remove(placementId))) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onUnityAdsStart(placementId);
                listener.onUnityAdsFinish(placementId, FinishState.COMPLETED);
            }
        });
    }
}
