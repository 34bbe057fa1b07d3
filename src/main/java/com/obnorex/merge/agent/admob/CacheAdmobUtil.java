/*
 * Adapts AdMob interstitial, rewarded video and banner ads to the CacheAdUtil interface that the
 * mediation layer calls. Cache methods build and load an ad on the UI thread, has-cache methods
 * poll its loaded state, and show methods store the position name and callback before displaying.
 * Listener events feed the request, fill, fail, show and click counters in AdOperateManager and
 * notify AgentBridge, which resets retry state, re-caches after a close or failure, or takes over
 * a failed banner. The init flag, position name and reward callback are static, so all instances
 * share them, while ad objects and sids belong to each instance.
 */
package com.obnorex.merge.agent.admob;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.obnorex.merge.InterstitialCallback;
import com.obnorex.merge.MessageCallback;
import com.obnorex.merge.RewardVideoCallback;
import com.obnorex.merge.SdkManager;
import com.obnorex.merge.agent.AgentBridge;
import com.obnorex.merge.agent.CacheAdUtil;
import com.obnorex.merge.http.HttpUtil;
import com.obnorex.merge.manager.AdOperateManager;
import com.obnorex.merge.util.LogInfo;
import com.obnorex.merge.util.SdkInfo;

import org.json.JSONObject;

public class CacheAdmobUtil implements CacheAdUtil {

    /**
     * Static, so MobileAds.initialize runs at most once for all instances; later init calls are
     * skipped even if they pass a different appId.
     */
    static boolean hasInit;
    String codeId;
    InterstitialAd mInterstitialAd;
    /**
     * Written by showInterstitial, showRewardVideo and showBanner, and read by every listener when
     * its event fires, so each count uses the position set most recently by any of the three
     * formats.
     */
    static String mPositionName;
    /**
     * Assigned only in showRewardVideo; reward events that arrive before any show find it null and
     * only update counters.
     */
    static RewardVideoCallback rewardCallback;
    /**
     * Both cacheRewardVideo and showBanner assign this field, and the reward and banner listeners
     * read it when their events fire, so their counts use whichever sid was written last.
     */
    String mAdSid;
    RewardedVideoAd mRewardedVideoAd;
    InterstitialCallback interstitialCallback;
    AdView adView;
    ViewGroup mFrameLayout;
    FrameLayout mWrapBanner;
    /**
     * This pair of labels is passed to HttpUtil.testHttp after a load fails with code 2.
     */
    private static final String admob_ad_network_error_internet_true = "admob_ad_network_error_internet_true";
    private static final String admob_ad_network_error_internet_false = "admob_ad_network_error_internet_false";
    private static final String admob_ad_no_fill_error_internet_true = "admob_ad_no_fill_error_internet_true";
    private static final String admob_ad_no_fill_error_internet_false = "admob_ad_no_fill_error_internet_false";

    /**
     * Plain flags read and written through the getters and setters below; this class never sets
     * them itself.
     */
    private boolean mTryCache;
    private boolean mTryShow;
    @Override
    public void init(JSONObject param) {
        if (!hasInit) {
            LogInfo.info("admob init");
            hasInit = true;
            // optString returns an empty string rather than null when appId is absent.
            String app = param.optString("appId");
            MobileAds.initialize(SdkInfo.getActivity(), app);
        }
    }

    @Override
    public void showSplash(JSONObject param) {

    }

