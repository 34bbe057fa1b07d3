/*
 * Bridges several slots of one type and checks that requests or shows move down the list by
 * priority. A slot without an agent is skipped, and a round stops once every slot has been tried.
 * The empty codeIds here make the agents fail. Cache rounds leave the tried flags set, while
 * banner rounds clear them when none is left.
 */
package com.obnorex.merge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obnorex.merge.agent.AgentBridge;
import com.obnorex.merge.slot.AdSlot;

import org.junit.Test;

/** A failed slot hands on to the next slot of its type by priority, until every one tried. */
public class FallbackTest extends AdHostTestBase {

    @Test
    public void failedCacheFallsToTheNextSlotAndTheRoundStops() {
        for (String adType : new String[]{"Interstitial", "RVideo"}) {
            // GDT has no agent, so only AdMob, then Facebook, is requested despite GDT's middle
            // priority.
            AdSlot low = slot("Facebook", adType, 1, "", adType + "-low");
            AdSlot none = slot("GDT", adType, 7, "code", adType + "-none");
            AdSlot top = slot("AdMob", adType, 9, "", adType + "-top");
            bridge(low, none, top);
            AgentBridge.cacheAd();
            // A full minute of looper time shows that nothing is retried once both real slots have
            // failed.
            idle(60);
            assertTrue(logs().indexOf("request " + adType + "-top: 1") < logs().indexOf("request " + adType + "-low: 1"));
            assertEquals(1, logged("fail " + adType + "-low code"));
            assertEquals(1, logged("request " + adType + "-top"));
            // Both flags stay set, so neither slot is asked again until cacheAd() with no
            // arguments starts a new round.
            assertTrue(top.getTryCache() && low.getTryCache());
        }
    }

    @Test
    public void failedBannerShowsTheNextBannerSlot() {
        // The empty codeId makes AdMob's banner fail with code 1, so the bridge moves on to
        // Facebook.
        AdSlot top = slot("AdMob", "Banner", 9, "", "banner-top");
        AdSlot low = slot("Facebook", "Banner", 1, "banner", "banner-low");
        bridge(low, top);
        AgentBridge.showBanner("home", content);
        idle(1);
        assertEquals(1, logged("fail banner-top code 1"));
        assertEquals(1, logged("show banner-low: 1"));
        // The impression cleared the shown slot's tryShow; the failed one stays tried.
        assertFalse(low.getTryShow());
        assertTrue(top.getTryShow());
    }

    @Test
    public void bannerRoundEndsWhenEverySlotFailed() {
        // With both codeIds empty, both slots fail; showBanner then finds no untried slot and
        // clears every flag.
        AdSlot top = slot("AdMob", "Banner", 9, "", "end-top");
        AdSlot low = slot("Facebook", "Banner", 1, "", "end-low");
        bridge(low, top);
        AgentBridge.showBanner("home", content);
        idle(60);
        assertEquals(1, logged("request end-top"));
        assertEquals(1, logged("request end-low"));
        // The next call of the app starts a new round.
        assertFalse(top.getTryShow() || low.getTryShow());
    }
}
