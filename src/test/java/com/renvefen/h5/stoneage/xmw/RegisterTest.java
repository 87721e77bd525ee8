/*
 * Robolectric tests that drive the SDK login activity through register, quick register, phone
 * register, help and switch account, checking toasts, saved accounts and the last URL the game
 * page received. The server's log is also checked: each test that reads it first records
 * serverLog.size() as a mark and searches only the lines added after it. Every test starts from
 * its own game and login screen, set up in openLoginScreen.
 */
package com.renvefen.h5.stoneage.xmw;

import static com.renvefen.h5.stoneage.xmw.GameHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.calribex.app.lib.Rxmw;
import com.calribex.calribex.XmwLoginActivity;

import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    private MainActivity game;
    private XmwLoginActivity login;

    @Before
    public void openLoginScreen() {
        game = startInitedGame();
        login = openLogin(game);
    }

    private void click(int id) {
        login.findViewById(id).performClick();
    }

    /**
     * Waits for the page to receive loginSuccess, then looks for a JSON name field equal to
     * account in the saved accounts text; the name is inserted unescaped.
     */
    private void loginSuccessAndSaved(String account) throws Exception {
        idleUntil("loginSuccess", () -> lastPageUrl(game).contains("loginSuccess"));
        assertTrue(savedAccounts().contains("\"name\":\"" + account + "\""));
    }

    /** The first group of pattern in the server's log since mark. */
    private static String fromServer(int mark, String pattern) {
        // The idle loop only reports whether the pattern matched, so the log is matched again
        // below to get the group.
        idleUntil(pattern, () -> Pattern.compile(pattern).matcher(serverLogSince(mark)).find());
        Matcher m = Pattern.compile(pattern).matcher(serverLogSince(mark));
        m.find();
        return m.group(1);
    }

    /** The app's log holds no password that the server gave since mark. */
    private static void passwordNotLogged(int mark) {
        // The server echoes each JSON reply to its log, so a password handed out by quick or phone
        // register appears there and is captured by \w+.
        String password = fromServer(mark, "\"password\":\"(\\w+)\"");
        // Checks every message Robolectric captured from the app's log.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains(password)));
    }

    @Test
    public void registerRefusesATakenNameThenLogsInWithANewOne() throws Exception {
        // The server's "demo" account is the taken name, so this registration must be refused and
        // nothing saved.
        click(Rxmw.id.xmw_to_register);
        assertTrue(login.findViewById(Rxmw.id.xmw_register_layout).isShown());
        type(login, Rxmw.id.xmw_reg_account, "demo");
        type(login, Rxmw.id.xmw_reg_password, "abcdef");
        click(Rxmw.id.xmw_register_btn);
        waitForToast("该账号已被注册");
        assertEquals("", savedAccounts());

        // Keeps six digits of nanoTime, e.g. 98765432123 % 1000000 = 432123 gives "u432123", a
        // name unlikely to exist already.
        String name = "u" + System.nanoTime() % 1000000;
        click(Rxmw.id.xmw_to_register);
        type(login, Rxmw.id.xmw_reg_account, name);
        // The password is not typed again; the "abcdef" entered for the refused attempt is what
        // gets sent.
        click(Rxmw.id.xmw_register_btn);
        waitForToast("注册成功");
        loginSuccessAndSaved(name);
    }

    @Test
    public void quickRegisterSavesTheServersAccountAndLogsIn() throws Exception {
        int mark = serverLog.size();
        click(Rxmw.id.xmw_to_register);
        click(Rxmw.id.xmw_quick_register_btn);
        String name = fromServer(mark, "\"username\":\"(xmw\\d+)\"");
        loginSuccessAndSaved(name);
        passwordNotLogged(mark);
    }

    @Test
    public void phoneRegisterCountsDownRefusesAWrongCodeAndLogsInWithThePrintedOne() throws Exception {
        // The remainder plus 10000000 always has eight digits, e.g. 123456789 % 90000000 =
        // 33456789, giving "13943456789": eleven digits starting with 1, as the server's mobile
        // check requires.
        String phone = "139" + (10000000 + System.nanoTime() % 90000000);
        click(Rxmw.id.xmw_to_register);
        type(login, Rxmw.id.xmw_phone, phone);
        // Marked after typing so the search covers only the code request and what follows.
        int mark = serverLog.size();
        click(Rxmw.id.xmw_get_code_btn);
        String code = fromServer(mark, "SMS code for " + phone + ": (\\d+)");
        Button getCode = login.findViewById(Rxmw.id.xmw_get_code_btn);
        idleUntil("the countdown", () -> !getCode.isEnabled());
        assertTrue(getCode.getText().toString().endsWith("秒"));
        // Advances the main looper 61 seconds of fake time, after which the button must be enabled
        // and show its original label again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(getCode.isEnabled());
        assertEquals("获取验证码", getCode.getText().toString());

        // Any value other than the real code works; this picks one of two fixed codes that cannot
        // equal it.
        type(login, Rxmw.id.xmw_code, "000000".equals(code) ? "111111" : "000000");
        click(Rxmw.id.xmw_phone_register_btn);
        waitForToast("验证码错误");
        click(Rxmw.id.xmw_to_register);
        type(login, Rxmw.id.xmw_code, code);
        click(Rxmw.id.xmw_phone_register_btn);
        loginSuccessAndSaved(phone);
        // The same mark covers the phone registration reply that carries the password.
        passwordNotLogged(mark);
    }

    @Test
    public void helpShowsTheCustomerServiceQqAndATapCopiesIt() {
        click(Rxmw.id.xmw_to_help);
        idleUntil("the help view", () -> login.findViewById(Rxmw.id.xmw_help_view).isShown());
        TextView qq = login.findViewById(Rxmw.id.xmw_helptencentnum);
        assertEquals("客服QQ:800088888", qq.getText().toString());
        qq.performClick();
        ClipboardManager clipboard = (ClipboardManager) login.getSystemService(Context.CLIPBOARD_SERVICE);
        // The tap copies only the number, without the label in front of it.
        assertEquals("800088888", clipboard.getText().toString());
    }

    @Test
    public void switchAccountFromTheBannerGivesChangeUserSuccessAndTheForm() {
        // Closes the screen opened in the @Before method so that loginAsDemo starts from a fresh
        // login.
        login.finish();
        login = loginAsDemo(game);
        idleUntil("the welcome banner", () -> login.findViewById(Rxmw.id.rl_welcome).isShown());
        click(Rxmw.id.xmw_switch_account_btn);
        // The switch is reported to the game page as a javascript: URL calling javaCallBack.
        assertEquals("javascript:javaCallBack({\"func\":\"changeUserSuccess\"})", lastPageUrl(game));
        // Three seconds of fake time pass before the login form must show; the activity must still
        // be running.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(login.findViewById(Rxmw.id.xmw_login_layout).isShown());
        assertFalse(login.isFinishing());
    }
}
