/*
 * Callbacks for one full-screen video, each given the ad. onError adds a code and a message, and
 * AdTest sees onAdSkip between click and close.
 */
package com.valvivio.gsdk.ad;

public interface IFullScreenVideoAdListener {
    void onAdLoaded(FullScreenVideoAd ad);

    void onAdShow(FullScreenVideoAd ad);

    void onAdClick(FullScreenVideoAd ad);

    void onAdSkip(FullScreenVideoAd ad);

    void onAdClose(FullScreenVideoAd ad);

    void onError(FullScreenVideoAd ad, int code, String msg);
}
