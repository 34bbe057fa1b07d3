// Stand-in for Facebook's Audience Network SDK: an interstitial. show() plays display,
// impression and dismiss on the main looper.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {

    private final String placementId;
    private InterstitialAdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        AudienceNetworkAds.load(placementId, new AudienceNetworkAds.LoadResult() {
            @Override
            public void onResult(AdError error) {
                if (listener == null) {
                    return;
                }
                loaded = error == null;
                if (loaded) {
                    listener.onAdLoaded(InterstitialAd.this);
                } else {
                    listener.onError(InterstitialAd.this, error);
                }
            }
        });
    }

    public boolean show() {
        if (!loaded) {
            return false;
        }
        loaded = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Display, impression and dismissal fire in one step here, with no user. Audience
                // Network calls onInterstitialDismissed only when the user closes the ad.
                listener.onInterstitialDisplayed(InterstitialAd.this);
                listener.onLoggingImpression(InterstitialAd.this);
                listener.onInterstitialDismissed(InterstitialAd.this);
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
        loaded = false;
    }
}
