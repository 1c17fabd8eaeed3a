/*
 * Each factory takes an ad unit id and a placement name. getBackendAbility lists the types a
 * backend serves. AdTest expects TwoThreeThreeBackend to give null from the factories of the types
 * it does not list.
 */
package com.valvivio.gsdk.ad;

/**
 * An ad platform: the ad types it serves and a factory for each.
 */
public abstract class AdBackend {
    public abstract void init(String appId, String appKey);

    public abstract AdType[] getBackendAbility();

    public abstract BannerAd createBannerAd(String adId, String loc);

    public abstract SplashAd createSplashAd(String adId, String loc);

    public abstract InteractionAd createInteractionAd(String adId, String loc);

    public abstract FeedAd createFeedAd(String adId, String loc);

    public abstract FullScreenVideoAd createFullScreenVideoAd(String adId, String loc);

    public abstract RewardVideoAd createRewardVideoAd(String adId, String loc);
}
