/*
 * Drives TwoThreeThreeBackend's three ad kinds after init and login by firing callbacks on
 * sdk.interstitialOnScreen and sdk.videoOnScreen. It checks two things. The first is which
 * callbacks reach one proxy listener, recorded in seen. The second is which apply and finish
 * reports the test server keeps. report polls the server's lists until a matching entry appears.
 * count first waits for the answer to a later request, so reports that are still in flight get
 * their chance to land before counting.
 */
package com.valvivio.gsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valvivio.gsdk.ad.AdType;
import com.valvivio.gsdk.ad.FullScreenVideoAd;
import com.valvivio.gsdk.ad.IFullScreenVideoAdListener;
import com.valvivio.gsdk.ad.IInteractionAdListener;
import com.valvivio.gsdk.ad.IRewardVideoAdListener;
import com.valvivio.gsdk.ad.InteractionAd;
import com.valvivio.gsdk.ad.RewardVideoAd;
import com.valvivio.gsdk.backend.twoThreeThree.TwoThreeThreeBackend;
import com.valvivio.gsdk.backend.twoThreeThree.TwoThreeThreeRewardVideoAd;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import b.b.a.a.a.a_2;

public class AdTest extends GameTest {
    /**
     * The only play times randomDiffTime may give. Every video finish report must carry one of
     * them, and 500 draws must hit all six.
     */
    private static final Set<Long> DIFF_TIMES = new HashSet<>(Arrays.asList(30L, 31L, 45L, 46L, 60L, 61L));
    private final TwoThreeThreeBackend backend = new TwoThreeThreeBackend();
    private final a_2 sdk = a_2.a();
    /** The callbacks the game's listener got, with their arguments after the ad. */
    private final List<String> seen = new ArrayList<>();
    /**
     * One proxy implements all three listener interfaces, so the same object can be cast to
     * whichever listener an ad takes.
     */
    private final Object listener = Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {IInteractionAdListener.class, IFullScreenVideoAdListener.class, IRewardVideoAdListener.class},
            (proxy, method, args) -> {
                // args[0] is always the ad and is dropped. onError(ad, 5, "no fill") records
                // "onError[5, no fill]", and onAdClick(ad) records "onAdClick[]".
                seen.add(method.getName() + Arrays.toString(Arrays.copyOfRange(args, 1, args.length)));
                // Every listener method returns void, so null is a valid answer for all of them.
                return null;
            });

    @Before
    public void logIn() {
        init();
        login();
    }

    /** Waits for the kept report of this ad with this result. */
    private JSONObject report(List<JSONObject> reports, String adId, int result) {
        // A one-slot array, because the lambda below can only assign through a captured reference.
        JSONObject[] found = new JSONObject[1];
        await(() -> {
            for (JSONObject report : reports) {
                // Apply reports nest their entry as the first element of apply_ad_list; finish
                // reports carry ad_id at the top level.
                JSONObject entry = report.has("apply_ad_list") ? report.optJSONArray("apply_ad_list").optJSONObject(0) : report;
                // The result is read from apply_result, then from result, then as -1, which no
                // caller asks for. When several reports match, the last one in the list wins.
                if (adId.equals(entry.optString("ad_id")) && result == entry.optInt("apply_result", entry.optInt("result", -1))) {
                    found[0] = report;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** A video's apply report with result 1, then its finish report with the same server_eid and a randomDiffTime play time. */
    private void assertVideoReports(String adId, String loc, int result) throws Exception {
        // A video's apply report always has result 1, even when the finish result is 0.
        JSONObject apply = report(server.applyReports, adId, 1);
        assertEquals(loc, apply.getString("loc"));
        JSONObject finish = report(server.finishReports, adId, result);
        // The shared server_eid ties the finish report to its apply.
        assertEquals(apply.getString("server_eid"), finish.getString("server_eid"));
        assertTrue(DIFF_TIMES.contains(finish.getLong("stay_time")));
    }

    /** A show failure's apply report with result 0 and the error code, then its finish report with 1000. */
    private void assertFailureReports(String adId, int errorCode) throws Exception {
        // A show failure is reported as an apply with result 0 and ext.error_code. Its finish
        // report has result 1000 and the same server_eid.
        JSONObject failed = report(server.applyReports, adId, 0);
        assertEquals(errorCode, failed.getJSONArray("apply_ad_list").getJSONObject(0).getJSONObject("ext").getInt("error_code"));
        assertEquals(failed.getString("server_eid"), report(server.finishReports, adId, 1000).getString("server_eid"));
    }

    /** The reports kept for this ad, counted after a request that went out later. */
    private long count(List<JSONObject> reports, String adId) {
        // getServeTime goes out after the reports being counted, and its answer is awaited. This
        // gives those reports time to land before counting.
        Call later = new Call();
        LWSDK.getServeTime(later);
        later.success();
        // A substring match on the JSON text, so it also finds ad_id nested inside apply_ad_list.
        return reports.stream().filter(r -> r.toString().contains("\"ad_id\":\"" + adId + "\"")).count();
    }

    @Test
    public void backendAbilitiesFactoriesAndPlatformNames() {
        assertEquals(EnumSet.of(AdType.INTERACTION, AdType.FULLSCREEN_VIDEO, AdType.REWARD_VIDEO),
                EnumSet.copyOf(Arrays.asList(backend.getBackendAbility())));
        assertNull(backend.createBannerAd("1", "home"));
        assertNull(backend.createSplashAd("1", "home"));
        assertNull(backend.createFeedAd("1", "home"));
        // Before initPlatformTranDict runs, even 8 maps to "unknown", so the table is filled only
        // by that call.
        assertEquals("unknown", TwoThreeThreeBackend.transPlatform(8));
        TwoThreeThreeBackend.initPlatformTranDict();
        assertEquals("gdt", TwoThreeThreeBackend.transPlatform(8));
        assertEquals("ow", TwoThreeThreeBackend.transPlatform(100096));
        // 7 is not in the table, so it stays "unknown" after the fill.
        assertEquals("unknown", TwoThreeThreeBackend.transPlatform(7));
    }

    @Test
    public void interstitialShowClickCloseAndShowFailure() throws Exception {
        InteractionAd ad = backend.createInteractionAd("1001", "home");
        ad.setListener((IInteractionAdListener) listener);
        ad.loadAd(0, 0);
        // Taken in whole seconds before the show, so it bounds stay_time from above.
        long shownBefore = System.currentTimeMillis() / 1000;
        ad.showAd();
        JSONObject apply = report(server.applyReports, "1001", 1);
        assertEquals("home", apply.getString("loc"));
        assertEquals("interstitial", apply.getJSONArray("apply_ad_list").getJSONObject(0).getString("ad_type"));
        // server_eid is read by reflection. The wait ends once the apply answer has filled it, so
        // the finish report can carry it.
        Field serverEid = ad.getClass().getDeclaredField("server_eid");
        serverEid.setAccessible(true);
        await(() -> {
            try {
                return !serverEid.get(ad).equals("");
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        // More than a second on screen, so stay_time must be at least 1.
        Thread.sleep(1100);
        sdk.interstitialOnScreen.onAdClick();
        sdk.interstitialOnScreen.onAdClose();
        JSONObject finish = report(server.finishReports, "1001", 1);
        assertEquals(apply.getString("server_eid"), finish.getString("server_eid"));
        long stay = finish.getLong("stay_time");
        assertTrue(stay >= 1 && stay <= System.currentTimeMillis() / 1000 - shownBefore);
        // Exact order, with no onError, for a show, a click and a close.
        assertEquals(Arrays.asList("onAdLoaded[]", "onAdShow[]", "onAdClick[]", "onAdClose[]"), seen);

        InteractionAd failing = backend.createInteractionAd("1002", "home");
        failing.setListener((IInteractionAdListener) listener);
        failing.loadAd(0, 0);
        failing.showAd();
        // The failure reaches the listener with its code and message unchanged.
        sdk.interstitialOnScreen.onAdShowFailed(5, "no fill");
        assertTrue(seen.contains("onError[5, no fill]"));
        assertFailureReports("1002", 5);
        sdk.interstitialOnScreen.onAdClose();
        // A close after a failed show adds no finish report beyond the result-1000 one.
        assertEquals(1, count(server.finishReports, "1002"));
        failing.showAd();
        sdk.interstitialOnScreen.onAdClose();
        // A second show of the same ad, closed without a click, ends with finish result 0.
        report(server.finishReports, "1002", 0);
    }

    @Test
    public void fullScreenVideoCloseSkipAndShowFailure() throws Exception {
        FullScreenVideoAd ad = backend.createFullScreenVideoAd("2001", "level");
        ad.setListener((IFullScreenVideoAdListener) listener);
        ad.loadAd();
        ad.showAd();
        sdk.videoOnScreen.onAdClick();
        sdk.videoOnScreen.onAdClickSkip();
        sdk.videoOnScreen.onAdClose();
        // The skip reaches the listener as onAdSkip, between click and close.
        assertEquals(Arrays.asList("onAdLoaded[]", "onAdShow[]", "onAdClick[]", "onAdSkip[]", "onAdClose[]"), seen);
        // Click, skip and close give finish result 1 with a listed play time.
        assertVideoReports("2001", "level", 1);

        FullScreenVideoAd failing = backend.createFullScreenVideoAd("2002", "level");
        failing.setListener((IFullScreenVideoAdListener) listener);
        failing.loadAd();
        failing.showAd();
        sdk.videoOnScreen.onAdShowFailed(3, null);
        // A null message reaches the listener as an empty string: onAdShowFailed(3, null) records
        // "onError[3, ]".
        assertTrue(seen.contains("onError[3, ]"));
        assertFailureReports("2002", 3);
        sdk.videoOnScreen.onAdClose();
        // The close after the failure adds neither an apply report nor a finish report.
        assertEquals(1, count(server.applyReports, "2002"));
        assertEquals(1, count(server.finishReports, "2002"));
        failing.showAd();
        sdk.videoOnScreen.onAdClose();
        // The reshow closed without a click gives finish result 0, with an apply result of 1 and a
        // listed play time.
        assertVideoReports("2002", "level", 0);
    }

    @Test
    public void rewardVideoRewardSkipAndShowFailure() throws Exception {
        RewardVideoAd ad = backend.createRewardVideoAd("3001", "shop");
        ad.setListener((IRewardVideoAdListener) listener);
        ad.loadAd();
        ad.showAd();
        sdk.videoOnScreen.onAdReward();
        sdk.videoOnScreen.onAdClose();
        // onAdReward reaches the listener as onAdVerify(true), and no click is recorded.
        assertEquals(Arrays.asList("onAdLoaded[]", "onAdShow[]", "onAdVerify[true]", "onAdClose[]"), seen);
        // A rewarded then closed video ends with finish result 0.
        assertVideoReports("3001", "shop", 0);

        // No listener is set, yet the reports must still go out.
        RewardVideoAd skipped = backend.createRewardVideoAd("3002", "shop");
        skipped.showAd();
        sdk.videoOnScreen.onAdClickSkip();
        report(server.applyReports, "3002", 1);
        // A skip on its own, with no close, ends the video with finish result 100.
        report(server.finishReports, "3002", 100);

        RewardVideoAd failing = backend.createRewardVideoAd("3003", "shop");
        failing.setListener((IRewardVideoAdListener) listener);
        failing.showAd();
        sdk.videoOnScreen.onAdShowFailed(4, "timeout");
        assertTrue(seen.contains("onError[4, timeout]"));
        assertFailureReports("3003", 4);
        failing.showAd();
        sdk.videoOnScreen.onAdReward();
        // After a failed show, a reshow followed by onAdReward alone ends with finish result 0.
        report(server.finishReports, "3003", 0);
    }

    @Test
    public void randomDiffTimeGivesEveryListedValue() {
        Set<Long> values = new HashSet<>();
        // 500 draws, and all six values from DIFF_TIMES, and nothing else, must appear among them.
        for (int i = 0; i < 500; i++) {
            values.add(TwoThreeThreeRewardVideoAd.randomDiffTime());
        }
        assertEquals(DIFF_TIMES, values);
    }
}