    @Override
    public void cacheInterstitialAd(JSONObject param) {
        LogInfo.info("cache admob interstitial");
        // These locals shadow the codeId and mAdSid fields, which the rewarded and banner ads read
        // when their events fire.
        final String codeId = param.optString("codeId");
        final String adSid = param.optString("adSid");
        AgentBridge.cacheAdmobInterstitialStart();
        // The ad object is created and loaded on the main looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AgentBridge.cacheAdmobInterstitialRun();
                // A listener is attached only when a new ad object is built, and it keeps the
                // adSid from that call. If an earlier object is still held, for example loaded but
                // not yet shown, loadAd reuses it with its first codeId and adSid. In that case
                // countRequest below counts the new sid, while fill and fail events count the old
                // one.
                if (mInterstitialAd == null) {
                    mInterstitialAd = new InterstitialAd(SdkInfo.getActivity());
                    mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            AdOperateManager.getInstance().countFill(adSid);
                            AgentBridge.resetTryCache("AdMob","Interstitial");

                        }

                        @Override
                        public void onAdFailedToLoad(int i) {
                            // Clearing the object makes the next cacheInterstitialAd build a fresh
                            // one with that call's codeId, adSid and listener.
                            mInterstitialAd = null;
                            if (interstitialCallback != null) {
                                interstitialCallback.onFail("AdMob " + i);
                            }
                            LogInfo.error("AdMob interstitial error:" + i);

                            AdOperateManager.getInstance().countFail(adSid,i);
                            // Tells AgentBridge which network and format failed; AgentBridge
                            // decides what happens next.
                            AgentBridge.cacheAd("AdMob","Interstitial");
                            // error code 2: network error
                            if (i == 2) {
                                new HttpUtil().testHttp(admob_ad_network_error_internet_true, admob_ad_network_error_internet_false);
                            }
                        }

                        @Override
                        public void onAdOpened() {
                            if (interstitialCallback != null) {
                                interstitialCallback.onAdShow();
                            }

                            // The position comes from the static field set by showInterstitial
                            // just before show().
                            AdOperateManager.getInstance().countShow(mPositionName,adSid);

                        }

                        @Override
                        public void onAdClicked() {
                            if (interstitialCallback != null) {
                                interstitialCallback.onAdClicked();
                            }
                            AdOperateManager.getInstance().countClick(mPositionName, adSid);

                        }

                        @Override
                        public void onAdLeftApplication() {
                        }

                        @Override
                        public void onAdClosed() {
                            // Dropped after closing, so hasInterstitialCache reports false until a
                            // new cacheInterstitialAd builds and loads another object.
                            mInterstitialAd = null;
                            AgentBridge.cacheAd();
                            AgentBridge.adClose("Interstitial");
                            if (interstitialCallback != null) {
                                interstitialCallback.onAdClosed();
                            }
                        }
                    });
                    mInterstitialAd.setAdUnitId(codeId);
                }
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
                AdOperateManager.getInstance().countRequest(adSid);
            }
        });

    }

    @Override
    public boolean hasInterstitialCache() {
        // True only between a finished load and the ad's close or failure, because both of those
        // events clear the field.
        return (mInterstitialAd != null && mInterstitialAd.isLoaded());
    }

    @Override
    public void showInterstitial(String positionName, InterstitialCallback callback) {
        // The position and callback are stored even when no ad is loaded; in that case nothing is
        // shown and the callback receives no event.
        mPositionName = positionName;
        interstitialCallback = callback;
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    @Override
    public boolean hasRewardVideoCache() {
        if (mRewardedVideoAd != null) {
            LogInfo.info(" mRewardedVideoAd.isLoaded():" + mRewardedVideoAd.isLoaded());
            return mRewardedVideoAd.isLoaded();
        }
        return false;
    }

    @Override
    public void cacheRewardVideo(JSONObject param) {
        LogInfo.info("cache admob RewardVideo");
        // Unlike the interstitial path, codeId and adSid go into fields, so the reward listener
        // reads the latest values when its events fire.
        codeId = param.optString("codeId");
        mAdSid = param.optString("adSid");
        AgentBridge.cacheAdmobRewardStart();
        SdkInfo.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AgentBridge.cacheAdmobRewardRun();
                // A listener is installed on every cache call, so the listener from the previous
                // call is replaced.
                mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(SdkInfo.getActivity());
                mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                    @Override
                    public void onRewardedVideoAdLoaded() {
                        LogInfo.info("admob loaded:" + mRewardedVideoAd.isLoaded());
                        AdOperateManager.getInstance().countFill(mAdSid);
                        AgentBridge.resetTryCache("AdMob","RVideo");
                    }

                    @Override
                    public void onRewardedVideoAdOpened() {
                        if (rewardCallback != null) {
                            rewardCallback.onAdShow();
                        }
                        // Counted on open, against the position stored by showRewardVideo.
                        AdOperateManager.getInstance().countShow(mPositionName,mAdSid);

                    }

                    @Override
                    public void onRewardedVideoStarted() {
                    }

                    @Override
                    public void onRewardedVideoAdClosed() {
                        AgentBridge.cacheAd();
                        AgentBridge.adClose("RVideo");
                        if (rewardCallback != null) {
                            rewardCallback.onAdClose();
                        }
                    }

                    @Override
                    public void onRewarded(RewardItem rewardItem) {
                        if (rewardCallback != null) {
                            // The reward carries the position stored at show time, along with the
                            // type and amount from AdMob.
                            rewardCallback.onReward(mPositionName, rewardItem.getType(), rewardItem.getAmount());
                        }
                    }

                    @Override
                    public void onRewardedVideoAdLeftApplication() {

                    }

                    @Override
                    public void onRewardedVideoAdFailedToLoad(int i) {
                        LogInfo.error("AdMob RewardVideo error:" + i);
                        // Unlike the interstitial path, the ad object is kept after a failure;
                        // hasRewardVideoCache then reports its isLoaded state.
                        AdOperateManager.getInstance().countFail(mAdSid,i);

                        AgentBridge.cacheAd("AdMob","RVideo");
                        if (rewardCallback != null) {
                            rewardCallback.onVideoError(i, "AdMob video error");
                        }
                        // error code 2: network error
                        if (i == 2) {
                            new HttpUtil().testHttp(admob_ad_network_error_internet_true, admob_ad_network_error_internet_false);
                        }
                    }

                    @Override
                    public void onRewardedVideoCompleted() {
                        if (rewardCallback != null) {
                            rewardCallback.onVideoComplete();
                        }
                    }
                });
                mRewardedVideoAd.loadAd(codeId, new AdRequest.Builder().build());
                AdOperateManager.getInstance().countRequest(mAdSid);
            }
        });
    }

    @Override
    public void showRewardVideo(String positionName, RewardVideoCallback callback) {
        mPositionName = positionName;
        rewardCallback = callback;
        // If no video is loaded, the stored callback gets no event.
        if (mRewardedVideoAd != null && mRewardedVideoAd.isLoaded()) {
            LogInfo.info("show AdMob reward is loaded:" + mRewardedVideoAd.isLoaded());
            mRewardedVideoAd.show();
        }
    }

    @Override
    public boolean hasBannerCache() {
        // Always true, because banners are loaded when they are requested in showBanner, so the
        // mediation layer never waits for a cached banner.
        return true;
    }

    @Override
    public void showBanner(JSONObject param, ViewGroup frameLayout, FrameLayout wrapBanner) {
        LogInfo.info("show admob banner");

        // This local shadows the codeId field, so a banner leaves the rewarded video's ad unit
        // unchanged.
        String codeId = param.optString("codeId");
        mAdSid = param.optString("adSid");
        mPositionName = param.optString("positionName");
        mFrameLayout = frameLayout;
        mWrapBanner = wrapBanner;

        // Each call makes a new AdView and overwrites the adView field, so destroyBanner reaches
        // only the most recent banner.
        adView = new AdView(SdkInfo.getActivity());
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(codeId);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        AdOperateManager.getInstance().countRequest(mAdSid);
        wrapBanner.addView(adView);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                LogInfo.info("ad closed");
                SdkManager.hideBanner();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                LogInfo.error("load admob banner fail:" + i);
                AdOperateManager.getInstance().countFail(mAdSid,i);

                // On failure, the position and the outer container go back to
                // AgentBridge.showBanner, not the wrapper this view was added to.
                AgentBridge.showBanner(mPositionName, mFrameLayout);
            }


            @Override
            public void onAdLeftApplication() {
                LogInfo.info("left application");
            }

            @Override
            public void onAdOpened() {
                LogInfo.info("ad opened");
                // Banner clicks are counted when the ad opens; onAdClicked below only logs.
                AdOperateManager.getInstance().countClick(mPositionName, mAdSid);
            }

            @Override
            public void onAdLoaded() {
                LogInfo.info("admob banner loaded");
                // The view and its wrapper are made visible only after a successful load, and fill
                // and show are counted together at that point.
                adView.setVisibility(View.VISIBLE);
                mWrapBanner.setVisibility(View.VISIBLE);
                adView.invalidate();
                AdOperateManager.getInstance().countFill(mAdSid);
                AdOperateManager.getInstance().countShow(mPositionName, mAdSid);

                AgentBridge.resetTryShow("AdMob","Banner");
            }

            @Override
            public void onAdClicked() {
                LogInfo.info("ad clicked");
            }

            @Override
            public void onAdImpression() {
                LogInfo.info("ad impression");
                // Retry state is reset on impression as well as on load.
                AgentBridge.resetTryShow("AdMob","Banner");
            }
        });
    }

    @Override
    public void cacheBanner(JSONObject param) {

    }

    @Override
    public void destroyBanner() {
        // Runs on the UI thread because it changes the view tree. The null check makes repeated
        // calls do nothing after the first. removeAllViews clears every child of the wrapper, not
        // only this AdView.
        SdkInfo.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (adView != null) {
                    mWrapBanner.removeAllViews();
                    adView.destroy();
                    adView = null;
                }
            }
        });
    }

    @Override
    public boolean hasMessageCache() {
        // Message ads are not supported by this adapter: nothing is ever cached, and the three
        // message methods do nothing.
        return false;
    }

    @Override
    public void cacheMessageAd(JSONObject param) {

    }

    @Override
    public void showMessageAd(JSONObject param, FrameLayout frameLayout, MessageCallback callback) {
    }

    @Override
    public void destroyMessageAd() {
    }

    /**
     * Read by AgentBridge, together with the setter below, to track retry state for this adapter.
     */
    @Override
    public boolean getTryCache() {
        return mTryCache;
    }

    @Override
    public void setTryCache(boolean tryCache) {
        mTryCache = tryCache;
    }

    @Override
    public boolean getTryShow() {
        return mTryShow;
    }

    @Override
    public void setTryShow(boolean tryShow) {
        mTryShow = tryShow;
    }
}
