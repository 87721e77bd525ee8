/*
 * Exercises library screens and views one at a time under Robolectric, each started from a plain
 * host Activity. The gift screens of XmwWebActivity are built from the intent extras type and
 * code, then checked through their text views, the clipboard and the result code. The login dialog
 * test initialises XmwMatrix first and follows each agreement link by starting the screen the app
 * asked for. The adapter test fills both record lists with one unfinished and one finished entry
 * and reads each row's texts and state colour.
 */
package com.calribex.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.calribex.app.lib.Rxmw;
import com.calribex.calribex.XmwWebActivity;
import com.calribex.control.XmwMatrix;
import com.renvefen.h5.stoneage.xmw.GameHost;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LibraryPartsTest {
    /**
     * A running activity that owns the dialog and adapters and sends the gift intents.
     */
    private final Activity caller = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Reads the text of the view with the given id inside a row or window; a view that is not a
     * TextView fails the cast.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void giftCodeShowsAndCopiesThenCloseGivesResult100() {
        Intent intent = new Intent(caller, XmwWebActivity.class).putExtra("type", "gift1").putExtra("code", "ABC123");
        Activity gift = Robolectric.buildActivity(XmwWebActivity.class, intent).setup().get();
        View root = gift.getWindow().getDecorView();
        // Title, name and code are joined to compare all three labels in one assertion.
        assertEquals("礼包领取成功ABC123", text(root, Rxmw.id.tv_title) + text(root, Rxmw.id.tv_name) + text(root, Rxmw.id.tv_code));
        root.findViewById(Rxmw.id.btn_copy).performClick();
        assertEquals("ABC123", ((ClipboardManager) gift.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        root.findViewById(Rxmw.id.tv_close).performClick();
        // Closing the gift screen sets result 100 and finishes it.
        assertEquals(100, shadowOf(gift).getResultCode());
        assertTrue(gift.isFinishing());

        // The same intent is reused with new extras; a second activity is built from it and its
        // window read afresh.
        intent.putExtra("type", "gift2").putExtra("code", "XYZ789");
        root = Robolectric.buildActivity(XmwWebActivity.class, intent).setup().get().getWindow().getDecorView();
        assertEquals("淘号成功XYZ789", text(root, Rxmw.id.tv_name) + text(root, Rxmw.id.tv_code));
        // The gift2 layout must show tv_change.
        assertTrue(root.findViewById(Rxmw.id.tv_change).isShown());
    }

    @Test
    public void loginDialogOpensTheAgreementsRunsTheCallersButtonsAndIgnoresBack() {
        // XmwMatrix is initialised with the host activity and a callback that ignores every result
        // before the dialog is built.
        XmwMatrix.getInstance().initxmw(caller, (code, data) -> { }, false);
        LoginDialog dialog = new LoginDialog(caller);
        // The button handlers are set only after show, so they are replaced on a dialog already
        // showing.
        dialog.show();
        List<String> clicked = new ArrayList<>();
        dialog.setLeftButton(v -> clicked.add("wx"));
        dialog.setRightButton(v -> clicked.add("qq"));
        dialog.setTextview("《用户协议》", "《隐私政策》");
        // Both agreement pages are expected on the local account server at port 8800.
        String[] urls = {"http://127.0.0.1:8800/agreement/user", "http://127.0.0.1:8800/agreement/privacy"};
        int[] links = {Rxmw.id.xieyi1_login, Rxmw.id.xieyi2_login};
        for (int i = 0; i < 2; i++) {
            dialog.findViewById(links[i]).performClick();
            // Each link click must ask for one screen; startAskedScreen builds it from the last
            // recorded intent, and its private_web view must have loaded the matching URL.
            WebView page = GameHost.startAskedScreen().findViewById(Rxmw.id.private_web);
            assertEquals(urls[i], shadowOf(page).getLastLoadedUrl());
        }
        dialog.findViewById(Rxmw.id.btn_rl_wx).performClick();
        dialog.findViewById(Rxmw.id.btn_rl_qq).performClick();
        assertEquals(List.of("wx", "qq"), clicked);
        // A full press of the back key, down then up, must leave the dialog showing.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(dialog.isShowing());
    }

    @Test
    public void recordAdaptersFillRowsWithUnfinishedStateInRed() {
        ListView list = new ListView(caller);
        List<InfoOrderAdaper.Payinfo> orders = new ArrayList<>();
        InfoOrderAdaper orderAdapter = new InfoOrderAdaper(caller, orders);
        List<InfoPurchaseAdaper.chaseinfo> purchases = new ArrayList<>();
        InfoPurchaseAdaper purchaseAdapter = new InfoPurchaseAdaper(caller, purchases);
        // Index 0 gets the unfinished state and index 1 the finished one, which fixes the colour
        // each row must have.
        for (String state : new String[] {"未完成", "已完成"}) {
            InfoOrderAdaper.Payinfo order = orderAdapter.new Payinfo();
            order.paytime = "10:00";
            order.payorder = "O" + state;
            order.paypanda = 60;
            order.paystate = state;
            orders.add(order);
            InfoPurchaseAdaper.chaseinfo purchase = purchaseAdapter.new chaseinfo();
            purchase.chasename = "石器时代";
            purchase.chasepanda = "6";
            purchase.chasestate = state;
            purchases.add(purchase);
        }
        // colors[0] is red_text, expected for the unfinished row; colors[1] is appBlack, expected
        // for the finished one.
        int[] colors = {caller.getColor(Rxmw.color.red_text), caller.getColor(Rxmw.color.appBlack)};
        for (int i = 0; i < 2; i++) {
            // A null convertView makes each adapter inflate a fresh row.
            View order = orderAdapter.getView(i, null, list);
            assertEquals("10:00" + orders.get(i).payorder + "60", text(order, Rxmw.id.xmw_paytime)
                    + text(order, Rxmw.id.xmw_payorder) + text(order, Rxmw.id.xmw_paypanda));
            assertEquals(colors[i], ((TextView) order.findViewById(Rxmw.id.xmw_paystate)).getCurrentTextColor());
            View purchase = purchaseAdapter.getView(i, null, list);
            assertEquals("石器时代6", text(purchase, Rxmw.id.xmw_chasegamename) + text(purchase, Rxmw.id.xmw_chasepanda));
            assertEquals(colors[i], ((TextView) purchase.findViewById(Rxmw.id.xmw_chasestate)).getCurrentTextColor());
        }
    }
}
