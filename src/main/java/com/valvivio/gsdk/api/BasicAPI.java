/*
 * Wraps the SDK's backend HTTP endpoints as static calls: each builds a JSON body on a worker
 * thread via Dispatcher.runAsync, sends it through the NetworkManager singleton, and hands the
 * result to an IAPICallListener on the game activity's UI thread. Most bodies carry a "t"
 * timestamp in seconds and the token held by APIInfo, so they rely on login having stored that
 * token first. login either checks a stored session or does a fresh login, then records token,
 * session, uid, audit status and the skipAd flag, and loads a local user.json save when the server
 * returns no asset. Failures thrown inside the worker work become code 99, and the stage and guide
 * helpers all funnel into the array form of reportEvent.
 */
package com.valvivio.gsdk.api;

import android.app.Activity;
import android.util.Log;

import com.valvivio.gsdk.DeviceInfo;
import com.valvivio.gsdk.LWSDK;
import com.valvivio.gsdk.netwok.HttpMethod;
import com.valvivio.gsdk.netwok.LWHttpResponse;
import com.valvivio.gsdk.netwok.NetworkManager;
import com.valvivio.gsdk.utils.Dispatcher;

import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.util.Iterator;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基础api，包括登陆，验签这些基础功能
 */
public class BasicAPI {

    /** 登陆 api */
    private static String userLoginUrl = "/api/auth/client/login_v2";

    /** 校验 Session api */
    private static String checkSessionUrl = "/api/auth/check_session/v2";

    /** apk 签名校验 api */
    private static String verifyApkSignUrl = "/api/client/verify";

    /** 获取服务器当前时间戳 api */
    private static String getServeTimeUrl = "/api/timestamp";

    /** 获取客户端 ip api */
    private static String getClientIpUrl = "/api/ip";

    /** 获取客户端 ip 和 region API */
    private static String getIpAndRegionUrl = "/api/ip_region";

    /** 上报应用类型填写结果 api */
    private static String reportApplyResultUrl = "/api/effect/report_apply_result";

    /** 上报广告播放结果 api */
    private static String reportFinishAdVideoUrl = "/api/effect/report_result";

    /** 获取每日计数器 api */
    private static String getDailyCountUrl = "/api/lottery/get_daily_count";

    /** 增加每日计数器 api */
    private static String incrDailyCountUrl = "/api/lottery/incr_daily_count";

    /** 批量获取用户每日计数 api */
    private static String userDailyCountBatchGetUrl = "/api/counter/user_daily_count/batch_get";

    /** 增加用户每日计数 api */
    private static String userDailyCountIncrUrl = "/api/counter/user_daily_count/incr";

    /** 更新存档信息 api */
    private static String updateArchiveInfoUrl = "/api/user/asset/update";

    /** 上报事件 api */
    private static String reportEventUrl = "/api/stat/event";

    /** 检查 apk 更新 api */
    private static String checkApkUpdateUrl = "/api/update/check_apk_update";

    /** 全局变量，是否需要跳过广告，默认为0 */
    private static int skipAd = 0;

    /**
     * Returns the skip_ad value from the last successful login, read on the UI thread; it stays 0
     * until login has succeeded or when the server omits the field.
     */
    public static int getSkipAd() { return skipAd; }

