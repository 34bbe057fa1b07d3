// Stand-in for the IronSource mediation SDK: a banner view. A fill presents it on screen; a click
// leaves the app and, when the user comes back, dismisses the banner's screen.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.BannerListener;

public class IronSourceBannerLayout extends FrameLayout {

    private BannerListener listener;

    IronSourceBannerLayout(Activity activity) {
        super(activity);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onBannerAdClicked();
                    listener.onBannerAdLeftApplication();
                    listener.onBannerAdScreenDismissed();
                }
            }
        });
    }

    public void setBannerListener(BannerListener listener) {
        this.listener = listener;
    }

    void onLoad(IronSourceError error) {
        if (listener == null) {
            return;
        }
        if (error != null) {
            listener.onBannerAdLoadFailed(error);
        } else {
            listener.onBannerAdLoaded();
            listener.onBannerAdScreenPresented();
        }
    }
}
