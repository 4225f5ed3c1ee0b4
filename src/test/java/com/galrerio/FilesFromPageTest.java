/*
 * Drives a web page's file input through WebviewActivity under Robolectric, from the page's
 * request to the value its callback receives. A bridge call to chooseFileType sets the allowed
 * type and count. onShowFileChooser, or the older openFileChooser, then opens an action sheet
 * dialog. A tapped sheet row starts a camera, picker, crop, filter or document screen, and that
 * screen's result goes back through receiveResult. The helpers cover one hop each and must run in
 * order: open, pageAsksFiles, tap, play, then answer. Values reach page only through the
 * callbacks, so its contents and size show how often the page was answered and with what.
 */
package com.galrerio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldario.chooseFile.ChooseFileActivity;
import com.daldario.chooseFile.DocBean;
import com.daldario.chooseFile.adapter.FileListAdapter;
import com.daldario.takePhoto.activity.CutImageActivity;
import com.daldario.takePhoto.activity.ImgFliterActivity;
import com.daldario.takePhoto.activity.PhotoPickerActivity;
import com.galrerio.activity.WebviewActivity;
import com.galrerio.base.X5WebView;
import com.galrerio.update.Contact;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Native graphics mode gives real bitmap pixels, which the JPEG, crop, filter and rotation checks
 * encode, decode and sample.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilesFromPageTest {
    /**
     * Holds the activity built by the latest open call; tap and answer read the intents it started
     * and feed results back to it.
     */
    private WebviewActivity web;
    /**
     * Records each callback value in order: Arrays.toString of the Uri array for the new API,
     * String.valueOf for the old one, or null when the chooser answered with nothing.
     */
    private final List<String> page = new ArrayList<>();

    @After
    public void resetChoice() {
        // albumToFilter switches the static choice mode to MUI, and resetting it to BOOTSTRAP
        // after each test keeps later tests in the same JVM on the picker-to-page flow.
        Contact.IMG_CHOISE_TYPE = Contact.BOOTSTRAP;
    }

    private WebView open() {
        // Storage is granted before setup, so the activity starts without a pending storage
        // request unless a test denies it afterwards.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        web = Robolectric.buildActivity(WebviewActivity.class).setup().get();
        // Drops the intents started during setup, so the first getNextStartedActivity after a tap
        // returns the intent that tap started.
        shadowOf(web).clearNextStartedActivities();
        // The X5 wrapper's getView returns the platform WebView here, and its shadow exposes the
        // registered JavaScript interface and the chrome client.
        return (WebView) ((X5WebView) web.findViewById(R.id.webview)).getView();
    }

    /**
     * Acts as the page: it tells the bridge the type and maximum count first, then opens the
     * chooser with a callback that appends to page; no FileChooserParams are passed.
     */
    private void pageAsksFiles(int type, int max) {
        WebView view = open();
        ((WebviewActivity.WebViewInterface) shadowOf(view).getJavascriptInterface("webviewInterface")).chooseFileType(type, max, null);
        shadowOf(view).getWebChromeClient().onShowFileChooser(view, new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                // Stores a null answer as a real null rather than the string "null", so cancels
                // compare equal to lists holding null.
                page.add(value == null ? null : Arrays.toString(value));
            }
        }, null);
    }

    private LinearLayout sheet() {
        // The sheet is the most recently shown dialog, and each child of lLayout_content is a
        // TextView row for one offered source.
        return ShadowDialog.getLatestDialog().findViewById(R.id.lLayout_content);
    }

    /**
     * Clicks every row whose text equals item, then returns the intent the click started, or null
     * if no row matched or nothing was started.
     */
    private Intent tap(String item) {
        LinearLayout sheet = sheet();
        for (int i = 0; i < sheet.getChildCount(); i++) {
            if (item.equals(((TextView) sheet.getChildAt(i)).getText().toString())) {
                sheet.getChildAt(i).performClick();
            }
        }
        return shadowOf(web).getNextStartedActivity();
    }

    private <T extends Activity> T play(Class<T> screen, Intent started) {
        // Builds and fully sets up the target screen from the exact intent the web activity
        // started, as the system would after startActivityForResult.
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    private void answer(Intent started, Activity screen) {
        // Passes the screen's result code and data to the web activity against the original
        // request intent, which lets the activity match the request code.
        shadowOf(web).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /**
     * Builds the expected page entry for the given files; for one file it gives a single-element
     * bracketed list of its file Uri.
     */
    private static String uris(File... files) {
        Uri[] uris = new Uri[files.length];
        for (int i = 0; i < files.length; i++) {
            uris[i] = Uri.fromFile(files[i]);
        }
        return Arrays.toString(uris);
    }

    /**
     * Writes a 400x300 JPEG with a background of red 200, green 80, blue 30 and a circle of radius
     * 75 at (133,150) in Paint's default black. The filter test samples dark and background pixels
     * after cropping, filtering and rotation.
     */
    private static File jpeg(String name) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        // Creates any subfolder in the name, such as DCIM, so the stream can be opened.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 80, 30));
        new Canvas(bitmap).drawCircle(133, 150, 75, new Paint());
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    @Test
    public void actionSheetOffersByTypeAndCancelGivesNull() {
        // Type 0 offers only the document row.
        pageAsksFiles(0, 0);
        assertEquals(1, sheet().getChildCount());
        assertEquals("选择文件", ((TextView) sheet().getChildAt(0)).getText().toString());
        // Type 1 puts the camera row first, and a maximum of 0 reaches the picker as a desired
        // count of 1.
        pageAsksFiles(1, 0);
        assertEquals("手机拍照", ((TextView) sheet().getChildAt(0)).getText().toString());
        assertEquals(1, tap("手机相册").getIntExtra("mDesireImageCount", 0));
        // Only this fresh sheet's cancel answers the page; the two earlier callbacks were never
        // given a result, so page holds exactly one null.
        pageAsksFiles(1, 3);
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_cancel).performClick();
        assertEquals(Arrays.asList((String) null), page);
    }

    @Test
    public void cameraPhotoReachesPage() throws Exception {
        pageAsksFiles(1, 3);
        Intent camera = tap("手机拍照");
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Writing a 64x48 JPEG to the camera intent's output Uri plays the camera app's part; the
        // width check later shows the page got this very image.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = web.getContentResolver().openOutputStream(output)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // RESULT_OK arrives with no data, so the activity must use the output Uri it chose itself.
        shadowOf(web).receiveResult(camera, Activity.RESULT_OK, null);
        // Strips the brackets from the single recorded Uri to get the saved photo's file.
        File photo = new File(Uri.parse(page.get(0).replaceAll("[\\[\\]]", "")).getPath());
        assertEquals(Arrays.asList(uris(photo)), page);
        assertEquals(64, BitmapFactory.decodeFile(photo.getPath()).getWidth());
        // Checks that the last broadcast the app sent names the photo's file Uri.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(Uri.fromFile(photo), sent.get(sent.size() - 1).getData());
    }

    @Test
    public void oldFileInputGetsOneUri() throws Exception {
        WebView view = open();
        // The old single-Uri callback records String.valueOf, so the expected entry is a bare Uri
        // string without brackets.
        shadowOf(view).getWebChromeClient().openFileChooser(new ValueCallback<Uri>() {
            @Override
            public void onReceiveValue(Uri value) {
                page.add(String.valueOf(value));
            }
        }, "", "");
        Intent chooser = tap("选择文件");
        File doc = new File(Environment.getExternalStorageDirectory(), "plan.doc");
        // An empty .doc file in storage is enough for the chooser to list it as the first row.
        new FileOutputStream(doc).close();
        ChooseFileActivity screen = play(ChooseFileActivity.class, chooser);
        ((RecyclerView) screen.findViewById(R.id.file_list)).getChildAt(0).performClick();
        // Confirming with queren after the row click returns the selection.
        screen.findViewById(R.id.queren).performClick();
        answer(chooser, screen);
        assertEquals(Arrays.asList(Uri.fromFile(doc).toString()), page);
    }

    @Test
    public void pickerReturnsChosenImagesUpToMax() throws Exception {
        File[] images = {jpeg("DCIM/a.jpg"), jpeg("DCIM/b.jpg"), jpeg("DCIM/c.jpg")};
        // A text file beside the JPEGs must not appear, as the grid count below shows.
        new FileOutputStream(new File(images[0].getParent(), "notes.txt")).close();
        pageAsksFiles(1, 2);
        Intent picker = tap("手机相册");
        PhotoPickerActivity screen = play(PhotoPickerActivity.class, picker);
        GridView grid = screen.findViewById(R.id.photo_picker_grid);
        // The grid holds one leading cell before the three images, so image positions run from 1
        // to 3.
        assertEquals(1 + images.length, grid.getAdapter().getCount());
        // Clicks all three images with a maximum of 2; the third click is refused with the limit
        // toast.
        for (int i = 1; i <= 3; i++) {
            grid.performItemClick(null, i, i);
        }
        assertEquals("最多只能选择2张图片", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // Position 0 at the limit also toasts and starts no activity, so the leading cell obeys
        // the same cap.
        grid.performItemClick(null, 0, 0);
        assertEquals("最多只能选择2张图片", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
        // The commit returns the two accepted images, grid items 1 and 2, in click order.
        screen.findViewById(R.id.photo_picker_commit).performClick();
        File first = new File((String) grid.getAdapter().getItem(1));
        File second = new File((String) grid.getAdapter().getItem(2));
        answer(picker, screen);
        assertEquals(Arrays.asList(uris(first, second)), page);
        // A later scan that is cancelled must not answer the page again, because the picker result
        // already used the callback; page stays at one entry.
        web.new WebViewInterface().appscan();
        shadowOf(web).receiveResult(shadowOf(web).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals(1, page.size());
    }

    /**
     * In MUI mode a picked image goes to cropping and then filtering instead of straight to the
     * page; returns the filter intent started after the crop result.
     */
    private Intent albumToFilter() throws Exception {
        Contact.IMG_CHOISE_TYPE = Contact.MUI;
        File original = jpeg("DCIM/a.jpg");
        pageAsksFiles(1, 2);
        Intent picker = tap("手机相册");
        PhotoPickerActivity pick = play(PhotoPickerActivity.class, picker);
        ((GridView) pick.findViewById(R.id.photo_picker_grid)).performItemClick(null, 1, 1);
        answer(picker, pick);
        Intent cut = shadowOf(web).getNextStartedActivity();
        // The crop screen receives the picked file's path as old_image_path.
        assertEquals(original.getPath(), cut.getStringExtra("old_image_path"));
        CutImageActivity crop = play(CutImageActivity.class, cut);
        crop.findViewById(R.id.cut_image_ok).performClick();
        answer(cut, crop);
        return shadowOf(web).getNextStartedActivity();
    }

    @Test
    public void cropThenFilterSavesEffectOverFile() throws Exception {
        Intent filter = albumToFilter();
        ImgFliterActivity effects = play(ImgFliterActivity.class, filter);
        // All seven effect previews must have drawables, rendered from the cropped image.
        int[] thumbs = {R.id.activity_img_filiter_item_img1, R.id.activity_img_filiter_item_img2, R.id.activity_img_filiter_item_img3,
                R.id.activity_img_filiter_item_img4, R.id.activity_img_filiter_item_img5, R.id.activity_img_filiter_item_img6,
                R.id.activity_img_filiter_item_img7};
        for (int id : thumbs) {
            assertNotNull(((ImageView) effects.findViewById(id)).getDrawable());
        }
        // Picks the third effect, rotates once, then confirms.
        effects.findViewById(R.id.activity_img_filiter_item3).performClick();
        effects.findViewById(R.id.img_filiter_toplayout_rotation).performClick();
        effects.findViewById(R.id.activity_img_filiter_ok).performClick();
        answer(filter, effects);
        // The filter writes its result to the path passed as imgPath, and the page receives
        // exactly that file.
        File saved = new File(filter.getStringExtra("imgPath"));
        assertEquals(Arrays.asList(uris(saved)), page);
        Bitmap result = BitmapFactory.decodeFile(saved.getPath());
        // A width of 300 from the 400x300 source shows the saved image was turned a quarter.
        assertEquals(300, result.getWidth());
        // Samples two points: the first must be dark, with red under 40, and the second must have
        // red above 80 with red and blue within 8, unlike the source background's 200 and 30.
        int top = result.getPixel(150, 40);
        int left = result.getPixel(40, 150);
        assertTrue(Color.red(top) < 40);
        assertTrue(Color.red(left) > 80 && Math.abs(Color.red(left) - Color.blue(left)) < 8);
    }

    @Test
    public void documentsChosenReachPageAndSearchFilters() throws Exception {
        File dir = Environment.getExternalStorageDirectory();
        // Creates five empty files, two of them in a subfolder; with pic.jpg added, the count of 5
        // below shows the JPEG is not listed.
        for (String name : new String[]{"plan.doc", "report.docx", "Docs/budget.xls", "Docs/grades.xlsx", "notes.txt"}) {
            new File(dir, name).getParentFile().mkdirs();
            new FileOutputStream(new File(dir, name)).close();
        }
        jpeg("pic.jpg");
        pageAsksFiles(0, 0);
        Intent chooser = tap("选择文件");
        // Denied storage at screen start gives an empty list and a toast; granting and replaying
        // the recorded request fills it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ChooseFileActivity screen = play(ChooseFileActivity.class, chooser);
        RecyclerView list = screen.findViewById(R.id.file_list);
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals("未获取到信息", ShadowToast.getTextOfLatestToast());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        // Answers the recorded permission request as granted so the screen lists the files again.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(5, list.getAdapter().getItemCount());
        EditText search = screen.findViewById(R.id.inputsearch);
        // A query matching nothing empties the adapter and shows the no-match toast.
        search.setText("zzz");
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals("没有您要查找的信息", ShadowToast.getTextOfLatestToast());
        // Among the five names only report.docx contains "re"; the list is measured and laid out
        // because children exist only after layout.
        search.setText("re");
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals(1, list.getChildCount());
        assertEquals("report.docx", ((TextView) list.getChildAt(0).findViewById(R.id.choose_file_name)).getText().toString());
        list.getChildAt(0).performClick();
        screen.findViewById(R.id.queren).performClick();
        answer(chooser, screen);
        assertEquals(Arrays.asList(uris(new File(dir, "report.docx"))), page);
    }

    @Test
    public void backAndCancelGivePageNull() throws Exception {
        pageAsksFiles(0, 0);
        Intent chooser = tap("选择文件");
        ChooseFileActivity files = play(ChooseFileActivity.class, chooser);
        // The back control ends the chooser with no data, so the page receives null.
        files.findViewById(R.id.choosefile_back).performClick();
        answer(chooser, files);
        // Runs the album, crop and filter path once per cancel control after choosing the first
        // effect; neither sets result data, so with the chooser's back the page gets three nulls.
        for (int button : new int[]{R.id.activity_img_filiter_cancle, R.id.img_filiter_toplayout_back}) {
            Intent filter = albumToFilter();
            ImgFliterActivity effects = play(ImgFliterActivity.class, filter);
            effects.findViewById(R.id.activity_img_filiter_item1).performClick();
            effects.findViewById(button).performClick();
            // Draws the window after the cancel so that any work drawing triggers runs before the
            // result is read.
            effects.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
            assertEquals(null, shadowOf(effects).getResultIntent());
            answer(filter, effects);
        }
        assertEquals(Arrays.asList(null, null, null), page);
    }

    @Test
    public void fileListShowsNamesAndDeleteSendsPosition() {
        final List<Message> sent = new ArrayList<>();
        // Keeps copies because the looper recycles each message once handleMessage returns.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                sent.add(Message.obtain(msg));
            }
        };
        List<DocBean> beans = new ArrayList<>();
        // The second name is non-ASCII, which checks it is shown as given.
        for (String name : new String[]{"plan.doc", "报告.xlsx"}) {
            DocBean bean = new DocBean();
            bean.setName(name);
            beans.add(bean);
        }
        // Uses a bare RecyclerView with the adapter, so no screen is needed; measuring and layout
        // create the rows.
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new LinearLayoutManager(RuntimeEnvironment.getApplication()));
        list.setAdapter(new FileListAdapter(RuntimeEnvironment.getApplication(), beans, handler));
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals("报告.xlsx", ((TextView) list.getChildAt(1).findViewById(R.id.file_name)).getText().toString());
        // Delete on the second row posts what 2 with the row position 1 as obj, which the main
        // looper delivers when idled.
        list.getChildAt(1).findViewById(R.id.delete_file).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, sent.get(0).what);
        assertEquals(1, sent.get(0).obj);
    }
}
