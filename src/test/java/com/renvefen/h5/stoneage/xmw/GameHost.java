package com.renvefen.h5.stoneage.xmw;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;

import android.widget.TextView;

import com.calribex.app.lib.Rxmw;
import com.calribex.calribex.XmwLoginActivity;
import com.calribex.control.XmwMatrix;
import com.calribex.data.XmwConfigData;
import com.calribex.data.XmwTimeData;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Plays Android's and the game page's parts around the app under Robolectric: it runs the account server stand-in
 * from stubs/ on the port of the app's settings, grants or refuses permissions, starts the screens that the app
 * asks for and lets time pass on the main thread.
 */
public class GameHost {
    public static final List<String> serverLog = Collections.synchronizedList(new ArrayList<>());
    public static boolean echoServer;
    private static Process server;

    public static synchronized void startServer() {
        if (server != null) {
            return;
        }
        try {
            server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/AccountServer.java", "8800")
                    .redirectErrorStream(true).start();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        Thread reader = new Thread(() -> {
            try (BufferedReader r = new BufferedReader(new InputStreamReader(server.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line; (line = r.readLine()) != null; ) {
                    serverLog.add(line);
                    if (echoServer) {
                        System.out.println("[server] " + line);
                    }
                }
            } catch (Exception ignored) {
                // the server has ended
            }
        });
        reader.setDaemon(true);
        reader.start();
        long end = System.currentTimeMillis() + 60000;
        while (serverLog.stream().noneMatch(l -> l.contains("listening"))) {
            if (System.currentTimeMillis() > end || !server.isAlive()) {
                throw new AssertionError("the account server did not start: " + serverLog);
            }
            sleep(50);
        }
    }

    /** The stand-in's own call: sets a value of the config that it gives after login. */
    public static void serverConfig(String key, String value) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8800/admin/config").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write((key + "=" + value).getBytes(StandardCharsets.UTF_8));
        if (c.getResponseCode() != 200) {
            throw new AssertionError("admin/config " + c.getResponseCode());
        }
    }

    /** The server lines logged since mark, which serverLog.size() gave. */
    public static String serverLogSince(int mark) {
        synchronized (serverLog) {
            return String.join("\n", serverLog.subList(mark, serverLog.size()));
        }
    }

    /** Starts the game's launcher screen with its permissions granted (or not), and, when granted, waits for the page. */
    public static MainActivity startGame(boolean grant) {
        // a new process: the SDK's singletons start empty
        XmwMatrix.getInstance().onDestroy(null);
        XmwTimeData.getInstance().access_token_new = null;
        XmwConfigData.getInstance().buoy = "0";
        if (grant) {
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.READ_SMS);
        }
        MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        if (grant) {
            idleUntil("the game page", () -> game.mwebView != null);
        }
        return game;
    }

    /** The server running and the game started with its permissions, after the page's regsuccess(). */
    public static MainActivity startInitedGame() {
        startServer();
        MainActivity game = startGame(true);
        bridge(game).regsuccess();
        return game;
    }

    public static WebView pageView(MainActivity game) {
        return (WebView) game.mwebView.getView();
    }

    /** The game page's bridge, as the app added it to the page. */
    public static MainActivity.MJavascriptInterface bridge(MainActivity game) {
        return (MainActivity.MJavascriptInterface) shadowOf(pageView(game)).getJavascriptInterface("android");
    }

    public static String lastPageUrl(MainActivity game) {
        return shadowOf(pageView(game)).getLastLoadedUrl();
    }

    /** The game after regsuccess, with the page's login() answered by the login screen that it opens. */
    public static XmwLoginActivity openLogin(MainActivity game) {
        bridge(game).login();
        return (XmwLoginActivity) startAskedScreen();
    }

    /** Logs in as the stand-in's demo account through the login form and waits for loginSuccess at the page. */
    public static XmwLoginActivity loginAsDemo(MainActivity game) {
        XmwLoginActivity login = openLogin(game);
        type(login, Rxmw.id.xmw_account, "demo");
        type(login, Rxmw.id.xmw_password, "123456");
        login.findViewById(Rxmw.id.xmw_login_btn).performClick();
        idleUntil("loginSuccess", () -> lastPageUrl(game).contains("loginSuccess"));
        return login;
    }

    /** The saved accounts file's text, or "" when there is none; it is the app's own, none is on shared storage. */
    public static String savedAccounts() throws Exception {
        String name = XmwTimeData.getInstance().userFileName;
        if (new File(Environment.getExternalStorageDirectory(), name).exists()) {
            throw new AssertionError("accounts saved on shared storage");
        }
        File saved = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        return saved.exists() ? new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8) : "";
    }

    public static void waitForToast(String text) {
        idleUntil("the toast " + text, () -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    public static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /** Starts the screen that the app asked for last, as Android would, or returns null when it asked for none. */
    @SuppressWarnings("unchecked")
    public static Activity startAskedScreen() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        try {
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(screen, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Lets time pass on the main thread, with the network's answers coming in, until done holds. */
    public static void idleUntil(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            sleep(20);
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
