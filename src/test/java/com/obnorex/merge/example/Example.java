/*
 * Drives the library as an app would. It sets the activity, registers fourteen slots and caches
 * them, running the main looper between steps so that answers the stubs post there arrive before
 * the next step looks for a cached slot. The interstitial and rewarded video shown are the first
 * cached ones in the order getAdSlots returns, and their callbacks print each event. The banner is
 * shown at "home" in the content frame and then hidden, with the frame's child count printed on
 * each side of the hide. Every slot is printed last.
 */
package com.obnorex.merge.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import com.obnorex.merge.InterstitialCallback;
import com.obnorex.merge.RewardVideoCallback;
import com.obnorex.merge.SdkManager;
import com.obnorex.merge.agent.AgentBridge;
import com.obnorex.merge.slot.AdSlot;
import com.obnorex.merge.util.SdkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * An app's part, run on Robolectric as the Android host: it hands the library its Activity and
 * slots, caches, shows an interstitial, a rewarded video and a banner, and hides the banner. The
 * log (counts included) goes to standard output. Run: mvn -q test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws InterruptedException {
        // Routes android.util.Log to standard output, so the stubs' Log.i lines and the library's
        // log show up in the run's output.
        ShadowLog.stream = System.out;
        // setup() takes the activity through create, start and resume, so it is live before the
        // library gets it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout content = new FrameLayout(activity);
        activity.setContentView(content);
        // Done before any slot is built, since slot() calls initAgent on each slot.
        SdkInfo.setActivity(activity);

        List<AdSlot> slots = new ArrayList<>();
        String[] agents = {"AdMob", "Facebook", "IronSource", "UnityAds"};
        // Priority falls by 10 per agent, and the code id takes the agent's index. For i = 2 that
        // gives IronSource priority 20 and code ids "interstitial-2", "rvideo-2" and "banner-2".
        for (int i = 0; i < agents.length; i++) {
            for (String adType : new String[]{"Interstitial", "RVideo", "Banner"}) {
                slots.add(slot(agents[i], adType, 40 - 10 * i, adType.toLowerCase() + "-" + i));
            }
        }
        // The top interstitial slot has no code id and fails; GDT has no adapter in this build.
        slots.add(slot("AdMob", "Interstitial", 50, ""));
        slots.add(slot("GDT", "Interstitial", 45, "gdt-inter"));
        AgentBridge.setAdSlots(slots);

        // The loads answer only when the main looper runs their posted callbacks. Without
        // runMainLooper, hasCache could not turn true before the search below.
        AgentBridge.cacheAd();
        runMainLooper();
        // Only the first cached interstitial in getAdSlots order is shown, and break stops the
        // loop after that one show.
        for (AdSlot slot : AgentBridge.getAdSlots()) {
            if ("Interstitial".equals(slot.adType) && slot.hasCache()) {
                slot.showInterstitial("level_end", new InterstitialCallback() {
                    @Override
                    public void onAdShow() {
                        System.out.println("interstitial onAdShow");
                    }

                    @Override
                    public void onAdClicked() {
                        System.out.println("interstitial onAdClicked");
                    }

                    @Override
                    public void onAdClosed() {
                        System.out.println("interstitial onAdClosed");
                    }

                    @Override
                    public void onFail(String message) {
                        System.out.println("interstitial onFail " + message);
                    }
                });
                break;
            }
        }
        // Runs the show's posted events, so the interstitial callbacks print before the rewarded
        // video is looked for.
        runMainLooper();
        // Same search as for the interstitial, but on RVideo slots. Only one video is shown.
        for (AdSlot slot : AgentBridge.getAdSlots()) {
            if ("RVideo".equals(slot.adType) && slot.hasCache()) {
                slot.showRewardVideo("double_coins", new RewardVideoCallback() {
                    @Override
                    public void onAdShow() {
                        System.out.println("video onAdShow");
                    }

                    @Override
                    public void onAdClick() {
                        System.out.println("video onAdClick");
                    }

                    @Override
                    public void onVideoComplete() {
                        System.out.println("video onVideoComplete");
                    }

                    @Override
                    public void onReward(String name, String type, int amount) {
                        System.out.println("video onReward " + name + " " + type + " " + amount);
                    }

                    @Override
                    public void onAdClose() {
                        System.out.println("video onAdClose");
                    }

                    @Override
                    public void onVideoError(int code, String message) {
                        System.out.println("video onVideoError " + code + " " + message);
                    }

                    @Override
                    public void onFail(String message) {
                        System.out.println("video onFail " + message);
                    }
                });
                break;
            }
        }
        // Lets the video's posted events, reward included, run before the banner step.
        runMainLooper();

        AgentBridge.showBanner("home", content);
        runMainLooper();
        // Printed before and after hideBanner, so the two counts show what the hide did to the
        // content frame.
        System.out.println("banner wrappers on screen: " + content.getChildCount());
        SdkManager.hideBanner();
        runMainLooper();
        System.out.println("banner wrappers on screen: " + content.getChildCount());

        for (AdSlot slot : AgentBridge.getAdSlots()) {
            System.out.println(slot);
        }
    }

    /**
     * Every other field is derived from the agent name, type and priority. For example,
     * slot("GDT", "Interstitial", 45, "gdt-inter") gets appId "gdt-app", appKey "gdt-key" and
     * adSid "GDT-Interstitial-45". The keys are never empty, so the IronSource stub's init key
     * check always passes.
     */
    private static AdSlot slot(String agentName, String adType, int priority, String codeId) {
        AdSlot slot = new AdSlot();
        slot.agentName = agentName;
        slot.adType = adType;
        slot.priority = priority;
        slot.appId = agentName.toLowerCase() + "-app";
        slot.appKey = agentName.toLowerCase() + "-key";
        slot.codeId = codeId;
        slot.adSid = agentName + "-" + adType + "-" + priority;
        slot.initAgent();
        return slot;
    }

    /** Five seconds of the app's main looper, with time for the SDKs' background work. */
    private static void runMainLooper() throws InterruptedException {
        // The 5 seconds of looper time run in 100 ms slices, with a real 10 ms sleep after each.
        // Work that another thread posts between slices is run in a later slice, and the sleeps
        // add about half a second of wall time.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }
}
