/*
 * Shows a banner for each agent into a fresh parent and checks what is added to it. It checks the
 * wrapper's placement, a single ad view inside it, reuse of the wrapper on a second show, and its
 * removal on destroy. It also checks layout rules for a RelativeLayout parent. Last, for AdMob and
 * IronSource, it checks that a banner shown through AgentBridge disappears once it is clicked.
 */
package com.obnorex.merge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.ironsource.mediationsdk.IronSource;
import com.obnorex.merge.agent.AgentBridge;
import com.obnorex.merge.slot.AdSlot;

import org.junit.Test;

/** The banner goes in a wrapper at the bottom of its parent, and is destroyed or hidden. */
public class BannerTest extends AdHostTestBase {

    @Test
    public void bannerWrapperSitsAtTheBottomAndIsReused() {
        for (String agent : ShowTest.AGENTS) {
            AdSlot slot = slot(agent, "Banner", 1, "banner-" + agent, "banner-sid-" + agent);
            waitForInit(agent);
            FrameLayout parent = new FrameLayout(activity);
            slot.showBanner(parent, "home");
            idle(1);
            FrameLayout wrap = (FrameLayout) parent.getChildAt(0);
            assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) wrap.getLayoutParams()).gravity);
            assertEquals(agent, 1, wrap.getChildCount());
            // UnityAds is confirmed by its own loaded log, and every other agent by the fill count
            // the slot logs for its adSid.
            assertTrue(agent, logs().contains("onUnityBannerLoaded:banner-UnityAds") || !"UnityAds".equals(agent));
            assertTrue(agent, logs().contains("fill banner-sid-" + agent + ": 1") || "UnityAds".equals(agent));

            // A second show into the same parent must not stack a new wrapper: the parent keeps
            // exactly one child, the same instance.
            slot.showBanner(parent, "home");
            idle(1);
            assertEquals(1, parent.getChildCount());
            assertSame(wrap, parent.getChildAt(0));

            // Destroy removes the wrapper itself from the parent, not just the ad inside it.
            slot.destroyBanner();
            assertEquals(0, parent.getChildCount());
        }
    }

    @Test
    public void relativeLayoutParentAlignsTheWrapperToItsBottom() {
        RelativeLayout parent = new RelativeLayout(activity);
        // There is no idle here, so the wrapper and its RelativeLayout params are in place as soon
        // as showBanner returns.
        slot("Facebook", "Banner", 1, "banner", "sid").showBanner(parent, "home");
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) parent.getChildAt(0).getLayoutParams();
        assertEquals(RelativeLayout.TRUE, params.getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, params.width);
    }

    /** AdMob and IronSource hide the banner when the screen that its click opened closes. */
    @Test
    public void closingAClickedBannersScreenHidesIt() {
        for (String agent : new String[]{"AdMob", "IronSource"}) {
            bridge(slot(agent, "Banner", 1, "banner-" + agent, "hide-sid-" + agent));
            waitForInit(agent);
            // Going through AgentBridge marks the slot tried and shows it in the activity's
            // content.
            AgentBridge.showBanner("home", content);
            idle(1);
            ViewGroup wrap = (ViewGroup) content.getChildAt(0);
            // Clicks the ad view inside the wrapper; the parent is expected to be empty right
            // after, with no further looper run.
            wrap.getChildAt(0).performClick();
            assertEquals(agent, 0, content.getChildCount());
        }
    }

    /** IronSource loads banners once its init, after the advertiser id, has run. */
    private static void waitForInit(String agent) {
        // Polls until IronSource reports a rewarded video available, which the test takes as its
        // init having run.
        if ("IronSource".equals(agent)) {
            idleUntil(IronSource::isRewardedVideoAvailable);
        }
    }
}
