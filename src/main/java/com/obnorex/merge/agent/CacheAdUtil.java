/*
 * Declares the calls that each platform agent answers: init with the slot's ids, then for each ad
 * type a cache call taking a JSON param, a has-cache query and a show call. AgentBridge builds the
 * cache param from appId, appKey, codeId and adSid, and it calls only cacheInterstitialAd and
 * cacheRewardVideo on an agent.
 */
package com.obnorex.merge.agent;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obnorex.merge.InterstitialCallback;
import com.obnorex.merge.MessageCallback;
import com.obnorex.merge.RewardVideoCallback;

import org.json.JSONObject;

/**
 * One ad platform's agent: AdSlot creates it by reflection and AgentBridge asks it to cache.
 */
public interface CacheAdUtil {

    void init(JSONObject param);

    void showSplash(JSONObject param);

    void cacheInterstitialAd(JSONObject param);

    boolean hasInterstitialCache();

    void showInterstitial(String positionName, InterstitialCallback callback);

    void cacheRewardVideo(JSONObject param);

    boolean hasRewardVideoCache();

    void showRewardVideo(String positionName, RewardVideoCallback callback);

    void cacheBanner(JSONObject param);

    boolean hasBannerCache();

    void showBanner(JSONObject param, ViewGroup frameLayout, FrameLayout wrapBanner);

    void destroyBanner();

    void cacheMessageAd(JSONObject param);

    boolean hasMessageCache();

    void showMessageAd(JSONObject param, FrameLayout frameLayout, MessageCallback callback);

    void destroyMessageAd();

    /**
     * AgentBridge sets tryCache before each cache call and skips slots whose flag is set, so the
     * flag must stay set until a fill clears it.
     */
    boolean getTryCache();

    void setTryCache(boolean tryCache);

    boolean getTryShow();

    void setTryShow(boolean tryShow);
}
