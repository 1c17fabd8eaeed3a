/*
 * Builds a titleless dialog on the given Activity. The title feature is requested before
 * setContentView, which is the order Android requires.
 */
package com.valvivio.gsdk.Privacy;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;

import com.valvivio.gsdk.R;

/**
 * The consent prompt. Its layout is set here, so its views can be looked up before show().
 */
public class PrivacyDialog extends Dialog {
    public PrivacyDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sdk_privacy_dialog);
    }
}
