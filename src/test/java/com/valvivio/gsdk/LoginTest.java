/*
 * Runs LWSDK's login, session and archive paths against the ApiServer held in server, whose state
 * decides each answer. The first test logs in, restores the session saved by onPause, then swaps
 * in an empty server so the saved token is unknown. The second moves the archive from the local
 * user.json file to the server's account. The third has login refused with 10017.
 */
package com.valvivio.gsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.valvivio.gsdk.api.APIInfo;
import com.valvivio.gsdk.api.APIResponse;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import java.io.FileInputStream;

import stubserver.ApiServer;

public class LoginTest extends GameTest {
    @Test
    public void loginThenSessionKeptAcrossRestartThenUnknownTokenLogsInAfresh() throws Exception {
        // Set before login, since the server reads these settings when it builds the login answer.
        server.skipAd = 1;
        server.maxDailyRewardVideo = 7;
        init();
        APIResponse first = login();
        // A fresh server has no account for this openid, so the first login registers.
        assertTrue(first.data.getBoolean("register"));
        assertEquals(first.data.getString("hashed_uid"), LWSDK.getUid());
        assertEquals(first.data.getString("token"), APIInfo.getToken());
        assertEquals(1, LWSDK.getSkipAd());
        assertFalse(LWSDK.isAuditStatus());
        assertEquals(7, LWSDK.getMaxDailyRewardVideo());
        LWSDK.inCreaseVideoCount();
        await(() -> LWSDK.getTodayVideoCount() == 1);

        // A restart: the session is saved on pause and read back by init.
        LWSDK.onPause();
        // Clearing the in-memory token and count makes the checks after the next init depend on
        // what onPause saved.
        APIInfo.setToken("");
        LWSDK.setTodayVideoCount(0);
        init();
        APIResponse again = login();
        assertTrue(again.data.getInt("ttl") > 0);
        // The server hands out a new token on every login_v2, so an equal token shows the saved
        // session was kept instead.
        assertEquals(first.data.getString("token"), APIInfo.getToken());
        await(() -> LWSDK.getTodayVideoCount() == 1);

        // A server that no longer knows the token.
        server.stop();
        // A new server has no tokens or accounts, so the session check gives ttl 0 and login
        // registers again with a new token.
        server = new ApiServer();
        server.auditStatus = 1;
        init();
        APIResponse fresh = login();
        assertTrue(fresh.data.getBoolean("register"));
        assertNotEquals(first.data.getString("token"), APIInfo.getToken());
        assertTrue(LWSDK.isAuditStatus());
    }

    @Test
    public void archiveIsKeptLocallyOrOnline() throws Exception {
        init();
        login();
        // The server gives no asset while the account has no archive, so saves stay local.
        assertFalse(LWSDK.getIsSaveArchiveOnline());
        Call save = new Call();
        LWSDK.updateArchiveInfo(new JSONObject().put("level", 3), 2, false, save);
        save.success();
        try (FileInputStream in = activity.openFileInput("user.json")) {
            JSONObject saved = new JSONObject(new String(in.readAllBytes()));
            assertEquals(3, saved.getJSONObject("archive").getInt("level"));
        }
        JSONObject local = login().data.getJSONObject("asset");
        assertEquals(3, local.getJSONObject("ext").getInt("level"));
        assertEquals(2, local.getInt("version"));

        // The server keys accounts by openid, which here is the device ID.
        ApiServer.Account account = server.accounts.get(DeviceInfo.getDeviceID());
        account.archive = new JSONObject().put("level", 5);
        account.archiveVersion = 4;
        JSONObject online = login().data.getJSONObject("asset");
        assertEquals(5, online.getJSONObject("ext").getInt("level"));
        assertTrue(LWSDK.getIsSaveArchiveOnline());
        Call update = new Call();
        LWSDK.updateArchiveInfo(new JSONObject().put("level", 6), 9, false, update);
        // The answer is 5, the server's 4 plus one, not the 9 given, so the server kept its own
        // count.
        assertEquals(5, update.success().data.getInt("version"));
        assertEquals(6, account.archive.getInt("level"));
        LWSDK.setIsSaveArchiveOnline(false);
    }

    @Test
    public void code10017ShowsADialogThatOnlyExits() {
        init();
        server.bannedOpenids.add(DeviceInfo.getDeviceID());
        Call call = new Call();
        LWSDK.login(call);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("account banned", shadowOf(dialog).getMessage().toString());
        assertFalse(call.called);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
