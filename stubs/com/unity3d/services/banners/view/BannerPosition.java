// Stand-in for the Unity Ads SDK: where the banner sits on the screen.
package com.unity3d.services.banners.view;

public enum BannerPosition {
    BOTTOM_CENTER
}
