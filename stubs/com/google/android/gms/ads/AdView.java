// Stand-in for the AdMob SDK: a banner view. A fill shows it (loaded, impression); a click opens
// the ad and closes it again when the user comes back.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private AdListener listener = new AdListener() {
    };
    private String adUnitId;

    public AdView(Context context) {
        super(context);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onAdOpened();
                listener.onAdClicked();
                listener.onAdLeftApplication();
                listener.onAdClosed();
            }
        });
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        MobileAds.load(adUnitId, new MobileAds.LoadResult() {
            @Override
            public void onResult(int errorCode) {
                if (errorCode != 0) {
                    listener.onAdFailedToLoad(errorCode);
                } else {
                    listener.onAdLoaded();
                    listener.onAdImpression();
                }
            }
        });
    }

    public void destroy() {
        listener = new AdListener() {
        };
    }
}
