// Stand-in for the AdMob SDK: the one rewarded video of the app. show() plays open, start,
// complete, reward and close on the main looper.
package com.google.android.gms.ads.reward;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

public class RewardedVideoAd {

    private RewardedVideoAdListener listener;
    private boolean loaded;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        MobileAds.load(adUnitId, new MobileAds.LoadResult() {
            @Override
            public void onResult(int errorCode) {
                loaded = errorCode == 0;
                if (loaded) {
                    listener.onRewardedVideoAdLoaded();
                } else {
                    listener.onRewardedVideoAdFailedToLoad(errorCode);
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Every event fires at once with nothing played, and the reward is always 1 of
                // type "reward". AdMob takes the reward from the ad unit's settings and closes
                // only when the user does.
                listener.onRewardedVideoAdOpened();
                listener.onRewardedVideoStarted();
                listener.onRewardedVideoCompleted();
                listener.onRewarded(new RewardItem() {
                    @Override
                    public String getType() {
                        return "reward";
                    }

                    @Override
                    public int getAmount() {
                        return 1;
                    }
                });
                listener.onRewardedVideoAdClosed();
            }
        });
    }
}
