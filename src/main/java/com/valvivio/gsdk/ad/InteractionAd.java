/*
 * Same shape as the video bases, except that loadAd takes an expected width and height. AdTest
 * passes 0, 0 and still gets onAdLoaded.
 */
package com.valvivio.gsdk.ad;

public abstract class InteractionAd {
    protected String adId;
    protected String loc;
    protected IInteractionAdListener listener;

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setLoc(String loc) {
        this.loc = loc;
    }

    public void setListener(IInteractionAdListener listener) {
        this.listener = listener;
    }

    public abstract void loadAd(float expectedWidth, float expectedHeight);

    public abstract void showAd();

    public abstract void releaseAd();
}
