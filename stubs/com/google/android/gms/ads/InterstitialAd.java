// Stand-in for the AdMob SDK: an interstitial. show() plays open and close on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

    private AdListener listener = new AdListener() {
    };
    private String adUnitId;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        MobileAds.load(adUnitId, new MobileAds.LoadResult() {
            @Override
            public void onResult(int errorCode) {
                loaded = errorCode == 0;
                if (loaded) {
                    listener.onAdLoaded();
                } else {
                    listener.onAdFailedToLoad(errorCode);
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
                // Open and close fire together here. AdMob calls onAdClosed only when the user
                // closes the ad.
                listener.onAdOpened();
                listener.onAdClosed();
            }
        });
    }
}
