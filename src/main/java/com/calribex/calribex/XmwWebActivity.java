/*
 * Shows either a web page or a gift-code panel inside a centered box, chosen by the "type" extra
 * of the launching intent. onCreate reads that type and either the "code" or "url" extra and sets
 * the title, then initViews sizes the box from the screen metrics, wires the back and close
 * buttons, and fills in whichever of the WebView or the gift panel applies. The back button, the
 * hardware back key and in-page links all use the same WebView, so back steps through its page
 * history before leaving the activity.
 */
package com.calribex.calribex;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ss.android.common.applog.TeaAgent;
import com.calribex.app.lib.Rxmw;
import com.calribex.data.XmwTimeData;
import com.calribex.util.Tools;

public class XmwWebActivity extends Activity {

    /**
     * Set only for types other than gift1 and gift2, and loaded only when the type is exactly
     * "web" and the value is non-empty.
     */
    private String url;
    private TextView tv_close;
    private TextView tv_back;
    private TextView tv_title;
    private WebView wb;
    private String type;
    private TextView tv_name;
    private TextView tv_content;
    private TextView tv_code;
    private Button btn_copy;
    /**
     * Gift code from the intent; the same string is shown in tv_code and copied by btn_copy.
     */
    private String code;
    private String title;
    private LinearLayout ll_gift;
    private RelativeLayout tv_change;
    private Window window;
    private LinearLayout ll_root;
    private LinearLayout ll_root1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView( Rxmw.layout.act_web);
        tv_title = findViewById(Rxmw.id.tv_title);
        // The launching intent must carry a "type" extra, since equals is called on it here and
        // again in initViews.
        type = getIntent().getStringExtra("type");
        if(type.equals("gift1")){
            tv_title.setText("礼包");
            code = getIntent().getStringExtra("code");
        }else if(type.equals("gift2")){
            tv_title.setText("礼包");
            code = getIntent().getStringExtra("code");
        }else {
            tv_title.setText("详情");
            url = getIntent().getStringExtra("url");
        }
        initViews();
    }
    protected void onResume() {
        super.onResume();
        TeaAgent.onResume(this);
    }

    protected void onPause() {
        super.onPause();
        TeaAgent.onPause(this);
    }
    private void initViews(){
        window = getWindow();
        ll_root = findViewById(Rxmw.id.ll_root);
        ll_root1 = findViewById(Rxmw.id.ll_root1);
        // The casts require ll_root to sit in a LinearLayout and ll_root1 in a FrameLayout in
        // act_web; any other parent type makes the cast throw ClassCastException.
        LinearLayout.LayoutParams rootParams = (LinearLayout.LayoutParams) ll_root.getLayoutParams();
        FrameLayout.LayoutParams root1Params = (FrameLayout.LayoutParams) ll_root1.getLayoutParams();

        DisplayMetrics dm = new DisplayMetrics();
        Display display = window.getWindowManager() .getDefaultDisplay();
        display.getMetrics(dm);
        Rect rectangle = new Rect();
        View view = window.getDecorView();
        // rectangle.top is where the visible window frame starts, so subtracting it from the
        // screen height leaves out the area above that frame.
        view.getWindowVisibleDisplayFrame(rectangle);
        // Sizes use integer math with the multiply done first. Landscape example: heightPixels
        // 1080, top 60, width 1920 gives (1020*81)/100 = 826 high and 1920*8/10 = 1536 wide.
        // Portrait example: 2000 high, top 80, 1080 wide gives 1920*69/100 = 1324 and 1080*85/100
        // = 918.
        if (XmwTimeData.getInstance().islandscape) {
            rootParams.height = (dm.heightPixels - rectangle.top) * 81 / 100;
            rootParams.width = dm.widthPixels * 8 / 10;
        }else {
            rootParams.height = (dm.heightPixels - rectangle.top) * 69 / 100;
            rootParams.width = dm.widthPixels * 85 / 100;
        }
        root1Params.gravity= Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL;
        rootParams.gravity= Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL;
        ll_root.setLayoutParams(rootParams);
        ll_root1.setLayoutParams(root1Params);
        tv_back = findViewById(Rxmw.id.tv_back);
        tv_close = findViewById(Rxmw.id.tv_close);
        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Steps back through the WebView's page history first; only when there is nothing
                // to go back to does the activity handle back normally.
                if(wb != null && wb.canGoBack()) {
                    wb.goBack();
                }else {
                    onBackPressed();
                }

            }
        });
        tv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Result code 100 lets the caller tell an explicit close apart from a back press.
                setResult(100);
                finish();
            }
        });
        wb = findViewById(Rxmw.id.wb_content);
        WebSettings webSettings = wb.getSettings();
        webSettings.setJavaScriptEnabled(true);
        wb.setWebViewClient(new WebViewClient(){

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String browserUrl) {
                boolean result;
                // Any non-empty link is loaded in this same WebView and reported as handled, so
                // navigation stays inside the box; an empty URL falls back to the default
                // handling.
                if (!TextUtils.isEmpty(browserUrl)) {
                    view.loadUrl(browserUrl);
                    result = true;
                } else {
                    result = super.shouldOverrideUrlLoading(view, browserUrl);
                }
                return result;
            }
        });
        ll_gift = findViewById(Rxmw.id.ll_gift);
        // A "web" type with an empty url, or any type other than web, gift1 and gift2, leaves both
        // the WebView and ll_gift as the layout declares them.
        if(type.equals("web") && !TextUtils.isEmpty(url)){
            wb.setVisibility(View.VISIBLE);
            ll_gift.setVisibility(View.GONE);
            wb.setBackgroundColor(2);
            wb.loadUrl(url);
        }else if(type.equals("gift1") || type.equals("gift2")){
            wb.setVisibility(View.GONE);
            ll_gift.setVisibility(View.VISIBLE);
            tv_name = findViewById(Rxmw.id.tv_name);
            tv_content = findViewById(Rxmw.id.tv_content);
            tv_code = findViewById(Rxmw.id.tv_code);
            btn_copy = findViewById(Rxmw.id.btn_copy);
            tv_change = findViewById(Rxmw.id.tv_change);
            // gift1 shows the claim-success text and hides tv_change; gift2 shows different
            // wording and makes tv_change visible.
            if(type.equals("gift1")){
                tv_name.setText("领取成功");
                tv_content.setText("恭喜您成功领取到游戏礼包，礼包请在游戏中使用，如有疑问请随时联系客服。");
                tv_change.setVisibility(View.GONE);
            }else {
                tv_change.setVisibility(View.VISIBLE);
                tv_name.setText("淘号成功");
                tv_content.setText("礼包可能已被使用，请多多尝试。");
                tv_change.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping tv_change only shows a short toast.
                        Toast.makeText(XmwWebActivity.this, "继续淘号", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            tv_code.setText(code);
            btn_copy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Tools.copyToClipboard(code,XmwWebActivity.this);
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Mirrors tv_back for the hardware key while history exists; with no history the key goes
        // to the default handling, which does not set result 100.
        if(keyCode == KeyEvent.KEYCODE_BACK && wb != null && wb.canGoBack()){
            wb.goBack();
            result = true;
        }else {
            result = super.onKeyDown(keyCode, event);
        }
        return  result;
    }
}
