package com.calribex.calribex;

import android.app.ActivityManager;
import android.content.Context;
import android.view.View;

import com.calribex.control.XmwMatrix;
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
            ActivityManager activityManager = (ActivityManager) XmwMatrix.getInstance().mcontext
                    .getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.killBackgroundProcesses(activity.getPackageName());

        } else {
            dialog.dismiss();
        }
    }
}
