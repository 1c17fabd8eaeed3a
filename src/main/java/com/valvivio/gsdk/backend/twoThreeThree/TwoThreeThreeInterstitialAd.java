/*
 * Interstitial ad for the "233" platform. It follows the fullscreen ad's pattern, but sends its
 * successful apply report when the ad is shown and measures the display time itself. loadAd stamps
 * applyTime and reports loaded at once, and showAd passes the parsed ad id and a callback to
 * a_2.a().a. onAdShow records the start time and sends a result-1 apply report, keeping its
 * server_eid. onAdClose then sends a finish report with the measured duration and the click flag,
 * unless the show failed. onAdShowFailed sends a result-0 apply report, chained to a finish report
 * with fixed values.
 */
package com.valvivio.gsdk.backend.twoThreeThree;

import android.util.Log;

import b.b.a.a.a.c.a_2;

import com.valvivio.gsdk.ad.InteractionAd;
import com.valvivio.gsdk.api.APIResponse;
import com.valvivio.gsdk.api.BasicAPI;
import com.valvivio.gsdk.api.IAPICallListener;

import org.json.JSONException;
import org.json.JSONObject;

public class TwoThreeThreeInterstitialAd extends InteractionAd {
    private final static String TAG = "LWSDK";
    private final static String adType = "interstitial";
    private final static String adPlatform = "233";

    /**
     * Epoch seconds set in onAdShow. If a close arrives with no show, the duration becomes the
     * current time minus 0, the full epoch seconds.
     */
    private long mStartTime = 0L;
    /**
     * Set by onAdClick and not cleared by showAd, so it stays true for later shows of this
     * instance.
     */
    private boolean mClick = false;
    /**
     * Set by onAdShowFailed and cleared at the start of each showAd. While set, the finish report
     * at close is skipped.
     */
    private boolean mError = false;

    private long applyTime = 0;
    private String server_eid = "";

    @Override
    public void loadAd(float expectedWidth, float expectedHeight) {
        applyTime = System.currentTimeMillis() / 1000;
        // The loaded event and its log happen only when a listener is set, but applyTime is
        // stamped either way.
        if(listener != null) {
            listener.onAdLoaded(this);
            Log.i(TAG, "233插屏广告加载完成, Loc: " + this.loc);
        }
    }

    @Override
    public void releaseAd() {

    }

    @Override
    public void showAd() {
        // Throws NumberFormatException for a null or non-numeric adId, before any callback is
        // registered.
        int id = Integer.parseInt(adId);
        // A new show: an earlier show's failure no longer applies.
        mError = false;
        b.b.a.a.a.a_2.a().a(id, new a_2(){
            @Override
            public void onAdShow() {
                Log.i(TAG, "233插屏广告展示, Loc: " + loc);
                if (listener != null) {
                    listener.onAdShow(TwoThreeThreeInterstitialAd.this);
                }
                // Whole seconds, so onAdClose can subtract it directly.
                mStartTime = System.currentTimeMillis() / 1000;
                JSONObject applyResultExt = new JSONObject();
                // The reply comes back asynchronously. If the ad closes before it returns,
                // onAdClose sends the previous show's server_eid, or "".
                BasicAPI.reportApplyResult(loc, adPlatform, adId,adType, 1, applyTime,
                        applyResultExt, new IAPICallListener() {
                            @Override
                            public void onSuccess(APIResponse resp) {
                                if(resp.data != null) {
                                    server_eid = resp.data.optString("server_eid", "");
                                }
                                Log.i(TAG, "插屏广告server_eid:" + server_eid);
                            }

                            @Override
                            public void onFail(int errCode, String error) {

                            }
                        });
            }

            @Override
            public void onAdClick() {
                Log.i(TAG, "插屏广告点击, Loc: " + loc);
                if (listener != null) {
                    listener.onAdClick(TwoThreeThreeInterstitialAd.this);
                }
                mClick = true;
            }

            @Override
            public void onAdClose() {
                Log.i(TAG, "插屏广告关闭, Loc: " + loc);
                if (listener != null) {
                    listener.onAdClose(TwoThreeThreeInterstitialAd.this);
                }
                if (!mError) {
                    long stopTime = System.currentTimeMillis() / 1000;
                    // For example, shown at second 1000 and closed at 1015 gives 15, sent as both
                    // play time and duration. A show shorter than a second gives 0.
                    long duration = stopTime - mStartTime;
                    JSONObject applyResultExt = new JSONObject();
                    // No apply report is sent here, because onAdShow has already sent the
                    // successful one.
                    BasicAPI.reportFinishAdVideo(loc, adPlatform, adId,adType,
                            mClick ? 1 : 0, duration, duration, server_eid, applyResultExt, new IAPICallListener() {
                                @Override
                                public void onSuccess(APIResponse resp) {
                                    Log.i(TAG, "广告结果上报成功");
                                }

                                @Override
                                public void onFail(int errCode, String error) {
                                    // Do Nothing...
                                }
                            });
                }
            }

            @Override
            public void onAdShowFailed(int errCode, String error) {
                Log.e(TAG, "插屏广告播放失败, errCode: " + errCode + " error: " + error);
                mError = true;
                if (listener != null) {
                    // A null error is passed to listeners as "".
                    if (error != null) {
                        listener.onError(TwoThreeThreeInterstitialAd.this, errCode, error);
                    } else {
                        listener.onError(TwoThreeThreeInterstitialAd.this, errCode, "");
                    }
                }

                // The same extension object, holding the error code and message, goes to both the
                // apply report and the chained finish report.
                JSONObject applyResultExt = new JSONObject();
                try {
                    applyResultExt.put("error_code", errCode);
                    applyResultExt.put("error_msg", error);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // A result of 0 marks a failed apply. The finish report is sent only if this call
                // succeeds.
                BasicAPI.reportApplyResult(loc, adPlatform, adId,adType, 0, applyTime,
                        applyResultExt, new IAPICallListener() {
                            @Override
                            public void onSuccess(APIResponse resp) {
                                if(resp.data != null) {
                                    server_eid = resp.data.optString("server_eid", "");
                                }
                                Log.i(TAG, "server_eid:" + server_eid);

                                // Sends zero play time and duration, and the fixed value 1000 in
                                // the position where the close path sends 1 or 0 from mClick.
                                float playTime = 0.0f;
                                float playDuration = 0.0f;
                                BasicAPI.reportFinishAdVideo(loc, adPlatform, adId,adType,
                                        1000, playTime, playDuration,
                                        server_eid, applyResultExt, new IAPICallListener() {
                                            @Override
                                            public void onSuccess(APIResponse resp) {
                                                // Do Nothing...
                                            }

                                            @Override
                                            public void onFail(int errCode, String error) {
                                                // Do Nothing...
                                            }
                                        });
                            }

                            @Override
                            public void onFail(int errCode, String error) {

                            }
                        });
            }
        });
    }
}
