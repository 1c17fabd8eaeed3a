/*
 * The base for the SDK tests. Before each test it makes a fresh Robolectric Activity and a new
 * ApiServer, and after each test it stops that server, so no server state carries over between
 * tests. LWSDK's own static state is not reset here. Tests talk to the SDK through Call listeners,
 * whose success and failure methods block in await until a callback arrives.
 */
package com.valvivio.gsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.valvivio.gsdk.api.APIResponse;
import com.valvivio.gsdk.api.IAPICallListener;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import stubserver.ApiServer;

/** A game's Activity, the server stand-in, and the waits for answers. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
    protected Activity activity;
    protected ApiServer server;

    @Before
    public void startGame() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        server = new ApiServer();
        LWSDK.setPrivacyUrl("");
        LWSDK.setUserAgreementUrl("");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * debugHost and resourceHost are the base host with "/debug" and "/res" appended, and debug is
     * left false.
     */
    static InitParam param(String host) {
        InitParam param = new InitParam();
        param.chn = "test_chn";
        param.host = host;
        param.debugHost = host + "/debug";
        param.resourceHost = host + "/res";
        return param;
    }

    /** LWSDK.init against the server stand-in, with the consent prompt skipped. */
    protected void init() {
        Call call = new Call();
        LWSDK.init(param(server.host()), activity, call);
        // Checked with no wait, so init must call back before it returns.
        assertTrue(call.called);
    }

    protected APIResponse login() {
        Call call = new Call();
        LWSDK.login(call);
        // Blocks until login answers and fails the test unless the failure code is 0.
        return call.success();
    }

    /** Runs the main looper until the condition holds, for five seconds at most. */
    static void await(BooleanSupplier condition) {
        // At most 500 rounds of about 10 ms, roughly five seconds plus the time spent idling.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            // Under Robolectric, tasks posted to the main looper run only when the test idles it,
            // so answers posted there are delivered here.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Checked once more after the loop, so a condition met in the last round still passes.
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** A listener that keeps the answer it gets. */
    static class Call implements IAPICallListener {
        /**
         * Volatile, because callbacks can come on a background thread while the test thread polls.
         */
        volatile boolean called;
        volatile APIResponse response;
        volatile int failCode;
        volatile String failMsg;

        @Override
        public void onSuccess(APIResponse response) {
            this.response = response;
            // called is written last. A poller that sees it true therefore also sees the response,
            // since volatile writes keep this order.
            called = true;
        }

        @Override
        public void onFail(int code, String msg) {
            failCode = code;
            failMsg = msg;
            // Set after the code and message for the same reason as in onSuccess.
            called = true;
        }

        APIResponse success() {
            await(() -> called);
            // Success means failCode is still 0, and the failure message is shown when it is not.
            assertEquals("failed: " + failMsg, 0, failCode);
            return response;
        }

        int failure() {
            await(() -> called);
            // Any non-zero code counts as the expected failure, and the code is returned for the
            // caller to compare.
            assertNotEquals("succeeded", 0, failCode);
            return failCode;
        }
    }
}
