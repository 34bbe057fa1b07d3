/*
 * Adapts Unity Ads to the CacheAdUtil contract for interstitial, rewarded-video and banner slots.
 * The first init call starts the Unity SDK with one listener. All instances share the static
 * callbacks, position names, ad ids and the placement-to-adSid map, so that listener reports to
 * whichever show call ran last. Caching only records the placement and counts a request, because
 * readiness is read from UnityAds.isReady. A show call stores its callback and clears the other
 * type's callback before calling UnityAds.show, and the listener then routes start, finish and
 * error events to that callback and to AgentBridge.
 */
package com.obnorex.merge.agent.unity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obnorex.merge.InterstitialCallback;
import com.obnorex.merge.MessageCallback;
import com.obnorex.merge.RewardVideoCallback;
import com.obnorex.merge.agent.AgentBridge;
import com.obnorex.merge.agent.CacheAdUtil;
import com.obnorex.merge.manager.AdOperateManager;
import com.obnorex.merge.util.LogInfo;
import com.obnorex.merge.util.SdkInfo;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.banners.IUnityBannerListener;
import com.unity3d.services.banners.UnityBanners;
import com.unity3d.services.banners.view.BannerPosition;

import java.util.HashMap;

import org.json.JSONObject;

public class CacheUnityUtil implements CacheAdUtil {

    /**
     * Static, so across all instances init(JSONObject) starts the Unity SDK at most once per
     * process.
     */
    private static boolean mHasInit = false;
    private static String mInterPositionName, mRewardPositionName, mBannerPositionName;
    private static String mInterAdSid, mRewardAdSid, mBannerAdSid;

    /**
     * Placement id used by isReady and show; it belongs to the instance and is overwritten by
     * every init and cache call, so the last call decides which placement is checked and shown.
     */
    String codeId;
    private static InterstitialCallback interstitialCallback;
    private static RewardVideoCallback rewardCallback;

    /**
     * Maps placement id to adSid for fill reporting; every instance's init adds to it, and the
     * shared listener reads it in onUnityAdsReady.
     */
    private static HashMap<String, String> codeAdSid = new HashMap<>();

    @Override
    public void init(JSONObject jsonData) {
        String appId = jsonData.optString("appId");
        codeId = jsonData.optString("codeId");
        String adSid = jsonData.optString("adSid");
        // Recorded before the init guard, so instances created after the SDK has started still get
        // fill counts for their placements.
        codeAdSid.put(codeId, adSid);
        if (!mHasInit) {
            mHasInit = true;
            init(appId);
        }
    }

    public static void init(String appId) {
        LogInfo.info("init UnityAds");
        UnityAds.initialize(SdkInfo.getActivity(), appId,
                new IUnityAdsListener() {
                    @Override
                    public void onUnityAdsReady(String s) {
                        LogInfo.info("onUnityAdsReady " + s);
                        // s is the placement that became ready; a placement that never went
                        // through init maps to null here.
                        AdOperateManager.getInstance().countFill(codeAdSid.get(s));
                        // Reset for both Unity types because the event carries only a placement
                        // id, not an ad type.
                        AgentBridge.resetTryCache("UnityAds","Interstitial");
                        AgentBridge.resetTryCache("UnityAds","RVideo");
                    }

                    @Override
                    public void onUnityAdsStart(String s) {
                        // After a show call at most one of these two callbacks is non-null, since
                        // each show method clears the other.
                        if (interstitialCallback != null) {
                            interstitialCallback.onAdShow();
                        }

                        if (rewardCallback != null) {
                            rewardCallback.onAdShow();
                        }
                    }

                    @Override
                    public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {

                        // The interstitial is reported closed on every finish state, including
                        // skip and error.
                        if (interstitialCallback != null) {
                            interstitialCallback.onAdClosed();
                        }

                        // A completed view grants a reward of amount 1 under the stored rewarded
                        // position; a skipped view sends neither reward nor error; an error sends
                        // code 0.
                        if (finishState == UnityAds.FinishState.COMPLETED) {

                            if (rewardCallback != null) {
                                rewardCallback.onVideoComplete();
                                rewardCallback.onReward(mRewardPositionName, "reward", 1);
                            }

                        } else if (finishState == UnityAds.FinishState.SKIPPED) {

                        } else if (finishState == UnityAds.FinishState.ERROR) {
                            if (rewardCallback != null) {
                                rewardCallback.onVideoError(0, "unity video error");
                            }
                        }

                        //视频播放结束，开始缓存，并发出关闭视频广告事件
                        AgentBridge.cacheAd();
                        // Close events go out for both types whichever ad was shown, and the
                        // reward onAdClose comes after any reward or error above.
                        AgentBridge.adClose("Interstitial");
                        AgentBridge.adClose("RVideo");
                        if (rewardCallback != null) {
                            rewardCallback.onAdClose();
                        }
                    }

                    @Override
                    public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {

                        // The error is logged as ordinal and name, and the same ordinal is passed
                        // on as the rewarded error code.
                        LogInfo.info(unityAdsError.ordinal() + " " + unityAdsError.name() + " " + s);
                        if (interstitialCallback != null) {
                            interstitialCallback.onFail(s);
                        }

                        if (rewardCallback != null) {
                            rewardCallback.onFail(s);
                            rewardCallback.onVideoError(unityAdsError.ordinal(), s);
                        }
                    }
                }
                , true);
    }

