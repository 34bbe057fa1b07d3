/*
 * Builds one slot per supported agent name and checks the init call that each SDK logs under its
 * own tag, with the slot's appId. IronSource is checked through a full start that runs off the
 * main thread, so the test polls until the bridge's first interstitial cache fills. Any other name
 * leaves the slot without an agent, and every call on such a slot is silent.
 */
package com.obnorex.merge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.obnorex.merge.agent.admob.CacheAdmobUtil;
import com.obnorex.merge.agent.facebook.CacheFacebookUtil;
import com.obnorex.merge.agent.ironsource.CacheIronSourceUtil;
import com.obnorex.merge.agent.unity.CacheUnityUtil;
import com.obnorex.merge.slot.AdSlot;

import org.junit.Test;

/** A slot creates its agent, which initializes its SDK with the slot's ids. */
public class AgentInitTest extends AdHostTestBase {

    @Test
    public void eachAdapterInitializesItsSdk() {
        AdSlot admob = slot("AdMob", "Interstitial", 1, "admob-inter", "admob-sid");
        AdSlot facebook = slot("Facebook", "Interstitial", 1, "fb-inter", "fb-sid");
        AdSlot unity = slot("UnityAds", "Interstitial", 1, "video", "unity-sid");
        // a second Unity slot does not initialize UnityAds again
        slot("UnityAds", "RVideo", 1, "rewardedVideo", "unity-video-sid");
        // The empty codeId is left as it is; the fill below is expected from the bridge's cache
        // call regardless.
        AdSlot ironSource = slot("IronSource", "Interstitial", 1, "", "iron-sid");
        // Handing the slot to AgentBridge lets IronSource's init trigger the first interstitial
        // cache through the bridge.
        bridge(ironSource);

        assertTrue(admob.agent instanceof CacheAdmobUtil);
        assertEquals("[initialize app-AdMob]", logs("MobileAds").toString());
        assertTrue(facebook.agent instanceof CacheFacebookUtil);
        assertEquals("[initialize]", logs("AudienceNetworkAds").toString());
        assertTrue(unity.agent instanceof CacheUnityUtil);
        assertEquals("[initialize app-UnityAds]", logs("UnityAds").toString());

        // IronSource: advertiser id off the main thread, then user id, init and the first
        // interstitial cache, which fills.
        assertTrue(ironSource.agent instanceof CacheIronSourceUtil);
        // The advertiser id is fetched off the main thread, so the looper alone does not reach
        // init.
        idleUntil(ironSource::hasCache);
        // SdkInfo.setAAID keeps the id under "aaid" in "obnorex_merge"; the same value must be
        // what IronSource got as its user id.
        String userId = activity.getSharedPreferences("obnorex_merge", Context.MODE_PRIVATE).getString("aaid", null);
        assertEquals("[setUserId " + userId + ", init app-IronSource]", logs("IronSource").toString());
        assertTrue(logs().contains("request iron-sid: 1"));
        // The fill cleared the flag that the bridge set before requesting.
        assertFalse(ironSource.getTryCache());
    }

    @Test
    public void otherNamesLeaveNoAgentAndDoNothing() {
        for (String name : new String[]{"GDT", "CSJ", "vivo", "4399", "Unknown"}) {
            AdSlot slot = slot(name, "Interstitial", 1, "code", "sid-" + name);
            assertNull(slot.agent);
            assertFalse(slot.hasCache());
            slot.showInterstitial("menu", interstitialCallback);
        }
        // No callback fired, not even onFail, for any of the agent-less slots.
        assertTrue(events.isEmpty());
    }
}
