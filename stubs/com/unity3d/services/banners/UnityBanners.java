// Stand-in for the Unity Ads SDK: the one banner. A load answers on the main looper with a view
// that the app may place; an empty placement id fails.
package com.unity3d.services.banners;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.unity3d.services.banners.view.BannerPosition;

public class UnityBanners {

    private static IUnityBannerListener listener;
    private static String loadedPlacement;

    public static void setBannerListener(IUnityBannerListener bannerListener) {
        listener = bannerListener;
    }

    public static void setBannerPosition(BannerPosition position) {
    }

    public static void loadBanner(final Activity activity, final String placementId) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(placementId)) {
                    listener.onUnityBannerError("Empty placement id");
                    return;
                }
                loadedPlacement = placementId;
                listener.onUnityBannerLoaded(placementId, new View(activity));
            }
        });
    }

    public static void destroy() {
        if (loadedPlacement != null) {
            listener.onUnityBannerUnloaded(loadedPlacement);
            loadedPlacement = null;
        }
    }
}
