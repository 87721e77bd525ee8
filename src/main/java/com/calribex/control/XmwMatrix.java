/*
 * Serves as the single entry point the game calls. initxmw copies the SDK's string resources into
 * XmwTimeData, where the pay and role requests later find the host and client id, so it has to run
 * before them. Pay and role reports post forms with the login token. A pay order then puts a
 * main-looper handler into XmwTimeData that turns message 22 into the game's callback. The
 * floating button goes onto mcontext's screen, and onDestroy takes it off.
 */
package com.calribex.control;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.calribex.app.lib.Rxmw;
import com.calribex.asynchttp.AsyncHttpConnection;
import com.calribex.asynchttp.StringResponseHandler;
import com.calribex.asynchttp.support.ParamsWrapper;
import com.calribex.calribex.XmwLoginActivity;
import com.calribex.calribex.XmwWebActivity;
import com.calribex.data.XmwConfigData;
import com.calribex.data.XmwTimeData;
import com.calribex.inface.XmwIDispatcherCallback;
import com.calribex.model.GameRoleInfo;
import com.calribex.model.PayInfo;
import com.calribex.view.H5PayDialog;
import com.calribex.view.WKDialog;
import com.dataeye.tracking.sdk.trackingAPI.DCTrackingPoint;
import com.ss.android.common.applog.TeaAgent;

import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's facade for the game: init, login, pay, roles, exit, the floating button and the activity lifecycle.
 */
public class XmwMatrix {
    private static final XmwMatrix instance = new XmwMatrix();

    public static XmwMatrix getInstance() {
        return instance;
    }

    /**
     * Set by initxmw; the floating button is only added when this is an Activity.
     */
    public Context mcontext;
    public XmwIDispatcherCallback curcallback;
    public XmwIDispatcherCallback changeusercallback;
    public boolean isRonghe = false;
    /**
     * At most one at a time; null means none is showing.
     */
    private ProgressDialog progressDialog;
    /**
     * Null until showXMWFloating adds a button, and again after onDestroy; while it is non-null no
     * second button is added.
     */
    private View floating;

    /** Reads the SDK's settings and reports code 0. */
    public void initxmw(Context context, XmwIDispatcherCallback callback, boolean landscape) {
        mcontext = context;
        XmwTimeData data = XmwTimeData.getInstance();
        data.islandscape = landscape;
        data.ohost = context.getString(Rxmw.string.xmw_ohost);
        data.ahost = context.getString(Rxmw.string.xmw_ahost);
        data.OAppId = context.getString(Rxmw.string.xmw_client_id);
        data.agent_id = context.getString(Rxmw.string.xmw_agent_id);
        data.UserAgreementUrl = context.getString(Rxmw.string.xmw_user_agreement_url);
        data.PrivacyAgreementUrl = context.getString(Rxmw.string.xmw_privacy_agreement_url);
        // Reported at once on the calling thread, after every value above is set.
        callback.onFinished(0, "");
    }

    public void setChangeUserCallBack(XmwIDispatcherCallback callback) {
        changeusercallback = callback;
    }

    public void invokeLogin(Context context, XmwIDispatcherCallback callback, boolean landscape) {
        curcallback = callback;
        XmwTimeData.getInstance().isLoginShow = true;
        Intent intent = new Intent(context, XmwLoginActivity.class);
        // The caller's orientation goes to the login screen as an extra; XmwTimeData.islandscape
        // keeps what initxmw set.
        intent.putExtra("isLandScape", landscape);
        intent.putExtra("themeStyle", 1);
        context.startActivity(intent);
    }

    /** Shows the one progress dialog over the SDK's screen in front. */
    public void progress() {
        // Calls made while one is showing do nothing, so a single disprogress closes it.
        if (progressDialog == null) {
            // Attached to XmwLoginActivity.con rather than to the game's mcontext.
            progressDialog = ProgressDialog.show(XmwLoginActivity.con, null, "请稍候...");
        }
    }

