// Stand-in for Facebook's Audience Network SDK: a banner view. A fill shows it (loaded,
// impression); a click is reported as one.
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class AdView extends FrameLayout implements Ad {

    private final String placementId;
    private AdListener listener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onAdClicked(AdView.this);
                }
            }
        });
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        AudienceNetworkAds.load(placementId, new AudienceNetworkAds.LoadResult() {
            @Override
            public void onResult(AdError error) {
                if (listener == null) {
                    return;
                }
                if (error != null) {
                    listener.onError(AdView.this, error);
                } else {
                    listener.onAdLoaded(AdView.this);
                    // This stub logs the impression at once on a fill, whether or not the view is
                    // on screen. Audience Network logs it only when the banner is actually seen.
                    listener.onLoggingImpression(AdView.this);
                }
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
