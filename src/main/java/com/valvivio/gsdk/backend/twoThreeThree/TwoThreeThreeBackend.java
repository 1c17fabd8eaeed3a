/*
 * Ad backend for the "233" platform. Each supported factory builds the matching ad class and sets
 * its ad id and location; no further setup is done. init ignores its arguments, so nothing has to
 * be called before creating ads. A separate static table maps numeric platform codes to short
 * names. initPlatformTranDict must run before transPlatform, or every code maps to "unknown".
 */
package com.valvivio.gsdk.backend.twoThreeThree;

import com.valvivio.gsdk.ad.AdBackend;
import com.valvivio.gsdk.ad.AdType;
import com.valvivio.gsdk.ad.BannerAd;
import com.valvivio.gsdk.ad.FeedAd;
import com.valvivio.gsdk.ad.FullScreenVideoAd;
import com.valvivio.gsdk.ad.InteractionAd;
import com.valvivio.gsdk.ad.RewardVideoAd;
import com.valvivio.gsdk.ad.SplashAd;

import java.util.HashMap;

/**
 * Reports the three ad types it creates. The banner, splash and feed factories return null.
 */
public class TwoThreeThreeBackend extends AdBackend {


    /**
     * Stays null until initPlatformTranDict creates it.
     */
    private static HashMap<Integer, String> platformTranDict;

    public static void initPlatformTranDict() {
        // The null check makes repeat calls a no-op, so the table is filled once.
        if(platformTranDict == null) {
            platformTranDict = new HashMap<>();
            platformTranDict.put(6, "min");
            platformTranDict.put(8, "gdt");
            platformTranDict.put(15, "tt_csj");
            platformTranDict.put(29, "sigmob");
            platformTranDict.put(100096, "ow");
        }
    }

    /**
     * Looks the code up in the table. For example, 8 gives "gdt" and 7 gives "unknown"; every code
     * gives "unknown" while the table is still null.
     */
    public static String transPlatform(int platform) {
        if(platformTranDict != null && platformTranDict.containsKey(platform)) {
            return platformTranDict.get(platform);
        }
        return "unknown";
    }

    /**
     * Takes no action; appId and appKey are dropped.
     */
    @Override
    public void init(String appId, String appKey) {
    }

    @Override
    public AdType[] getBackendAbility() {
        // Returns a new array on each call, so a caller that changes it does not affect later
        // results.
        return new AdType[] {
            AdType.FULLSCREEN_VIDEO,
            AdType.INTERACTION,
            AdType.REWARD_VIDEO,
        };
    }

    @Override
    public BannerAd createBannerAd(String adId, String loc) {
        return null;
    }

    @Override
    public SplashAd createSplashAd(String adId, String loc) {
        return null;
    }

    @Override
    public InteractionAd createInteractionAd(String adId, String loc) {
        TwoThreeThreeInterstitialAd ad = new TwoThreeThreeInterstitialAd();
        ad.setLoc(loc);
        ad.setAdId(adId);
        return ad;
    }

    @Override
    public FeedAd createFeedAd(String adId, String loc) {
        return null;
    }

    @Override
    public FullScreenVideoAd createFullScreenVideoAd(String adId, String loc) {
        TwoThreeThreeFullscreenVideoAd ad = new TwoThreeThreeFullscreenVideoAd();
        ad.setAdId(adId);
        ad.setLoc(loc);
        return ad;
    }

    @Override
    public RewardVideoAd createRewardVideoAd(String adId, String loc) {
        TwoThreeThreeRewardVideoAd ad = new TwoThreeThreeRewardVideoAd();
        ad.setAdId(adId);
        ad.setLoc(loc);
        return ad;
    }
}
