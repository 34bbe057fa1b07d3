// Stand-in for the IronSource mediation SDK (com.ironsource.mediationsdk), written for this
// library's adapter: no network and no ad content. Loads answer later on the main looper; they
// fill unless init was given an empty app key. A rewarded video loads by itself after init and
// after each show.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.OfferwallListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

public class IronSource {

    static final int ERROR_CODE_INVALID_KEY_VALUE = 506;
    static final int ERROR_CODE_NO_ADS_TO_SHOW = 509;

    private static InterstitialListener interstitialListener;
    private static RewardedVideoListener rewardedVideoListener;
    private static String appKey;
    private static boolean interstitialReady, rewardedVideoAvailable;

    /** The device's id stands in for the advertising id; null where it has none. */
    public static String getAdvertiserId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    /**
     * The offerwall listener is dropped in this stub, so no offerwall event ever comes. IronSource
     * keeps the listener and calls it.
     */
    public static void setOfferwallListener(OfferwallListener listener) {
    }

    public static void setUserId(String userId) {
        Log.i("IronSource", "setUserId " + userId);
    }

    public static void init(Activity activity, String key) {
        Log.i("IronSource", "init " + key);
        appKey = key;
        loadRewardedVideo();
    }

    private static IronSourceError loadError() {
        return TextUtils.isEmpty(appKey) ? new IronSourceError(ERROR_CODE_INVALID_KEY_VALUE, "Invalid app key") : null;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static void loadRewardedVideo() {
        post(new Runnable() {
            @Override
            public void run() {
                rewardedVideoAvailable = loadError() == null;
                rewardedVideoListener.onRewardedVideoAvailabilityChanged(rewardedVideoAvailable);
            }
        });
    }

    public static void loadInterstitial() {
        post(new Runnable() {
            @Override
            public void run() {
                IronSourceError error = loadError();
                interstitialReady = error == null;
                if (interstitialReady) {
                    interstitialListener.onInterstitialAdReady();
                } else {
                    interstitialListener.onInterstitialAdLoadFailed(error);
                }
            }
        });
    }

    public static void showInterstitial() {
        final boolean ready = interstitialReady;
        interstitialReady = false;
        post(new Runnable() {
            @Override
            public void run() {
                if (!ready) {
                    interstitialListener.onInterstitialAdShowFailed(new IronSourceError(ERROR_CODE_NO_ADS_TO_SHOW, "No ads to show"));
                    return;
                }
                interstitialListener.onInterstitialAdOpened();
                interstitialListener.onInterstitialAdShowSucceeded();
                // Close follows the show at once in this stub. IronSource calls
                // onInterstitialAdClosed only when the user closes the ad.
                interstitialListener.onInterstitialAdClosed();
            }
        });
    }

    public static boolean isRewardedVideoAvailable() {
        return rewardedVideoAvailable;
    }

    public static void showRewardedVideo() {
        final boolean available = rewardedVideoAvailable;
        rewardedVideoAvailable = false;
        post(new Runnable() {
            @Override
            public void run() {
                if (!available) {
                    rewardedVideoListener.onRewardedVideoAdShowFailed(new IronSourceError(ERROR_CODE_NO_ADS_TO_SHOW, "No ads to show"));
                    return;
                }
                rewardedVideoListener.onRewardedVideoAdOpened();
                rewardedVideoListener.onRewardedVideoAdStarted();
                rewardedVideoListener.onRewardedVideoAdEnded();
                // The reward is fixed here as 1 of "reward" on placement "DefaultRewardedVideo".
                // IronSource takes it from the placement set up for the app.
                rewardedVideoListener.onRewardedVideoAdRewarded(new Placement("DefaultRewardedVideo", "reward", 1));
                rewardedVideoListener.onRewardedVideoAdClosed();
                loadRewardedVideo();
            }
        });
    }

    /**
     * The size argument is ignored in this stub, while IronSource sizes the banner by it.
     */
    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        return new IronSourceBannerLayout(activity);
    }

    public static void loadBanner(final IronSourceBannerLayout banner) {
        post(new Runnable() {
            @Override
            public void run() {
                banner.onLoad(loadError());
            }
        });
    }

    public static void destroyBanner(IronSourceBannerLayout banner) {
        banner.setBannerListener(null);
    }
}
