/*
 * Calls LWSDK and BasicAPI against the test server. It checks both the answers that reach Call and
 * what the server kept: events, applyReports, finishReports and requests. Most tests run init and
 * then login, since errorsReachOnFail shows getDailyCount failing with 10001 and "invalid token"
 * before login. event finds a stat request by the action of any entry in its data array.
 */
package com.valvivio.gsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.Signature;

import com.valvivio.gsdk.api.AdLimitEventParam;
import com.valvivio.gsdk.api.BasicAPI;
import com.valvivio.gsdk.api.StatEventParam;
import com.valvivio.gsdk.netwok.HttpMethod;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.security.MessageDigest;

public class ApiTest extends GameTest {
    /** The kept stat/event request that holds an entry with this action, or null. */
    private JSONObject event(String action) {
        // Returns the first matching request, and one request can hold several entries, e.g. the
        // batch with open_shop and buy.
        for (JSONObject request : server.events) {
            JSONArray data = request.optJSONArray("data");
            // AD_LIMIT requests carry data as an object, so optJSONArray gives null and the loop
            // skips them.
            for (int i = 0; data != null && i < data.length(); i++) {
                if (action.equals(data.optJSONObject(i).optString("action"))) {
                    return request;
                }
            }
        }
        return null;
    }

    @Test
    public void serverTimeAndClientAddress() throws Exception {
        init();
        Call time = new Call();
        LWSDK.getServeTime(time);
        long now = System.currentTimeMillis() / 1000;
        // The server time arrives as a string of seconds and must be within five seconds of the
        // local clock.
        assertTrue(Math.abs(Long.parseLong(time.success().data.getString("timestamp")) - now) <= 5);
        Call ip = new Call();
        LWSDK.getClientIp(ip);
        assertEquals("127.0.0.1", ip.success().data.getString("ip"));
        Call region = new Call();
        LWSDK.getClientIPAndRegion(region);
        JSONObject data = region.success().data;
        assertEquals("127.0.0.1", data.getString("ip"));
        assertEquals("local", data.getString("region"));
        // A charset parameter on the content type must still be read as JSON.
        server.jsonType = "application/json; charset=utf-8";
        Call withCharset = new Call();
        LWSDK.getClientIPAndRegion(withCharset);
        assertEquals("local", withCharset.success().data.getString("region"));
    }

    @Test
    public void dailyCounters() throws Exception {
        init();
        login();
        Call incr = new Call();
        LWSDK.incrDailyCount("spin", incr);
        // The count is read as a double with zero tolerance, so it must be exactly 1.
        assertEquals(1.0, incr.success().data.getDouble("count"), 0);
        Call get = new Call();
        LWSDK.getDailyCount("spin", get);
        assertEquals(1.0, get.success().data.getDouble("count"), 0);

        LWSDK.inCreaseVideoCount();
        LWSDK.inCreaseVideoCount();
        // inCreaseVideoCount takes effect asynchronously, so the test waits instead of reading at
        // once.
        await(() -> LWSDK.getTodayVideoCount() == 2);
        LWSDK.setTodayVideoCount(0);
        // After the explicit 0, the no-argument form must bring the count back to 2 within the
        // wait.
        LWSDK.setTodayVideoCount();
        await(() -> LWSDK.getTodayVideoCount() == 2);
    }

    @Test
    public void statEventsReachTheServer() throws Exception {
        init();
        login();
        Call[] calls = new Call[7];
        for (int i = 0; i < calls.length; i++) {
            calls[i] = new Call();
        }
        LWSDK.reportEnterStage(3, calls[0]);
        // The arguments map to stage 3, status 40 and cost_t 2. The ext is checked for those
        // values, while 1 and 900 are not checked.
        LWSDK.reportEndStage(3, 40, 1, 900, 2, calls[1]);
        LWSDK.reportUserGuide(1, calls[2]);
        LWSDK.reportSkipGuide(2, calls[3]);
        StatEventParam single = new StatEventParam();
        single.action = "open_shop";
        single.ext = new JSONObject().put("shop", "gems");
        LWSDK.reportEvent(single, calls[4]);
        StatEventParam second = new StatEventParam();
        second.action = "buy";
        // Both params go in one request under event_id USER_ACTION with two data entries, and
        // event("buy") finds it.
        LWSDK.reportEvent(new StatEventParam[] {single, second}, calls[5]);
        AdLimitEventParam limit = new AdLimitEventParam();
        limit.adPlatform = "233";
        limit.adType = "reward_video";
        limit.limitTimes = 7;
        // The event id is passed in here, and the request carries data as an object with
        // ad_limit_times and ad_type.
        BasicAPI.reportEvent(limit, "AD_LIMIT", calls[6]);
        for (Call call : calls) {
            // All seven calls must succeed before any of the kept requests is checked.
            call.success();
        }
        assertEquals(3, event("enter_stage").getJSONArray("data").getJSONObject(0).getJSONObject("ext").getInt("stage"));
        JSONObject end = event("end_stage").getJSONArray("data").getJSONObject(0).getJSONObject("ext");
        assertEquals(40, end.getInt("status"));
        assertEquals(2, end.getInt("cost_t"));
        assertEquals(1, event("new_user_guide").getJSONArray("data").getJSONObject(0).getJSONObject("ext").getInt("guide_id"));
        assertEquals(2, event("skip_guide").getJSONArray("data").getJSONObject(0).getJSONObject("ext").getInt("guide_id"));
        assertEquals("USER_ACTION", event("buy").getString("event_id"));
        assertEquals(2, event("buy").getJSONArray("data").length());
        JSONObject adLimit = null;
        // If several AD_LIMIT requests were kept, the last one wins.
        for (JSONObject request : server.events) {
            if ("AD_LIMIT".equals(request.getString("event_id"))) {
                adLimit = request.getJSONObject("data");
            }
        }
        assertEquals(7, adLimit.getInt("ad_limit_times"));
        assertEquals("reward_video", adLimit.getString("ad_type"));
    }

