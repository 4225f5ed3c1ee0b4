/*
 * Robolectric tests that drive the location-setting screen (NewLocationActivity) and the sign-in
 * screen (DwqdActivity) against the in-process CampusServer and a faked GPS fix. A test usually
 * fakes the fix with fix(), may register a sign-in point with setPoint(), then builds a screen
 * from an Intent carrying url and userId extras and checks view or snackbar text. Results that
 * arrive later are waited for through HostApplication.await, and work posted to the main thread is
 * run by idling its looper. Small helpers click through dialogs, toggle the search box, send a
 * synthetic drag or press back.
 */
package com.galrerio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.design.R.id;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.galrerio.HostApplication;
import com.galrerio.R;
import com.galrerio.activity.ddsz.NewLocationActivity;
import com.galrerio.activity.ddsz.QdxxtjConnection;
import com.galrerio.activity.dwqd.DwqdActivity;
import com.galrerio.base.X5WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import campusserver.CampusServer;

@RunWith(RobolectricTestRunner.class)
public class LocationScreensTest {
    private static final String LIBRARY = "河北省石家庄市裕华区学府东路88号滹沱理工学院图书馆";
    /**
     * Points at the shared server's sign-in endpoint; shared() starts that server once and hands
     * back the same one afterwards, so every test here talks to the same port.
     */
    private final String api = "http://" + CampusServer.shared().address() + "/NEWOA/appLogin";

    @Test
    public void bridgeDdszSetsCentreWithRadius() throws Exception {
        fix(38.0406, 114.5101);
        // The activity must be set up before its WebView can be looked up, and the bridge object
        // is fetched from the shadow of the inner WebView under the name page script would use.
        WebviewActivity web = Robolectric.buildActivity(WebviewActivity.class).setup().get();
        ((WebviewActivity.WebViewInterface) shadowOf((WebView) ((X5WebView) web.findViewById(R.id.webview)).getView())
                .getJavascriptInterface("webviewInterface")).ddsz(api, "set1");
        // The intent that ddsz started is passed on unchanged, so the new screen gets the same
        // extras the bridge put on it.
        final NewLocationActivity a = Robolectric.buildActivity(NewLocationActivity.class,
                shadowOf(web).getNextStartedActivity()).setup().get();
        assertTrue(HostApplication.await(() -> LIBRARY.equals(text(a, R.id.address_info_contents_snippet))));
        setRadius(a, "150");
        // The radius typed in the dialog must come back inside the success text, which shows it
        // reached the server and the reply.
        assertTrue(HostApplication.await(() -> ("设置成功：" + LIBRARY + "，签到半径150米").equals(text(a, id.snackbar_text))));
    }

    @Test
    public void signInWithinRadiusThenSignOutOffered() throws Exception {
        // Registered before the screen is built, because the screen's first snackbar already
        // depends on the point.
        setPoint("in1", 114.51, 38.04, 100);
        // The fix is 0.0005 degrees of latitude (about 56 m) from the 38.04 registered above,
        // while the far1 case below uses 0.002 degrees (about 222 m); the expected snackbars put
        // the first inside and the second outside the radius of 100.
        fix(38.0405, 114.51);
        final DwqdActivity q = dwqd(api, "in1");
        assertTrue(HostApplication.await(() -> "今日尚未签到，可以签到".equals(text(q, id.snackbar_text))));
        assertEquals("定位签到", text(q, R.id.title));
        assertEquals("签 到", text(q, R.id.qd_text));
        assertTrue(HostApplication.await(() -> text(q, R.id.dqsj).matches("\\d\\d:\\d\\d:\\d\\d")));
        // A first HH:MM:SS value is captured and the test then waits for a different one, which
        // proves the clock keeps ticking and is not drawn only once.
        final String tick = text(q, R.id.dqsj);
        assertTrue(HostApplication.await(() -> !tick.equals(text(q, R.id.dqsj))));
        q.findViewById(R.id.qd_btn).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("确定签到吗？", ((TextView) ask.findViewById(R.id.txt_msg)).getText().toString());
        // btn_pos confirms the dialog the button opened; nothing is sent before this click.
        ask.findViewById(R.id.btn_pos).performClick();
        assertTrue(HostApplication.await(() -> "签到成功".equals(text(q, id.snackbar_text))));
        // Both clocks are moved on: the real sleep lets background work progress, and idling the
        // paused main looper by the same 1100 ms runs delayed main-thread messages before the
        // label is read.
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals("已签到", text(q, R.id.qd_text));
        // Saved so the next screen's snackbar can be checked against the exact time shown at
        // sign-in.
        final String time = text(q, R.id.dqsj);
        Dialog last = ShadowDialog.getLatestDialog();
        q.findViewById(R.id.qd_btn).performClick();
        // After signing in, a click must open no new dialog, so the latest dialog is still the
        // same object.
        assertSame(last, ShadowDialog.getLatestDialog());
        // The controller is kept so the screen can later be paused, stopped and destroyed in
        // order.
        ActivityController<DwqdActivity> screen = Robolectric.buildActivity(DwqdActivity.class, intent(DwqdActivity.class, api, "in1")).setup();
        final DwqdActivity again = screen.get();
        // A fresh screen for the same user reads the earlier sign-in back from the server and must
        // offer signing out.
        assertTrue(HostApplication.await(() -> ("今日已于" + time + "签到，可以签退").equals(text(again, id.snackbar_text))));
        assertEquals("签 退", text(again, R.id.qd_text));
        again.findViewById(R.id.back).performClick();
        assertTrue(again.isFinishing());
        // Counted before destroy; the first screen q is never destroyed, so only the drop matters,
        // not the absolute count.
        final long ticking = clocks();
        screen.pause().stop().destroy();
        // Destroying the screen has to end its TimeThread, which shows as the live thread count
        // falling below the earlier value.
        assertTrue(HostApplication.await(() -> clocks() < ticking));
    }

