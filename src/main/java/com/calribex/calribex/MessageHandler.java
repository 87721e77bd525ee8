/*
 * Main-thread dispatcher for the login activity: network callbacks and click listeners post
 * numbered messages, and this switch runs the matching UI step. A normal login runs as follows. 12
 * reports success to XmwMatrix.curcallback and queues 13 and 101. 13 fetches the config, which
 * then fetches the home profile, and 101 posts the device info. 14 shows the welcome banner. 15
 * follows two seconds later and closes the screen, unless the user chose to switch accounts.
 * Message 30 refreshes the account dropdown and, once after the saved accounts are loaded, starts
 * auto-login through 20.
 */
package com.calribex.calribex;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calribex.app.lib.Rxmw;
import com.calribex.control.XmwLog;
import com.calribex.control.XmwMatrix;
import com.calribex.data.XmwConfigData;
import com.calribex.data.XmwTimeData;

class MessageHandler extends Handler {

    MessageHandler(XmwLoginActivity activity) {
        this.activity = activity;
    }

    XmwLoginActivity activity;

    @Override
    public void handleMessage(final Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {

            // msg.obj holds the JSON with the authorization code. 13 is queued before 101, so the
            // config request goes out before the device report.
            case 12:
                Log.e("zwk", "登录成功！！！！！");
                activity.findViewById(XmwLoginActivity.getRegisterLayoutId(activity)).setVisibility(View.GONE);
                activity.findViewById(XmwLoginActivity.getLoginLayoutId(activity)).setVisibility(View.GONE);
                XmwTimeData.getInstance().isLoginShow = false;
                XmwMatrix.getInstance().curcallback.onFinished(0, (String) msg.obj);
                XmwLoginActivity.getHandler(activity).sendEmptyMessage(13);

                sendEmptyMessage(101);
                break;
            case 1:
                // Case 1 only forwards to showProcess, which posts 91, so the progress indicator
                // appears one message later.
                XmwLoginActivity.showProcess(activity, (String) msg.obj);

                break;
            case 13:
                activity.getConfig();
                break;
            // Reached after the home-profile reply; shows the current name and schedules 15 two
            // seconds later.
            case 14:
                XmwLoginActivity.showSwitchAccount(activity, XmwLoginActivity.getRename(activity));
                break;
            case 15:
                XmwLoginActivity.getRlWelcome(activity).setVisibility(View.GONE);
                XmwLoginActivity.getRlUpdateUser(activity).setVisibility(View.GONE);
                Log.e("XmwConfigData.buoy.", XmwConfigData.getInstance().buoy);
                XmwMatrix.getInstance().showXMWFloating();
                // isOnChange is set by the switch-account button and keeps the screen open so that
                // another account can log in.
                if (!XmwLoginActivity.isOnChange(activity)) {
                    XmwLoginActivity.killMe(activity);
                }
                break;
            // Case 4 follows a quick registration: it shows the login layout and logs in with the
            // server-issued credentials already placed in rename and repass.
            case 4:
                XmwLoginActivity.switchView(activity, XmwLoginActivity.getLoginLayoutId(activity));
                XmwLoginActivity.doLogin(activity, XmwLoginActivity.getRename(activity), activity.repass);
                break;
            case 101:
                activity.getDevices();
                break;
            case 90:
                XmwLoginActivity.initActivity(activity);
                break;
            // Case 7 follows a normal or phone registration: it logs in with the new credentials
            // and stores them in the saved account list.
            case 7:
                XmwLoginActivity.doLogin(activity, XmwLoginActivity.getRename(activity), activity.repass);
                XmwLoginActivity.saveLogin(activity, XmwLoginActivity.getRename(activity), activity.repass);
                break;
            case 20:
                XmwLoginActivity.dismissProcess(activity);
                // "isqiehuan" in the "xmw" preferences marks a pending account switch. It is reset
                // to "0" after one use, so the next start auto-logs in as usual.
                SharedPreferences sp = activity.getSharedPreferences("xmw", Context.MODE_PRIVATE);
                String isqiehuan = sp.getString("isqiehuan", "0");
                if (isqiehuan.equalsIgnoreCase("1")) {
                    XmwLoginActivity.doLogin(activity, XmwLoginActivity.getRename(activity), activity.repass);
                    XmwLoginActivity.switchView(activity, XmwLoginActivity.getLoginLayoutId(activity));
                    sp.edit().putString("isqiehuan", "0").commit();
                } else {
                    activity.startLogin();
                }
                break;
            case 100: {
                // Starts a 60-second countdown, ticking every second, on the get-code button
                // passed in msg.obj.
                XmwLoginActivity.RephoneTimeCount c = activity.new RephoneTimeCount(
                        60000, 1000, (Button) msg.obj);
                c.start();
            }
            break;
            case 30:
                LinearLayout more = activity.findViewById(Rxmw.id.more_dl);

                // The dropdown is shown only when at least one saved account exists; when the view
                // is missing, nothing changes.
                if (more != null && XmwLoginActivity.getMainNames(activity).size() > 0) {
                    more.setVisibility(View.VISIBLE);
                } else if (more != null) {
                    more.setVisibility(View.INVISIBLE);
                }
                // is_toLogin is set by openfile, so auto-login runs once after the stored accounts
                // are read and not on every later list change.
                if (XmwLoginActivity.isToLogin(activity)) {
                    XmwLoginActivity.setToLogin(activity, false);
                    this.sendEmptyMessage(20);
                }
                break;
            case 92:
                activity.dismissProcess2();
                break;
            case 21:
                XmwTimeData.getInstance().isLoginShow = false;
                // Result 99 with an empty string tells the callback that the screen closed without
                // a login.
                XmwMatrix.getInstance().curcallback.onFinished(99, "");
                XmwLoginActivity.killMe(activity);
                break;
            case 81:
                XmwLog.i("login fail  切换到登陆界面");
                // Every text from showMessage arrives here, errors and the registration notice
                // alike; besides the toast it always returns the user to the login layout.
                Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_SHORT).show();
                XmwLoginActivity.switchView(activity, XmwLoginActivity.getLoginLayoutId(activity));
                break;
            case 80:
                TextView xmw_helptencentnum = activity
                        .findViewById(Rxmw.id.xmw_helptencentnum);
                xmw_helptencentnum.setText("客服QQ:" + XmwLoginActivity.getQqNumber(activity));
                xmw_helptencentnum.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
                // Tapping the support number copies it to the clipboard; a clipboard failure is
                // only printed.
                xmw_helptencentnum.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // 复制客服QQ号
                            ClipboardManager cd = (ClipboardManager) activity
                                    .getSystemService(Activity.CLIPBOARD_SERVICE);
                            cd.setText(XmwLoginActivity.getQqNumber(activity));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                XmwLoginActivity.switchView(activity, XmwLoginActivity.getHelpViewId(activity));
                break;
            case 91:
                activity.showProcess2((String) msg.obj);
            default:
                break;
        }
    }
}
