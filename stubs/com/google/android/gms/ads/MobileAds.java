// Stand-in for the AdMob SDK (com.google.android.gms.ads), written for this library's adapter: no
// network and no ad content. Loads answer later on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {

    /** AdMob's error codes. */
    static final int ERROR_CODE_INVALID_REQUEST = 1;

    private static int nextLoadError;
    private static RewardedVideoAd rewardedVideoAd;

    public static void initialize(Context context, String appId) {
        Log.i("MobileAds", "initialize " + appId);
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        if (rewardedVideoAd == null) {
            rewardedVideoAd = new RewardedVideoAd();
        }
        return rewardedVideoAd;
    }

    /** For tests: the next load fails with this error code. */
    public static void failNextLoad(int errorCode) {
        nextLoadError = errorCode;
    }

    /**
     * Answers a load of adUnitId on the main looper: with the error code, or 0 for a fill. An empty
     * unit id is an invalid request.
     */
    public static void load(final String adUnitId, final LoadResult result) {
        final int error = TextUtils.isEmpty(adUnitId) ? ERROR_CODE_INVALID_REQUEST : nextLoadError;
        nextLoadError = 0;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                result.onResult(error);
            }
        });
    }

    public interface LoadResult {
        void onResult(int errorCode);
    }
}