    @Test
    public void checkOutOfRangeNoPointOrNoServer() throws Exception {
        setPoint("far1", 114.51, 38.04, 100);
        fix(38.0420, 114.51);
        final DwqdActivity far = dwqd(api, "far1");
        assertTrue(HostApplication.await(() -> "当前地点不在签到范围内".equals(text(far, id.snackbar_text))));
        far.findViewById(R.id.qd_btn).performClick();
        // Out of range, the button must open no confirmation dialog at all.
        assertNull(ShadowDialog.getLatestDialog());
        // none1 is never passed to setPoint, so the server holds no point for it.
        final DwqdActivity none = dwqd(api, "none1");
        assertTrue(HostApplication.await(() -> "未设置签到地点".equals(text(none, id.snackbar_text))));
        // Port 1 on loopback refuses the connection; String.valueOf turns a missing snackbar into
        // "null", so the check fails instead of throwing.
        final DwqdActivity refused = dwqd("http://127.0.0.1:1/NEWOA/appLogin", "far1");
        assertTrue(HostApplication.await(() -> String.valueOf(text(refused, id.snackbar_text)).startsWith("Failed to connect")));
    }

    @Test
    public void noPoiNearEmptyRadiusAndMalformedReply() {
        // At 0,0 the screen is expected to find no address and show its fallback text.
        fix(0, 0);
        // This path is not the API: the shared server answers it with a redirect to its portal
        // page, so both screens get a reply they cannot parse.
        String portal = "http://" + CampusServer.shared().address() + "/HEBZYJSXY";
        final NewLocationActivity a = newLocation(portal);
        assertTrue(HostApplication.await(() -> "地址信息不详！".equals(text(a, R.id.address_info_contents_snippet))));
        for (String radius : new String[]{"", "."}) {
            // Reset on each round so the toast read belongs to this input and not the one before.
            ShadowToast.reset();
            setRadius(a, radius);
            assertEquals("请输入定位半径(米)", ShadowToast.getTextOfLatestToast());
        }
        // A valid radius passes the local check and goes to the portal URL, whose reply then fails
        // to parse.
        setRadius(a, "50");
        assertTrue(HostApplication.await(() -> "数据格式异常！".equals(text(a, id.snackbar_text))));
        final DwqdActivity q = dwqd(portal, "q1");
        assertTrue(HostApplication.await(() -> "数据格式异常！".equals(text(q, id.snackbar_text))));
    }

    @Test
    public void searchPagesPicksAndBacksOut() {
        fix(38.0406, 114.5101);
        NewLocationActivity a = newLocation(api);
        // The result is not asserted; it only waits until the address view has text before
        // searching.
        HostApplication.await(() -> text(a, R.id.address_info_contents_snippet) != null);
        RecyclerView list = a.findViewById(R.id.new_location_recycle);
        search(a, "楼");
        // The first page of results for the keyword holds 20 entries.
        assertEquals(20, list.getAdapter().getItemCount());
        list.scrollToPosition(19);
        // Swiping up from the last item loads the next page, 3 more entries for 23 in all.
        swipe(a, -300);
        assertEquals(23, list.getAdapter().getItemCount());
        list.scrollToPosition(0);
        // Swiping down at the top refreshes and leaves only the first page of 20.
        swipe(a, 300);
        assertEquals(20, list.getAdapter().getItemCount());
        search(a, "无此地");
        assertEquals(View.VISIBLE, a.findViewById(R.id.new_location_noaddressinfo).getVisibility());
        search(a, "第四教学楼");
        // Picking the first result returns to the map view with that place as the address.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.new_location_maplaysout).getVisibility());
        assertEquals("河北省石家庄市裕华区学府东路88号滹沱理工学院第四教学楼", text(a, R.id.address_info_contents_snippet));
        a.findViewById(R.id.new_location_search_image).performClick();
        // With the search box open, the first back only closes it; the second back finishes the
        // screen.
        back(a);
        assertNotEquals(View.VISIBLE, a.findViewById(R.id.new_location_search_edt).getVisibility());
        assertFalse(a.isFinishing());
        back(a);
        assertTrue(a.isFinishing());
    }

