package com.calribex.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calribex.app.lib.Rxmw;

public class H5PayDialog extends Dialog {
    private WebView webview;
    /**
     * Read only in onCreate, so it must be set before show() first creates the dialog.
     */
    public String url;
    /**
     * Set only by the two-argument constructor; the link handlers use it to start activities and
     * to build the install prompts.
     */
    private Context ctx;

    private Window window;//窗口信息

    /**
     * 默认构造
     *
     * @param context
     */
    public H5PayDialog(Context context) {
        super(context);
    }


    /**
     * 自定义构造 主题样式  url
     *
     * @param context
     * @param url     dialog的网址
     */
    public H5PayDialog(Context context, String url) {
        super(context, Rxmw.style.xmw_AlertDialog_new);
        // context must be an Activity, otherwise this cast throws ClassCastException.
        setOwnerActivity((Activity) context);
        this.ctx = context;
        this.url = url;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //加载dialog的布局
        window = getWindow();
        // requestWindowFeature must run before content is set on the window, or the platform
        // throws; it removes the title bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.setType(WindowManager.LayoutParams.TYPE_APPLICATION);
        // Keeps the soft keyboard hidden when the dialog opens.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        window.setContentView(Rxmw.layout.h5_pay_dialog);

        webview = window.findViewById(Rxmw.id.webview);
        webview.setWebViewClient(new MyWebViewClient());
        // The dialog style shows through until the page paints.
        webview.setBackgroundColor(Color.TRANSPARENT);
        // Script is on for the payment page, DOM storage is off, and LOAD_NO_CACHE makes each open
        // fetch the page fresh.
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setDomStorageEnabled(false);
        webview.getSettings().setBlockNetworkImage(false);
        webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webview.loadUrl(url);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

    }


    // Web视图
    class MyWebViewClient extends WebViewClient {
        /**
         * Every branch that completes ends in return true, so the WebView never navigates by
         * itself: app links become intents and other URLs are reloaded explicitly below.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.e("H5PayDialog", "OverrideUrl:" + url);
            if (url.startsWith("weixin://wap/pay?")) {
                try {
                    Uri weixinUrl = Uri.parse(url);
                    ctx.startActivity(new Intent(Intent.ACTION_VIEW, weixinUrl));
                } catch (Exception e) {
                    new AlertDialog.Builder(ctx).setMessage("未检测到微信客户端，请安装后重试。")
                            .setPositiveButton("立即安装", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Uri weixinUrl = Uri
                                            .parse("http://weixin.qq.com/m");
                                    ctx.startActivity(new Intent(
                                            Intent.ACTION_VIEW, weixinUrl));
                                }
                            }).setNegativeButton("取消", null).show();
                }
            } else if (url.startsWith("alipays://") || url.startsWith("alipays:")
                    || url.startsWith("alipay")) {
                try {
                    ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                            .parse(url)));
                } catch (Exception e) {
                    new AlertDialog.Builder(ctx).setMessage("未检测到支付宝客户端，请安装后重试。")
                            .setPositiveButton("立即安装", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Uri alipayUrl = Uri
                                            .parse("https://d.alipay.com");
                                    ctx.startActivity(new Intent(
                                            Intent.ACTION_VIEW, alipayUrl));
                                }
                            }).setNegativeButton("取消", null)
                            .show();
                }
            } else if (url.contains("https://imobile.payeco.com")) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                ctx.startActivity(intent);
                Log.e("H5PayDialog", "brow  :" + uri + "\n" + url);
            } else {
                // Loading explicitly and returning true keeps ordinary links inside this WebView.
                view.loadUrl(url);
            }

            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.e("H5PayDialog", "onPageStarted:" + url);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.e("H5PayDialog", "onPageFinished:" + url);
            // Dismisses on the first finished page, so the dialog stays open only while a page is
            // loading or redirecting.
            if (webview != null) {
                dismiss();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            // Any error reported through this callback closes the dialog through showErrorPage.
            super.onReceivedError(view, errorCode, description, failingUrl);
            Log.e("H5PayDialog", "onReceivedError: ------->errorCode" + errorCode + ":" + description);
            showErrorPage();
        }

    }

    /**
     * No error page is drawn; closing the dialog is the whole handling.
     */
    private void showErrorPage() {
        dismiss();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // A back press after an in-dialog redirect returns to the earlier page; with no history,
        // the dialog's default back handling runs.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
            webview.goBack();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
}
