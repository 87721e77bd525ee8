/*
 * Checks bridge calls and screen behaviour of the running game: role reports sent to the account
 * server, the back-key exit dialog, the floating button with its user-centre page, and lifecycle
 * logging. Every test starts from startInitedGame, so the server is running and the page has
 * already called regsuccess. Server effects are found by reading the serverLog lines written after
 * a mark taken just before the action.
 */
package com.renvefen.h5.stoneage.xmw;

import static com.renvefen.h5.stoneage.xmw.GameHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.calribex.app.lib.Rxmw;
import com.calribex.view.WKDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class GameSdkTest {
    private MainActivity game;

    @Before
    public void startGame() {
        game = startInitedGame();
    }

    @Test
    public void upRoleSendsTheRoleAsSetOrUpdate() {
        loginAsDemo(game);
        // Only lines logged after this mark are searched, so output from the login or from earlier
        // tests cannot satisfy the check.
        int mark = serverLog.size();
        String role = "\"roleId\":\"R1\",\"serverId\":\"9\",\"serverName\":\"一区\",\"roleName\":\"石头\",\"roleLevel\":\"10\","
                + "\"vip\":\"1\",\"gold\":\"100\",\"diamond\":\"5\"";
        // The same role is sent twice, once with type enter and once with upLevel; the server log
        // must show both setGameRole and upDataRole with identical fields.
        bridge(game).upRole("{" + role + ",\"type\":\"enter\"}");
        bridge(game).upRole("{" + role + ",\"type\":\"upLevel\"}");
        // profession is expected empty because the JSON sent has no such field.
        String fields = ", accountid=R1, serverid=9, servername=一区, rolename=石头, rolelv=10, rolevip=1, gold=100, diamond=5, profession=}";
        idleUntil("both roles", () -> serverLogSince(mark).contains("type=upDataRole" + fields)
                && serverLogSince(mark).contains("type=setGameRole" + fields));
    }

    /**
     * Sends a full back-key press to the game and returns the latest dialog, which the cast
     * expects to be the exit WKDialog.
     */
    private WKDialog backKey() {
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        return (WKDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void backKeyAsksBeforeExitAndOnlyTheExitButtonEndsTheProcess() {
        WKDialog dialog = backKey();
        assertEquals("是否退出游戏?", ((android.widget.TextView) dialog.findViewById(Rxmw.id.xmw_dialog_message)).getText().toString());
        Button stay = dialog.findViewById(Rxmw.id.xmw_dialog_left);
        assertEquals("再玩一会", stay.getText().toString());
        // The left button only closes the dialog: the game keeps running and no process kill is
        // recorded.
        stay.performClick();
        assertFalse(dialog.isShowing());
        assertFalse(game.isFinishing());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        dialog = backKey();
        dialog.findViewById(Rxmw.id.xmw_dialog_right).performClick();
        // Robolectric records the kill instead of ending the test JVM; the record is cleared so
        // later tests start with none.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        ShadowProcess.clearKilledProcesses();
    }

    /**
     * The floating button is taken to be the last child added to the content view; any other last
     * child gives null.
     */
    private Button floatingButton() {
        ViewGroup content = game.findViewById(android.R.id.content);
        View last = content.getChildAt(content.getChildCount() - 1);
        return last instanceof Button ? (Button) last : null;
    }

    @Test
    public void floatingButtonShowsWithBuoyOneAndOpensTheUserCentre() throws Exception {
        // With buoy 0 in the config the server hands out at login, no button may appear.
        serverConfig("buoy", "0");
        Activity login = loginAsDemo(game);
        idleUntil("the login screen to close", login::isFinishing);
        assertNull(floatingButton());
        serverConfig("buoy", "1");
        serverConfig("weixin", "");
        // The second opening must log in by itself from the saved account and close without the
        // form being filled.
        Activity savedLogin = openLogin(game);
        idleUntil("the login screen to close", savedLogin::isFinishing);
        floatingButton().performClick();
        Activity web = startAskedScreen();
        WebView page = web.findViewById(Rxmw.id.wb_content);
        assertEquals("http://127.0.0.1:8800/usercenter", shadowOf(page).getLastLoadedUrl());
        // History entries are pushed by hand so that the page has somewhere to go back to and the
        // back click can be counted.
        shadowOf(page).pushEntryToHistory("http://127.0.0.1:8800/usercenter");
        // The page's client is handed a link as if the user followed it; the next assertion checks
        // it loaded in the same WebView.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://127.0.0.1:8800/agreement/user");
        shadowOf(page).pushEntryToHistory("http://127.0.0.1:8800/agreement/user");
        assertEquals("http://127.0.0.1:8800/agreement/user", shadowOf(page).getLastLoadedUrl());
        web.findViewById(Rxmw.id.tv_back).performClick();
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        web.findViewById(Rxmw.id.tv_close).performClick();
        assertEquals(100, shadowOf(web).getResultCode());
        assertTrue(web.isFinishing());

        // Destroying the game must take the button off the content view.
        game.onDestroy();
        assertNull(floatingButton());
    }

    @Test
    public void pauseAndResumeGoToTeaAgent() {
        game.onPause();
        game.onResume();
        // The last two TeaAgent log lines must be the pause and then the resume of MainActivity.
        java.util.List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("TeaAgent");
        assertEquals("onPause MainActivity", logs.get(logs.size() - 2).msg);
        assertEquals("onResume MainActivity", logs.get(logs.size() - 1).msg);
    }
}