    @Test
    public void lifecycleReportsNeedATokenForStopOnly() throws Exception {
        init();
        LWSDK.onStop();
        LWSDK.onDestroy();
        await(() -> server.requests.contains("/api/stat/event"));
        // Before login, the onStop and onDestroy pair sends exactly one stat/event request, which
        // the test's name ties to onDestroy.
        assertEquals(1, server.requests.stream().filter("/api/stat/event"::equals).count());
        login();
        LWSDK.onStop();
        LWSDK.onDestroy();
        await(() -> event("enter_bg") != null && event("exit") != null);
        assertEquals("ACTIVE_TIME", event("enter_bg").getString("event_id"));
        JSONObject exit = event("exit");
        assertEquals("ACTIVE_TIME", exit.getString("event_id"));
        JSONObject ext = exit.getJSONArray("data").getJSONObject(0).getJSONObject("ext");
        // The exit event spans the session, so enter_ts is never after leave_ts.
        assertTrue(ext.getLong("enter_ts") <= ext.getLong("leave_ts"));
    }

    @Test
    public void verifyApkSignAndCheckUpdate() throws Exception {
        byte[] certificate = {1, 2, 3, 4};
        // Robolectric's package record is edited before init, so DeviceInfo.init hashes these four
        // bytes as the first signature.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).signatures =
                new Signature[] {new Signature(certificate)};
        StringBuilder sha1 = new StringBuilder();
        // The same upper-case hex SHA-1 that DeviceInfo builds, so the server's copy matches the
        // sign the SDK sends.
        for (byte b : MessageDigest.getInstance("SHA-1").digest(certificate)) {
            sha1.append(String.format("%02X", b));
        }
        server.keystoreSha1 = sha1.toString();
        init();
        login();
        Call match = new Call();
        LWSDK.verifyApkSign(match);
        match.success();
        server.keystoreSha1 = "0000";
        Call mismatch = new Call();
        LWSDK.verifyApkSign(mismatch);
        // A server-side SHA-1 that differs from the app's gives failure 10002.
        assertEquals(10002, mismatch.failure());

        server.latestVersionCode = 2;
        Call update = new Call();
        LWSDK.checkAndroidUpdate(update);
        // An update is reported when the server's latest code is 2 and not when it is 1. Between
        // them, the two answers place the app's versionCode at 1.
        assertTrue(update.success().data.getBoolean("update"));
        server.latestVersionCode = 1;
        Call current = new Call();
        LWSDK.checkAndroidUpdate(current);
        assertFalse(current.success().data.getBoolean("update"));
    }

    @Test
    public void genericRequestEncryptedAndPlain() throws Exception {
        init();
        login();
        Call encrypted = new Call();
        BasicAPI.request("/api/counter/user_daily_count/incr", "{\"key\":\"gems\"}", HttpMethod.HTTP_METHOD_POST, true, encrypted);
        // The encrypted and plain requests use the same counter key, so the second count of 2
        // shows that both reached the same counter.
        assertEquals(1, encrypted.success().data.getInt("count"));
        Call plain = new Call();
        BasicAPI.request("/api/counter/user_daily_count/incr", "{\"key\":\"gems\"}", HttpMethod.HTTP_METHOD_POST, false, plain);
        assertEquals(2, plain.success().data.getInt("count"));
    }

    @Test
    public void adResultReportsCarryTheServerEid() throws Exception {
        init();
        login();
        Call apply = new Call();
        BasicAPI.reportApplyResult("home", "233", "1001", "video", 1, 100, new JSONObject(), apply);
        // The apply answer hands back the server_eid that the finish report must echo.
        String serverEid = apply.success().data.getString("server_eid");
        Call finish = new Call();
        BasicAPI.reportFinishAdVideo("home", "233", "1001", "video", 1, 30, 30, serverEid, null, finish);
        finish.success();
        // The only finish report in this test, so index 0 is the one just sent.
        JSONObject report = server.finishReports.get(0);
        assertEquals(serverEid, report.getString("server_eid"));
        assertEquals(1, report.getInt("result"));
        assertEquals(1, server.applyReports.get(0).getJSONArray("apply_ad_list").getJSONObject(0).getInt("apply_result"));
    }

    @Test
    public void errorsReachOnFail() {
        init();
        Call noLogin = new Call();
        LWSDK.getDailyCount("spin", noLogin);
        assertEquals(10001, noLogin.failure());
        assertEquals("invalid token", noLogin.failMsg);
        server.jsonType = null;
        Call untyped = new Call();
        LWSDK.getClientIPAndRegion(untyped);
        // With no content type on the answer, the call fails with 400004.
        assertEquals(400004, untyped.failure());
        server.stop();
        Call nobody = new Call();
        LWSDK.getServeTime(nobody);
        // With the server stopped, the call fails with 400005.
        assertEquals(400005, nobody.failure());
    }
}
