/*
 * Drives MainActivity's startup update check against the stub backend, which is told in setup to
 * report version 10 and put back to version 9 and versionCode 200 afterwards. Each test follows
 * one outcome: accepting the update dialog, declining it, or a versionCode that sends the user to
 * login instead. Robolectric shadows stand in for the user: they catch the dialogs, toasts, and
 * started services and activities, and the test builds any started service by hand.
 */
package com.network.goodlookingpic.update;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;

import com.network.goodlookingpic.Backend;
import com.network.goodlookingpic.activity.LoginActivity;
import com.network.goodlookingpic.activity.MainActivity;
import com.network.goodlookingpic.service.DownloadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    private Application app;

    /**
     * The stub is started and set to version 10 before every test; with that setting
     * MainActivity's startup check shows the update dialog, which every test but the login one
     * expects.
     */
    @Before
    public void newerVersion() throws Exception {
        Backend.start();
        Backend.post("/stub/setting", "{\"version\":10}");
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Restores version 9 and versionCode 200 so that neither the newer version nor the login
     * test's versionCode is in force when a later test starts.
     */
    @After
    public void sameVersion() throws Exception {
        Backend.post("/stub/setting", "{\"version\":9,\"versionCode\":200}");
    }

    /**
     * The message check makes sure the latest alert is the update dialog with its notes, not some
     * other alert that MainActivity raised.
     */
    private AlertDialog updateDialog() throws InterruptedException {
        Robolectric.buildActivity(MainActivity.class).setup();
        Backend.waitFor("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("修复已知问题"));
        return dialog;
    }

    @Test
    public void newerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
        // Both storage permissions are granted before the click, since the download writes its
        // file to external storage.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        updateDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A dialog must still be up after the click while the download has not finished; further
        // down it must be gone once the install intent is out.
        Backend.settle(100);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
        // Robolectric records a started service but does not run it, so the service is built from
        // the captured intent and given start id 1.
        ServiceController<DownloadService> download = Robolectric.buildService(DownloadService.class, service).create().startCommand(0, 1);

        Intent[] install = new Intent[1];
        // The one-element array lets the lambda keep the intent it polled for.
        Backend.waitFor("the install intent", () -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals("com.network.goodlookingpic.fileProvider", install[0].getData().getAuthority());
        assertTrue((install[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The file is found by the content Uri's last path segment, in the external storage root,
        // and its bytes must match what the stub serves at the update URL.
        File apk = new File(Environment.getExternalStorageDirectory(), install[0].getData().getLastPathSegment());
        byte[] served;
        Request request = new Request.Builder().url("https://photo-bucket.example/app/update.apk").build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            served = response.body().bytes();
        }
        assertTrue(served.length > 0);
        assertArrayEquals(served, Files.readAllBytes(apk.toPath()));

        // the service started again while alive downloads to the same file
        assertTrue(apk.delete());
        // The same controller delivers start id 2 to the live service; the wait polls until the
        // re-created file has reached the served size.
        download.startCommand(0, 2);
        Backend.waitFor("the second download", () -> apk.length() == served.length);
        assertArrayEquals(served, Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void laterClosesTheDialogWithItsToast() throws Exception {
        AlertDialog dialog = updateDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Backend.settle(100);
        assertFalse(dialog.isShowing());
        assertEquals("更新后，用户体验更好！", ShadowToast.getTextOfLatestToast());
        // No started service means declining never began a download.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void loginNoLongerValidOpensLogin() throws Exception {
        // This versionCode makes MainActivity finish and open LoginActivity; it stays in force
        // until the @After reset.
        Backend.post("/stub/setting", "{\"versionCode\":1004}");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Backend.waitFor("the login screen", activity::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("登录失效，请重新登陆", ShadowToast.getTextOfLatestToast());
        // The login case shows no update dialog, even though the stub still reports version 10.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
