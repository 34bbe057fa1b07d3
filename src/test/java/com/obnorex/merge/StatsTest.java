/*
 * Checks the exact order of the filtered statistic log lines for one round. Three slots are
 * cached, the Facebook interstitial is shown at "home", and the AdMob banner is shown and clicked
 * there.
 */
package com.obnorex.merge;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;

import com.obnorex.merge.agent.AgentBridge;
import com.obnorex.merge.slot.AdSlot;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Every request, fill, fail, show and click is counted per ad source, shows and clicks per position too. */
public class StatsTest extends AdHostTestBase {

    /**
     * Both idle calls let the answers that the stubs post to the main looper arrive. The shows
     * therefore find filled slots, and the click lands on a loaded banner.
     */
    @Test
    public void cacheShowAndClickCycleIsCounted() {
        AdSlot failing = slot("AdMob", "Interstitial", 9, "", "stats-fail");
        AdSlot interstitial = slot("Facebook", "Interstitial", 1, "inter", "stats-inter");
        AdSlot banner = slot("AdMob", "Banner", 1, "banner", "stats-banner");
        AgentBridge.setAdSlots(Arrays.asList(failing, interstitial, banner));
        AgentBridge.cacheAd();
        idle(2);
        interstitial.showInterstitial("home", interstitialCallback);
        AgentBridge.showBanner("home", content);
        idle(1);
        ((ViewGroup) content.getChildAt(0)).getChildAt(0).performClick();

        // Position counts are shared across sources. The banner's show is the second at home, so
        // it reads "at home: 2" while its own show count is 1. The failing slot's code 1 is the
        // error the AdMob stub gives a load whose unit id is empty. The banner is not requested
        // again in the second round.
        assertEquals(Arrays.asList(
                "request stats-fail: 1", "fail stats-fail code 1: 1",
                "request stats-inter: 1", "fill stats-inter: 1",
                "request stats-banner: 1", "show stats-inter: 1, at home: 1",
                "fill stats-banner: 1", "show stats-banner: 1, at home: 2",
                // the interstitial's close started a new round
                "request stats-fail: 2", "fail stats-fail code 1: 2", "request stats-inter: 2", "fill stats-inter: 2",
                "click stats-banner: 1, at home: 1"), counts());
    }

    /**
     * Keeps log lines in log order. matches() must cover the whole message, so only messages that
     * begin with one of the five event words followed by " stats-" are kept.
     */
    private static List<String> counts() {
        List<String> counts = new ArrayList<>();
        for (String message : logs()) {
            if (message.matches("(request|fill|fail|show|click) stats-.*")) {
                counts.add(message);
            }
        }
        return counts;
    }
}
