/*
 * Adapts the Facebook Audience Network SDK to the CacheAdUtil contract for interstitial, rewarded
 * video and banner ads; the splash and message methods do nothing. Cache calls post a delayed load
 * to the main looper, destroying any previous ad of that format first. SDK listeners then report
 * requests, fills, failures, shows and clicks to AdOperateManager and tell AgentBridge about
 * fills, closes and errors. Show calls store the position name and caller callback in fields that
 * the listeners read when they fire. The ad ID, position name and try flags are single fields
 * shared by all formats.
 */
package com.obnorex.merge.agent.facebook;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.obnorex.merge.InterstitialCallback;
import com.obnorex.merge.MessageCallback;
import com.obnorex.merge.RewardVideoCallback;
import com.obnorex.merge.agent.AgentBridge;
import com.obnorex.merge.agent.CacheAdUtil;
import com.obnorex.merge.http.HttpUtil;
import com.obnorex.merge.manager.AdOperateManager;
import com.obnorex.merge.util.LogInfo;
import com.obnorex.merge.util.SdkInfo;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class CacheFacebookUtil implements CacheAdUtil {


  private final static String facebook_ad_no_fill_error_internet_true = "facebook_ad_no_fill_error_internet_true";
  private final static String facebook_ad_no_fill_error_internet_false = "facebook_ad_no_fill_error_internet_false";

  /**
   * Passed as the two arguments of HttpUtil.testHttp when an interstitial or rewarded load fails
   * with error code 1000.
   */
  private final static String facebook_ad_network_error_internet_true = "facebook_ad_network_error_internet_true";
  private final static String facebook_ad_network_error_internet_false = "facebook_ad_network_error_internet_false";

  /**
   * Read and written by callers only through getTryCache/setTryCache and getTryShow/setTryShow;
   * the load timer also clears mTryCache.
   */
  private boolean mTryCache;
  private boolean mTryShow;
  private Timer mLoadTimer;
  /**
   * Seconds before the load timer clears mTryCache. It is multiplied by 1000 because
   * Timer.schedule takes milliseconds, so 30 gives 30000 ms.
   */
  private int mTimeout = 30;


  @Override
  public void init(JSONObject adInfo) {
    // hasInit is static, so the SDK is initialized once per loaded class even when several
    // instances each call init.
    if (!hasInit) {

      LogInfo.info("facebook init");
      hasInit = true;
      AudienceNetworkAds.initialize(SdkInfo.getActivity());
    }
  }


  // interstitial ad
  InterstitialAd interstitialAd;
  /**
   * Set true only in onAdLoaded and cleared before each reload and on show, so it marks an
   * interstitial that is loaded and not yet shown.
   */
  boolean hasInterstitialCache = false;
  static boolean hasInit;
  /**
   * Set by the latest show call or banner config and read by every listener when counting shows,
   * clicks and rewards, so it holds the value from whichever format was set last.
   */
  String mPositionName;
  InterstitialCallback interstitialCallback;

  @Override
  public void cacheInterstitialAd(JSONObject config) {
    LogInfo.info("cache facebook interstitial");

    AgentBridge.cacheFacebookInterstitialStart();

    // The load runs 1000 ms after posting, on the main looper. The config is captured by the
    // Runnable, and the listener is attached before loadAd.
    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
      @Override
      public void run() {
        AgentBridge.cacheFacebookInterstitialRun();

        // The previous ad is destroyed before its field is replaced, so only one interstitial
        // instance is held at a time, and its loaded flag goes with it.
        if (interstitialAd != null) {
          interstitialAd.destroy();
        }
        hasInterstitialCache = false;

        String codeId = config.optString("codeId");
        // mAdSid is also overwritten by the rewarded and banner paths. Listeners read the field
        // when they fire, not the value it had at load time.
        mAdSid = config.optString("adSid");
        interstitialAd = new InterstitialAd(SdkInfo.getActivity(), codeId);
        // Set a listener to get notified on changes or when the user interact with the ad.
        interstitialAd.setAdListener(new InterstitialAdListener() {
          @Override
          public void onInterstitialDisplayed(Ad ad) {
            // Interstitial ad displayed callback
            if (interstitialCallback != null) {
              interstitialCallback.onAdShow();
            }
            AdOperateManager.getInstance()
                    .countShow(mPositionName, mAdSid);
          }

          @Override
          public void onInterstitialDismissed(Ad ad) {
            // Interstitial dismissed callback
            AgentBridge.cacheAd();
            AgentBridge.adClose("Interstitial");
            if (interstitialCallback != null) {
              interstitialCallback.onAdClosed();
            }
          }

          @Override
          public void onError(Ad ad, AdError adError) {
            // Ad error callback
            if (interstitialCallback != null) {
              interstitialCallback.onFail(adError.getErrorMessage());
            }
            LogInfo.error("facebook interstitial error:" + adError.getErrorCode() + " " + adError.getErrorMessage());
            AdOperateManager.getInstance().countFail(mAdSid, adError.getErrorCode());
            // Reports the failed network and format to AgentBridge after the failure has been
            // counted against the current mAdSid.
            AgentBridge.cacheAd("Facebook", "Interstitial");
            // Code 1000 triggers an HTTP check keyed by the network-error pair. Code 1002 passes
            // 30000 to AgentBridge.setCacheFacebookFrequentlyGap.
            if (adError.getErrorCode() == 1000) {
              new HttpUtil().testHttp(facebook_ad_network_error_internet_true, facebook_ad_network_error_internet_false);
            }
            if (adError.getErrorCode() == 1002) {
              AgentBridge.setCacheFacebookFrequentlyGap(30000);
            }
          }

          @Override
          public void onAdLoaded(Ad ad) {
            // Interstitial ad is loaded and ready to be displayed
            hasInterstitialCache = true;
            AdOperateManager.getInstance().countFill(mAdSid);
            // On fill, AgentBridge.resetTryCache is called for Facebook interstitials.
            AgentBridge.resetTryCache("Facebook", "Interstitial");
          }

          @Override
          public void onAdClicked(Ad ad) {
            // Ad clicked callback
            if (interstitialCallback != null) {
              interstitialCallback.onAdClicked();
            }
            AdOperateManager.getInstance()
                    .countClick(mPositionName, mAdSid);
          }

          @Override
          public void onLoggingImpression(Ad ad) {
            // Ad impression logged callback
          }
        });

        interstitialAd.loadAd();
        AdOperateManager.getInstance().countRequest(mAdSid);

      }
    }, 1000);

  }

  @Override
  public boolean hasInterstitialCache() {
    return (hasInterstitialCache && interstitialAd != null);
  }

  @Override
  public void showInterstitial(String positionName, final InterstitialCallback callback) {
    mPositionName = positionName;
    this.interstitialCallback = callback;
    if (interstitialAd != null) {
      if (hasInterstitialCache) {
        // The flag is cleared before show, so a second call before the next onAdLoaded does
        // nothing. With nothing cached, the callback is still stored but none of its methods run.
        hasInterstitialCache = false;
        interstitialAd.show();
      }
    }
  }


  // RewardVideo

  RewardedVideoAd rewardedVideoAd;
  boolean hasRewardVideoCache = false;
  RewardVideoCallback rewardCallback;

  @Override
  public void cacheRewardVideo(JSONObject config) {
    LogInfo.info("cache facebook RewardVideo");
    AgentBridge.cacheFacebookRewardStart();

    // Same pattern as the interstitial load, but with a 3000 ms delay.
    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
      @Override
      public void run() {
        AgentBridge.cacheFacebookRewardRun();

        if (rewardedVideoAd != null) {
          rewardedVideoAd.destroy();
        }
        hasRewardVideoCache = false;

        String codeId = config.optString("codeId");
        mAdSid = config.optString("adSid");
        rewardedVideoAd = new RewardedVideoAd(SdkInfo.getActivity(), codeId);
        RewardedVideoAdListener rewardedVideoAdListener = new RewardedVideoAdListener() {
          @Override
          public void onRewardedVideoCompleted() {
            // Rewarded Video View Complete - the video has been played to the end.
            if (rewardCallback != null) {
              // On completion the caller gets onVideoComplete and then onReward with the name
              // "reward" and amount 1, tagged with the position name held at that moment.
              rewardCallback.onVideoComplete();
              rewardCallback.onReward(mPositionName, "reward", 1);
            }
          }

          @Override
          public void onLoggingImpression(Ad ad) {
            // Rewarded Video ad impression - the user started watching the video
            if (rewardCallback != null) {
              // For rewarded video, the impression counts as the show. Interstitials count theirs
              // in onInterstitialDisplayed instead.
              rewardCallback.onAdShow();
            }
            AdOperateManager.getInstance()
                    .countShow(mPositionName, mAdSid);
          }

          @Override
          public void onRewardedVideoClosed() {
            // The Rewarded Video ad was closed
            AgentBridge.cacheAd();
            AgentBridge.adClose("RVideo");
            if (rewardCallback != null) {
              rewardCallback.onAdClose();
            }
          }

          @Override
          public void onError(Ad ad, AdError adError) {
            LogInfo.error("facebook RewardVideo error:" + adError.getErrorCode() + " " + adError.getErrorMessage());
            AdOperateManager.getInstance().countFail(mAdSid, adError.getErrorCode());
            AgentBridge.cacheAd("Facebook", "RVideo");
            if (rewardCallback != null) {
              // The caller's error callback runs only after the failure is counted and reported to
              // AgentBridge.
              rewardCallback.onVideoError(adError.getErrorCode(), adError.getErrorMessage());
            }

            if (adError.getErrorCode() == 1000) {
              new HttpUtil().testHttp(facebook_ad_network_error_internet_true, facebook_ad_network_error_internet_false);
            }

            if (adError.getErrorCode() == 1002) {
              AgentBridge.setCacheFacebookFrequentlyGap(30000);
            }
          }

          @Override
          public void onAdLoaded(Ad ad) {
            // Rewarded Video View is loaded and ready to be displayed
            AdOperateManager.getInstance().countFill(mAdSid);
            // A rewarded fill sets no flag of its own. Readiness is read back from the SDK in
            // hasRewardVideoCache.
            AgentBridge.resetTryCache("Facebook", "RVideo");
          }

          @Override
          public void onAdClicked(Ad ad) {
            AdOperateManager.getInstance()
                    .countClick(mPositionName, mAdSid);
            if (rewardCallback != null) {
              rewardCallback.onAdClick();
            }
          }
        };
        rewardedVideoAd.setAdListener(rewardedVideoAdListener);

        rewardedVideoAd.loadAd();
        AdOperateManager.getInstance().countRequest(mAdSid);
      }
    }, 3000);

  }

  @Override
  public boolean hasRewardVideoCache() {
    // Readiness comes from the SDK: the ad must be loaded and not invalidated. The
    // hasRewardVideoCache field is not consulted.
    return (rewardedVideoAd != null && rewardedVideoAd.isAdLoaded() && !rewardedVideoAd.isAdInvalidated());
  }

  @Override
  public void showRewardVideo(String positionName, final RewardVideoCallback callback) {
    if (rewardedVideoAd != null) {
      LogInfo.info("facebook showRewardVideo:" + rewardedVideoAd.isAdLoaded() + " " + !rewardedVideoAd.isAdInvalidated());
    }
    mPositionName = positionName;
    rewardCallback = callback;

    // Same test as hasRewardVideoCache. When it fails, nothing is shown and no callback fires,
    // though the callback and position are already stored.
    if (rewardedVideoAd != null && rewardedVideoAd.isAdLoaded()
            && !rewardedVideoAd.isAdInvalidated()) {
      rewardedVideoAd.show();
    }
  }

  @Override
  public void showSplash(JSONObject config) {

  }

  ViewGroup mFrameLayout;
  FrameLayout mWrapBanner;
  AdView mBannerAdView;

  @Override
  public void cacheBanner(JSONObject config) {

  }

  @Override
  public boolean hasBannerCache() {
    // Banners load at show time, so this reports ready for any input.
    return true;
  }

  String mAdSid;

  @Override
  public void showBanner(JSONObject config, ViewGroup frameLayout, FrameLayout wrapBanner) {

    // The container is kept so that a load error can hand the same position and container to
    // AgentBridge.showBanner.
    mFrameLayout = frameLayout;
    mWrapBanner = wrapBanner;


    String codeId = config.optString("codeId");
    mPositionName = config.optString("positionName");
    mAdSid = config.optString("adSid");
    // A new AdView of AdSize.BANNER_HEIGHT_50 is created and added to wrapBanner on every call,
    // and mBannerAdView then refers to the newest one.
    mBannerAdView = new AdView(SdkInfo.getActivity(), codeId, AdSize.BANNER_HEIGHT_50);
    wrapBanner.addView(mBannerAdView);
    mBannerAdView.loadAd();
    AdOperateManager.getInstance().countRequest(mAdSid);

    mBannerAdView.setAdListener(new AdListener() {
      @Override
      public void onError(Ad ad, AdError adError) {
        LogInfo.error("facebook banner error:" + adError.getErrorCode() + " " + adError.getErrorMessage());
        // On error, control passes back to AgentBridge.showBanner with the saved position and
        // outer container before the failure is counted.
        AgentBridge.showBanner(mPositionName, mFrameLayout);
        AdOperateManager.getInstance().countFail(mAdSid, adError.getErrorCode());
      }

      @Override
      public void onAdLoaded(Ad ad) {
        AdOperateManager.getInstance().countFill(mAdSid);
      }

      @Override
      public void onAdClicked(Ad ad) {
        AdOperateManager.getInstance()
                .countClick(mPositionName, mAdSid);
      }

      @Override
      public void onLoggingImpression(Ad ad) {
        AdOperateManager.getInstance()
                .countShow(mPositionName, mAdSid);
        // Only an impression, not a fill, calls resetTryShow for Facebook banners.
        AgentBridge.resetTryShow("Facebook", "Banner");
      }
    });

  }

  @Override
  public void destroyBanner() {
    if (mBannerAdView != null) {
      // Destruction is posted to the UI thread. The field is checked again inside because the
      // Runnable reads it only when it runs.
      SdkInfo.getActivity().runOnUiThread(new Runnable() {
        @Override
        public void run() {
          if (mBannerAdView != null) {
            mBannerAdView.destroy();
          }
        }
      });
    }
  }

  @Override
  public boolean getTryCache() {
    return mTryCache;
  }

  @Override
  public void setTryCache(boolean tryCache) {
    this.mTryCache = tryCache;
  }

  @Override
  public boolean getTryShow() {
    return mTryShow;
  }

  @Override
  public void setTryShow(boolean show) {
    this.mTryShow = show;
  }

  @Override
  public void cacheMessageAd(JSONObject messageAdInfo) {

  }

  @Override
  public boolean hasMessageCache() {
    return false;
  }

  @Override
  public void showMessageAd(JSONObject messageAd, FrameLayout frameLayout, MessageCallback callback) {

  }

  @Override
  public void destroyMessageAd() {

  }

  /**
   * Any running timer is cancelled first, so at most one task is pending. After mTimeout seconds
   * the task sets mTryCache false on the Timer's own thread.
   */
  void startLoadTimer() {
    try {
      stopLoadTimer();
      mLoadTimer = new Timer();
      mLoadTimer.schedule(
              new TimerTask() {
                public void run() {
                  // Cancels this TimerTask so that it does not run again after its single firing.
                  cancel();
                  LogInfo.info("schedule run ... ");
                  mTryCache = false;
                }
              },
              mTimeout * 1000);

    } catch (Exception e) {
      // Exceptions from creating or scheduling the timer are printed and swallowed, so callers
      // never see them.
      e.printStackTrace();
    }
  }

  void stopLoadTimer() {
    try {
      if (mLoadTimer != null)
        mLoadTimer.cancel();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      // The finally block nulls the field even if cancel throws, so the next start always creates
      // a fresh Timer.
      mLoadTimer = null;
    }
  }


}
