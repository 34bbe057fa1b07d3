package com.obnorex.merge;

/**
 * What the app hears of an interstitial that it asked a slot to show.
 */
public interface InterstitialCallback {

    void onAdShow();

    void onAdClicked();

    void onAdClosed();

    void onFail(String message);
}
