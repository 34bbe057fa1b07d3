// Stand-in for Facebook's Audience Network SDK: a rewarded video. show() plays impression,
// completion and close on the main looper; a shown or destroyed ad is invalidated.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class RewardedVideoAd implements Ad {

    private final String placementId;
    private RewardedVideoAdListener listener;
    private boolean loaded, invalidated;

    public RewardedVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(RewardedVideoAdListener listener) {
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
                    listener.onAdLoaded(RewardedVideoAd.this);
                } else {
                    listener.onError(RewardedVideoAd.this, error);
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean isAdInvalidated() {
        return invalidated;
    }

    public boolean show() {
        if (!loaded || invalidated) {
            return false;
        }
        invalidated = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Impression, completion and close fire together here, with nothing played.
                // Audience Network reports completion when the video ends and close when the user
                // closes it.
                listener.onLoggingImpression(RewardedVideoAd.this);
                listener.onRewardedVideoCompleted();
                listener.onRewardedVideoClosed();
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
        invalidated = true;
    }
}
