package com.galrerio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galrerio.activity.WebviewActivity;
import com.galrerio.base.X5WebView;
import com.galrerio.service.ForegroundService;
import com.galrerio.update.Contact;
import com.galrerio.update.FileProgressDialog;
import com.galrerio.update.GetServerUrl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private static final Path SETTINGS = Paths.get("target/campus-server/update.properties");
    private final List<WebviewActivity> started = new ArrayList<>();

    @Before
    public void grantAndMount() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void settleChecksAndRestoreSettings() throws Exception {
        for (WebviewActivity activity : started) {
            settle(activity);
        }
        Files.copy(Paths.get("stubs/server/update.properties"), SETTINGS, StandardCopyOption.REPLACE_EXISTING);
    }

    private static void settle(WebviewActivity activity) throws Exception {
        assertTrue(HostApplication.await(() -> activity.info != null));
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private WebviewActivity start(Intent intent) {
        started.add(Robolectric.buildActivity(WebviewActivity.class, intent).setup().get());
        return started.get(started.size() - 1);
    }

    private WebView web(WebviewActivity activity) {
        return (WebView) ((X5WebView) activity.findViewById(R.id.webview)).getView();
    }

    private WebviewActivity startWithUpdate(int code, boolean force) throws Exception {
        Files.write(SETTINGS, ("versionCode=" + code + "\nversionName=" + code + "-" + force
                + "\ndescription=a;b\napk=app.apk\nforce=" + force).getBytes("UTF-8"));
        WebviewActivity activity = start(null);
        settle(activity);
        return activity;
    }

    private static AlertDialog updateDialog(String version) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog instanceof AlertDialog
                    && text(dialog, android.support.v7.appcompat.R.id.alertTitle).equals("请升级APP至版本: " + version)) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void launcherLoadsPortalWithBridge() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        WebviewActivity activity = start(null);
        WebView system = web(activity);
        assertEquals(Contact.getServerAddress(), shadowOf(system).getLastLoadedUrl());
        assertNotNull(shadowOf(system).getJavascriptInterface("webviewInterface"));
        assertTrue(system.getChildAt(0) instanceof ProgressBar);
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ForegroundService.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void updateDownloadsApkAndOpensInstaller() throws Exception {
        WebviewActivity activity = startWithUpdate(14, false);
        AlertDialog dialog = updateDialog("14-false");
        assertEquals("a\nb", text(dialog, android.R.id.message));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(HostApplication.await(() -> shadowOf(activity).peekNextStartedActivity() != null));
        byte[] apk = Files.readAllBytes(Paths.get("target/campus-server/app/app.apk"));
        FileProgressDialog progress = null;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            progress = shown instanceof FileProgressDialog ? (FileProgressDialog) shown : progress;
        }
        assertEquals(apk.length, progress.getMax());
        assertEquals(apk.length, progress.getProgress());
        assertFalse(progress.isShowing() || dialog.isShowing());
        assertArrayEquals(apk, Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "app.apk").toPath()));
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertTrue(install.getData().getPath().endsWith("/app.apk"));
    }

    @Test
    public void noUpdateDialogForCodeNotAbove13OrUnreachableServer() throws Exception {
        startWithUpdate(13, true);
        assertNull(updateDialog("13-true"));
        String url = GetServerUrl.url;
        GetServerUrl.url = "http://127.0.0.1:1/HEBZYJSXY/app/";
        try {
            startWithUpdate(14, true);
            assertNull(updateDialog("14-true"));
        } finally {
            GetServerUrl.url = url;
        }
    }

    @Test
    public void cancelClosesScreenOnlyOnForcedUpdate() throws Exception {
        for (boolean force : new boolean[]{true, false}) {
            WebviewActivity activity = startWithUpdate(14, force);
            AlertDialog dialog = updateDialog("14-" + force);
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(force, activity.isFinishing());
        }
    }
}
