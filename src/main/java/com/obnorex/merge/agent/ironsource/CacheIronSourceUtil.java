/*
 * Adapts the IronSource mediation SDK to the CacheAdUtil contract, so the surrounding ad layer can
 * cache, check and show interstitials, rewarded videos and banners through one interface. Setup
 * runs once: init(JSONObject) stores the app ID, fetches the advertising ID on a background thread
 * and hands it to initIronSource, which registers the SDK listeners, sets the user ID, starts the
 * SDK and requests the first interstitial cache. Readiness is kept in static flags that the
 * listeners set and the show methods consume. Each SDK event is passed to the caller's callback,
 * to the AdOperateManager counters and to AgentBridge, which is asked to cache again or reset its
 * try state. Banners are created on each showBanner call and added to the supplied wrapper view.
 */
package com.obnorex.merge.agent.ironsource;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.BannerListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.OfferwallListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.obnorex.merge.InterstitialCallback;
import com.obnorex.merge.MessageCallback;
import com.obnorex.merge.RewardVideoCallback;
import com.obnorex.merge.SdkManager;
import com.obnorex.merge.agent.AgentBridge;
import com.obnorex.merge.agent.CacheAdUtil;
import com.obnorex.merge.manager.AdOperateManager;
import com.obnorex.merge.util.LogInfo;
import com.obnorex.merge.util.SdkInfo;

import org.json.JSONObject;

/**
 * Most state is static, so all instances share one SDK setup, one pending callback per ad type and
 * the same readiness flags; only the try-cache and try-show flags and the banner views belong to
 * each instance.
 */
public class CacheIronSourceUtil implements CacheAdUtil {
    /**
     * hasInterstitial is set when an interstitial loads and cleared when one is shown;
     * hasRewardVideo is set when a rewarded video becomes available and is never cleared in this
     * class, so hasRewardVideoCache also asks the SDK.
     */
    static boolean hasInterstitial, hasRewardVideo;

    /**
     * mHasInit guards the advertising-ID lookup, mHasInitUserId guards listener registration and
     * SDK init, and mRetryOneMoreTimes allows only one reload after failed interstitial shows for
     * each showInterstitial call.
     */
    private static boolean mHasInit, mHasInitUserId, mRetryOneMoreTimes;
    /**
     * Slot IDs and position names are saved by the cache and show calls so that listener
     * callbacks, which fire later, can credit their counts to the right slot and position.
     */
    private static String mAppId, mInterAdSid, mInterPositionName, mRewardAdSid, mRewardPositionName;
    private static String mBannerAdSid, mBannerPositionName;
    private static RewardVideoCallback rewardCallback;
    private static InterstitialCallback interstitialCallback;
    /**
     * Per-instance flags that the ad layer reads and writes through the getters and setters below;
     * nothing else in this class changes them.
     */
    private boolean mTryCache, mTryShow;
    IronSourceBannerLayout mIronSourceBannerLayout;
    FrameLayout mWrapBanner;
    ViewGroup mFrameLayout;

    @Override
    public void init(JSONObject config) {
        // The app ID and reward slot are replaced on every call, but the SDK is started only on
        // the first, so an app ID passed in a later call is never used for init.
        mAppId = config.optString("appId");
        mRewardAdSid = config.optString("adSid");
        if (!mHasInit) {
            mHasInit = true;
            init();
        }
    }

