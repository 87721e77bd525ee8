/*
 * Handles the reply to both username registration and quick registration, chosen by isFast. A
 * normal registration keeps the name and password the user typed. A quick one takes the
 * credentials generated by the server. Either way the progress indicator is hidden first. The new
 * account then logs in through the activity's message handler: message 7 for a normal
 * registration, message 4 for a quick one.
 */
package com.calribex.calribex;

import android.util.Log;

import com.dataeye.tracking.sdk.trackingAPI.DCTrackingPoint;
import com.ss.android.common.lib.EventUtils;
import com.calribex.asynchttp.StringResponseHandler;
import com.calribex.control.XmwLog;

import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

class RegisterResponseHandler extends StringResponseHandler {
    RegisterResponseHandler(final XmwLoginActivity activity, final boolean isFast, final String name,
            final String password) {
        this.activity = activity;
        this.isFast = isFast;
        this.name = name;
        this.password = password;
    }

    final XmwLoginActivity activity;

    final String password;

    final boolean isFast;

    final String name;

    @Override
    protected void onResponse(final String content, final URL url, final int code) {

        Log.e("tag", String.valueOf(code));
        switch (code) {
            case 200:
                JSONObject object;
                try {
                    object = new JSONObject(content);
                    // The logged name falls back to the typed name when the reply has no username.
                    XmwLog.i("callServiceHttpPost_username   :" + object.optString("username", name));
                    if (!isFast) {
                        DCTrackingPoint.createAccount(object.optString("id"));
                        XmwLoginActivity.setRename(activity, name);
                        activity.repass = password;
                        // showMessage also switches to the login layout, so the success toast
                        // appears there before message 7 logs in.
                        XmwLoginActivity.showMessage(activity, "注册成功");
                        EventUtils.setRegister("user_name_regist", true);
                    } else {
                        XmwLoginActivity.setRename(activity, object.optString("username", ""));
                        activity.repass = object.optString("password", "");
                        DCTrackingPoint.createAccount(object.optString("id"));
                        EventUtils.setRegister("quick_regist", true);
                        // Saves the server credentials to the account list and file now, because
                        // message 4 only logs in and does not save them.
                        activity.saveXmwuserAndName();
                    }

                    if (!isFast) {
                        activity.dismissProcess();
                        XmwLoginActivity.afterRegister(activity);
                    } else {
                        activity.dismissProcess();
                        XmwLoginActivity.afterQuickRegister(activity);
                    }
                } catch (Exception e) {
                    // A 200 body that is not JSON is reported as bad data, and no login follows.
                    activity.dismissProcess();
                    XmwLoginActivity.showMessage(activity, "数据异常");
                    e.printStackTrace();
                }
                break;
            case TIMEOUT:
                activity.dismissProcess();
                XmwLoginActivity.showMessage(activity, "请求超时");
                break;
            case NO_CONNECTION:
                activity.dismissProcess();
                XmwLoginActivity.showMessage(activity, "网络连接失败");
                break;
            // Any other status is a server error whose text comes from error_description; a
            // non-JSON body falls back to the connection-failure text.
            default:
                activity.dismissProcess();
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    String error = jsonObject.optString("error_description", "");
                    XmwLoginActivity.showMessage(activity, error);
                } catch (JSONException e) {
                    XmwLoginActivity.showMessage(activity, "网络连接失败");
                    e.printStackTrace();
                }
                break;
        }

    }

}
