/*
 * Handles the reply to a home-profile request for the login activity. It hides the progress
 * indicator, copies the profile fields into the shared XmwTimeData singleton, mirrors the guest
 * and valid-mobile flags onto the activity, and reports the account id through
 * DCTrackingPoint.login. Every path, timeouts and parse failures included, sends message 14
 * exactly once; the activity's MessageHandler turns that into the welcome banner.
 */
package com.calribex.calribex;

import com.dataeye.tracking.sdk.trackingAPI.DCTrackingPoint;
import com.calribex.asynchttp.StringResponseHandler;
import com.calribex.control.XmwLog;
import com.calribex.data.XmwTimeData;

import java.net.URL;

import org.json.JSONObject;

class HomeResponseHandler extends StringResponseHandler {

    HomeResponseHandler(XmwLoginActivity activity) {

        this.activity = activity;
    }

    final XmwLoginActivity activity;

    public void onResponse(final String content, final URL url, final int code) {
        activity.dismissProcess();
        XmwLog.i("gethome_content:" + content);
        try {
            // On a network failure the stored profile is left as it was; the early return skips
            // the final send, so 14 still goes out only once.
            if ((code == TIMEOUT)
                    || (code == NO_CONNECTION)) {
                XmwLoginActivity.getHandler(activity).sendEmptyMessage(14);
                return;
            } else {
                final JSONObject jsonObject = new JSONObject(content);
                final String isGuest = jsonObject.optString("is_guest", "");
                final String isValidMobile = jsonObject.optString("is_valid_mobile", "");

                XmwTimeData.getInstance().avatar = jsonObject.optString("avatar", "");
                XmwTimeData.getInstance().nickname = jsonObject.optString("nickname", "");
                XmwTimeData.getInstance().coin = jsonObject.optString("coin", "");
                XmwTimeData.getInstance().mobile = jsonObject.optString("mobile", "");
                XmwTimeData.getInstance().adt_id = jsonObject.optString("id", "");
                XmwTimeData.getInstance().is_valid_mobile = jsonObject
                        .optString("is_valid_mobile", "");

                // Only "1", in any letter case, counts as guest; a missing key yields "" and so
                // false.
                if (isGuest.equalsIgnoreCase("1")) {
                    XmwLoginActivity.setGuest(activity, true);
                    XmwTimeData.getInstance().IS_GUEST = true;
                } else {
                    XmwLoginActivity.setGuest(activity, false);
                    XmwTimeData.getInstance().IS_GUEST = false;
                }

                if (isValidMobile.equalsIgnoreCase("1")) {
                    XmwLoginActivity.setValidMobile(activity, true);
                } else {
                    XmwLoginActivity.setValidMobile(activity, false);
                }
                DCTrackingPoint.login(XmwTimeData.getInstance().adt_id);
            }
        } catch (Exception e) {
            // A non-JSON body lands here, and fields assigned before the failure keep their new
            // values.
            e.printStackTrace();
        }
        XmwLoginActivity.getHandler(activity).sendEmptyMessage(14);
    }
}
