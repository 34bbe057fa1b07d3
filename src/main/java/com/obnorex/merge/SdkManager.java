package com.obnorex.merge;

import com.obnorex.merge.agent.AgentBridge;
import com.obnorex.merge.slot.AdSlot;

public final class SdkManager {

    private SdkManager() {
    }

    /**
     * Destroys the banner of every Banner slot that the app handed to AgentBridge.
     */
    public static void hideBanner() {
        for (AdSlot slot : AgentBridge.getAdSlots()) {
            if ("Banner".equals(slot.adType)) {
                slot.destroyBanner();
            }
        }
    }
}