    /**
     * Runs the advertising-ID lookup in doInBackground, off the main thread, and passes the result
     * to initIronSource from onPostExecute, which AsyncTask runs on the main thread.
     */
    public void init() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return IronSource.getAdvertiserId(SdkInfo.getActivity());
            }

            @Override
            protected void onPostExecute(String userId) {
                // A null or empty ID falls back to the literal "userId", so setAAID and setUserId
                // always receive a non-empty value.
                initIronSource(TextUtils.isEmpty(userId) ? "userId" : userId);
            }
        }.execute();
    }

    public static void initIronSource(String userId) {
        LogInfo.info("init IronSource " + mHasInitUserId + " userId:" + userId);
        // Listener registration, setUserId and IronSource.init happen only on the first call; any
        // later call only logs.
        if (!mHasInitUserId) {
            mHasInitUserId = true;

            IronSource.setInterstitialListener(new InterstitialListener() {
                @Override
                public void onInterstitialAdReady() {
                    LogInfo.info("iron source onInterstitialAdReady");
                    // Marks the interstitial ready for showInterstitial, counts a fill for the
                    // slot saved by cacheInterstitialAd, and calls AgentBridge.resetTryCache for
                    // IronSource interstitials.
                    hasInterstitial = true;
                    AdOperateManager.getInstance().countFill(mInterAdSid);
                    AgentBridge.resetTryCache("IronSource", "Interstitial");
                }

                @Override
                public void onInterstitialAdLoadFailed(IronSourceError ironSourceError) {
                    LogInfo.info("ironSource interstitial errorCode:" + ironSourceError.getErrorCode() + " errorMessage:" + ironSourceError.getErrorMessage());
                    // The load failure is not retried here; it is handed to AgentBridge.cacheAd
                    // with the network and ad type.
                    AgentBridge.cacheAd("IronSource", "Interstitial");
                }

                @Override
                public void onInterstitialAdOpened() {

                }

                @Override
                public void onInterstitialAdClosed() {
                    // A new cache round is started through AgentBridge before the close is
                    // reported to AgentBridge and then to the caller's callback.
                    AgentBridge.cacheAd();
                    AgentBridge.adClose("Interstitial");
                    if (interstitialCallback != null) {
                        interstitialCallback.onAdClosed();
                    }
                }

                @Override
                public void onInterstitialAdShowSucceeded() {
                    if (interstitialCallback != null) {
                        interstitialCallback.onAdShow();
                    }
                }

                @Override
                public void onInterstitialAdShowFailed(IronSourceError ironSourceError) {
                    if (interstitialCallback != null) {
                        interstitialCallback.onFail(ironSourceError.getErrorMessage());
                    }
                    // Reload once after a failed show
                    if (!mRetryOneMoreTimes) {
                        // showInterstitial resets this flag, so two show failures after one show
                        // call cause just one loadInterstitial.
                        mRetryOneMoreTimes = true;
                        IronSource.loadInterstitial();
                    }
                }

                @Override
                public void onInterstitialAdClicked() {
                    if (interstitialCallback != null) {
                        interstitialCallback.onAdClicked();
                    }
                    // The click is credited to the position saved by the latest showInterstitial
                    // and the slot saved by the latest cacheInterstitialAd.
                    AdOperateManager.getInstance().countClick(mInterPositionName, mInterAdSid);
                }
            });

            IronSource.setRewardedVideoListener(new RewardedVideoListener() {
                @Override
                public void onRewardedVideoAdOpened() {
                    if (rewardCallback != null) {
                        rewardCallback.onAdShow();
                    }
                    // Rewarded shows are counted when the video opens, whereas interstitial shows
                    // are counted in showInterstitial right before the SDK call.
                    AdOperateManager.getInstance().countShow(mRewardPositionName, mRewardAdSid);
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
                public void onRewardedVideoAvailabilityChanged(boolean available) {
                    LogInfo.info("onRewardedVideoAvailabilityChanged:" + available);
                    // true marks the rewarded video ready and counts a fill; false hands the next
                    // cache attempt for IronSource rewarded videos to AgentBridge.
                    if (available) {
                        hasRewardVideo = true;
                        AgentBridge.resetTryCache("IronSource", "RVideo");
                        AdOperateManager.getInstance().countFill(mRewardAdSid);
                    } else {
                        AgentBridge.cacheAd("IronSource", "RVideo");
                    }
                }

                @Override
                public void onRewardedVideoAdEnded() {
                    if (rewardCallback != null) {
                        rewardCallback.onVideoComplete();
                    }
                }

                @Override
                public void onRewardedVideoAdRewarded(Placement placement) {
                    // Both the callback and the placement are checked for null; the reward name
                    // and amount come from the SDK placement, not from local configuration.
                    if (rewardCallback != null && placement != null) {
                        rewardCallback.onReward(placement.getPlacementName(), placement.getRewardName(), placement.getRewardAmount());
                    }
                }

                @Override
                public void onRewardedVideoAdShowFailed(IronSourceError ironSourceError) {
                    LogInfo.info("rewarded errorCode:" + ironSourceError.getErrorCode() + " errorMessage:" + ironSourceError.getErrorMessage());
                    if (rewardCallback != null && ironSourceError != null) {
                        rewardCallback.onVideoError(ironSourceError.getErrorCode(), ironSourceError.getErrorMessage());
                    }
                }

                //Invoked when a video has been clicked.
                @Override
                public void onRewardedVideoAdClicked(Placement placement) {
                    if (rewardCallback != null) {
                        rewardCallback.onAdClick();
                    }
                    AdOperateManager.getInstance().countClick(mRewardPositionName, mRewardAdSid);
                }

                @Override
                public void onRewardedVideoAdStarted() {
                }
            });
            // The offerwall listener is registered with empty handlers only; no offerwall is
            // loaded or shown by this class.
            IronSource.setOfferwallListener(new OfferwallListener() {
                @Override
                public void onOfferwallAvailable(boolean available) {

                }

                @Override
                public void onOfferwallOpened() {

                }

                @Override
                public void onOfferwallShowFailed(IronSourceError ironSourceError) {

                }

                @Override
                public void onOfferwallClosed() {

                }

                @Override
                public boolean onOfferwallAdCredited(int credits, int totalCredits, boolean totalCreditsFlag) {
                    return false;
                }

                @Override
                public void onGetOfferwallCreditsFailed(IronSourceError ironSourceError) {

                }
            });
            // The advertising ID is used as the IronSource user ID
            LogInfo.info("userId:" + userId);
            // The ID is stored in SdkInfo and set as the user ID before IronSource.init, and the
            // first interstitial cache is requested only after init.
            SdkInfo.setAAID(SdkInfo.getActivity(), userId);
            IronSource.setUserId(userId);
            IronSource.init(SdkInfo.getActivity(), mAppId);
            AgentBridge.cacheAd("IronSource", "Interstitial");
        }
    }

    @Override
    public void cacheInterstitialAd(JSONObject adParam) {
        LogInfo.info("cache iron source inter");
        // The slot ID is saved even before the SDK is ready; in that case nothing loads and only
        // resetTryCache is called, leaving the next attempt to AgentBridge.
        mInterAdSid = adParam.optString("adSid");
        if (mHasInitUserId) {
            LogInfo.info("iron source load inter");
            AdOperateManager.getInstance().countRequest(mInterAdSid);
            IronSource.loadInterstitial();
        } else {
            AgentBridge.resetTryCache("IronSource", "Interstitial");
        }
    }

    @Override
    public boolean hasInterstitialCache() {
        return hasInterstitial;
    }

    @Override
    public void showInterstitial(String positionName, InterstitialCallback interstitialCallback) {
        mRetryOneMoreTimes = false;
        mInterPositionName = positionName;
        CacheIronSourceUtil.interstitialCallback = interstitialCallback;
        // Showing clears the ready flag at once; with nothing cached no SDK call is made, though
        // the stored callback still gets later interstitial events.
        if (hasInterstitial) {
            hasInterstitial = false;
            AdOperateManager.getInstance().countShow(mInterPositionName, mInterAdSid);
            IronSource.showInterstitial();
        }
    }

    @Override
    public void cacheRewardVideo(JSONObject adParam) {
        LogInfo.info("cache iron source reward");
        mRewardAdSid = adParam.optString("adSid");
        // Only the slot ID and a request count are recorded here; rewarded readiness is reported
        // through onRewardedVideoAvailabilityChanged.
        AdOperateManager.getInstance().countRequest(mRewardAdSid);
    }

    @Override
    public boolean hasRewardVideoCache() {
        // Both the local flag and the SDK must agree; for example, after a video was shown the
        // flag can still be true while isRewardedVideoAvailable returns false.
        if (hasRewardVideo) {
            return IronSource.isRewardedVideoAvailable();
        }
        return false;
    }

    @Override
    public void showRewardVideo(String positionName, RewardVideoCallback rewardCallback) {
        mRewardPositionName = positionName;
        CacheIronSourceUtil.rewardCallback = rewardCallback;
        // Unlike showInterstitial, no readiness check comes before the SDK call; availability is
        // checked only through hasRewardVideoCache.
        IronSource.showRewardedVideo();
    }

    @Override
    public void showBanner(JSONObject adParam, ViewGroup realFrameLayout, FrameLayout wrapFrameLayout) {
        mFrameLayout = realFrameLayout;
        mWrapBanner = wrapFrameLayout;
        mBannerPositionName = adParam.optString("positionName");
        mBannerAdSid = adParam.optString("adSid");
        // A new standard-size banner layout is created on each call and added to the wrapper; the
        // real container is kept only for the retry in onBannerAdLoadFailed.
        mIronSourceBannerLayout = IronSource.createBanner(SdkInfo.getActivity(), ISBannerSize.BANNER);
        if (mIronSourceBannerLayout != null) {
            mWrapBanner.addView(mIronSourceBannerLayout);
            mIronSourceBannerLayout.setBannerListener(new BannerListener() {
                @Override
                public void onBannerAdLoaded() {
                    AdOperateManager.getInstance().countFill(mBannerAdSid);
                }

                @Override
                public void onBannerAdLoadFailed(IronSourceError error) {
                    LogInfo.info("onBannerAdLoadFailed " + error);
                    // On a load failure the same position and real container are passed back to
                    // AgentBridge.showBanner.
                    AgentBridge.showBanner(mBannerPositionName, mFrameLayout);
                }

                @Override
                public void onBannerAdClicked() {
                    LogInfo.info("onBannerAdClicked");
                    AdOperateManager.getInstance().countClick(mBannerPositionName, mBannerAdSid);
                }

                @Override
                public void onBannerAdScreenPresented() {
                    LogInfo.info("onBannerAdScreenPresented");
                    AdOperateManager.getInstance().countShow(mBannerPositionName, mBannerAdSid);
                    // The show count and resetTryShow happen when the banner screen is presented,
                    // not when the banner loads.
                    AgentBridge.resetTryShow("IronSource", "Banner");
                }

                @Override
                public void onBannerAdScreenDismissed() {
                    LogInfo.info("onBannerAdScreenDismissed");
                    // Dismissing the banner screen hides the whole banner through SdkManager.
                    SdkManager.hideBanner();
                }

                @Override
                public void onBannerAdLeftApplication() {
                    LogInfo.info("onBannerAdLeftApplication");
                }
            });
            AdOperateManager.getInstance().countRequest(mBannerAdSid);
            IronSource.loadBanner(mIronSourceBannerLayout);
        } else {
            LogInfo.info("IronSource.createBanner returned null");
        }

    }

    @Override
    public void destroyBanner() {
        // Only the most recently created banner layout is destroyed.
        if (mIronSourceBannerLayout != null) {
            IronSource.destroyBanner(mIronSourceBannerLayout);
        }
    }

    @Override
    public boolean getTryCache() {
        return mTryCache;
    }

    @Override
    public void setTryCache(boolean isTryCache) {
        mTryCache = isTryCache;
    }

    @Override
    public boolean getTryShow() {
        return mTryShow;
    }

    @Override
    public void setTryShow(boolean isTryShow) {
        mTryShow = isTryShow;
    }


    @Override
    public boolean hasBannerCache() {
        // Banners always count as cached because showBanner loads them on demand, and cacheBanner
        // is empty for the same reason.
        return true;
    }

    @Override
    public void cacheBanner(JSONObject adParam) {

    }

    @Override
    public void cacheMessageAd(JSONObject adParam) {

    }

    @Override
    public boolean hasMessageCache() {
        // Message ads and splash screens are not served by this adapter: their methods are empty
        // and hasMessageCache always returns false.
        return false;
    }

    @Override
    public void destroyMessageAd() {

    }

    @Override
    public void showSplash(JSONObject adParam) {

    }

    @Override
    public void showMessageAd(JSONObject adParam, FrameLayout wrapFrameLayout, MessageCallback messageCallback) {

    }
}
