/*
 * Covers payment started from the page's pay call and from XmwMatrix.invokePay. It checks the
 * order posted to the account server, the H5PayDialog loading the order URL, and payment-app links
 * leaving the app as intents. It also checks the codes the pay callback gives. codes collects each
 * callback value, and the payment app's reply is played by building paytendWXEntryActivity with
 * return_code and return_msg extras.
 */
package com.renvefen.h5.stoneage.xmw;

import static com.renvefen.h5.stoneage.xmw.GameHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.calribex.app.lib.Rxmw;
import com.calribex.calribex.paytendWXEntryActivity;
import com.calribex.control.XmwMatrix;
import com.calribex.model.PayInfo;
import com.calribex.view.H5PayDialog;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
    private MainActivity game;
    private final List<Integer> codes = new ArrayList<>();

    @Before
    public void startGame() {
        game = startInitedGame();
    }

    private WebView payPage() {
        // The pay page opens as an H5PayDialog; its webview is returned once that dialog is the
        // latest one.
        idleUntil("the pay page", () -> ShadowDialog.getLatestDialog() instanceof H5PayDialog);
        return ShadowDialog.getLatestDialog().findViewById(Rxmw.id.webview);
    }

    private void paymentAppAnswers(String returnCode) {
        Intent answer = new Intent().putExtra("return_code", returnCode).putExtra("return_msg", "支付未完成");
        // Building the entry activity with the extras delivers the payment result; the wait ends
        // once the callback has given its one code.
        Robolectric.buildActivity(paytendWXEntryActivity.class, answer).setup();
        idleUntil("the pay callback", () -> codes.size() == 1);
    }

    @Test
    public void payOrdersOnTheServerAndOpensItsPageWhoseLinksGoToThePaymentApps() {
        loginAsDemo(game);
        int mark = serverLog.size();
        bridge(game).pay("{\"serial\":\"S1\",\"amount\":\"6\",\"app_order_id\":\"O1\",\"app_subject\":\"钻石\"}");
        WebView page = payPage();
        String log = serverLogSince(mark);
        // The first line logged after the mark must be the purchase POST carrying serial, amount,
        // order id and demo's token.
        assertTrue(log, log.matches("(?s)POST /purchases \\{[^\n]*purchase_serial=S1, amount=6,[^\n]*app_order_id=O1[^\n]*token of demo.*"));
        String url = log.replaceAll("(?s).*\"url\":\"([^\"]+)\".*", "$1");
        assertEquals(url, shadowOf(page).getLastLoadedUrl());

        String weixin = "weixin://wap/pay?order_id=1";
        // A weixin: link handed to the page's client must leave the page as an ACTION_VIEW intent
        // with the same data.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, weixin);
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(weixin, view.getDataString());

        // With checkActivities on, an intent that no installed activity resolves cannot be
        // started, so the same link now gives the missing-client alert.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, weixin);
        assertEquals("未检测到微信客户端，请安装后重试。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void payCallbackGivesOneWithoutLoginOrOrderOrPaymentAndZeroWhenPaid() {
        PayInfo info = new PayInfo();
        info.setAmount("6");
        // Before login the callback gives 1 at once, with no waiting.
        XmwMatrix.getInstance().invokePay(game, (code, data) -> codes.add(code), info);
        assertEquals(List.of(1), codes);

        loginAsDemo(game);
        codes.clear();
        // After login a zero amount is refused with 1, but only after main-looper work runs, so
        // the test waits for it.
        info.setAmount("0");
        XmwMatrix.getInstance().invokePay(game, (code, data) -> codes.add(code), info);
        idleUntil("the refusal", () -> codes.size() == 1);
        assertEquals(List.of(1), codes);

        info.setAmount("6");
        // FAIL must give 1 and SUCCESS 0; codes is cleared for each round so each round sees only
        // its own callback.
        for (String returnCode : new String[] {"FAIL", "SUCCESS"}) {
            codes.clear();
            XmwMatrix.getInstance().invokePay(game, (code, data) -> codes.add(code), info);
            payPage();
            paymentAppAnswers(returnCode);
            assertEquals(List.of(returnCode.equals("SUCCESS") ? 0 : 1), codes);
        }
        // The latest toast shows the return_msg text of the last reply.
        assertEquals("支付未完成", String.valueOf(ShadowToast.getTextOfLatestToast()));
    }
}
