/*
 * Keeps running totals of ad events in one map, keyed by the event word plus an adSid or a
 * position, and logs each new total. A show or click adds to two keys, so a first show of sid "a"
 * at "menu" logs "show a: 1, at menu: 1".
 */
package com.obnorex.merge.manager;

import com.obnorex.merge.util.LogInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts each ad event per ad source (adSid), shows and clicks per position too, and logs every
 * new count.
 */
public final class AdOperateManager {

    private static final AdOperateManager INSTANCE = new AdOperateManager();

    private final Map<String, Integer> counts = new HashMap<>();

    private AdOperateManager() {
    }

    public static AdOperateManager getInstance() {
        return INSTANCE;
    }

    public void countRequest(String adSid) {
        LogInfo.info("request " + adSid + ": " + add("request " + adSid));
    }

    public void countFill(String adSid) {
        LogInfo.info("fill " + adSid + ": " + add("fill " + adSid));
    }

    /**
     * The key leaves out the code, so failures with any code add to one total per adSid.
     */
    public void countFail(String adSid, int code) {
        LogInfo.info("fail " + adSid + " code " + code + ": " + add("fail " + adSid));
    }

    public void countShow(String position, String adSid) {
        LogInfo.info("show " + adSid + ": " + add("show " + adSid) + ", at " + position + ": " + add("show at " + position));
    }

    public void countClick(String position, String adSid) {
        LogInfo.info("click " + adSid + ": " + add("click " + adSid) + ", at " + position + ": " + add("click at " + position));
    }

    /**
     * Synchronized because every caller shares one plain HashMap. merge starts a missing key at 1
     * and otherwise adds 1, and it returns the new total that the log line prints.
     */
    private synchronized int add(String key) {
        return counts.merge(key, 1, Integer::sum);
    }
}
