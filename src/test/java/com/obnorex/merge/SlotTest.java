/*
 * Checks what an AdSlot reports for hasCache, its try flags and toString, with and without an
 * agent. A recording proxy agent checks which show calls reach the agent for each ad type, and
 * with what JSON. The proxy records each call's name and first argument, so the expected list
 * shows exactly which calls got through.
 */
package com.obnorex.merge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;

import com.obnorex.merge.agent.CacheAdUtil;
import com.obnorex.merge.slot.AdSlot;

import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** What a slot answers of its state, and which show calls reach its agent. */
public class SlotTest extends AdHostTestBase {

    @Test
    public void hasCacheFollowsTheSlotsType() {
        // GDT leaves no agent: a Splash slot still reports a cache, a Banner one does not. For
        // AdMob a Banner reports a cache, while Msg, an uncached Interstitial and an unknown type
        // do not.
        assertTrue(slot("GDT", "Splash", 1, "code", "sid").hasCache());
        assertFalse(slot("GDT", "Banner", 1, "code", "sid").hasCache());
        assertTrue(slot("AdMob", "Banner", 1, "code", "sid").hasCache());
        assertFalse(slot("AdMob", "Msg", 1, "code", "sid").hasCache());
        assertFalse(slot("AdMob", "Interstitial", 1, "code", "sid").hasCache());
        assertFalse(slot("AdMob", "Other", 1, "code", "sid").hasCache());
    }

    @Test
    public void tryFlagsAndToStringComeFromTheAgent() {
        AdSlot slot = slot("Facebook", "Banner", 3, "code", "sid");
        slot.setTryShow(true);
        // tryCache is set on the agent and read back through the slot, and a Banner slot shows
        // hasCache true.
        slot.agent.setTryCache(true);
        assertTrue(slot.toString().endsWith("{adSid:sid,agent:Facebook,type:Banner,code:code,priority:3,hasCache:true,tryCache:true,tryShow:true}"));

        AdSlot none = slot("GDT", "Banner", 3, "code", "sid");
        none.setTryShow(true);
        // Without an agent, both flags read false even right after setTryShow(true).
        assertFalse(none.getTryShow() || none.getTryCache());
    }

    @Test
    public void splashAndMessageAdsReachOnlyTheirOwnType() {
        List<String> calls = new ArrayList<>();
        // Returning null is enough because every call made here is void.
        CacheAdUtil agent = (CacheAdUtil) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{CacheAdUtil.class},
                (proxy, method, args) -> {
                    calls.add(method.getName() + " " + args[0]);
                    return null;
                });
        for (String adType : new String[]{"Splash", "Msg", "Interstitial"}) {
            AdSlot slot = new AdSlot();
            slot.adType = adType;
            slot.appId = "app";
            slot.codeId = "code";
            slot.adSid = adType;
            slot.agent = agent;
            // Both calls are made for all three types, yet the expected list holds one of each:
            // only the Splash slot reaches showSplash and only the Msg slot reaches showMessageAd.
            slot.showSplash("start");
            slot.showMessageAd("feed", new FrameLayout(activity), null, 1, 2, 3, 4);
        }
        // The message JSON carries the position and the four numbers but none of the slot's ids.
        assertEquals("[showSplash {\"appId\":\"app\",\"codeId\":\"code\",\"positionName\":\"start\",\"adSid\":\"Splash\"}, "
                + "showMessageAd {\"positionName\":\"feed\",\"x\":1,\"y\":2,\"width\":3,\"height\":4}]", calls.toString());
    }
}
