/*
 * Wraps a reward-video ad from the "233" platform behind the RewardVideoAd interface: loadAd only
 * records a request time and reports loaded at once, and showAd passes the numeric ad id to an
 * external show call whose callback forwards show, click, close, reward and failure events to the
 * shared listener. Failure, reward and skip each send a two-step report through BasicAPI:
 * reportApplyResult first, and reportFinishAdVideo only when that succeeds, carrying the
 * server_eid from the first reply. The fields mVideoClick, mVideoError and server_eid are state
 * written by these callbacks and read by later ones.
 */
package com.valvivio.gsdk.backend.twoThreeThree;

import android.util.Log;

import b.b.a.a.a.c.a_2;

import com.valvivio.gsdk.ad.RewardVideoAd;
import com.valvivio.gsdk.api.APIResponse;
import com.valvivio.gsdk.api.BasicAPI;
import com.valvivio.gsdk.api.IAPICallListener;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class TwoThreeThreeRewardVideoAd extends RewardVideoAd {
    private final static String TAG = "LWSDK";

    /**
     * Set by onAdClick and read when the reward report is built, where it becomes 1 or 0.
     */
    private boolean mVideoClick = false;
    /**
     * Set by onAdShowFailed and cleared at the start of each showAd; while true, onAdReward skips
     * its success report.
     */
    private boolean mVideoError = false;

    private final static String adPlatform = "233";
    private final static String adType = "reward_video";
    /**
     * Seconds since the epoch, taken in loadAd and passed to every reportApplyResult call, so
     * showAd is expected to follow loadAd; it stays 0 otherwise.
     */
    private long applyTime = 0;
    /**
     * Filled from the reportApplyResult reply and passed to the reportFinishAdVideo call that
     * follows; a reply with no data leaves the current value in place.
     */
    private String server_eid = "";

    /**
     * Picks one of six fixed values with equal chance; for example, nextInt(6) returning 2 selects
     * 45, and returning 5 selects 61.
     */
    public static long randomDiffTime() {
        long vals[] = {30, 31, 45, 46, 60, 61};
        int idx = new Random().nextInt(vals.length);
        return vals[idx];
    }

    @Override
    public void loadAd() {
        // No ad is fetched here: the load counts as done immediately, and only the request time is
        // kept for later reports.
        applyTime = System.currentTimeMillis()/1000;
        if (listener != null) {
            listener.onAdLoaded(this);
        }
    }

    @Override
    public void releaseAd() {
    }


    /**
     * 激励视频播放
     */
    @Override
    public void showAd() {
        // adId must be a decimal integer string, otherwise parseInt throws NumberFormatException
        // before any callback is registered.
        int id = Integer.parseInt(adId);
        // A new show: an earlier show's failure no longer applies.
        mVideoError = false;
        b.b.a.a.a.a_2.a().a(id, new a_2.a_3() {
            @Override
            public void onAdClose() {
                Log.i(TAG, "激励视频关闭, Loc: " + loc);
                if (listener != null) {
                    listener.onAdClose(TwoThreeThreeRewardVideoAd.this);
                }
            }

            @Override
            public void onAdClose(Boolean close) {
            }

            @Override
            public void onAdShow() {
                Log.i(TAG, "激励视频展示, Loc: " + loc);
                if (listener != null) {
                    listener.onAdShow(TwoThreeThreeRewardVideoAd.this);
                }
            }

            @Override
            public void onAdShowFailed(int code, String error) {
                Log.e(TAG, "激励视频播放失败, Loc: " + loc + ", code:" + code + " ,error: " + error);
                mVideoError = true;
                if (listener != null) {
                    if (error != null) {
                        // A null error text is replaced by an empty string, so listeners always
                        // receive a non-null message.
                        listener.onError(TwoThreeThreeRewardVideoAd.this, code, error);
                    } else {
                        listener.onError(TwoThreeThreeRewardVideoAd.this, code, "");
                    }
                }

                // ext is shared by both reports of the failure chain, so the finish report carries
                // the same error_code and error_msg.
                final JSONObject ext = new JSONObject();
                try {
                    ext.put("error_code", code);
                    ext.put("error_msg", error);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The failure chain passes 0 to reportApplyResult and the fixed values 1000, 0, 0
                // to reportFinishAdVideo; if the first call fails, the second is never sent.
                BasicAPI.reportApplyResult(loc, adPlatform, adId, adType, 0, applyTime, ext, new IAPICallListener() {
                    @Override
                    public void onSuccess(APIResponse response) {
                        JSONObject data = response.data;
                        if (data != null) {
                            server_eid = data.optString("server_eid", "");
                        }
                        Log.i(TAG, "激励视频server_eid:" + server_eid);

                        BasicAPI.reportFinishAdVideo(loc, adPlatform, adId, adType, 1000, 0, 0, server_eid, ext, new IAPICallListener() {
                            @Override
                            public void onSuccess(APIResponse response) {

                            }

                            @Override
                            public void onFail(int errCode, String errMsg) {
                            }
                        });
                    }

                    @Override
                    public void onFail(int errCode, String errMsg) {

                    }
                });
            }

            @Override
            public void onAdReward() {
                Log.i(TAG, "激励视频验证, Loc: " + loc);

                if (listener != null) {
                    listener.onAdVerify(TwoThreeThreeRewardVideoAd.this,true);
                }

                // Reached only when no show failure came during this show; for example, a failure
                // followed by a reward callback still forwards onAdVerify but sends no report.
                if (!mVideoError) {
                    // the reported play time is a randomly picked duration
                    final long diffRandTime = randomDiffTime();

                    final JSONObject ext = new JSONObject();
                    BasicAPI.reportApplyResult(loc, adPlatform, adId, adType, 1, applyTime, ext, new IAPICallListener() {
                        @Override
                        public void onSuccess(APIResponse response) {
                            JSONObject data = response.data;
                            if (data != null) {
                                server_eid = data.optString("server_eid", "");
                            }
                            Log.i(TAG, "激励视频server_eid:" + server_eid);

                            // diffRandTime was fixed before the first request, so both time
                            // arguments carry the same value, e.g. 46 and 46, while the click flag
                            // is read when this reply arrives.
                            BasicAPI.reportFinishAdVideo(loc, adPlatform, adId, adType, mVideoClick ? 1 : 0, diffRandTime, diffRandTime, server_eid, ext, new IAPICallListener() {
                                @Override
                                public void onSuccess(APIResponse response) {
                                    Log.i(TAG, "广告结果上报成功");
                                }

                                @Override
                                public void onFail(int errCode, String errMsg) {
                                }
                            });
                        }

                        @Override
                        public void onFail(int errCode, String errMsg) {

                        }
                    });
                }
            }

            @Override
            public void onAdClick() {
                mVideoClick = true;
                Log.i(TAG, "激励视频点击, Loc: " + loc);
                if (listener != null) {
                    listener.onAdClick(TwoThreeThreeRewardVideoAd.this);
                }
            }

            @Override
            public void onAdClickSkip() {
                Log.i(TAG, "激励视频播放点击跳过");

                final JSONObject ext = new JSONObject();
                // Unlike onAdReward, a skip is reported with 1 regardless of mVideoError, and its
                // finish step passes 100 with both times at zero.
                BasicAPI.reportApplyResult(loc, adPlatform, adId, adType, 1, applyTime, ext, new IAPICallListener() {
                    @Override
                    public void onSuccess(APIResponse response) {
                        JSONObject data = response.data;
                        if (data != null) {
                            server_eid = data.optString("server_eid", "");
                        }
                        Log.i(TAG, "激励视频server_eid:" + server_eid);

                        BasicAPI.reportFinishAdVideo(loc, adPlatform, adId, adType, 100, 0, 0, server_eid, ext, new IAPICallListener() {
                            @Override
                            public void onSuccess(APIResponse response) {
                                Log.i(TAG, "广告结果上报成功");
                            }

                            @Override
                            public void onFail(int errCode, String errMsg) {
                            }
                        });
                    }

                    @Override
                    public void onFail(int errCode, String errMsg) {

                    }
                });
            }
        });
    }
}
