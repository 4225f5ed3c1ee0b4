/*
 * Starts WebviewActivity against the local campus server and checks the portal load, the
 * JavaScript bridge, the foreground service with its notification, the update dialog and APK
 * download, and back-key handling. Update tests write update.properties on the server with a
 * version code and force flag, then start the activity. They wait until the background check has
 * set the activity's info field and the main looper has run what it posted. The After step waits
 * the same way for every started activity before restoring the stub file, so no check still
 * running from one test reaches the next.
 */
package com.galrerio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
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

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import campusserver.CampusServer;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Lists every activity this test built, so the After step can wait for each one's update
     * check.
     */
    private final List<WebviewActivity> started = new ArrayList<>();

    @Before
    public void grant() {
        // Storage and location are granted up front so startup asks for nothing, unless a test
        // denies one first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void settleChecksAndRestoreSettings() throws Exception {
        for (WebviewActivity activity : started) {
            settle(activity);
        }
        Files.copy(Paths.get("stubs/server/update.properties"), served("update.properties"), StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * Waits through await's limit for info, then sleeps briefly and idles the looper so the dialog
     * posted after the check is showing.
     */
    private static void settle(WebviewActivity activity) throws Exception {
        assertTrue(HostApplication.await(() -> activity.info != null));
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private WebviewActivity start(Intent intent) {
        started.add(Robolectric.buildActivity(WebviewActivity.class, intent).setup().get());
        return started.get(started.size() - 1);
    }

    private static Path served(String name) {
        return new File(CampusServer.shared().root(), name).toPath();
    }

    private WebView web(WebviewActivity activity) {
        return (WebView) ((X5WebView) activity.findViewById(R.id.webview)).getView();
    }

    /**
     * Makes the version name code-force, so 14 and false give "14-false", which updateDialog finds
     * in the title; description a;b should show as two lines.
     */
    private WebviewActivity startWithUpdate(int code, boolean force) throws Exception {
        Files.write(served("update.properties"), ("versionCode=" + code + "\nversionName=" + code + "-" + force
                + "\ndescription=a;b\napk=app.apk\nforce=" + force).getBytes("UTF-8"));
        WebviewActivity activity = start(null);
        settle(activity);
        return activity;
    }

    /**
     * Returns the showing AlertDialog whose title ends with the given version name, or null when
     * there is none.
     */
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
        // Storage is denied here so the activity's own request for it can be checked.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        WebviewActivity activity = start(null);
        WebView system = web(activity);
        assertEquals(Contact.getServerAddress(), shadowOf(system).getLastLoadedUrl());
        assertNotNull(shadowOf(system).getJavascriptInterface("webviewInterface"));
        // The activity adds a progress bar as the web view's first child.
        assertTrue(system.getChildAt(0) instanceof ProgressBar);
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ForegroundService.class.getName(), service.getComponent().getClassName());
        // A url extra makes the activity load that address instead of the portal.
        String page = "http://" + CampusServer.shared().address() + "/HEBZYJSXY/files/notice.txt";
        WebviewActivity asked = start(new Intent(RuntimeEnvironment.getApplication(), WebviewActivity.class).putExtra("url", page));
        assertEquals(page, shadowOf(web(asked)).getLastLoadedUrl());
    }

    @Test
    public void updateDownloadsApkAndOpensInstaller() throws Exception {
        WebviewActivity activity = startWithUpdate(14, false);
        AlertDialog dialog = updateDialog("14-false");
        assertEquals("a\nb", text(dialog, android.R.id.message));
        // The positive button starts the download; the test waits until the installer intent has
        // been started.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(HostApplication.await(() -> shadowOf(activity).peekNextStartedActivity() != null));
        byte[] apk = Files.readAllBytes(served("app/app.apk"));
        FileProgressDialog progress = null;
        // Keeps the last FileProgressDialog among the shown dialogs.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            progress = shown instanceof FileProgressDialog ? (FileProgressDialog) shown : progress;
        }
        // Max and progress both equal the APK's size, so every byte was counted before both
        // dialogs closed.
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
    public void failedApkDownloadLeavesProgressThatBackCloses() throws Exception {
        WebviewActivity activity = startWithUpdate(14, false);
        // Points the download at port 1, and the checks below expect that download to fail.
        activity.info.setUrl("http://127.0.0.1:1/HEBZYJSXY/app/app.apk");
        updateDialog("14-false").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles, waits for the failing download thread, then idles again to run what it posted.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof FileProgressDialog && progress.isShowing());
        // After the failure the progress dialog stays up; back dismisses it, and no installer is
        // started.
        progress.onBackPressed();
        assertFalse(progress.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void noUpdateDialogForCodeNotAbove13OrUnreachableServer() throws Exception {
        // Code 13 must not prompt. The check URL is then pointed at port 1, and the finally puts
        // the static back so later tests reach the real server.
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
        // Cancel must finish the activity only when the update is forced.
        for (boolean force : new boolean[]{true, false}) {
            WebviewActivity activity = startWithUpdate(14, force);
            AlertDialog dialog = updateDialog("14-" + force);
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(force, activity.isFinishing());
        }
    }

    @Test
    public void backAsksPageAndGoesHomeOnTrue() {
        WebviewActivity activity = start(null);
        WebView web = web(activity);
        // A key other than back evaluates no JavaScript.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertNull(shadowOf(web).getLastEvaluatedJavascript());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back asks the page through goback(); only a "true" answer starts the home screen, and
        // the activity itself keeps running.
        assertEquals("javascript:goback()", shadowOf(web).getLastEvaluatedJavascript());
        shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue("false");
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue("true");
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void newsScreenClosesOnBackKeyAndArrow() throws Exception {
        WebviewActivity main = start(null);
        ((WebviewActivity.WebViewInterface) shadowOf(web(main)).getJavascriptInterface("webviewInterface"))
                .Intent(WebviewActivity.class.getName(), 99, "http://127.0.0.1/news");
        assertFalse(main.isFinishing());
        Intent news = shadowOf(main).getNextStartedActivity();
        WebviewActivity byKey = start(news);
        // The started screen ignores other keys, but either the back key or its back arrow
        // finishes it.
        byKey.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertFalse(byKey.isFinishing());
        byKey.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(byKey.isFinishing());
        WebviewActivity byArrow = start(news);
        byArrow.findViewById(R.id.back).performClick();
        assertTrue(byArrow.isFinishing());
    }

    @Test
    public void foregroundServiceNotificationOpensAppDetails() {
        Application app = RuntimeEnvironment.getApplication();
        // Starts the service from the intent the app started, with flags 0 and start id 1.
        ForegroundService service = Robolectric.buildService(ForegroundService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
        // Checks foreground id 110 and a notification whose tap opens this package's application
        // details settings.
        assertEquals(110, shadowOf(service).getLastForegroundNotificationId());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("“掌上校园”正在运行中", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertTrue(shadowOf(notification.contentIntent).isActivityIntent());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, tap.getAction());
        assertEquals("package:com.galrerio", tap.getDataString());
    }
}