    /** 登陆服务器
     *
     * 部分字段说明
     * openid 设备id, token 身份识别token
     */
    public static void login(final IAPICallListener iAPICallListener) {
        // The network work runs off the UI thread. A fresh innerLogin happens when either the
        // stored session or the stored token is null or empty; only when both are present is the
        // old session checked, and checkSession itself falls back to innerLogin if the server
        // rejects it.
        Dispatcher.runAsync(() -> {
            APIResponse res;
            // 如果有上次的session和token，先验证，再决定是否需要走登陆逻辑
            String session = APIInfo.getSession();
            String token = APIInfo.getToken();
            if (session == null || session.isEmpty() || token == null || token.isEmpty()) {
                res = innerLogin();
            } else {
                // The stored session is installed on the network singleton before checkSession
                // builds its request, so the check goes out under the session being verified
                // rather than whatever the singleton held before.
                NetworkManager.getInstance().setHttpSession(session);
                res = checkSession(token);
            }

            final APIResponse finalRes = res;
            // Every outcome, success or failure, is delivered on the game activity's UI thread, so
            // listeners may touch views directly.
            LWSDK.getGameActivity().runOnUiThread(() -> {
                if (finalRes.code == 0) {
                    // When the response has no hashed_uid, the literal string "uid" becomes the
                    // SDK uid rather than null.
                    String uid = finalRes.data.optString("hashed_uid", "uid");
                    LWSDK.setUid(uid);
                    // 打印UID
                    Log.i("LWSDK", uid);

                    // 获取是否跳过广告的标识
                    skipAd = finalRes.data.optInt("skip_ad", 0);
                    // 打印skip_ad标识
                    Log.i("LWSDK", "skipAd:" + skipAd);

                    // 登陆成功之后，如果发现有线上存档，则使用
                    JSONObject asset = finalRes.data.optJSONObject("asset");
                    // A missing asset and an empty {} asset are treated alike: both mean no online
                    // save, so the local file is tried and the SDK is told the archive is not
                    // online.
                    if (asset == null || asset.length() == 0) {
                        // 没有线上存档，将本地存档放进去
                        Log.i("LWSDK", "没有线上存档，获取本地存档");
                        LWSDK.setIsSaveArchiveOnline(false);
                        Activity activity = LWSDK.getGameActivity();
                        if (activity != null) {
                            // Reads user.json from the activity's private files area in one buffer
                            // sized by available(). Any failure here, such as a missing file or
                            // invalid JSON, is only printed; login still succeeds and the data
                            // simply carries no asset.
                            try {
                                // 获取文件输入流
                                FileInputStream in = activity.openFileInput("user.json");
                                // 创建byte数组
                                byte[] b = new byte[in.available()];
                                // 将文件中数据读到byte数组中
                                in.read(b);
                                String jsonStr = new String(b);
                                in.close();
                                // Reshapes the local file into the same shape as a server asset so
                                // the listener sees one format. For example,
                                // {"version":3,"archive":{"lv":5}} becomes asset
                                // {"ext":{"lv":5},"version":3}; a missing version gives 0, and a
                                // missing archive leaves no ext key because put with a null value
                                // stores nothing.
                                JSONObject userJsonObj = new JSONObject(jsonStr);
                                JSONObject archiveJsonObj = userJsonObj.optJSONObject("archive");
                                int version = userJsonObj.optInt("version");
                                asset = new JSONObject();
                                asset.put("ext", archiveJsonObj);
                                asset.put("version", version);
                                // The local asset is written into the response data before
                                // onSuccess runs, so the listener reads it from data.asset exactly
                                // as it would an online save.
                                finalRes.data.put("asset", asset);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // 有线上存档，使用线上存档
                        Log.i("LWSDK", "有线上存档");
                        // The server asset is left in the data untouched, and the flag records
                        // that saving goes online.
                        LWSDK.setIsSaveArchiveOnline(true);
                    }
                    // onSuccess runs only after uid, skipAd, the archive flag and any local asset
                    // have been set, so the listener can rely on all of them.
                    iAPICallListener.onSuccess(finalRes);
                } else {
                    // Passes through the server's code and message, or 99 with the generic message
                    // when the worker hit an exception.
                    iAPICallListener.onFail(finalRes.code, finalRes.message);
                }
            });
        });
    }

    /**
     * Performs a full login and returns an APIResponse rather than calling a listener, so login
     * and checkSession can both use it on the worker thread. The result is code 0 with the server
     * data, the server's own code and message on rejection, or 99 after any exception.
     */
    private static APIResponse innerLogin() {
        try {
            try {
                // Waits at most one second for DeviceInfo to signal that its identifiers are
                // ready; on timeout, await just returns and login proceeds with whatever values
                // DeviceInfo holds at that moment.
                DeviceInfo.getCountDownLatch().await(1, TimeUnit.SECONDS);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Start time in whole seconds, used later to compute the cost field of the timing
            // event.
            long start = System.currentTimeMillis() / 1000;
            String deviceID = DeviceInfo.getDeviceID();
            JSONObject dict = new JSONObject();
            dict.put("openid", deviceID);
            dict.put("imei", DeviceInfo.getImei());
            dict.put("oaid", DeviceInfo.getOaid());
            JSONArray ad_platforms = new JSONArray();
            try {
                // The ad module is looked up by reflection so login works whether or not it is
                // present. If the class is absent, ad_platforms is sent as an empty array; other
                // reflection failures, such as a missing method, reach the outer catch and give
                // code 99.
                Class<?> clazz = Class.forName("com.valvivio.gsdk.ad.AdManager");
                Method method = clazz.getMethod("getSupportAdPlatforms");
                String[] res = (String[]) method.invoke(null);
                for (String p : res) {
                    ad_platforms.put(p);
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            dict.put("ad_platforms", ad_platforms);
            dict.put("android_id", DeviceInfo.getAndroidID());
            // A fresh random session of 32 hex characters (a UUID without dashes) is installed for
            // the login request itself and replaced by the server's session after success.
            String session = UUID.randomUUID().toString().replace("-", "");
            NetworkManager.getInstance().setHttpSession(session);
            String content = dict.toString();
            HttpURLConnection connection = NetworkManager.getInstance().createLWHttpRequest(userLoginUrl, content, HttpMethod.HTTP_METHOD_POST, true);
            LWHttpResponse response = NetworkManager.getInstance().processLWHttpResponse(connection, true, true);
            // On a server rejection the error is logged and returned at once; no timing event is
            // sent and the stored token and session stay as they were.
            if (response.code != 0) {
                Log.e("LWSDK", response.message);
                return new APIResponse(response.code, response.message, null);
            }
            StatEventParam param = new StatEventParam();
            // The action tells registration from ordinary login by the server's register flag,
            // which defaults to false and gives sdk_init__login.
            param.action = response.data.optBoolean("register", false) ? "sdk_init__reg" : "sdk_init__login";
            // Cost is the whole-second difference: start 1000 and a finishing timestamp of 1002
            // give cost 2. The res field is always 0 here, since non-zero codes returned earlier.
            param.timestamp = System.currentTimeMillis() / 1000;
            param.ext = new JSONObject();
            // 记录耗时
            param.ext.put("cost", param.timestamp - start);
            // 记录结果
            param.ext.put("res", response.code);
            // Sent as a TIME_COST event with its own async request, so login does not wait for it;
            // success is ignored and failure is only logged.
            BasicAPI.reportEvent(param, "TIME_COST", new IAPICallListener() {
                @Override
                public void onSuccess(APIResponse response) {

                }

                @Override
                public void onFail(int error_code, String message) {
                    Log.e("LWSDK", "login report err: " + message);
                }
            });
            JSONObject data = response.data;
            // getString throws when token or session is missing, sending control to the outer
            // catch and code 99. Token is stored before session is read, so a response lacking
            // only session still leaves the new token stored.
            APIInfo.setToken(data.getString("token"));
            APIInfo.setSession(data.getString("session"));
            // Switches the network singleton from the temporary random session to the one the
            // server issued.
            NetworkManager.getInstance().setHttpSession(APIInfo.getSession());
            // Audit status is on when conf.audit_status is greater than 0; a missing conf or field
            // throws and yields code 99.
            LWSDK.setAuditStatus(data.getJSONObject("conf").getInt("audit_status") > 0);
            try {
                // The optional ClassifyConfManager singleton is handed the conf object as a JSON
                // string; when that class is absent the step is skipped and login still succeeds.
                Class<?> clazz = Class.forName("com.valvivio.gsdk.ClassifyConfManager");
                Method getInstance = clazz.getMethod("getInstance");
                Method initConf = clazz.getMethod("initConf", String.class);
                initConf.invoke(getInstance.invoke(null), data.getJSONObject("conf").toString());
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            return new APIResponse(0, null, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception in the steps above.
        return new APIResponse(99, "未知错误", null);
    }

    /**
     * Verifies the stored token against the server and returns its data when the session is still
     * alive. A non-zero code or a ttl of 0 or less falls through to a fresh innerLogin, while an
     * exception returns code 99 without retrying.
     */
    private static APIResponse checkSession(final String token) {
        try {
            long start = System.currentTimeMillis() / 1000;
            JSONObject param = new JSONObject();
            // The seconds timestamp is narrowed to int before being sent, as in every other
            // request here.
            param.put("t", (int)(System.currentTimeMillis() / 1000));
            param.put("token", token);
            // Built the same way as in innerLogin: empty when the ad module class is absent.
            JSONArray ad_platforms = new JSONArray();
            try {
                Class<?> clazz = Class.forName("com.valvivio.gsdk.ad.AdManager");
                Method method = clazz.getMethod("getSupportAdPlatforms");
                String[] res = (String[]) method.invoke(null);
                for (String p : res) {
                    ad_platforms.put(p);
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            param.put("ad_platforms", ad_platforms);
            HttpURLConnection connection = NetworkManager.getInstance().createLWHttpRequest(checkSessionUrl, param.toString(), HttpMethod.HTTP_METHOD_POST, true);
            // Unlike innerLogin, this uses the two-argument form of processLWHttpResponse.
            LWHttpResponse response = NetworkManager.getInstance().processLWHttpResponse(connection, true);
            if (response.code == 0) {
                JSONObject data = response.data;
                // getInt throws when ttl is absent, which returns 99 instead of re-logging in;
                // only a present ttl above 0 counts as a live session.
                int ttl = data.getInt("ttl");
                if (ttl > 0) {
                    LWSDK.setAuditStatus(data.getJSONObject("conf").getInt("audit_status") > 0);
                    StatEventParam event = new StatEventParam();
                    // The timing event uses sdk_init__cs, so session checks can be told apart from
                    // register and login in the stats.
                    event.action = "sdk_init__cs";
                    event.timestamp = System.currentTimeMillis() / 1000;
                    event.ext = new JSONObject();
                    // 记录耗时
                    event.ext.put("cost", event.timestamp - start);
                    // 记录结果
                    event.ext.put("res", response.code);
                    BasicAPI.reportEvent(event, "TIME_COST", new IAPICallListener() {
                        @Override
                        public void onSuccess(APIResponse response) {

                        }

                        @Override
                        public void onFail(int error_code, String message) {
                            Log.e("LWSDK", "login report err: " + message);
                        }
                    });
                    try {
                        Class<?> clazz = Class.forName("com.valvivio.gsdk.ClassifyConfManager");
                        Method getInstance = clazz.getMethod("getInstance");
                        Method initConf = clazz.getMethod("initConf", String.class);
                        initConf.invoke(getInstance.invoke(null), data.getJSONObject("conf").toString());
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                    // On this path APIInfo's token and session are kept as stored, and the network
                    // singleton keeps the session installed by login.
                    return new APIResponse(0, null, data);
                }
            }
        } catch (Exception e) {
           // An exception during the check returns 99 directly; only a rejected session leads on
           // to innerLogin below.
           e.printStackTrace();
           return new APIResponse(99, "未知错误", null);
        }
        // session 校验失败或已过期，重新登陆
        return innerLogin();
    }

    /**
     * 获取服务器当前时间戳
     */
    public static void getServeTime(final IAPICallListener iAPICallListener) {
        // A GET with no body and withTK false, so it needs no prior login. The raw text body from
        // strData is returned as a string under "timestamp".
        Dispatcher.runAsync(() -> {
            HttpURLConnection connection = NetworkManager.getInstance().createLWHttpRequest(getServeTimeUrl, null, HttpMethod.HTTP_METHOD_GET, false);
            final LWHttpResponse response = NetworkManager.getInstance().processLWHttpResponse(connection, false);
            LWSDK.getGameActivity().runOnUiThread(() -> {
                if (response.code == 0) {
                    JSONObject param = new JSONObject();
                    try {
                        param.put("timestamp", response.strData);
                        iAPICallListener.onSuccess(new APIResponse(response.code, response.message, param));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    iAPICallListener.onFail(response.code, response.message);
                }
            });
        });
    }

    /** 获取客户端IP地址
     */
    public static void getClientIp(final IAPICallListener iAPICallListener) {
        // Same unauthenticated GET pattern as getServeTime; the plain text body is wrapped as
        // {"ip": text}.
        Dispatcher.runAsync(() -> {
            HttpURLConnection connection = NetworkManager.getInstance().createLWHttpRequest(getClientIpUrl, null, HttpMethod.HTTP_METHOD_GET, false);
            final LWHttpResponse response = NetworkManager.getInstance().processLWHttpResponse(connection, false);
            LWSDK.getGameActivity().runOnUiThread(() -> {
                if (response.code == 0) {
                    JSONObject param = new JSONObject();
                    try {
                        param.put("ip", response.strData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    iAPICallListener.onSuccess(new APIResponse(response.code, response.message, param));
                } else {
                    iAPICallListener.onFail(response.code, response.message);
                }
            });
        });
    }

    /** 获取客户端IP地址和region
    */
    public static void getClientIPAndRegion(final IAPICallListener iAPICallListener) {
        // Unlike the IP-only call, the parsed JSON data object is passed to the listener
        // unchanged.
        Dispatcher.runAsync(() -> {
            HttpURLConnection connection = NetworkManager.getInstance().createLWHttpRequest(getIpAndRegionUrl, null, HttpMethod.HTTP_METHOD_GET, false);
            final LWHttpResponse response = NetworkManager.getInstance().processLWHttpResponse(connection, false);
            LWSDK.getGameActivity().runOnUiThread(() -> {
                if (response.code == 0) {
                    iAPICallListener.onSuccess(new APIResponse(response.code, response.message, response.data));
                } else {
                    iAPICallListener.onFail(response.code, response.message);
                }
            });
        });
    }

    /**
     * 验签
     */
    public static void verifyApkSign(final IAPICallListener iAPICallListener) {
        // Sends the token together with DeviceInfo's SHA-1 signature value; the server's data
        // object is returned as is.
        Dispatcher.runAsync(() -> {
            try {
                JSONObject param = new JSONObject();
                param.put("t", (int)(System.currentTimeMillis() / 1000));
                param.put("token", APIInfo.getToken());
                param.put("keystore_sha1", DeviceInfo.getSha1Sign());
                HttpURLConnection connection = NetworkManager.getInstance().createLWHttpRequest(verifyApkSignUrl, param.toString(), HttpMethod.HTTP_METHOD_POST, true);
                final LWHttpResponse response = NetworkManager.getInstance().processLWHttpResponse(connection, true);
                LWSDK.getGameActivity().runOnUiThread(() -> {
                    if (response.code == 0) {
                        iAPICallListener.onSuccess(new APIResponse(response.code, response.message, response.data));
                    } else {
                        iAPICallListener.onFail(response.code, response.message);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                // This failure call runs on the worker thread, not through runOnUiThread like the
                // server-side outcomes.
                iAPICallListener.onFail(99, "未知错误");
            }
        });
    }

    /**
     * 上报应用类型填写结果
     */
    public static void reportApplyResult(final String placement_code, final String ad_platform, final String ad_id, final String ad_type, final int apply_result, final float apply_timestamp, final JSONObject ext, final IAPICallListener iAPICallListener) {
        // The single result is wrapped as the only element of apply_ad_list, and ext is attached
        // to that element only when it is non-null.
        Dispatcher.runAsync(() -> {
            try {
                JSONObject param = new JSONObject();
                param.put("t", (int)(System.currentTimeMillis() / 1000));
                param.put("token", APIInfo.getToken());
                param.put("loc", placement_code);
                JSONArray apply_ad_list = new JSONArray();
                JSONObject pair = new JSONObject();
                pair.put("ad_platform", ad_platform);
                pair.put("ad_id", ad_id);
                pair.put("ad_type", ad_type);
                pair.put("apply_result", apply_result);
                pair.put("apply_timestamp", apply_timestamp);
                if (ext != null)  {
                    pair.put("ext", ext);
                }
                apply_ad_list.put(pair);
                param.put("apply_ad_list", apply_ad_list);
                HttpURLConnection connection = NetworkManager.getInstance().createLWHttpRequest(reportApplyResultUrl, param.toString(), HttpMethod.HTTP_METHOD_POST, true);
                final LWHttpResponse response = NetworkManager.getInstance().processLWHttpResponse(connection, true);
                LWSDK.getGameActivity().runOnUiThread(() -> {
                    if (response.code == 0) {
                        iAPICallListener.onSuccess(new APIResponse(response.code, response.message, response.data));
                    } else {
                        iAPICallListener.onFail(response.code, response.message);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                iAPICallListener.onFail(99, "未知错误");
            }
        });
    }

    /**
     * 上报广告播放结果
     *
     * @param placement_code    广告位的code
     * @param ad_platform       广告平台
     * @param ad_id             广告id
     * @param ad_type           广告类型
     * @param result            播放结果
     * @param stay_time         停留时间
     * @param display_time      广告显示的时长
     * @param server_eid        服务器下发广告的server_eid，为null时不上报
     * @param ext               广告额外信息，为null时不上报
     */
    public static void reportFinishAdVideo(final String placement_code, final String ad_platform, final String ad_id,
                                           final String ad_type, final int result, final float stay_time,
                                           final float display_time, final String server_eid, final JSONObject ext,
                                           final IAPICallListener iAPICallListener) {
        // Each call creates a new 32-character hex eid, so a repeated report of the same ad is
        // sent as a distinct record; server_eid and ext are omitted when null.
        Dispatcher.runAsync(() -> {
            try {
                JSONObject param = new JSONObject();
                param.put("t", (int) (System.currentTimeMillis() / 1000));
                param.put("token", APIInfo.getToken());
                param.put("eid", UUID.randomUUID().toString().replaceAll("-", ""));
                param.put("ad_platform", ad_platform);
                param.put("ad_id", ad_id);
                param.put("ad_type", ad_type);
                param.put("loc", placement_code);
                param.put("result", result);
                param.put("stay_time", stay_time);
                param.put("display_time", display_time);
                if (server_eid != null) {
                    param.put("server_eid", server_eid);
                }
                if (ext != null) {
                    param.put("ext", ext);
                }
                HttpURLConnection connection = NetworkManager.getInstance().createLWHttpRequest(reportFinishAdVideoUrl,
                        param.toString(), HttpMethod.HTTP_METHOD_POST, true);
                final LWHttpResponse response = NetworkManager.getInstance().processLWHttpResponse(connection, true);
                LWSDK.getGameActivity().runOnUiThread(() -> {
                    if (response.code == 0) {
                        iAPICallListener.onSuccess(new APIResponse(response.code, response.message, response.data));
                    } else {
                        iAPICallListener.onFail(response.code, response.message);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                iAPICallListener.onFail(99, "未知错误");
            }
        });
    }

    /**
     * 上报给后台广告展示曝光（不做任何处理）
     */
    public static void reportShowAdVideo(final String ad_platform, final String ad_id, final IAPICallListener iAPICallListener) {
    }

    /**
     * 查询计数器
     *
     * @param counter_key	计数器的code
     */
    public static void getDailyCount(final String counter_key, final IAPICallListener iAPICallListener) {
        // The server's answer is read from the text body, parsed as a double, and returned as
        // {"count": value}; for example, a body of 3 reaches the listener as count 3.0.
        Dispatcher.runAsync(() -> {
            try {
                JSONObject param = new JSONObject();
                param.put("t", (int) (System.currentTimeMillis() / 1000));
                param.put("token", APIInfo.getToken());
                param.put("counter_key", counter_key);
                HttpURLConnection connection = NetworkManager.getInstance().createLWHttpRequest(getDailyCountUrl, param.toString(), HttpMethod.HTTP_METHOD_POST, true);
                final LWHttpResponse response = NetworkManager.getInstance().processLWHttpResponse(connection, true);
                LWSDK.getGameActivity().runOnUiThread(() -> {
                    if (response.code == 0) {
                        JSONObject data = new JSONObject();
                        try {
                            // 通过strData获取double
                            double cnt = Double.parseDouble(response.strData);
                            data.put("count", cnt);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        iAPICallListener.onSuccess(new APIResponse(response.code, response.message, data));
                    } else {
                        iAPICallListener.onFail(response.code, response.message);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                iAPICallListener.onFail(99, "未知错误");
            }
        });
    }

    /**
     * 增加计数器
     *
     * @param counter_key	计数器的code
     */
    public static void incrDailyCount(final String counter_key, final IAPICallListener iAPICallListener) {
        // Uses the same request body and the same text-to-double count parsing as getDailyCount,
        // against the increment endpoint.
        Dispatcher.runAsync(() -> {
            try {
                JSONObject param = new JSONObject();
                param.put("t", (int) (System.currentTimeMillis() / 1000));
                param.put("token", APIInfo.getToken());
                param.put("counter_key", counter_key);
                HttpURLConnection connection = NetworkManager.getInstance().createLWHttpRequest(incrDailyCountUrl, param.toString(), HttpMethod.HTTP_METHOD_POST, true);
                final LWHttpResponse response = NetworkManager.getInstance().processLWHttpResponse(connection, true);
                LWSDK.getGameActivity().runOnUiThread(() -> {
                    if (response.code == 0) {
                        JSONObject data = new JSONObject();
                        try {
                            // 通过strData获取double
                            double cnt = Double.parseDouble(response.strData);
                            data.put("count", cnt);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        iAPICallListener.onSuccess(new APIResponse(response.code, response.message, data));
                    } else {
                        iAPICallListener.onFail(response.code, response.message);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                iAPICallListener.onFail(99, "未知错误");
            }
        });
    }

    /**
     * 批量获取用户每日计数
     *
     * @param keys	计数器的key列表
     */
    public static void userDailyCountBatchGet(final String[] keys, final IAPICallListener iAPICallListener) {
        // Keys are copied in order into a JSON array; an empty array sends an empty list, and a
        // null array throws inside the try and reports code 99.
        Dispatcher.runAsync(() -> {
            try {
                JSONObject param = new JSONObject();
                param.put("t", (int) (System.currentTimeMillis() / 1000));
                param.put("token", APIInfo.getToken());
                JSONArray keyList = new JSONArray();
                for (String key : keys) {
                    keyList.put(key);
                }
                param.put("keys", keyList);
                HttpURLConnection connection = NetworkManager.getInstance().createLWHttpRequest(userDailyCountBatchGetUrl, param.toString(), HttpMethod.HTTP_METHOD_POST, true);
                final LWHttpResponse response = NetworkManager.getInstance().processLWHttpResponse(connection, true);
                LWSDK.getGameActivity().runOnUiThread(() -> {
                    if (response.code == 0) {
                        iAPICallListener.onSuccess(new APIResponse(response.code, response.message, response.data));
                    } else {
                        iAPICallListener.onFail(response.code, response.message);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                iAPICallListener.onFail(99, "未知错误");
            }
        });
    }

    /**
     * 增加用户每日计数
     *
     * @param key	计数器的key
     */
    public static void userDailyCountIncr(final String key, final IAPICallListener iAPICallListener) {
        // Unlike the daily counters above, the key goes under "key" and the server's data object
        // is returned unparsed.
        Dispatcher.runAsync(() -> {
            try {
                JSONObject param = new JSONObject();
                param.put("t", (int) (System.currentTimeMillis() / 1000));
                param.put("token", APIInfo.getToken());
                param.put("key", key);
                HttpURLConnection connection = NetworkManager.getInstance().createLWHttpRequest(userDailyCountIncrUrl, param.toString(), HttpMethod.HTTP_METHOD_POST, true);
                final LWHttpResponse response = NetworkManager.getInstance().processLWHttpResponse(connection, true);
                LWSDK.getGameActivity().runOnUiThread(() -> {
                    if (response.code == 0) {
                        iAPICallListener.onSuccess(new APIResponse(response.code, response.message, response.data));
                    } else {
                        iAPICallListener.onFail(response.code, response.message);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                iAPICallListener.onFail(99, "未知错误");
            }
        });
    }

    /**
     * 更新存档
     *
     * @param ext	用户存档数据
     * @param version	版本号
     * @param use_client_version	是否使用客户端传下来的version
     */
    public static void updateArchiveInfo(final JSONObject ext, final int version, final boolean use_client_version, final IAPICallListener iAPICallListener) {
        // Sends the save under "ext" together with the version and the use_client_version flag; a
        // null ext leaves the ext key out of the body.
        Dispatcher.runAsync(() -> {
            try {
                JSONObject param = new JSONObject();
                param.put("t", (int) (System.currentTimeMillis() / 1000));
                param.put("token", APIInfo.getToken());
                param.put("ext", ext);
                param.put("version", version);
                param.put("use_client_version", use_client_version);
                HttpURLConnection connection = NetworkManager.getInstance().createLWHttpRequest(updateArchiveInfoUrl, param.toString(), HttpMethod.HTTP_METHOD_POST, true);
                final LWHttpResponse response = NetworkManager.getInstance().processLWHttpResponse(connection, true);
                LWSDK.getGameActivity().runOnUiThread(() -> {
                    if (response.code == 0) {
                        iAPICallListener.onSuccess(new APIResponse(response.code, response.message, response.data));
                    } else {
                        iAPICallListener.onFail(response.code, response.message);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                iAPICallListener.onFail(99, "未知错误");
            }
        });
    }

    /**
     * 上报广告限制事件
     *
     * @param event_id	事件id，作为'event_id'字段传给服务器
     */
    public static void reportEvent(final AdLimitEventParam param, final String event_id, final IAPICallListener iAPICallListener) {
        // Shares the event endpoint with the statistic overloads, but "data" here is one object
        // holding the limit fields, not an array of events.
        Dispatcher.runAsync(() -> {
            try {
                JSONObject json = new JSONObject();
                json.put("t", (int) (System.currentTimeMillis() / 1000));
                json.put("token", APIInfo.getToken());
                json.put("event_id", event_id);
                JSONObject data = new JSONObject();
                data.put("timestamp", param.timestamp);
                data.put("ad_limit_times", param.limitTimes);
                data.put("ad_type", param.adType);
                data.put("ad_platform", param.adPlatform);
                json.put("data", data);
                HttpURLConnection connection = NetworkManager.getInstance().createLWHttpRequest(reportEventUrl, json.toString(), HttpMethod.HTTP_METHOD_POST, true);
                final LWHttpResponse response = NetworkManager.getInstance().processLWHttpResponse(connection, true);
                LWSDK.getGameActivity().runOnUiThread(() -> {
                    if (response.code == 0) {
                        iAPICallListener.onSuccess(new APIResponse(response.code, response.message, response.data));
                    } else {
                        iAPICallListener.onFail(response.code, response.message);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                iAPICallListener.onFail(99, "未知错误");
            }
        });
    }

    /**
     * 上报事件，event_id 为 USER_ACTION
     */
    public static void reportEvent(final StatEventParam param, final IAPICallListener iAPICallListener) {
        // Shorthand that fixes event_id to USER_ACTION.
        reportEvent(param, "USER_ACTION", iAPICallListener);
    }

    /**
     * @param event_id	事件id,例如USER_ACTION，TIME_COST等，作为'event_id'字段传给服务器
     */
    public static void reportEvent(final StatEventParam param, final String event_id, final IAPICallListener iAPICallListener) {
        // Wraps the single event in a one-element array so all statistic events go through the
        // array overload.
        reportEvent(new StatEventParam [] {param}, event_id, iAPICallListener);
    }


    /**
     * Array shorthand that fixes event_id to USER_ACTION.
     */
    public static void reportEvent(final StatEventParam[] params, final IAPICallListener iAPICallListener) {
        // 上报统计数据均为USER_ACTION
        reportEvent(params, "USER_ACTION", iAPICallListener);
    }


    /**
     * @param event_id	事件id,例如USER_ACTION，TIME_COST等，作为'event_id'字段传给服务器
     */
    public static void reportEvent(final StatEventParam[] params, final String event_id, final IAPICallListener iAPICallListener) {
        // Each event becomes {timestamp, action, ext} in a "data" array, in array order, all in
        // one request. An empty array sends an empty list, and a null ext leaves that event
        // without an ext key.
        Dispatcher.runAsync(() -> {
            try {
                JSONObject param = new JSONObject();
                param.put("t", (int) (System.currentTimeMillis() / 1000));
                param.put("token", APIInfo.getToken());
                param.put("event_id", event_id);
                JSONArray dataList = new JSONArray();
                for (StatEventParam event : params) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("timestamp", event.timestamp);
                    jsonObject.put("action", event.action);
                    jsonObject.put("ext", event.ext);
                    dataList.put(jsonObject);
                }
                param.put("data", dataList);
                HttpURLConnection connection = NetworkManager.getInstance().createLWHttpRequest(reportEventUrl, param.toString(), HttpMethod.HTTP_METHOD_POST, true);
                final LWHttpResponse response = NetworkManager.getInstance().processLWHttpResponse(connection, true);
                LWSDK.getGameActivity().runOnUiThread(() -> {
                    if (response.code == 0) {
                        iAPICallListener.onSuccess(new APIResponse(response.code, response.message, response.data));
                    } else {
                        iAPICallListener.onFail(response.code, response.message);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                iAPICallListener.onFail(99, "未知错误");
            }
        });
    }

    /** 上报事件：
     * 进入关卡
     *
     * @param stage	关卡id
     */
    public static void reportEnterStage(final int stage, final IAPICallListener iAPICallListener) {
        // The event is built on the caller's thread and only the sending is async, so a failure
        // while building reports 99 on the caller's thread.
        try {
            StatEventParam param = new StatEventParam();
            param.timestamp = System.currentTimeMillis() / 1000;
            param.action = "enter_stage";
            JSONObject ext = new JSONObject();
            ext.put("stage", stage);
            param.ext = ext;
            BasicAPI.reportEvent(param, iAPICallListener);
        } catch (Exception e) {
            e.printStackTrace();
            iAPICallListener.onFail(99, "未知错误");
        }
    }

    /** 上报事件：
     * 结束关卡
     *
     * @param stage	            关卡id
	 * @param status	        完成状态
	 * @param continue_times	连续玩的次数
	 * @param op_times	操作次数
	 * @param cost_t	耗费的时间
     */
    public static void reportEndStage(final int stage, final int status, final int continue_times, final int op_times, final int cost_t, final IAPICallListener iAPICallListener) {
        // All five values go into ext unchanged, under the same names as the parameters.
        try {
            StatEventParam param = new StatEventParam();
            param.timestamp = System.currentTimeMillis() / 1000;
            param.action = "end_stage";

            JSONObject ext = new JSONObject();
            ext.put("stage", stage);
            ext.put("status", status);
            ext.put("continue_times", continue_times);
            ext.put("op_times", op_times);
            ext.put("cost_t", cost_t);
            param.ext = ext;
            BasicAPI.reportEvent(param, iAPICallListener);
        } catch (Exception e) {
            e.printStackTrace();
            iAPICallListener.onFail(99, "未知错误");
        }
    }

    /** 上报事件：
     * 新手引导事件
     *
     * @param guide_id	新手引导的编号
     */
    public static void reportUserGuide(final int guide_id, final IAPICallListener iAPICallListener) {
        // Same pattern as reportEnterStage, with action new_user_guide and the guide id in ext.
        try {
            StatEventParam param = new StatEventParam();
            param.timestamp = System.currentTimeMillis() / 1000;
            param.action = "new_user_guide";
            JSONObject ext = new JSONObject();
            ext.put("guide_id", guide_id);
            param.ext = ext;
            BasicAPI.reportEvent(param, iAPICallListener);
        } catch (Exception e) {
            e.printStackTrace();
            iAPICallListener.onFail(99, "未知错误");
        }
    }

    /** 上报事件：
     * 点击了跳过新手引导
     *
     * @param guide_id	新手引导的编号
     */
    public static void reportSkipGuide(final int guide_id, final IAPICallListener iAPICallListener) {
        // Identical to reportUserGuide except for the skip_guide action.
        try {
            StatEventParam param = new StatEventParam();
            param.timestamp = System.currentTimeMillis() / 1000;
            param.action = "skip_guide";
            JSONObject ext = new JSONObject();
            ext.put("guide_id", guide_id);
            param.ext = ext;
            BasicAPI.reportEvent(param, iAPICallListener);
        } catch (Exception e) {
            e.printStackTrace();
            iAPICallListener.onFail(99, "未知错误");
        }
    }

    /**
     * 通用api调用，params 中的字段会合并到请求参数中
     */
    public static void request(final String url, final String params, final HttpMethod method, final boolean withTK, final IAPICallListener iAPICallListener) {
        // params must be a JSON object string; a null or invalid string throws and reports 99. Its
        // keys are copied after t and token, so a key with either name replaces the default value.
        // withTK goes to both request creation and response processing, and success also carries
        // the raw text body.
        Dispatcher.runAsync(() -> {
            try {
                JSONObject json = new JSONObject();
                json.put("t", (int) (System.currentTimeMillis() / 1000));
                json.put("token", APIInfo.getToken());
                JSONObject param = new JSONObject(params);
                Iterator<String> keys = param.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    json.put(key, param.get(key));
                }
                HttpURLConnection connection = NetworkManager.getInstance().createLWHttpRequest(url, json.toString(), method, withTK);
                final LWHttpResponse response = NetworkManager.getInstance().processLWHttpResponse(connection, withTK);
                LWSDK.getGameActivity().runOnUiThread(() -> {
                    if (response.code == 0) {
                        iAPICallListener.onSuccess(new APIResponse(response.code, response.message, response.data, response.strData));
                    } else {
                        iAPICallListener.onFail(response.code, response.message);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                iAPICallListener.onFail(99, "未知错误");
            }
        });
    }

    /**
     * 查询最新版本信息
     */
    public static void checkAndroidUpdate(final IAPICallListener paramCallBack) {
        // Reports the installed version code and LWSDK's channel value with the token; the
        // server's data object is passed to the listener unchanged.
        Dispatcher.runAsync(() -> {
            try {
                JSONObject param = new JSONObject();
                param.put("t", (int) (System.currentTimeMillis() / 1000));
                param.put("version_code", DeviceInfo.getVersionCode());
                param.put("chn", LWSDK.getChn());
                param.put("token", APIInfo.getToken());
                HttpURLConnection connection = NetworkManager.getInstance().createLWHttpRequest(checkApkUpdateUrl,
                        param.toString(), HttpMethod.HTTP_METHOD_POST, true);
                final LWHttpResponse response = NetworkManager.getInstance().processLWHttpResponse(connection, true);
                LWSDK.getGameActivity().runOnUiThread(() -> {
                    if (response.code == 0) {
                        paramCallBack.onSuccess(new APIResponse(response.code, response.message, response.data));
                    } else {
                        paramCallBack.onFail(response.code, response.message);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                paramCallBack.onFail(99, "未知错误");
            }
        });

    }



}
