/*
 * Gives each test a resumed Activity whose content is a FrameLayout, registered in SdkInfo before
 * any slot is made. Slots are built the way the app builds them and handed to AgentBridge. Tests
 * then run the main looper, or poll when background threads are involved, and check two things:
 * the library's log lines, read back by tag, and the ordered events that the shared callbacks
 * record.
 */
package com.obnorex.merge;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import com.obnorex.merge.agent.AgentBridge;
import com.obnorex.merge.slot.AdSlot;
import com.obnorex.merge.util.LogInfo;
import com.obnorex.merge.util.SdkInfo;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Does the host app's part for the tests: an Activity with a FrameLayout content, handed to
 * SdkInfo, and slots created and initialized as the app creates them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AdHostTestBase {

    protected Activity activity;
    protected FrameLayout content;
    /** What the callbacks below heard, in order. */
    protected final List<String> events = new ArrayList<>();

    @Before
    public void setUpHost() {
        // setup() takes the Activity through create, start and resume, so it can take a content
        // view.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        content = new FrameLayout(activity);
        activity.setContentView(content);
        SdkInfo.setActivity(activity);
        // The gap is static in AgentBridge and would otherwise carry over from an earlier test; 0
        // makes inFacebookGap false for every slot.
        AgentBridge.setCacheFacebookFrequentlyGap(0);
    }

    /**
     * The ids are derived from the agent name, so "AdMob" gets appId "app-AdMob" and appKey
     * "key-AdMob", which the SDK init logs echo. initAgent runs last, once every field it reads is
     * set.
     */
    protected static AdSlot slot(String agentName, String adType, int priority, String codeId, String adSid) {
        AdSlot slot = new AdSlot();
        slot.agentName = agentName;
        slot.adType = adType;
        slot.priority = priority;
        slot.appId = "app-" + agentName;
        slot.appKey = "key-" + agentName;
        slot.codeId = codeId;
        slot.adSid = adSid;
        slot.initAgent();
        return slot;
    }

    /**
     * Replaces every slot AgentBridge held and sorts by priority; with no arguments it empties the
     * bridge.
     */
    protected static void bridge(AdSlot... slots) {
        AgentBridge.setAdSlots(Arrays.asList(slots));
    }

    /** Runs the main looper for that long, posted and delayed work included. */
    protected static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Runs the main looper until done, waiting for real background threads too, 10 s at most. */
    protected static void idleUntil(BooleanSupplier done) {
        // A wall-clock deadline is used because work on real threads, such as HttpUtil's check,
        // does not advance with the looper's clock.
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                // The short real sleep lets background threads progress between looper runs.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The messages logged under tag, oldest first. */
    protected static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    protected static List<String> logs() {
        return logs(LogInfo.TAG);
    }

    /** How many library log lines start with prefix. */
    protected static int logged(String prefix) {
        // This is a prefix match, so "request a" would also count "request ab: 1"; callers append
        // ":" or use ids that no other id starts with.
        return (int) logs().stream().filter(m -> m.startsWith(prefix)).count();
    }

    protected final InterstitialCallback interstitialCallback = new InterstitialCallback() {
        @Override
        public void onAdShow() {
            events.add("show");
        }

        @Override
        public void onAdClicked() {
            events.add("click");
        }

        @Override
        public void onAdClosed() {
            events.add("closed");
        }

        @Override
        public void onFail(String message) {
            events.add("fail");
        }
    };

    protected final RewardVideoCallback videoCallback = new RewardVideoCallback() {
        @Override
        public void onAdShow() {
            events.add("show");
        }

        @Override
        public void onAdClick() {
            events.add("click");
        }

        @Override
        public void onVideoComplete() {
            events.add("complete");
        }

        @Override
        public void onReward(String name, String type, int amount) {
            // The type and amount are kept, so a reward of type "reward" and amount 1 records
            // "reward reward 1".
            events.add("reward " + type + " " + amount);
        }

        @Override
        public void onAdClose() {
            events.add("close");
        }

        @Override
        public void onVideoError(int code, String message) {
            events.add("error " + code);
        }

        @Override
        public void onFail(String message) {
            events.add("fail");
        }
    };
}
