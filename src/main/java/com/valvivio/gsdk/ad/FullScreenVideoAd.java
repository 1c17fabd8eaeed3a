/*
 * The setters fill adId, loc and listener for subclasses. AdTest sets the listener before loadAd
 * and showAd and expects onAdLoaded before onAdShow.
 */
package com.valvivio.gsdk.ad;

public abstract class FullScreenVideoAd {
    protected String adId;
    protected String loc;
    protected IFullScreenVideoAdListener listener;

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setLoc(String loc) {
        this.loc = loc;
    }

    public void setListener(IFullScreenVideoAdListener listener) {
        this.listener = listener;
    }

    public abstract void loadAd();

    public abstract void showAd();

    public abstract void releaseAd();
}