    public void disprogress() {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (IllegalArgumentException e) {
                // its screen has closed already, and the dialog with it
            }
            // Cleared even when dismiss threw, so the next progress() builds a fresh dialog.
            progressDialog = null;
        }
    }

    public void super_login() {
        DCTrackingPoint.login(XmwTimeData.getInstance().adt_id);
    }

    /**
     * Orders on the server with the login token and opens the order's pay page; the payment app's answer comes
     * back as message 22 (arg1 1 paid) and gives the callback 0 when paid, 1 when not.
     */
    public void invokePay(final Context context, final XmwIDispatcherCallback callback, PayInfo payInfo) {
        final XmwTimeData data = XmwTimeData.getInstance();
        // With a null or empty token this answers 1 "未登录" at once, on the calling thread, and
        // sends nothing.
        if (TextUtils.isEmpty(data.access_token_new)) {
            callback.onFinished(1, "未登录");
            return;
        }
        // Sent in this order; a PayInfo field left null goes out as an empty value.
        ParamsWrapper params = new ParamsWrapper();
        params.put("client_id", data.OAppId);
        params.put("account", data.account);
        params.put("purchase_serial", payInfo.getPurchase_serial());
        params.put("amount", payInfo.getAmount());
        params.put("notify_url", payInfo.getNotify_url());
        params.put("app_subject", payInfo.getApp_subject());
        params.put("app_description", payInfo.getApp_description());
        params.put("app_ext1", payInfo.getApp_ext1());
        params.put("app_ext2", payInfo.getApp_ext2());
        params.put("app_order_id", payInfo.getApp_order_id());
        params.put("app_user_id", payInfo.getApp_user_id());
        AsyncHttpConnection.getInstance().Bpost(data.ahost + "/purchases", params, new StringResponseHandler() {
            @Override
            protected void onResponse(String content, URL url, int code) {
                String payUrl = "";
                try {
                    // Only status 200 with a JSON object holding "url" yields a pay page. E.g. a
                    // timeout arrives as 1001 with "", so payUrl stays "" and the game gets 1 with
                    // ""; a 400 gives 1 with the server's error body.
                    payUrl = code == 200 ? new JSONObject(content).optString("url", "") : "";
                } catch (JSONException e) {
                    // Bad JSON on a 200 leaves payUrl empty, and the code below treats that as a
                    // failure.
                    e.printStackTrace();
                }
                if (payUrl.length() == 0) {
                    callback.onFinished(1, content);
                    return;
                }
                // Each order replaces the shared handler, so message 22 reaches only the latest
                // order's callback.
                data.handler = new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        // Other message codes are ignored. arg1 1 gives 0 "支付成功"; any other arg1
                        // gives 1 "支付失败".
                        if (msg.what == 22) {
                            callback.onFinished(msg.arg1 == 1 ? 0 : 1, msg.arg1 == 1 ? "支付成功" : "支付失败");
                        }
                    }
                };
                // onResponse runs on the main thread, so the dialog can be shown here directly.
                new H5PayDialog(context, payUrl).show();
            }
        });
    }

    public void setGameRole(GameRoleInfo role) {
        sendRole(role, "setGameRole");
    }

    public void upDataRole(GameRoleInfo role) {
        sendRole(role, "upDataRole");
    }

    /**
     * Both role calls send the same form and differ only in type. The server's answer is only
     * logged, and the game gets no result.
     */
    private void sendRole(GameRoleInfo role, String type) {
        XmwTimeData data = XmwTimeData.getInstance();
        ParamsWrapper params = new ParamsWrapper();
        params.put("client_id", data.OAppId);
        params.put("account", data.account);
        params.put("type", type);
        params.put("accountid", role.getAccountid());
        params.put("serverid", role.getServerid());
        params.put("servername", role.getServername());
        params.put("rolename", role.getRolename());
        params.put("rolelv", role.getRolelv());
        params.put("rolevip", role.getRolevip());
        params.put("gold", role.getGold());
        params.put("diamond", role.getDiamond());
        params.put("profession", role.getProfession());
        AsyncHttpConnection.getInstance().Bpost(data.ahost + "/roles", params, new StringResponseHandler() {
            @Override
            protected void onResponse(String content, URL url, int code) {
                // E.g. "setGameRole 200: {...}", or "upDataRole 1002: " when no connection was
                // made.
                XmwLog.i(type + " " + code + ": " + content);
            }
        });
    }

    /** Asks before the game ends: 退出游戏 gives the callback 0, 再玩一会 gives 1. */
    public void exitXMW(Activity activity, final XmwIDispatcherCallback callback) {
        // WKDialog puts the negative action on the left and the positive on the right, so 再玩一会 is
        // on the left and 退出游戏 on the right.
        final WKDialog d = new WKDialog(activity, "退出游戏", "是否退出游戏?");
        d.setButtonText("再玩一会", "退出游戏");
        // Back and outside touches can't close it, so it closes through one of the two buttons.
        d.setCancelable(false);
        d.setPositiveButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closed before the callback, so the game handles the answer with the dialog
                // already gone.
                d.dismiss();
                callback.onFinished(0, "退出游戏");
            }
        });
        d.setNegitiveButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
                callback.onFinished(1, "再玩一会");
            }
        });
        d.show();
    }

    /** When the config's buoy is "1", one floating button over the game that opens the user centre. */
    public void showXMWFloating() {
        // Returns early when the config's buoy isn't "1", when a button is already up, or when
        // mcontext isn't an Activity.
        if (!"1".equals(XmwConfigData.getInstance().buoy) || floating != null || !(mcontext instanceof Activity)) {
            return;
        }
        final Activity activity = (Activity) mcontext;
        Button button = new Button(activity);
        button.setText("我的");
        button.setBackgroundResource(Rxmw.drawable.xmw_corner_blue);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, XmwWebActivity.class);
                intent.putExtra("type", "web");
                intent.putExtra("url", activity.getString(Rxmw.string.xmw_user_center_url));
                activity.startActivity(intent);
            }
        });
        // Laid over the screen's content at the left edge, centred vertically.
        activity.addContentView(button, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL));
        // Kept so that later calls return early and onDestroy can remove it.
        floating = button;
    }

    public void onPause(Activity activity) {
        // Passes the pause on to TeaAgent; onResume does the same for resumes.
        TeaAgent.onPause(activity);
    }

    public void onResume(Activity activity) {
        TeaAgent.onResume(activity);
    }

    public void onDestroy(Activity activity) {
        disprogress();
        if (floating != null && floating.getParent() != null) {
            ((ViewGroup) floating.getParent()).removeView(floating);
        }
        // Cleared even when the button had no parent, so a later showXMWFloating can add a new
        // one.
        floating = null;
    }

    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
