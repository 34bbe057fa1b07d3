package com.obnorex.merge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obnorex.merge.agent.AgentBridge;
import com.obnorex.merge.slot.AdSlot;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Map;
import java.util.function.Consumer;

/** The bridge caches, the slot shows, the callback hears it, the bridge caches again. */
public class ShowTest extends AdHostTestBase {

    static final String[] AGENTS = {"AdMob", "Facebook", "IronSource", "UnityAds"};

    @Test
    public void interstitialShowsAndCachesAgain() {
        showEach("Interstitial", slot -> slot.showInterstitial("menu", interstitialCallback), "[show, closed]");
    }

    @Test
    public void rewardVideoShowsRewardsAndCachesAgain() {
        showEach("RVideo", slot -> slot.showRewardVideo("shop", videoCallback), "[show, complete, reward reward 1, close]");
    }

    /** An interstitial cache call loads the unit that it was given, and its slot has a cache only once that fills. */
    @Test
    public void interstitialCacheLoadsItsOwnUnit() {
        bridge();
        // AdMob: a video cache call on the same agent before the interstitial's posted load runs.
        AdSlot admob = slot("AdMob", "Interstitial", 1, "inter", "admob-sid");
        admob.agent.cacheInterstitialAd(new JSONObject(Map.of("codeId", "inter")));
        admob.agent.cacheRewardVideo(new JSONObject(Map.of("codeId", "")));
        idle(1);
        assertTrue(admob.hasCache());
        // Facebook: a cached ad is replaced by a new request, which fails.
        AdSlot facebook = slot("Facebook", "Interstitial", 1, "fb", "fb-sid");
        facebook.agent.cacheInterstitialAd(new JSONObject(Map.of("codeId", "fb")));
        idle(2);
        assertTrue(facebook.hasCache());
        facebook.agent.cacheInterstitialAd(new JSONObject(Map.of("codeId", "")));
        idle(2);
        assertFalse(facebook.hasCache());
    }

    /** For each adapter: a slot that the bridge cached shows, the callback hears it, and after the close the bridge caches again. */
    private void showEach(String adType, Consumer<AdSlot> show, String expectedEvents) {
        for (String agent : AGENTS) {
            AdSlot slot = slot(agent, adType, 1, adType + "-" + agent, adType + "-sid-" + agent);
            bridge(slot);
            AgentBridge.cacheAd();
            idleUntil(slot::hasCache);
            // the fill cleared tryCache
            assertFalse(agent, slot.getTryCache());
            events.clear();
            int requests = requests(slot);
            show.accept(slot);
            idle(0);
            assertEquals(agent, expectedEvents, events.toString());
            idleUntil(slot::hasCache);
            assertEquals(agent, requests + 1, requests(slot));
        }
    }

    private static int requests(AdSlot slot) {
        return logged("request " + slot.adSid + ":");
    }
}
