package com.obnorex.merge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obnorex.merge.agent.AgentBridge;
import com.obnorex.merge.slot.AdSlot;

import org.junit.Test;

/** J2 and J3: the bridge caches, the slot shows, the callback hears it, the bridge caches again. */
public class ShowTest extends AdHostTestBase {

    static final String[] AGENTS = {"AdMob", "Facebook", "IronSource", "UnityAds"};

    @Test
    public void interstitialShowsAndCachesAgain() {
        for (String agent : AGENTS) {
            AdSlot slot = cached(agent, "Interstitial");
            int requests = requests(slot);
            slot.showInterstitial("menu", interstitialCallback);
            idle(0);
            assertEquals(agent, "[show, closed]", events.toString());
            idleUntil(slot::hasCache);
            assertEquals(agent, requests + 1, requests(slot));
        }
    }

    @Test
    public void rewardVideoShowsRewardsAndCachesAgain() {
        for (String agent : AGENTS) {
            AdSlot slot = cached(agent, "RVideo");
            int requests = requests(slot);
            slot.showRewardVideo("shop", videoCallback);
            idle(0);
            assertEquals(agent, "[show, complete, reward reward 1, close]", events.toString());
            idleUntil(slot::hasCache);
            assertEquals(agent, requests + 1, requests(slot));
        }
    }

    private static int requests(AdSlot slot) {
        return logged("request " + slot.adSid + ":");
    }

    /** A slot of agent and type that the bridge has cached: the fill cleared its tryCache. */
    private AdSlot cached(String agent, String adType) {
        AdSlot slot = slot(agent, adType, 1, adType + "-" + agent, adType + "-sid-" + agent);
        bridge(slot);
        AgentBridge.cacheAd();
        idleUntil(slot::hasCache);
        assertFalse(agent, slot.getTryCache());
        events.clear();
        return slot;
    }
}
