/*
 * Fullscreen video ad for the "233" platform. loadAd loads nothing: it stamps the request time and
 * reports success at once. showAd passes the parsed ad id and a callback object to a_2.a().a. The
 * callbacks forward show, click, skip, close and error events to the listener and report outcomes
 * through BasicAPI. In both the failure and close paths, reportApplyResult runs first and, only
 * when it succeeds, reportFinishAdVideo runs with the server_eid from that response. The
 * mVideoClick and mVideoError flags set by the callbacks decide what a close reports.
 */
package com.valvivio.gsdk.backend.twoThreeThree;

import android.util.Log;

import b.b.a.a.a.c.a_2;

import com.valvivio.gsdk.ad.FullScreenVideoAd;
import com.valvivio.gsdk.api.APIResponse;
import com.valvivio.gsdk.api.BasicAPI;
import com.valvivio.gsdk.api.IAPICallListener;

import org.json.JSONException;
import org.json.JSONObject;

public class TwoThreeThreeFullscreenVideoAd extends FullScreenVideoAd{
    private final static String TAG = "LWSDK";
    private final static String adType = "video";
    private final static String adPlatform = "233";

    /**
     * Set by onAdClick and never cleared, so after one click every later close of this instance
     * reports a click.
     */
    private boolean mVideoClick = false;
    /**
     * Set by onAdShowFailed and cleared at the start of each showAd. While set, onAdClose sends no
     * success report.
     */
    private boolean mVideoError = false;

    /**
     * Epoch seconds taken in loadAd and sent in both apply reports. It stays 0 if showAd runs
     * before any loadAd.
     */
    private long applyTime = 0;
    /**
     * Overwritten by each successful apply report, or set to "" when the response has no
     * server_eid. It is then passed to the chained finish report.
     */
    private String server_eid = "";

    @Override
    public void loadAd() {
        // Milliseconds are divided down to whole seconds. For example, 1700000123456 ms becomes
        // 1700000123.
        applyTime = System.currentTimeMillis() / 1000;
        if(listener != null) {
            listener.onAdLoaded(this);
        }
    }

    @Override
    public void showAd() {
        // Throws NumberFormatException for a null or non-numeric adId, before any callback is
        // registered.
        int id = Integer.parseInt(adId);
        // A new show: an earlier show's failure no longer applies.
        mVideoError = false;
        b.b.a.a.a.a_2.a().a(id, new a_2.a_3(){
            @Override
            public void onAdShow(){
                Log.i(TAG, "全屏视频展示, Loc: " + loc);
                if (listener != null) {
                    listener.onAdShow(TwoThreeThreeFullscreenVideoAd.this);
                }
            }

            @Override
            public void onAdShowFailed(int errCode, String error){
                Log.e(TAG, "全屏视频播放失败, Loc: " + loc + " error: " + error);
                mVideoError = true;
                if (listener != null) {
                    // Listeners always get a non-null message, because a null error becomes "".
                    if (error != null) {
                        listener.onError(TwoThreeThreeFullscreenVideoAd.this, errCode, error);
                    } else {
                        listener.onError(TwoThreeThreeFullscreenVideoAd.this, errCode, "");
                    }
                }

                // The same extension object, holding the error code and message, goes to both the
                // apply report and the finish report.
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
                                Log.i(TAG, "全屏视频server_eid:" + server_eid);

                                // Sends zero play time and duration, and the fixed value 1000 in
                                // the position where the close path sends 1 or 0 from mVideoClick.
                                float playTime = 0.0f;
                                float playDuration = 0.0f;
                                BasicAPI.reportFinishAdVideo(loc, adPlatform, adId,adType,
                                        1000,  playTime, playDuration,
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
                                // Do Nothing...
                            }
                        });
            }

            // Only forwards the skip; it reports nothing and sets no flag.
            @Override
            public void onAdClickSkip() {
                if (listener != null) {
                    listener.onAdSkip(TwoThreeThreeFullscreenVideoAd.this);
                }
            }

            @Override
            public void onAdClick(){
                Log.i(TAG, "全屏视频点击, Loc: " + loc);
                if (listener != null) {
                    listener.onAdClick(TwoThreeThreeFullscreenVideoAd.this);
                }
                mVideoClick = true;
            }

            @Override
            public void onAdClose(){
                Log.i(TAG, "全屏视频关闭, Loc: " + loc);
                if (listener != null) {
                    listener.onAdClose(TwoThreeThreeFullscreenVideoAd.this);
                }
                // Skipped after a failure in this show, because the failure path has already sent
                // a result-0 apply report.
                if (!mVideoError) {
                    // Play time is not measured here. The value from
                    // TwoThreeThreeRewardVideoAd.randomDiffTime() is sent as both play time and
                    // duration.
                    long diffTime = TwoThreeThreeRewardVideoAd.randomDiffTime();
                    JSONObject applyResultExt = new JSONObject();
                    // A result of 1 marks success. The finish report is nested in onSuccess so it
                    // uses this response's server_eid; if the apply report fails, no finish report
                    // is sent.
                    BasicAPI.reportApplyResult(loc, adPlatform, adId,adType,
                            1,  applyTime, applyResultExt, new IAPICallListener() {
                                @Override
                                public void onSuccess(APIResponse resp) {
                                    if(resp.data != null) {
                                        server_eid = resp.data.optString("server_eid", "");
                                    }
                                    Log.i(TAG, "全屏视频server_eid:" + server_eid);
                                    BasicAPI.reportFinishAdVideo(loc, adPlatform, adId,adType, mVideoClick ? 1 : 0,
                                            diffTime, diffTime, server_eid, applyResultExt, new IAPICallListener() {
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
                                @Override
                                public void onFail(int errCode, String error) {
                                    // Do Nothing...
                                }
                            });
                }
            }

            // Takes no action, so whether the video played fully has no effect on any report.
            @Override
            public void onAdClose(Boolean isPlayFully){

            }

            @Override
            public void onAdReward() {

            }
        });
    }

    /**
     * Takes no action; this instance holds only its flags and times.
     */
    @Override
    public void releaseAd() {

    }
}
