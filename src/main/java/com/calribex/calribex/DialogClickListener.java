/*
 * Button listener for a WKDialog: every click dismisses the dialog, and when isMast is true it
 * then also ends the app's own process.
 */
package com.calribex.calribex;

import android.view.View;

import com.calribex.view.WKDialog;

class DialogClickListener implements View.OnClickListener {
    DialogClickListener(XmwLoginActivity activity, boolean isMast, WKDialog dialog) {
        this.activity = activity;
        this.isMast = isMast;
        this.dialog = dialog;
    }

    final XmwLoginActivity activity;

    final boolean isMast;

    final WKDialog dialog;

    @Override
    public void onClick(View v) {
        if (isMast) {
            dialog.dismiss();
            // Killing our own pid ends the app, so the dismiss above has to run first.
            android.os.Process.killProcess(android.os.Process.myPid());

        } else {
            dialog.dismiss();
        }
    }
}