    @Override
    public void cacheInterstitialAd(JSONObject jsonData) {
        // No load call is made; readiness comes from UnityAds.isReady, so this only records the
        // placement and counts a request.
        codeId = jsonData.optString("codeId");
        mInterAdSid = jsonData.optString("adSid");
        AdOperateManager.getInstance().countRequest(mInterAdSid);
    }

    @Override
    public boolean hasInterstitialCache() {
        return UnityAds.isReady(codeId);
    }

    @Override
    public void showInterstitial(String positionName, InterstitialCallback callback) {
        mInterPositionName = positionName;
        interstitialCallback = callback;
        rewardCallback = null;

        // If the placement is not ready, nothing is shown and no callback fires, but the callback
        // stays stored for later SDK events.
        if (UnityAds.isReady(codeId)) {
            //曝光上报
            AdOperateManager.getInstance().countShow(mInterPositionName, mInterAdSid);
            UnityAds.show(SdkInfo.getActivity(), codeId);
        }
    }

    @Override
    public void cacheRewardVideo(JSONObject jsonData) {
        codeId = jsonData.optString("codeId");
        mRewardAdSid = jsonData.optString("adSid");
        AdOperateManager.getInstance().countRequest(mRewardAdSid);
    }

    @Override
    public boolean hasRewardVideoCache() {
        return UnityAds.isReady(codeId);
    }

    @Override
    public void showRewardVideo(String positionName, RewardVideoCallback callback) {
        mRewardPositionName = positionName;
        rewardCallback = callback;
        interstitialCallback = null;

        if (UnityAds.isReady(codeId)) {
            //曝光上报
            AdOperateManager.getInstance().countShow(mRewardPositionName, mRewardAdSid);
            UnityAds.show(SdkInfo.getActivity(), codeId);
        }
    }

    @Override
    public void cacheBanner(JSONObject jsonData) {

    }

    @Override
    public boolean hasBannerCache() {
        // Always true, so the slot counts as cached and all loading happens inside showBanner.
        return true;
    }

    ViewGroup mFrameLayout;
    FrameLayout mWrapBanner;

    @Override
    public void showBanner(JSONObject jsonData, ViewGroup frameLayout, FrameLayout wrapBanner) {

        mFrameLayout = frameLayout;
        mWrapBanner = wrapBanner;

        String placementId = jsonData.optString("codeId");
        mBannerPositionName = jsonData.optString("positionName");
        mBannerAdSid = jsonData.optString("adSid");

        //广告请求上报
        AdOperateManager.getInstance().countRequest(mBannerAdSid);


        // UnityBanners holds one global listener, so each call replaces the previous one; the
        // loaded view goes into whatever mWrapBanner holds when the load finishes.
        UnityBanners.setBannerListener(new IUnityBannerListener() {
            @Override
            public void onUnityBannerLoaded(String s, View view) {
                LogInfo.info("onUnityBannerLoaded:" + s);
                // Kept so that destroyBanner can tell a banner view was loaded.
                bannerView = view;
                mWrapBanner.addView(view);
            }

            @Override
            public void onUnityBannerUnloaded(String s) {
                //unload
                bannerView = null;
            }

            @Override
            public void onUnityBannerShow(String s) {

            }

            @Override
            public void onUnityBannerClick(String s) {

            }

            @Override
            public void onUnityBannerHide(String s) {

            }

            @Override
            public void onUnityBannerError(String s) {
                LogInfo.info("onUnityBannerError:" + s);
            }
        });

        UnityBanners.setBannerPosition(BannerPosition.BOTTOM_CENTER);
        // Loads the codeId's placement; the listener adds the loaded view to wrapBanner.
        UnityBanners.loadBanner(SdkInfo.getActivity(), placementId);
    }

    @Override
    public void showSplash(JSONObject jsonData) {

    }

    @Override
    public void cacheMessageAd(JSONObject jsonData) {

    }

    @Override
    public boolean hasMessageCache() {
        return false;
    }

    @Override
    public void showMessageAd(JSONObject jsonData, FrameLayout frameLayout, MessageCallback callback) {

    }

    @Override
    public void destroyMessageAd() {

    }

    /**
     * Per-instance flags that are only stored and returned here; callers set them through AdSlot.
     */
    private boolean mTryCache, mTryShow;

    @Override
    public boolean getTryCache() {
        return mTryCache;
    }

    @Override
    public void setTryCache(boolean isTry) {
        mTryCache = isTry;
    }

    @Override
    public boolean getTryShow() {
        return mTryShow;
    }

    @Override
    public void setTryShow(boolean isTry) {
        mTryShow = isTry;
    }

    View bannerView;

    @Override
    public void destroyBanner() {
        // When no view was loaded, UnityBanners.destroy is skipped.
        if (bannerView != null) {
            UnityBanners.destroy();
            bannerView = null;
        }
    }
}
