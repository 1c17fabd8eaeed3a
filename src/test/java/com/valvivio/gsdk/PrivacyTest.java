/*
 * Drives the consent prompt that init shows when privacy and agreement URLs are set. Before each
 * test, init runs with the shared call and the latest dialog is kept. The tests check that
 * entering needs the checkbox and then calls back and records consent, that the two link spans
 * open policy pages in a WebView, and that exit ends the process without calling back.
 */
package com.valvivio.gsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valvivio.gsdk.Privacy.PrivacyDialog;
import com.valvivio.gsdk.Privacy.PrivacyPolicyDialog;
import com.valvivio.gsdk.api.APIInfo;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

public class PrivacyTest extends GameTest {
    private static final String PRIVACY_URL = "https://example.test/privacy.html";
    private static final String AGREEMENT_URL = "https://example.test/agreement.html";
    private final Call call = new Call();
    private Dialog dialog;

    @Before
    public void showPrompt() {
        LWSDK.setPrivacyUrl(PRIVACY_URL);
        LWSDK.setUserAgreementUrl(AGREEMENT_URL);
        InitParam param = param("http://example.test");
        param.chn = "consented";
        LWSDK.init(param, activity, call);
        dialog = ShadowDialog.getLatestDialog();
    }

    @Test
    public void firstRunNeedsTheCheckboxThenInitialisesAndLaterRunsSkip() {
        assertTrue(dialog instanceof PrivacyDialog && dialog.isShowing());
        // The prompt is 90% of the display width, cut to an int: a 480-pixel display gives 432.
        assertEquals((int) (activity.getWindowManager().getDefaultDisplay().getWidth() * 0.9), dialog.getWindow().getAttributes().width);
        Spanned text = (Spanned) ((TextView) dialog.findViewById(R.id.tv_privacy_btn)).getText();
        assertEquals(activity.getString(R.string.sdk_privacy_look), text.toString());
        ForegroundColorSpan[] blue = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        assertEquals(2, blue.length);
        for (ForegroundColorSpan span : blue) {
            assertEquals(activity.getColor(R.color.colorBlue), span.getForegroundColor());
            String linked = text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString();
            assertTrue(linked.equals(activity.getString(R.string.sdk_privacy_tips_key))
                    || linked.equals(activity.getString(R.string.sdk_userAgreement_tips_key)));
        }

        // With the box unchecked, enter shows a toast, keeps the prompt open and gives no
        // callback.
        dialog.findViewById(R.id.btn_enter).performClick();
        assertEquals("请查看并同意隐私政策才能进入游戏哦~", ShadowToast.getTextOfLatestToast());
        assertFalse(call.called);
        assertTrue(dialog.isShowing());

        ((CheckBox) dialog.findViewById(R.id.agree_checkbox)).setChecked(true);
        dialog.findViewById(R.id.btn_enter).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(call.called);
        // Consent is kept as isShowPrivacy in the data_cache preferences, which the next init
        // reads.
        assertTrue(activity.getSharedPreferences("data_cache", 0).getBoolean("isShowPrivacy", false));
        assertEquals("consented", APIInfo.getChn());

        Call again = new Call();
        // This init has no channel and no prompt: the callback comes at once and the latest dialog
        // is still the first prompt.
        LWSDK.init(param("http://example.test"), activity, again);
        assertTrue(again.called);
        assertEquals(dialog, ShadowDialog.getLatestDialog());
    }

    /** Clicks the link span over the given key and gives the policy page it opens. */
    private Dialog openPolicy(int key) {
        TextView view = dialog.findViewById(R.id.tv_privacy_btn);
        Spanned text = (Spanned) view.getText();
        // The span is found by the first character of the key's text in the link line.
        int start = text.toString().indexOf(activity.getString(key));
        text.getSpans(start, start + 1, ClickableSpan.class)[0].onClick(view);
        // Idling the main looper runs any work the click posted before the latest dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog policy = ShadowDialog.getLatestDialog();
        assertTrue(policy instanceof PrivacyPolicyDialog && policy.isShowing());
        return policy;
    }

    private static String loadedUrl(Dialog policy) {
        // The WebView is the container's first child, and its shadow records the last URL it
        // loaded.
        WebView web = (WebView) ((FrameLayout) policy.findViewById(R.id.web_view_container)).getChildAt(0);
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void linkSpansOpenThePolicyPagesAndCloseDismisses() {
        Dialog privacy = openPolicy(R.string.sdk_privacy_tips_key);
        assertEquals(PRIVACY_URL, loadedUrl(privacy));
        privacy.findViewById(R.id.btn_close).performClick();
        assertFalse(privacy.isShowing());
        // A second page opens after the first was dismissed, this time for the agreement.
        assertEquals(AGREEMENT_URL, loadedUrl(openPolicy(R.string.sdk_userAgreement_tips_key)));
    }

    @Test
    public void exitEndsTheProcessWithoutCallingBack() {
        // Checked first so the kill is shown to come from the exit click.
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
        dialog.findViewById(R.id.btn_exit).performClick();
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertFalse(call.called);
    }
}
