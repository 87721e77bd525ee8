/*
 * Handles the reply to a mobile-number registration. Timeouts, connection failures and server
 * errors become texts shown through showMessage. On 200 the server-issued username and password
 * become the current account and are added to the saved list. Message 7 then logs in with them.
 */
package com.calribex.calribex;

import android.util.Log;

import com.dataeye.tracking.sdk.trackingAPI.DCTrackingPoint;
import com.ss.android.common.lib.EventUtils;
import com.calribex.asynchttp.StringResponseHandler;

import java.net.URL;

import org.json.JSONObject;

class PhoneRegisterResponseHandler extends StringResponseHandler {
    PhoneRegisterResponseHandler(XmwLoginActivity activity) {
        this.activity = activity;
    }

    final XmwLoginActivity activity;

    @Override
    protected void onResponse(String content, URL url, int code) {
        Log.e("phoneRegister_code", String.valueOf(code));
        activity.dismissProcess();
        try {
            if (code == TIMEOUT) {
                XmwLoginActivity.showMessage(activity, "请求超时");
            } else if (code == NO_CONNECTION) {
                XmwLoginActivity.showMessage(activity, "网络连接失败");
            } else if (code == 200) {
                JSONObject jsonObject = new JSONObject(content);
                String username = jsonObject.optString("username");
                Log.i("XmwLoginActivity", "phone login----->" + username);
                String password = jsonObject.optString("password");
                DCTrackingPoint.createAccount(jsonObject.optString("id"));
                EventUtils.setRegister("phone_regist", true);
                XmwLoginActivity.setRename(activity, username);
                activity.repass = password;

                // updatausers saves the account file and refreshes the dropdown before message 7
                // starts the login.
                activity.updatausers(XmwLoginActivity.getRename(activity), activity.repass);

                XmwLoginActivity.afterRegister(activity);
            } else {
                // Non-200 bodies are expected to carry error_description; when that key is
                // missing, an empty text is shown.
                JSONObject jsonObject = new JSONObject(content);
                String error = jsonObject.optString("error_description", "");
                XmwLoginActivity.showMessage(activity, error);
            }

        } catch (Exception e) {
            // A body that is not JSON ends here and is reported as a connection failure.
            XmwLoginActivity.showMessage(activity, "网络连接失败");
            e.printStackTrace();
        }
    }
}