    /**
     * Each test calls this before building a screen; the permission grant and the last known GPS
     * location are set on the application's shadows.
     */
    private void fix(double lat, double lon) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location loc = new Location(LocationManager.GPS_PROVIDER);
        loc.setLatitude(lat);
        loc.setLongitude(lon);
        loc.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, loc);
    }

    /**
     * Every screen in these tests is started with these two extras.
     */
    private Intent intent(Class<?> screen, String url, String userId) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("url", url).putExtra("userId", userId);
    }

    /**
     * Always uses userId map1, whatever the test.
     */
    private NewLocationActivity newLocation(String url) {
        return Robolectric.buildActivity(NewLocationActivity.class, intent(NewLocationActivity.class, url, "map1")).setup().get();
    }

    private DwqdActivity dwqd(String url, String userId) {
        return Robolectric.buildActivity(DwqdActivity.class, intent(DwqdActivity.class, url, userId)).setup().get();
    }

    /**
     * With ("in1", 114.51, 38.04, 100) the body is
     * {"userId":"in1","jd":"114.51","wd":"38.04","dwbj":100.0}: jd and wd are quoted strings and
     * dwbj is a bare number.
     */
    private void setPoint(String userId, double jd, double wd, double dwbj) throws Exception {
        final Message[] reply = new Message[1];
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Copied because the looper recycles the message once handleMessage returns, which
                // would clear the fields checked below.
                reply[0] = Message.obtain(msg);
            }
        };
        QdxxtjConnection connection = new QdxxtjConnection("{\"userId\":\"" + userId + "\",\"jd\":\"" + jd + "\",\"wd\":\"" + wd + "\",\"dwbj\":" + dwbj + "}",
                handler, api, "3");
        assertTrue(HostApplication.await(() -> reply[0] != null));
        assertEquals(2, reply[0].what);
        // Waits up to 2000 ms for the connection thread and then requires it to have ended, so no
        // request is left running into the next step.
        connection.join(2000);
        assertFalse(connection.isAlive());
    }

    /**
     * Only findViewById is needed, so any Activity works; the radius dialog is the latest one
     * shown after the click.
     */
    private static void setRadius(Activity a, String radius) {
        a.findViewById(R.id.new_location_set_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_msg)).setText(radius);
        dialog.findViewById(R.id.btn_pos).performClick();
    }

    /**
     * The same icon opens the search box when it is hidden and submits the keyword when it is
     * shown; idling afterwards runs the posted work before the caller reads the list.
     */
    private static void search(Activity a, String keyword) {
        View icon = a.findViewById(R.id.new_location_search_image);
        if (a.findViewById(R.id.new_location_search_edt).getVisibility() != View.VISIBLE) {
            icon.performClick();
        }
        ((EditText) a.findViewById(R.id.new_location_search_edt)).setText(keyword);
        icon.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Four events at x 100, 10 ms apart, go through the refresh layout: with dy -300 y runs 200,
     * 50, -100, -100 (an upward drag) and with dy 300 it runs 200, 350, 500, 500 (a downward
     * pull). Idling before lets a pending scroll settle, idling after runs the load.
     */
    private static void swipe(Activity a, float dy) {
        shadowOf(Looper.getMainLooper()).idle();
        View layout = a.findViewById(R.id.new_location_address_refresh);
        long t = SystemClock.uptimeMillis();
        float[] ys = {200, 200 + dy / 2, 200 + dy, 200 + dy};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, actions[i], 100, ys[i], 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static long clocks() {
        // getAllStackTraces lists only live threads, so a thread that has ended drops out of the
        // count.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getClass().getName().equals(DwqdActivity.class.getName() + "$TimeThread")).count();
    }

    private static void back(Activity a) {
        // Activity acts on back when the up follows a tracked down, so both events are sent.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private static String text(Activity a, int viewId) {
        // Searching from the decor view also finds views outside the content layout, such as the
        // snackbar's text; a missing view gives null.
        TextView view = a.getWindow().getDecorView().findViewById(viewId);
        return view == null ? null : view.getText().toString();
    }
}
