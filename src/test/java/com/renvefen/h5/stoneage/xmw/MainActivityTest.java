/*
 * Covers MainActivity's start-up before the page is ready: the loading view, the permission
 * request, the refusal dialog and regsuccess hiding the loading view. Each test starts the game
 * without permissions and plays Android's answer by calling onRequestPermissionsResult with
 * request code 100 by hand.
 */
package com.renvefen.h5.stoneage.xmw;

import static com.renvefen.h5.stoneage.xmw.GameHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Starts the game with its permissions still to be asked for, and hands back the loading view it shows. */
    private static View loadingViewThenGrant(MainActivity game) {
        ViewGroup content = game.findViewById(android.R.id.content);
        // The loading view is expected as the first child of the content view, with its label as
        // its own first child.
        View loading = content.getChildAt(0);
        assertEquals("加载中...", ((TextView) ((ViewGroup) loading).getChildAt(0)).getText().toString());
        // A new int[4] is all zeros, which is PERMISSION_GRANTED for each of the four permissions;
        // the game's web view must then sit in the content view.
        game.onRequestPermissionsResult(100, game.permissions, new int[4]);
        assertSame(game.mwebView.getParent(), content);
        return loading;
    }

    @Test
    public void startShowsLoadingThenLoadsGamePageWithBridge() {
        MainActivity game = startGame(false);
        loadingViewThenGrant(game);
        assertTrue(lastPageUrl(game).contains("channelName=xmw&td_channelid=xmw"));
        assertNotNull(bridge(game));
    }

    @Test
    public void refusedPermissionShowsDialogWhoseButtonsOpenSettingsOrClose() {
        MainActivity game = startGame(false);
        // All four permissions are asked for in one request.
        assertEquals(4, shadowOf(game).getLastRequestedPermission().requestedPermissions.length);
        // Consuming it makes the next started activity read below the settings screen.
        shadowOf(game).getNextStartedActivity(); // the permission request itself
        // Only the first permission is refused, and that single denial must be enough for the
        // dialog.
        int[] denied = {PackageManager.PERMISSION_DENIED, 0, 0, 0};
        game.onRequestPermissionsResult(100, game.permissions, denied);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("已禁用权限，请手动授予", shadowOf(dialog).getMessage().toString());
        assertEquals("设置", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs pending main-looper work so the click's effects are in place before the started
        // intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(game).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.tencent.tmgp.sqsdxh", settings.getDataString());
        assertFalse(dialog.isShowing());
        // Going to the settings starts no page.
        assertNull(game.mwebView);

        // A second refusal must show the same dialog again.
        game.onRequestPermissionsResult(100, game.permissions, denied);
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // The negative button only closes the dialog and starts nothing.
        assertNull(shadowOf(game).getNextStartedActivity());

        shadowOf(game.getApplication()).grantPermissions(game.permissions); // in the settings
        // Pause then resume plays the return from the settings; with the permissions now granted,
        // the page must be built.
        game.onPause();
        game.onResume();
        assertNotNull(game.mwebView);
    }

    @Test
    public void regsuccessHidesLoadingAndAnswersInitSuccess() {
        MainActivity game = startGame(false);
        View loading = loadingViewThenGrant(game);
        bridge(game).regsuccess();
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals("javascript:javaCallBack({\"func\":\"initSuccess\"})", lastPageUrl(game));
    }
}
