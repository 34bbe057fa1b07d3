package com.obnorex.merge;

/**
 * What the app hears of a rewarded video that it asked a slot to show.
 */
public interface RewardVideoCallback {

    void onAdShow();

    void onAdClick();

    void onVideoComplete();

    void onReward(String name, String type, int amount);

    void onAdClose();

    void onVideoError(int code, String message);

    void onFail(String message);
}
