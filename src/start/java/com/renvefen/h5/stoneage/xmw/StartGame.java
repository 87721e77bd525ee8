/*
 * Starts the server and the game through GameHost and answers the game's permission request. It
 * then calls the page's bridge methods by reflection, one for each entry of -Dcalls. After each
 * step, watch lets the main looper and the worker threads run and prints what newly appears. The
 * page URL is printed again only when it changes.
 */
package com.renvefen.h5.stoneage.xmw;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The README's start: the game under Robolectric, with the account server stand-in running. It plays the page's
 * part only: the bridge calls of -Dcalls ("regsuccess;login;pay {...}"), permissions granted unless -Drefuse=true,
 * and prints each javaCallBack, dialog, toast and screen that the app shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {
    private String lastUrl;
    /**
     * The dialog and toast printed last, so each is printed once while it stays the latest.
     */
    private Dialog lastDialog;
    private CharSequence lastToast;

    @Test
    public void start() throws Exception {
        GameHost.echoServer = true;
        GameHost.startServer();
        MainActivity game = GameHost.startGame(false);
        System.out.println("[screen] MainActivity shows activity_load");
        // One answer per permission: 0 is PackageManager.PERMISSION_GRANTED and -1 is
        // PERMISSION_DENIED; -Drefuse=true denies them all.
        int[] answer = new int[game.permissions.length];
        java.util.Arrays.fill(answer, Boolean.getBoolean("refuse") ? -1 : 0);
        game.onRequestPermissionsResult(100, game.permissions, answer);
        watch(1);
        // Stops after the permission step when the game made no web view.
        if (game.mwebView == null) {
            return;
        }
        System.out.println("[page] loaded " + GameHost.lastPageUrl(game) + " with bridge android: " + GameHost.bridge(game));
        lastUrl = GameHost.lastPageUrl(game);
        // Defaults to "regsuccess;login". Each entry is split at its first space: "pay {\"a\":1}"
        // calls the public pay(String) with {"a":1}, and "login" calls login() with no argument.
        for (String call : System.getProperty("calls", "regsuccess;login").split(";")) {
            String[] parts = call.trim().split(" ", 2);
            System.out.println("[page] android." + parts[0] + "(" + (parts.length > 1 ? parts[1] : "") + ")");
            Object bridge = GameHost.bridge(game);
            if (parts.length > 1) {
                bridge.getClass().getMethod(parts[0], String.class).invoke(bridge, parts[1]);
            } else {
                bridge.getClass().getMethod(parts[0]).invoke(bridge);
            }
            // Six seconds per call unless -Dseconds says otherwise.
            watch(Integer.getInteger("seconds", 6));
            if (!lastUrl.equals(GameHost.lastPageUrl(game))) {
                lastUrl = GameHost.lastPageUrl(game);
                System.out.println("[page] " + lastUrl);
            }
        }
    }

    /** Lets the app run for that long, printing what it shows and starting the screens that it asks for. */
    private void watch(int seconds) {
        // A wall-clock loop: idleFor runs the main-looper tasks due in the next 20 ms, and sleep
        // gives the HTTP worker threads real time to answer.
        for (long end = System.currentTimeMillis() + seconds * 1000L; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            GameHost.sleep(20);
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Compared by reference, so a dialog is printed only when it wasn't printed before and
            // is still showing.
            if (dialog != null && dialog != lastDialog && dialog.isShowing()) {
                lastDialog = dialog;
                String message = dialog instanceof AlertDialog ? " " + shadowOf((AlertDialog) dialog).getMessage() : "";
                System.out.println("[dialog] " + dialog.getClass().getSimpleName() + message + texts(dialog.getWindow().getDecorView()));
            }
            // Toast texts are compared by reference, as dialogs are.
            if (ShadowToast.getLatestToast() != null && ShadowToast.getTextOfLatestToast() != lastToast) {
                lastToast = ShadowToast.getTextOfLatestToast();
                System.out.println("[toast] " + lastToast);
            }
            // The next screen the app asked to start, read without taking it off the queue.
            android.content.Intent asked = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            if (asked != null) {
                System.out.println("[screen] asked for " + asked + " " + asked.getExtras());
                Activity screen = GameHost.startAskedScreen();
                if (screen != null) {
                    System.out.println("[screen] " + screen.getClass().getSimpleName() + texts(screen.getWindow().getDecorView()));
                }
            }
        }
    }

    /**
     * Goes depth-first and joins the text of every shown TextView, Buttons included, in layout
     * order; e.g. two shown labels give " [A] [B]". Other views add nothing themselves.
     */
    private static String texts(View view) {
        if (view instanceof TextView && view.isShown()) {
            return " [" + ((TextView) view).getText() + "]";
        }
        StringBuilder sb = new StringBuilder();
        // Because the instanceof test sits in the loop condition, a view that isn't a group ends
        // with "".
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            sb.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return sb.toString();
    }
}
