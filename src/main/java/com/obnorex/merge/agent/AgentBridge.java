package com.obnorex.merge.agent;

import android.os.SystemClock;
import android.view.ViewGroup;

import com.obnorex.merge.slot.AdSlot;
import com.obnorex.merge.util.LogInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the app's slots, highest priority first, and picks which slot caches or shows next. A
 * slot's tryCache / tryShow flag means it was tried in this round (loading, showing or failed); a
 * fill clears tryCache and an impression clears tryShow. Slots without an agent are skipped.
 */
public final class AgentBridge {

    private static final List<AdSlot> adSlots = new ArrayList<>();

    /**
     * Within this many ms of the last Facebook cache start no Facebook slot is asked to cache.
     */
    private static long cacheFacebookFrequentlyGap;
    private static long lastFacebookStart;

    private AgentBridge() {
    }

    /**
     * The app hands in its slots here; they replace any held before.
     */
    public static void setAdSlots(List<AdSlot> slots) {
        adSlots.clear();
        adSlots.addAll(slots);
        adSlots.sort((a, b) -> Integer.compare(b.priority, a.priority));
    }

    public static List<AdSlot> getAdSlots() {
        return adSlots;
    }

    public static void resetTryCache(String agentName, String adType) {
        for (AdSlot slot : slots(adType)) {
            if (slot.agentName.equals(agentName)) {
                slot.agent.setTryCache(false);
            }
        }
    }

    public static void resetTryShow(String agentName, String adType) {
        for (AdSlot slot : slots(adType)) {
            if (slot.agentName.equals(agentName)) {
                slot.setTryShow(false);
            }
        }
    }

    /**
     * Starts a new round for each of Interstitial and RVideo that no slot has a cache of.
     */
    public static void cacheAd() {
        for (String adType : new String[]{"Interstitial", "RVideo"}) {
            List<AdSlot> typeSlots = slots(adType);
            boolean hasCache = false;
            for (AdSlot slot : typeSlots) {
                hasCache |= slot.hasCache();
            }
            if (!hasCache) {
                for (AdSlot slot : typeSlots) {
                    slot.agent.setTryCache(false);
                }
                cacheNext(adType);
            }
        }
    }

    /**
     * A slot of agentName failed: the next untried slot of the type caches.
     */
    public static void cacheAd(String agentName, String adType) {
        LogInfo.info("cacheAd after " + agentName + " " + adType);
        cacheNext(adType);
    }

    private static void cacheNext(String adType) {
        for (AdSlot slot : slots(adType)) {
            if (slot.getTryCache() || slot.hasCache() || inFacebookGap(slot)) {
                continue;
            }
            slot.agent.setTryCache(true);
            try {
                JSONObject adJson = new JSONObject();
                adJson.put("appId", slot.appId);
                adJson.put("appKey", slot.appKey);
                adJson.put("codeId", slot.codeId);
                adJson.put("adSid", slot.adSid);
                if ("Interstitial".equals(adType)) {
                    slot.agent.cacheInterstitialAd(adJson);
                } else {
                    slot.agent.cacheRewardVideo(adJson);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        }
        LogInfo.info("no " + adType + " slot left to cache");
    }

    private static boolean inFacebookGap(AdSlot slot) {
        return "Facebook".equals(slot.agentName) && cacheFacebookFrequentlyGap > 0
                && SystemClock.elapsedRealtime() - lastFacebookStart < cacheFacebookFrequentlyGap;
    }

    /**
     * Shows the next untried Banner slot; the app calls it for its first banner too. With none
     * left the round ends: the flags are cleared and nothing is shown.
     */
    public static void showBanner(String position, ViewGroup parent) {
        List<AdSlot> bannerSlots = slots("Banner");
        for (AdSlot slot : bannerSlots) {
            if (!slot.getTryShow()) {
                slot.setTryShow(true);
                slot.showBanner(parent, position);
                return;
            }
        }
        for (AdSlot slot : bannerSlots) {
            slot.setTryShow(false);
        }
        LogInfo.info("no banner slot left to show at " + position);
    }

    private static List<AdSlot> slots(String adType) {
        List<AdSlot> typeSlots = new ArrayList<>();
        for (AdSlot slot : adSlots) {
            if (slot.agent != null && adType.equals(slot.adType)) {
                typeSlots.add(slot);
            }
        }
        return typeSlots;
    }

    public static void setCacheFacebookFrequentlyGap(long gap) {
        cacheFacebookFrequentlyGap = gap;
    }

    public static void cacheFacebookInterstitialStart() {
        lastFacebookStart = SystemClock.elapsedRealtime();
        LogInfo.info("cache facebook interstitial start");
    }

    public static void cacheFacebookInterstitialRun() {
        LogInfo.info("cache facebook interstitial run");
    }

    public static void cacheFacebookRewardStart() {
        lastFacebookStart = SystemClock.elapsedRealtime();
        LogInfo.info("cache facebook reward start");
    }

    public static void cacheFacebookRewardRun() {
        LogInfo.info("cache facebook reward run");
    }

    public static void cacheAdmobInterstitialStart() {
        LogInfo.info("cache admob interstitial start");
    }

    public static void cacheAdmobInterstitialRun() {
        LogInfo.info("cache admob interstitial run");
    }

    public static void cacheAdmobRewardStart() {
        LogInfo.info("cache admob reward start");
    }

    public static void cacheAdmobRewardRun() {
        LogInfo.info("cache admob reward run");
    }

    public static void adClose(String adType) {
        LogInfo.info("ad close " + adType);
    }
}
