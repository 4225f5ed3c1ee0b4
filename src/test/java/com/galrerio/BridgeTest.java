/*
 * Robolectric tests that drive WebviewActivity's JavaScript bridge, the object registered as
 * "webviewInterface", the way page script would. They check the intents, dialogs, toasts,
 * broadcasts, files and logs that result. Before each test, open() launches a fresh screen and
 * fetches its bridge. Helpers pop activity starts from the application's shared queue, wait on
 * background downloads with HostApplication.await and run main-looper work with idle(). Download
 * tests fetch files over HTTP from CampusServer and compare the saved bytes with the server's own
 * copies.
 */
package com.galrerio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.daldario.chooseFile.ChooseFileActivity;
import com.daldario.chooseFile.FileDownloadConnection;
import com.galrerio.activity.WebviewActivity;
import com.galrerio.activity.ddsz.NewLocationActivity;
import com.galrerio.activity.dwqd.DwqdActivity;
import com.galrerio.activity.fjxz.ImageWebViewActivity;
import com.galrerio.base.X5WebView;
import com.zbar.lib.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import campusserver.CampusServer;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    private WebviewActivity screen;
    private WebviewActivity.WebViewInterface page;

    @Before
    public void open() {
        screen = launch();
        page = bridge(screen);
    }

    private static WebviewActivity launch() {
        // setup() runs create, start and resume; starts queued during that are dropped so each
        // test sees only the starts it causes.
        WebviewActivity activity = Robolectric.buildActivity(WebviewActivity.class).setup().get();
        dropStarted();
        return activity;
    }

    private static WebView web(View root) {
        // X5WebView wraps the platform WebView; getView reaches it so Robolectric shadows can read
        // loaded URLs and script interfaces.
        return (WebView) ((X5WebView) root.findViewById(R.id.webview)).getView();
    }

    private static WebviewActivity.WebViewInterface bridge(WebviewActivity activity) {
        // The object fetched by this name is the one page script would call.
        return (WebviewActivity.WebViewInterface) shadowOf(web(activity.getWindow().getDecorView()))
                .getJavascriptInterface("webviewInterface");
    }

    private static Intent started() {
        // Removes and returns the next queued start, or null when none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void dropStarted() {
        while (started() != null) {
            // permission requests
        }
    }

    private static Intent awaitStarted() {
        // Downloads run off the main thread, so this waits until a start is queued. peek leaves
        // the start in the queue for started() to take.
        HostApplication.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return started();
    }

    private static void idle() {
        // Runs tasks posted to the main looper, such as the work that follows a dialog click.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String served(String name) {
        return "http://" + CampusServer.shared().address() + "/HEBZYJSXY/files/" + name;
    }

    private static void confirm(String message) {
        // Checks the latest dialog's message text, presses its positive button and lets the posted
        // work run.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private void scan(String code) {
        // Plays a full scan: appscan starts the scanner for a result, the test types the code into
        // the first child of the scanner form and taps the second. The scanner's result code and
        // intent are then handed back to the screen.
        page.appscan();
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, request.intent).setup().get();
        ViewGroup form = (ViewGroup) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
        ((TextView) form.getChildAt(0)).setText(code);
        form.getChildAt(1).performClick();
        shadowOf(screen).receiveResult(request.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    @Test
    public void appscanReturnsEscapedCodeAndEmptyScanToasts() {
        // The scanned text has a quote, a "%27", a backslash and a newline. The page call escapes
        // the quote and backslash with a backslash, writes the newline as \n and turns % into %25,
        // so the text survives inside the quoted script argument. An empty scan ends in the
        // failure toast instead.
        scan("it's 5%27 a\\b\nc");
        assertEquals("javascript:scanresult('it\\'s 5%2527 a\\\\b\\nc')",
                shadowOf(web(screen.getWindow().getDecorView())).getLastLoadedUrl());
        scan("");
        assertEquals("解析二维码失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void openChargeViewsUrlOutside() {
        // The charge URL must be opened by an outside app through ACTION_VIEW rather than in the
        // web view.
        page.openCharge("http://pay.example/charge?id=3");
        Intent intent = started();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://pay.example/charge?id=3", intent.getDataString());
    }

    @Test
    public void toOtherAppAndLocationScreensGetTheirExtras() throws Exception {
        // toOtherApp starts the given action with userId and flag extras. ddsz opens
        // NewLocationActivity and kqqd opens DwqdActivity, each given url and userId.
        page.toOtherApp("com.example.OPEN", "u1", "2");
        Intent other = started();
        assertEquals("com.example.OPEN", other.getAction());
        assertEquals("u1", other.getStringExtra("userId"));
        assertEquals("2", other.getStringExtra("flag"));
        page.ddsz("http://a/ddsz", "u2");
        Intent ddsz = started();
        page.kqqd("http://a/kqqd", "u3");
        Intent kqqd = started();
        assertEquals(NewLocationActivity.class.getName(), ddsz.getComponent().getClassName());
        assertEquals("http://a/ddsz", ddsz.getStringExtra("url"));
        assertEquals("u2", ddsz.getStringExtra("userId"));
        assertEquals(DwqdActivity.class.getName(), kqqd.getComponent().getClassName());
        assertEquals("http://a/kqqd", kqqd.getStringExtra("url"));
        assertEquals("u3", kqqd.getStringExtra("userId"));
    }

    @Test
    public void intentOpensNewsKeepingCallerAndOtherScreensCloseIt() throws Exception {
        String news = "http://" + CampusServer.shared().address() + "/HEBZYJSXY/news.html";
        // A WebviewActivity target with index 99 opens the news page with its top bar and title
        // while the caller stays open. ChooseFileActivity with index 2 starts nothing.
        // DwqdActivity receives index and splx, and the caller finishes.
        page.Intent(WebviewActivity.class.getName(), 99, news);
        Intent intent = started();
        assertFalse(screen.isFinishing());
        // The started intent is launched to check what the new screen shows and loads.
        WebviewActivity shown = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
        dropStarted();
        assertEquals(View.VISIBLE, shown.findViewById(R.id.webtop).getVisibility());
        assertEquals("新闻", ((TextView) shown.findViewById(R.id.title)).getText().toString());
        assertEquals(news, shadowOf(web(shown.getWindow().getDecorView())).getLastLoadedUrl());

        page.Intent(ChooseFileActivity.class.getName(), 2, "x");
        assertNull(started());
        assertFalse(screen.isFinishing());
        page.Intent(DwqdActivity.class.getName(), 2, "qd");
        intent = started();
        assertEquals(DwqdActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("qd", intent.getStringExtra("splx"));
        assertEquals(2, intent.getIntExtra("index", 0));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void dshtsHandsCountToShortcutBadger() {
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "launcher.example";
        launcher.activityInfo.name = "launcher.example.BadgeReceiver";
        // Registers a receiver for the badge broadcast so that a launcher appears to handle it.
        shadowOf(screen.getPackageManager())
                .addResolveInfoForIntent(new Intent("android.intent.action.BADGE_COUNT_UPDATE"), launcher);
        // The count arrives as the string "7" and must be broadcast as int 7 together with the
        // app's package name.
        page.Dshts("7");
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent badge = sent.get(sent.size() - 1);
        assertEquals(7, badge.getIntExtra("badge_count", 0));
        assertEquals("com.galrerio", badge.getStringExtra("badge_count_package_name"));
    }

    @Test
    public void downloadSavesThenOpensImageOrViewerForType() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "Mydownload");
        // A .png goes to ImageWebViewActivity with its saved path; a .txt goes to an outside
        // viewer as text/plain through the FileProvider URI. Both files land in Mydownload byte
        // for byte.
        page.download(served("photo.png"), "photo.png");
        Intent image = awaitStarted();
        assertEquals(ImageWebViewActivity.class.getName(), image.getComponent().getClassName());
        File photo = new File(folder, "photo.png");
        assertEquals(photo.getPath(), image.getStringExtra("imagepath"));
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/files/photo.png").toPath()),
                Files.readAllBytes(photo.toPath()));
        ImageWebViewActivity viewer = Robolectric.buildActivity(ImageWebViewActivity.class, image).setup().get();
        View shown = ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("file://" + photo.getPath(),
                shadowOf((WebView) ((com.tencent.smtt.sdk.WebView) shown).getView()).getLastLoadedUrl());

        page.download(served("notice.txt"), "notice.txt");
        Intent text = awaitStarted();
        assertEquals(Intent.ACTION_VIEW, text.getAction());
        assertEquals("text/plain", text.getType());
        File notice = new File(folder, "notice.txt");
        assertEquals(FileProvider.getUriForFile(screen, "com.galrerio.fileprovider", notice), text.getData());
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/files/notice.txt").toPath()),
                Files.readAllBytes(notice.toPath()));
    }

    @Test
    public void downloadOfMissingFileToastsAndEscapingNameDownloadsNothing() {
        // A name leading out of Mydownload and a file the server lacks must both end with no file
        // written and no screen started; the failure toast shows the missing file was handled.
        page.download(served("notice.txt"), "../escaped.txt");
        page.download(served("missing.txt"), "missing.txt");
        assertTrue(HostApplication.await(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(new File(Environment.getExternalStorageDirectory(), "escaped.txt").exists());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Mydownload/missing.txt").exists());
        assertNull(started());
    }

    @Test
    public void fileDownloadConnectionReportsSuccessAndFailure() {
        final List<String> reports = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                reports.add(msg.what + " " + msg.obj);
            }
        };
        // Each run posts exactly one message, recorded as its what and obj. Success and failure
        // are awaited one at a time, so their order is fixed.
        new FileDownloadConnection(served("notice.txt"), "report.txt", handler).start();
        assertTrue(HostApplication.await(() -> reports.size() == 1));
        new FileDownloadConnection(served("missing.txt"), "missing.txt", handler).start();
        assertTrue(HostApplication.await(() -> reports.size() == 2));
        assertEquals(Arrays.asList("17 下载成功,附件已下载到根目录Mydownload文件夹下", "255 下载失败"), reports);
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Mydownload/report.txt").isFile());
    }

    @Test
    public void finishClosesScreenAndExitsystemClosesAll() {
        WebviewActivity second = launch();
        // finish on one bridge closes only that screen; exitsystem on another closes every open
        // one.
        bridge(second).finish();
        assertTrue(second.isFinishing());
        assertFalse(screen.isFinishing());
        WebviewActivity third = launch();
        page.exitsystem();
        assertTrue(screen.isFinishing());
        assertTrue(third.isFinishing());
    }

    @Test
    public void callphoneAsksForPermissionThenDials() {
        // Without CALL_PHONE, confirming only requests the permission; once it is granted,
        // confirming starts ACTION_CALL on the tel: URI.
        page.callphone("13800138000");
        confirm("确定拨打对方电话么？");
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE},
                shadowOf(screen).getLastRequestedPermission().requestedPermissions);
        // Clears anything queued by the first attempt before granting.
        dropStarted();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        page.callphone("13800138000");
        confirm("确定拨打对方电话么？");
        Intent call = started();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800138000", call.getDataString());
    }

    @Test
    public void doSendSMSToOpensSmsOnlyForPhoneNumbers() {
        // Confirming with a number opens an SMS app on an smsto: URI; text that is not a phone
        // number starts nothing.
        page.doSendSMSTo("13800138000");
        confirm("确定给对方发短信么？");
        Intent sms = started();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:13800138000", sms.getDataString());
        page.doSendSMSTo("call me");
        confirm("确定给对方发短信么？");
        assertNull(started());
    }

    @Test
    public void pushAliasIsSetAndRemoved() {
        // Setting the alias once and removing it twice must log one successful set, then one
        // successful and one failed removal. idle() lets each callback log before the next call.
        page.Jpushzhuce("user42");
        idle();
        page.deleteAlias("user42");
        idle();
        page.deleteAlias("user42");
        idle();
        assertEquals(Arrays.asList("是否成功！true"), outcomes("设置别名"));
        assertEquals(Arrays.asList("是否成功！true", "是否成功！false"), outcomes("移除别名"));
    }

    private static List<String> outcomes(String tag) {
        // Collects, in order, the result lines logged under tag and ignores its other log lines.
        List<String> outcomes = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith("是否成功！")) {
                outcomes.add(item.msg);
            }
        }
        return outcomes;
    }
}
