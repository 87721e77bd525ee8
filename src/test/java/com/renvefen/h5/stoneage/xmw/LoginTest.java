/*
 * Runs the login screen against the account server. It covers a first login through the form, a
 * repeat that logs in from the saved accounts file, and an account taken over from preferences. It
 * also covers the failures that must keep the form open. Success is judged in order by loginEnds:
 * the page's loginSuccess URL matched against the server log, then the welcome banner, then the
 * screen finishing.
 */
package com.renvefen.h5.stoneage.xmw;

import static com.renvefen.h5.stoneage.xmw.GameHost.*;
import static org.junit.Assert.*;

import android.content.Context;
import android.util.Base64;
import android.view.View;

import com.calribex.app.lib.Rxmw;
import com.calribex.calribex.XmwLoginActivity;
import com.calribex.data.XmwTimeData;
import com.calribex.util.SimpleCrypto;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private MainActivity game;

    @Before
    public void startGameAndServer() {
        game = startInitedGame();
    }

    /** Waits for loginSuccess at the page, then for the profile, the welcome banner and the screen's end. */
    private String loginEnds(XmwLoginActivity login, int mark) {
        // The auth_code is cut from the page's last URL (a URL holding
        // loginSuccess","auth_code":"a1b2" gives a1b2), and the server log must hold it as an
        // authorization_code. Until loginSuccess arrives the regex leaves the URL unchanged, so
        // the wait goes on.
        idleUntil("loginSuccess with the server's code", () -> serverLogSince(mark).contains("\"authorization_code\":\""
                + lastPageUrl(game).replaceAll(".*loginSuccess\",\"auth_code\":\"(\\w+)\".*", "$1") + "\""));
        idleUntil("the welcome banner", () -> login.findViewById(Rxmw.id.rl_welcome).isShown());
        idleUntil("the login screen to close", login::isFinishing);
        return serverLogSince(mark);
    }

    @Test
    public void newUserLogsInWithTheFormThenProfileAndBannerThenScreenCloses() {
        int mark = serverLog.size();
        String log = loginEnds(loginAsDemo(game), mark);
        // Each call must sit on one log line together with demo's token: [^\n]* keeps the match
        // within that line even though (?s) lets .* cross lines.
        for (String call : new String[] {"POST /devices", "POST /config", "GET /users/home"}) {
            assertTrue(log, log.matches("(?s).*" + call + " [^\n]*token of demo.*"));
        }
        assertEquals("demo", XmwTimeData.getInstance().nickname);
    }

    @Test
    public void savedAccountsFileLogsInByItselfOnTheNextOpening() throws Exception {
        int mark = serverLog.size();
        // The first login writes the accounts file; savedAccounts reads it and also fails if a
        // copy is on shared storage.
        loginEnds(loginAsDemo(game), mark);
        assertTrue(savedAccounts().contains("\"name\":\"demo\""));

        mark = serverLog.size();
        // Opening again without typing must authorize with the saved name and password.
        loginEnds(openLogin(game), mark);
        assertTrue(serverLogSince(mark).contains("POST /oauth2/authorize {account=demo, password=123456"));
    }

    @Test
    public void accountOfAnOlderVersionInPreferencesIsTakenOver() throws Exception {
        // Encrypts the password with DESede/ECB/PKCS5Padding under SimpleCrypto.KEY and
        // Base64-encodes it, the form put under password in the yxq_xmw_info preferences below.
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DESede")
                .generateSecret(new DESedeKeySpec(SimpleCrypto.KEY.getBytes(StandardCharsets.UTF_8))));
        String password = Base64.encodeToString(cipher.doFinal("123456".getBytes(StandardCharsets.UTF_8)), Base64.DEFAULT);
        game.getSharedPreferences("yxq_xmw_info", Context.MODE_PRIVATE).edit()
                .putString("username", "demo").putString("password", password).commit();
        // No accounts file exists yet, so the login can only come from the preferences.
        assertEquals("", savedAccounts());
        int mark = serverLog.size();
        loginEnds(openLogin(game), mark);
        // After login the accounts file holds the password 123456 under pass.
        assertTrue(savedAccounts().contains("\"pass\":\"123456\""));
    }

    @Test
    public void emptyFieldWrongPasswordAndStoppedServerEndOnTheForm() {
        XmwLoginActivity login = openLogin(game);
        View button = login.findViewById(Rxmw.id.xmw_login_btn);
        int mark = serverLog.size();
        type(login, Rxmw.id.xmw_account, "demo");
        button.performClick();
        // With the password empty the click only animates the password field and sends nothing;
        // the sleep gives any request time to reach the log.
        assertNotNull(login.findViewById(Rxmw.id.xmw_password).getAnimation());
        sleep(300);
        assertEquals("", serverLogSince(mark));

        type(login, Rxmw.id.xmw_password, "wrong1");
        button.performClick();
        // A wrong password gives the failure toast and leaves the form shown.
        waitForToast("登录失败");
        assertTrue(login.findViewById(Rxmw.id.xmw_login_layout).isShown());

        // ohost is pointed at port 9 on the local host, where the connection is expected to fail;
        // a fresh login screen is opened so the new host is used.
        XmwTimeData.getInstance().ohost = "http://127.0.0.1:9";
        login = openLogin(game);
        type(login, Rxmw.id.xmw_account, "demo");
        type(login, Rxmw.id.xmw_password, "123456");
        login.findViewById(Rxmw.id.xmw_login_btn).performClick();
        waitForToast("网络连接失败");
        assertTrue(login.findViewById(Rxmw.id.xmw_login_layout).isShown());
        assertFalse(login.isFinishing());
    }
}
