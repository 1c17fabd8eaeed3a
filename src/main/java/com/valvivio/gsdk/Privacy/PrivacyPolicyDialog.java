/*
 * Same setup as the consent prompt with its own layout. requestWindowFeature must come before
 * setContentView, which the constructor keeps.
 */
package com.valvivio.gsdk.Privacy;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;

import com.valvivio.gsdk.R;

/**
 * Shows a policy page in a WebView that LWSDK adds to web_view_container.
 */
public class PrivacyPolicyDialog extends Dialog {
    public PrivacyPolicyDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sdk_privacy_policy_dialog);
    }
}
