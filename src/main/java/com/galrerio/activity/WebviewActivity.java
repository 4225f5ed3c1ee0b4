/*
 * Shows a web page in an X5WebView and lets the page reach native features through a JavaScript
 * bridge, a file chooser, a QR scanner and an update check. doBusiness picks the URL from the
 * intent extras, builds the two handlers, asks for permissions, loads the page, adds a progress
 * bar and calls init to attach the chrome client, the bridge and the download listener, then
 * starts the update check on a worker thread that reports back through updateHandler. When the
 * page opens a file input, the chrome client stores the callback and promptDialog starts a camera,
 * gallery or file picker. onActivityResult may pass the result through crop and filter screens
 * before answerFilePathCallback hands file Uris to the stored callback and clears it, so each
 * request is answered once. The page is expected to call chooseFileType first, because the chooser
 * reads fileType and maxnum from it, and download sets openfilename for msg_handler to open once
 * the file arrives.
 */
package com.galrerio.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.study.fileselectlibrary.bean.FileItem;
import com.daldario.chooseFile.ChooseFileActivity;
import com.daldario.chooseFile.DocBean;
import com.daldario.takePhoto.ChoosePhotoTools.ImageCaptureManager;
import com.daldario.takePhoto.TakePhoto;
import com.daldario.takePhoto.Tools.ActionSheetDialog;
import com.daldario.takePhoto.activity.CutImageActivity;
import com.daldario.takePhoto.activity.ImgFliterActivity;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.zbar.lib.CaptureActivity;
import com.galrerio.R;
import com.galrerio.TzFileDownloadConnection;
import com.galrerio.activity.ddsz.NewLocationActivity;
import com.galrerio.activity.dwqd.DwqdActivity;
import com.galrerio.activity.fjxz.ImageWebViewActivity;
import com.galrerio.base.AppEvent;
import com.galrerio.base.BaseActivity;
import com.galrerio.base.BaseActivityManager;
import com.galrerio.base.X5WebView;
import com.galrerio.update.Contact;
import com.galrerio.update.FileProgressDialog;
import com.galrerio.update.UpdateInfo;
import com.galrerio.update.UpdateInfoService;
import com.galrerio.utils.NewOpenFile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

public class WebviewActivity extends BaseActivity {
    private final static int FILE_CODE = 100;
    /**
     * Requested as one group in doBusiness on API 23 and above, but only when read storage or one
     * of the two location permissions is missing; camera, phone state and write storage are not
     * checked there.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Passed to ChooseFileActivity as its "max" extra when the file sheet item is chosen.
     */
    private int defaultCount = 10;
    private static final int FILE_SELECT_MAX_COUNT = 10;
    private List<File> filelist;
    private static final int REQUEST_FILE = 55;
    private static final int REQUEST_CAMERA_CODE = 11;
    private static final int REQUEST_PREVIEW_CODE = 22;
    private static final int REQUEST_IMAGE_CUT = 33;
    private static final int REQUEST_IMAGE_Filiter = 44;
    /**
     * Created in init and used by both the camera path (REQUEST_CODE_PERMISSION result) and the
     * crop and filter results to record the current photo and add it to the gallery.
     */
    private ImageCaptureManager captureManager;
    private int fileType;
    /**
     * Reused buffer: answerFilePathCallback clears it and refills it on every answer.
     */
    private ArrayList<String> imagePaths = null;
    /**
     * Starts at 1, becomes 6 in doBusiness in BOOTSTRAP mode, and is overwritten by chooseFileType
     * with a floor of 1; it is passed to TakePhoto for gallery picks.
     */
    private int maxnum = 1;
    /**
     * Multi-file callback stored by onShowFileChooser; it receives a Uri array or null and is set
     * to null once answered.
     */
    public ValueCallback mFilePathCallback;
    /**
     * Single-file callback stored by openFileChooser; it receives one Uri or null and is set to
     * null once answered.
     */
    public ValueCallback mFilePathCallback4;
    private X5WebView tzgg_webview;
    PushAgent mPushAgent;
    private MyWebChromeClient mWebChromeClient;
    private WebViewInterface webviewInterface;
    private String url;
    private ArrayList<FileItem> allFileItemList = new ArrayList<>();
    private TextView title;
    private ImageView back;
    private RelativeLayout toptitle;
    /**
     * Static reference assigned in doBusiness; used to build dialogs, the push agent, the update
     * service and the launcher badge.
     */
    public static Activity context;
    private String splx;
    /**
     * Read from the "index" extra; 99 switches the screen to news mode, loading splx with the
     * title bar shown, and makes a key press finish the activity.
     */
    private int index;
    public String flag;
    /**
     * Created in doBusiness and handed to TzFileDownloadConnection; what 17 opens the file at
     * openfilename, any other what shows msg.obj as a toast.
     */
    Handler msg_handler;
    /***
     * 应用信息的描述对象
     */
    public UpdateInfo info;
    /***
     * 应用信息的操作对象
     */
    UpdateInfoService updateInfoService;
    /**
     * 自定义的文件下载进度对话框
     */
    private FileProgressDialog updateprogressDialog;
    /**
     * Posted by checkup once update info is fetched and also handed to downLoadFile; every message
     * it gets evaluates isNeedUpdate again.
     */
    Handler updateHandler;
    /**
     * Only the value "T" makes doBusiness start the update check.
     */
    private String CheckUpdate = "T";
    /**
     * Set by the download bridge method before the download starts, and read by msg_handler when
     * the download reports what 17.
     */
    public String openfilename;
    /**扫描二维码返回数据**/
    private String scanResult;
    /***
     * CallPhone
     */
    private static int CODE_FOR_CALL_PERMISSION = 0;
    /**
     * Shares the value 0 with CODE_FOR_CALL_PERMISSION; as a request code it marks the QR scanner
     * result.
     */
    public static final int REQUEST_CODE = 0;
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Shares the value 1 with REQUEST_EXTERNAL_STORAGE, so both the permission request in
     * doBusiness and initPermissionForCamera report to the same branch of
     * onRequestPermissionsResult; in onActivityResult the same value marks a camera capture.
     */
    private static final int REQUEST_CODE_PERMISSION = 1;
    private String[] typeArray;
    /**
     * Added inside the web view in doBusiness and driven by MyWebChromeClient.onProgressChanged.
     */
    private ProgressBar mProgressBar;
    @Override
    public int initLayout() {
        return R.layout.activity_webview;
    }

    @Override
    public void widgetHandle(Message msg) {

    }

    @Override
    public void initParms(Bundle parms) {

    }

    @Override
    public void doBusiness(Context mContext) {
        context = this;
        toptitle = (RelativeLayout) findViewById(R.id.webtop);
        title = (TextView) findViewById(R.id.title);
        back = (ImageView) findViewById(R.id.back);
        // In BOOTSTRAP mode up to six images may be picked, and promptDialog then uses TakePhoto
        // mode 1 instead of 5 for the gallery.
        if (Contact.BOOTSTRAP.equals(Contact.IMG_CHOISE_TYPE)) {
            maxnum = 6;
        }
        String uri = getIntent().getStringExtra("url");
        splx = getIntent().getStringExtra("splx");
        index = getIntent().getIntExtra("index", 0);
        // Steps the web history back and then finishes, so the activity closes whatever the
        // history held.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tzgg_webview.goBack();
                finish();
            }
        });
        // A missing or empty "url" extra falls back to the server address from Contact.
        if (uri != null && !"".equals(uri)) {
            url = uri;
        } else {
            url = Contact.getServerAddress();
        }
        // Built on the UI thread in doBusiness, so the download thread's messages are handled
        // there and may start activities or show toasts.
        msg_handler = new Handler() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.N)
            public void handleMessage(Message msg) {
                if (msg.what == 17) {
                    // The suffix check is case-sensitive for the listed forms only: "a.png" and
                    // "a.JPEG" open in ImageWebViewActivity, while "a.Jpg" goes to NewOpenFile.
                    if (openfilename.endsWith("jpg") || openfilename.endsWith("JPG") || openfilename.endsWith("JPEG") || openfilename.endsWith("jpeg") || openfilename.endsWith("png") || openfilename.endsWith("PNG")) {
                        //浏览图片
                        Intent intent = new Intent(cont, ImageWebViewActivity.class);
                        intent.putExtra("imagepath", openfilename);
                        startActivity(intent);
                    } else {
                        File file = new File(openfilename);
                        // A file that is not there is ignored without any message.
                        if (file != null && file.exists()) {
                            NewOpenFile nof = new NewOpenFile(cont);
                            nof.open(file);
                        }
                    }
                } else {
                    // Every message other than 17 must carry a non-null obj, since toString is
                    // called on it.
                    Toast.makeText(cont, msg.obj.toString(), Toast.LENGTH_LONG).show();
                }
            }
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { //判断版本是否不低于23
            int readFlag = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            int coarseFlag = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
            int fineFlag = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
            if (readFlag != PackageManager.PERMISSION_GRANTED ||
                    coarseFlag != PackageManager.PERMISSION_GRANTED ||
                    fineFlag != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
            }
        }
        tzgg_webview = (X5WebView) findViewById(R.id.webview);
        // News mode replaces the URL with the "splx" extra even when a "url" extra was given.
        if (index == 99) {
            url = splx;
            toptitle.setVisibility(View.VISIBLE);
            title.setText("新闻");
        }
        tzgg_webview.loadUrl(url);
        Log.e(TAG, "shouldOverrideUrlLoading: " + tzgg_webview.getX5WebViewExtension());
        //实例化进度条 第一个参数context为当前上下文，第二个参数attrs 您可以自定义额外的属性(不常用)
        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);

        //实例化LinearLayout.LayoutParams 作为自定义的布局参数
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 10);
        mProgressBar.setLayoutParams(layoutParams);
        //设置初始进度
        mProgressBar.setProgress(0);
        //将进度条添加到当前页面中
        tzgg_webview.addView(mProgressBar);
        // Must run before any file chooser or picker result arrives, because captureManager and
        // the chrome client are created there.
        init();
        updateHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Log.e("ChooseActivity", "============handleMessage: 如果有更新就提示=========");
                // Either shows the update dialog or marks the app as current in the static islast
                // flag.
                if (updateInfoService.isNeedUpdate()) {
                    showUpdateDialog();
                } else {
                    islast = true;
                }
            }
        };
        if ("T".equals(CheckUpdate)) {
            checkup();
        }
    }

    private void checkup() {
        // Fetches update info off the UI thread and posts back to updateHandler; if anything
        // throws, the stack trace is printed and the handler is never told, so no dialog appears.
        new Thread() {
            @Override
            public void run() {
                try {
                    updateInfoService = new UpdateInfoService(context);
                    info = updateInfoService.getUpDateInfo();
                    updateHandler.sendEmptyMessage(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * 是否已是最新版本
     */
    public static boolean islast = true;

    /***
     * 更新提示的对话框
     */
    public void showUpdateDialog() {
        // The dialog cannot be dismissed by back or outside taps, so the user must pick one of the
        // two buttons.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setTitle("请升级APP至版本: " + info.getVersion());
        builder.setMessage(info.getDescription());
        // 更新
        builder.setCancelable(false);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The download starts only while external storage is mounted; otherwise a toast is
                // shown and nothing else happens.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    downFile(info.getUrl());
                } else {
                    Toast.makeText(context, "SD卡不可用，请插入SD卡", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // 稍后更新
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // When info.isUpdate() is true, cancelling closes this screen; otherwise the
                // dialog just closes and the page stays.
                if (info.isUpdate()) {
                    finish();

                }
            }
        });
        Dialog noticeDialog = builder.create();
        noticeDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK runs the request-code switch; the custom result 200 is handled for the
        // file picker, and any other result cancels the pending chooser callback.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_PERMISSION:
                    // Camera capture: the photo path comes from captureManager, not from the
                    // returned intent, and the callback is only answered when a path is set.
                    if (captureManager.getCurrentPhotoPath() != null) {
                        captureManager.galleryAddPic();
                        ArrayList<String> paths = new ArrayList<>();
                        paths.add(captureManager.getCurrentPhotoPath());
                        answerFilePathCallback(paths);
                    }
                    break;
                case REQUEST_CAMERA_CODE:
                    boolean isNeedCut = data.getBooleanExtra("result_img_cut", false);
                    boolean isNeedCutLvJing = data.getBooleanExtra("result_img_cut_lvjing", false);
                    // When cropping is asked for, only the first selected image goes to
                    // CutImageActivity and the filter flag is passed along; an empty selection
                    // answers nothing.
                    if (isNeedCut) {
                        if (data.getStringArrayListExtra("select_result") != null && data.getStringArrayListExtra("select_result").size() > 0) {
                            Intent intent = new Intent(WebviewActivity.this, CutImageActivity.class);
                            String firstPath = data.getStringArrayListExtra("select_result").get(0);
                            intent.putExtra("old_image_path", firstPath);
                            intent.putExtra("result_img_cut_lvjing", isNeedCutLvJing);
                            startActivityForResult(intent, REQUEST_IMAGE_CUT);
                        }
                    } else {
                        answerFilePathCallback(data.getStringArrayListExtra("select_result"));
                    }
                    break;
                case REQUEST_IMAGE_CUT:
                    final ArrayList<String> cut_pathList = new ArrayList<String>();
                    cut_pathList.addAll(data.getStringArrayListExtra("cut_result_image_path"));
                    boolean isNeedLvJing = data.getBooleanExtra("result_img_cut_lvjing", false);

                    // With the filter flag set, the first cropped image goes on to
                    // ImgFliterActivity and the answer waits for REQUEST_IMAGE_Filiter; otherwise
                    // it is recorded and added to the gallery before answering.
                    if (isNeedLvJing) {
                        Intent intent_filiter = new Intent(cont, ImgFliterActivity.class);
                        intent_filiter.putExtra("imgPath", cut_pathList.get(0));
                        startActivityForResult(intent_filiter, REQUEST_IMAGE_Filiter);
                    } else {
                        //存储文件变量
                        captureManager.setCurrentPhotoPath(cut_pathList.get(0));
                        captureManager.galleryAddPic();
                        answerFilePathCallback(cut_pathList);
                    }
                    break;
                case REQUEST_IMAGE_Filiter:
                    // The filtered image path replaces the current photo and is added to the
                    // gallery before it is handed to the page.
                    final ArrayList<String> filiter_pathList = new ArrayList<String>();
                    filiter_pathList.addAll(data.getStringArrayListExtra("filiter_imgPath"));
                    captureManager.setCurrentPhotoPath(filiter_pathList.get(0));
                    captureManager.galleryAddPic();
                    answerFilePathCallback(filiter_pathList);
                    break;
                case REQUEST_PREVIEW_CODE:
                    answerFilePathCallback(data.getStringArrayListExtra("preview_result"));
                    break;
                case REQUEST_FILE:
                    ArrayList<String> filepathList = new ArrayList<>();
                    ArrayList<DocBean> file = new ArrayList<>();
                    // ChooseFileActivity returns a serializable list of DocBean under "file"; only
                    // each entry's path is passed to the page.
                    file.addAll((List<DocBean>) data.getSerializableExtra("file"));
                    for (int i = 0; i < file.size(); i++) {
                        filepathList.add(file.get(i).getPath());
                    }
                    answerFilePathCallback(filepathList);
                    break;
                case REQUEST_CODE:
                    if (data != null) {
                        //处理扫描结果（传给页面）
                        Bundle bundle = data.getExtras();
                        if (bundle != null) {
                            // Result type 1 carries the decoded text and type 2 means decoding
                            // failed; any other type is ignored.
                            if (bundle.getInt("result_type") == 1) {
                                scanResult = bundle.getString("result_string");
                                // 转义后作为JS字符串参数传入；javascript: URL 会先百分号解码，故 % 写作 %25
                                String jsArg = scanResult == null ? null : scanResult.replace("\\", "\\\\")
                                        .replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r").replace("%", "%25");
                                // Worked example: a result a'b%c becomes a\'b%25c, the javascript
                                // URL is percent-decoded back to a\'b%c, and the page's scanresult
                                // receives a'b%c. A null result is joined as the text null.
                                tzgg_webview.loadUrl("javascript:scanresult('" + jsArg + "')");
                            } else if (bundle.getInt("result_type") == 2) {
                                Toast.makeText(cont, "解析二维码失败", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                    break;
                default:
                    // Any other request code with RESULT_OK is treated as a picker result and
                    // answered from "select_result".
                    answerFilePathCallback(data.getStringArrayListExtra("select_result"));
                    break;
            }
        } else if (resultCode == 200) {
            // Result code 200 carries FileItem parcelables under "file"; only FILE_CODE is
            // handled, and an empty list leaves the callback unanswered.
            ArrayList<FileItem> resultFileList = data.getParcelableArrayListExtra("file");
            if (requestCode == FILE_CODE) {
                ArrayList<String> filepathList = new ArrayList<>();
                filelist = new ArrayList<File>();
                {
                    if (resultFileList.size() > 0) {
                        //自定义filePicker
                        for (int i = 0; i < resultFileList.size(); i++) {
                            FileItem fileItem = resultFileList.get(i);
                            String path = fileItem.getPath();
                            filepathList.add(path);
                        }
                        answerFilePathCallback(filepathList);
                    }
                }
            }
        } else {
            // Cancelling answers the pending callback with null so that the web view can open a
            // chooser again.
            cancelFilePathCallback(null);
        }
    }

    /**
     * paths must not be null, since addAll throws on null. Each path becomes a file Uri; the
     * multi-file callback is preferred when both are set and gets all Uris, while the single-file
     * callback gets only the first, e.g. three paths give it uriArray[0]. An empty list answers
     * with null.
     */
    private void answerFilePathCallback(ArrayList<String> paths) {
        if (imagePaths == null) {
            imagePaths = new ArrayList<>();
        }
        imagePaths.clear();
        imagePaths.addAll(paths);
        if (mFilePathCallback != null) {
            if (imagePaths.size() > 0) {
                Uri[] uriArray = new Uri[imagePaths.size()];
                for (int i = 0; i < imagePaths.size(); i++) {
                    File file = new File(imagePaths.get(i));
                    Uri uri = Uri.fromFile(file);
                    uriArray[i] = uri;
                    Log.d(TAG, "answerFilePathCallback: " + uri);
                }
                mFilePathCallback.onReceiveValue(uriArray);
                mFilePathCallback = null;
            } else {
                mFilePathCallback.onReceiveValue(null);
                mFilePathCallback = null;
            }
        } else if (mFilePathCallback4 != null) {
            if (imagePaths.size() > 0) {
                Uri[] uriArray = new Uri[imagePaths.size()];
                for (int i = 0; i < imagePaths.size(); i++) {
                    File file = new File(imagePaths.get(i));
                    Uri uri = Uri.fromFile(file);
                    uriArray[i] = uri;
                    Log.d(TAG, "answerFilePathCallback: " + uri);
                }
                mFilePathCallback4.onReceiveValue(uriArray[0]);
                mFilePathCallback4 = null;
            } else {
                mFilePathCallback4.onReceiveValue(null);
                mFilePathCallback4 = null;
            }
        }
    }

    @Override
    public void initQtData() {

    }

    @Override
    public boolean widgetOnKey(final int keyCode, KeyEvent keyEvent) {
        boolean handled = false;
        if (tzgg_webview != null) {
            if (index == 99) {
                finish();
            } else {
                tzgg_webview.evaluateJavascript("javascript:goback()", new com.tencent.smtt.sdk.ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        if ("true".equals(value)) {
                            Log.e("收到的数据是: ", value);
                            backDown(keyCode, keyEvent);
                        }
                    }
                });
                handled = true;
            }
        }
        return handled;
    }

    /**
     * The back key sends the user to the home screen instead of finishing, so this activity stays
     * alive; other keys go to the default handling. The caller ignores the return value.
     */
    private boolean backDown(int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            home.addCategory(Intent.CATEGORY_HOME);
            startActivity(home);
            return true;
        } else {
            return super.onKeyDown(keyCode, keyEvent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The web view is destroyed after the base teardown has run.
        tzgg_webview.destroy();
    }

    public void promptDialog(int type) {
        ActionSheetDialog actionSheetDialog = new ActionSheetDialog(this).builder()
                .setCancelable(false)
                .setCanceledOnTouchOutside(false);
        // Type 1, set by chooseFileType, offers camera and gallery; every other type offers only
        // the file picker. Each item's result comes back through onActivityResult.
        if (type == 1) {
            actionSheetDialog.addSheetItem("手机拍照", ActionSheetDialog.SheetItemColor.Blue,
                    new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            // Camera capture asks TakePhoto for mode 3 and a single image.
                            new TakePhoto(WebviewActivity.this, 3,
                                    captureManager, 1);
                        }
                    }).addSheetItem("手机相册", ActionSheetDialog.SheetItemColor.Blue,
                    new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            if (Contact.BOOTSTRAP.equals(Contact.IMG_CHOISE_TYPE)) {
                                new TakePhoto(WebviewActivity.this, 1,
                                        captureManager, maxnum);
                            } else {
                                new TakePhoto(WebviewActivity.this, 5,
                                        captureManager, maxnum);
                            }
                        }
                    });
        } else {
            actionSheetDialog.addSheetItem("选择文件", ActionSheetDialog.SheetItemColor.Blue,
                    new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            Intent fileIntent = new Intent();
                            fileIntent.setClass(cont, ChooseFileActivity.class);
                            fileIntent.putExtra("max", defaultCount);
                            fileIntent.putParcelableArrayListExtra("file", allFileItemList);
                            startActivityForResult(fileIntent, REQUEST_FILE);
                            overridePendingTransition(R.anim.enter, R.anim.exit);
                        }
                    });
        }
        actionSheetDialog.show();
        // The listener set on the sheet answers the pending chooser callback with null, so the
        // page is not left waiting.
        actionSheetDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelFilePathCallback(null);
            }
        });
    }

    /**
     * A non-null path is delivered as a single file Uri; unlike answerFilePathCallback, the
     * single-file callback is preferred here when both are set. A null path means cancel.
     */
    public void cancelFilePathCallback(String path) {
        if (path != null) {
            File file = new File(path);
            Uri uri = Uri.fromFile(file);
            if (mFilePathCallback4 != null) {
                mFilePathCallback4.onReceiveValue(uri);
                mFilePathCallback4 = null;
            } else if (mFilePathCallback != null) {
                mFilePathCallback.onReceiveValue(new Uri[]{uri});
                mFilePathCallback = null;
            }
        } else {
            cancelFilePathCallback();
        }
    }

    /**
     * 通知WebView文件选择已取消
     */
    private void cancelFilePathCallback() {
        // Answers with null so the web view treats the pick as cancelled; only one callback is
        // answered per call.
        if (mFilePathCallback4 != null) {
            mFilePathCallback4.onReceiveValue(null);
            mFilePathCallback4 = null;
        } else if (mFilePathCallback != null) {
            mFilePathCallback.onReceiveValue(null);
            mFilePathCallback = null;
        }
    }

    @Override
    public void _onEventMainThread(AppEvent event) {

    }

    private void initPermissionForCamera() {
        int flag = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        int writeFlag = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The request order camera, write, read is the index order that onRequestPermissionsResult
        // reads from grantResults.
        if (flag != PackageManager.PERMISSION_GRANTED || writeFlag != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each denied entry is asked for again on its own, with the same code, only while the
        // system still says to show a rationale; once the user chose not to be asked again,
        // shouldShowRequestPermissionRationale returns false and the loop ends. The length checks
        // guard against shorter result arrays.
        if (REQUEST_CODE_PERMISSION == requestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                boolean shouldShow = ActivityCompat.shouldShowRequestPermissionRationale(WebviewActivity.this, Manifest.permission.CAMERA);
                if (shouldShow) {
                    ActivityCompat.requestPermissions(WebviewActivity.this, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_PERMISSION);
                }
            }
            if (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_DENIED) {
                boolean shouldShow = ActivityCompat.shouldShowRequestPermissionRationale(WebviewActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (shouldShow) {
                    ActivityCompat.requestPermissions(WebviewActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_PERMISSION);
                }
            }
            if (grantResults.length > 2 && grantResults[2] == PackageManager.PERMISSION_DENIED) {
                boolean shouldShow = ActivityCompat.shouldShowRequestPermissionRationale(WebviewActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);
                if (shouldShow) {
                    ActivityCompat.requestPermissions(WebviewActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE_PERMISSION);
                }
            }
        }
    }

    public void init() {
        webviewInterface = new WebViewInterface();
        captureManager = new ImageCaptureManager(this);
        mWebChromeClient = new MyWebChromeClient();
        // A translucent window format is set before the chrome client and bridge are attached.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        tzgg_webview.setWebChromeClient(mWebChromeClient);
        // The page calls these methods through the global name webviewInterface.
        tzgg_webview.addJavascriptInterface(webviewInterface, "webviewInterface");
        tzgg_webview.setDownloadListener(new MyWebViewDownLoadListener());
    }

    public class WebViewInterface {
        @JavascriptInterface
        public void appscan() {
            // The scanner result comes back under REQUEST_CODE and is handed to the page's
            // scanresult function.
            Intent intent = new Intent(cont, CaptureActivity.class);
            startActivityForResult(intent, REQUEST_CODE);
        }

        @JavascriptInterface
        public void chooseFileType(int type, int maxCount, String[] fileTypArr) {
            Log.e(TAG, "chooseFileType: " + type + maxCount);
            fileType = type;
            // Counts of zero or less become 1, e.g. 0 gives 1 and 4 stays 4.
            maxnum = maxCount <= 0 ? 1 : maxCount;
            typeArray = fileTypArr;
        }

        @JavascriptInterface
        public void openCharge(String url) {
            Intent intent = new Intent();
            // An URL that no installed app can view makes startActivity throw
            // ActivityNotFoundException.
            intent.setAction("android.intent.action.VIEW");
            Uri contentUrl = Uri.parse(url);
            intent.setData(contentUrl);
            startActivity(intent);
        }

        @JavascriptInterface
        public void Intent(String activityName, int id, String splx) throws ClassNotFoundException {
            Log.e(TAG, "Intent: " + activityName + " index:" + id + "splx:" + splx);
            // 页面只能打开本应用 activity 包下的界面
            if (!activityName.startsWith(getPackageName() + ".activity.")) {
                return;
            }
            Log.e("activity=====", "" + Class.forName(activityName));
            Intent intent = new Intent(cont, Class.forName(activityName));
            intent.putExtra("splx", splx);
            intent.putExtra("index", id);
            startActivity(intent);

            // Id 99 keeps this screen under the new one, which then runs in news mode; any other
            // id closes this screen.
            if (id != 99) {
                cont.finish();
            }
        }

        @JavascriptInterface
        public void Dshts(String dshts) {
            Log.e(TAG, "Dshts: =====" + dshts);
            // A value that is not an integer throws NumberFormatException; e.g. "5" sets the
            // launcher badge to 5.
            ShortcutBadger.applyCount(context, Integer.parseInt(dshts));
        }

        @JavascriptInterface
        public void download(String downUrl, String dirName) {
            Log.e(TAG, "download: " + downUrl);
            String downloadDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Mydownload/";
            String targetPath = downloadDir + dirName;
            // The joined path must resolve inside Mydownload: "a.pdf" passes, while "../a.pdf"
            // resolves to the parent folder and is refused with only a log line.
            if (!isInDirectory(new File(downloadDir), targetPath)) {
                Log.e(TAG, "download: invalid file name " + dirName);
                return;
            }
            // Set before the download starts so that msg_handler can open the file when the
            // download reports what 17.
            openfilename = targetPath;
            TzFileDownloadConnection fileDownloadConnection = new TzFileDownloadConnection(downUrl, dirName, msg_handler);
            fileDownloadConnection.start();
        }

        @JavascriptInterface
        public void finish() {
            Log.e(TAG, "finish: ");
            // This bridge method shadows the activity's finish, so it closes the screen through
            // cont.
            cont.finish();
        }

        @JavascriptInterface
        public void exitsystem() {
            BaseActivityManager.getAppManager().AppExit(cont);
        }

        /**
         * 拨打电话
         */
        @JavascriptInterface
        public void callphone(final String phoneNumber) {
            // Nothing is dialed until the user confirms; without CALL_PHONE the confirm button
            // only asks for the permission under code 0, which onRequestPermissionsResult does not
            // handle, so the user must confirm again after granting.
            new AlertDialog.Builder(cont)
                    .setTitle("提示")
                    .setMessage("确定拨打对方电话么？")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Intent intent = new Intent(Intent.ACTION_CALL);
                            System.out.println("拨打的电话号码是：" + phoneNumber);
                            intent.setData(Uri.parse("tel:" + phoneNumber));
                            // 检查权限
                            if (ActivityCompat.checkSelfPermission(cont,
                                    Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions(cont,
                                        new String[]{Manifest.permission.CALL_PHONE},
                                        CODE_FOR_CALL_PERMISSION);
                            } else {
                                cont.startActivity(intent);
                            }
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    }).show();
        }

        @JavascriptInterface
        public void Jpushzhuce(final String userId) {
            // The push agent must be set here before setAlias, which reads mPushAgent.
            PushAgent.getInstance(context).onAppStart();
            mPushAgent = PushAgent.getInstance(WebviewActivity.this);
            mPushAgent.onAppStart();
            setAlias(userId);
        }

        @JavascriptInterface
        public void deleteAlias(final String userId) {
            PushAgent.getInstance(context).onAppStart();
            mPushAgent = PushAgent.getInstance(WebviewActivity.this);
            mPushAgent.onAppStart();
            // Qualified with WebviewActivity.this because a plain call would reach this bridge
            // method again.
            WebviewActivity.this.deleteAlias(userId);
        }

        @JavascriptInterface
        public void ddsz(String url, String userId) throws ClassNotFoundException {
            Intent intent = new Intent(cont, NewLocationActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("userId", userId);
            startActivity(intent);
        }

        @JavascriptInterface
        public void kqqd(String url, String userId) throws ClassNotFoundException {
            Intent intent = new Intent(cont, DwqdActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("userId", userId);
            startActivity(intent);
        }
        @JavascriptInterface
        public void doSendSMSTo(final String phoneNumber) {
            new AlertDialog.Builder(cont)
                    .setTitle("提示")
                    .setMessage("确定给对方发短信么？")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Numbers that PhoneNumberUtils does not accept as global numbers are
                            // dropped without a message.
                            if (PhoneNumberUtils.isGlobalPhoneNumber(phoneNumber)) {
                                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNumber));
                                cont.startActivity(intent);
                            }
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    }).show();
        }

        @JavascriptInterface
        public void toOtherApp(String appPackageName, String userId, String indexNum) {
            // The package name is used as the intent action, so an app must declare a matching
            // action for this to resolve.
            Intent intent = new Intent(appPackageName);
            intent.putExtra("userId", userId);
            intent.putExtra("flag", indexNum);
            startActivity(intent);
        }
    }

    /**
     * Compares canonical paths, so ".." and symbolic links are resolved first. The trailing
     * separator stops a sibling such as Mydownload2/a from matching Mydownload; an IOException
     * counts as outside.
     */
    private static boolean isInDirectory(File dir, String path) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return new File(path).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 友盟推送：设置别名
     */
    public void setAlias(final String Alias) {
        // Requires mPushAgent to be set by Jpushzhuce or deleteAlias first; the alias type is
        // "userId" and the callback only logs the outcome.
        mPushAgent.setAlias(Alias, "userId", new UTrack.ICallBack() {
            @Override
            public void onMessage(boolean isSuccess, String message) {
                //是否成功
                Log.e("设置别名", "是否成功！" + isSuccess);
                Log.e("设置别名", "打印的信息" + message + "");
                Log.e("设置别名", "设置别名" + Alias);
            }
        });
    }

    //移除别名
    public void deleteAlias(final String Alias) {
        // Uses the same "userId" alias type as setAlias, so it removes the alias that setAlias
        // bound.
        mPushAgent.deleteAlias(Alias, "userId", new UTrack.ICallBack() {
            @Override
            public void onMessage(boolean isSuccess, String message) {
                //是否成功
                Log.e("移除别名", "是否成功！" + isSuccess);
                Log.e("移除别名", "打印的信息" + message + "");
                Log.e("移除别名", "移除别名" + Alias);
            }
        });
    }

    public class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onReceivedTitle(WebView webView, String s) {

            super.onReceivedTitle(webView, s);
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            Log.e(TAG, "onConsoleMessage: 11111111111");
            // When the page lacks goback(), the evaluateJavascript call in widgetOnKey logs this
            // error; here it falls back to stepping the web history back.
            if (consoleMessage.message().contains("goback is not defined")) {
                tzgg_webview.goBack();
            }
            return super.onConsoleMessage(consoleMessage);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // At 100 the bar is hidden; any lower value shows it again, so a new page load brings
            // it back.
            if (newProgress == 100) {
                mProgressBar.setVisibility(View.GONE);//加载完网页进度条消失
            } else {
                if (mProgressBar.getVisibility() == View.GONE) {
                    mProgressBar.setVisibility(View.VISIBLE);
                }
                mProgressBar.setProgress(newProgress);//设置百分比
            }
        }
        /**
         * file chooser impl
         */
        @Override
        public void openFileChooser(com.tencent.smtt.sdk.ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            Log.d(TAG, "openFileChooser: 被调用几次？");
            // The older single-file entry point; the sheet shown depends on the fileType last set
            // by chooseFileType.
            mFilePathCallback4 = uploadMsg;
            promptDialog(fileType);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, com.tencent.smtt.sdk.ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            Log.d(TAG, "onShowFileChooser: 被调用几次？");
            // Returning true tells the web view that this app will answer the callback, through
            // answerFilePathCallback or cancelFilePathCallback.
            mFilePathCallback = filePathCallback;
            promptDialog(fileType);
            return true;
        }

    }

    private class MyWebViewDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // Download links are handed to an external viewer through ACTION_VIEW; the user agent,
            // content disposition, mime type and length are not used.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    void downFile(final String url) {
        // The progress dialog and updateHandler are handed to UpdateInfoService, which drives the
        // download.
        updateprogressDialog = new FileProgressDialog(context);
        updateprogressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        updateprogressDialog.setTitle("正在下载");
        updateprogressDialog.setMessage("请稍候...");
        updateprogressDialog.setProgress(0);
        updateprogressDialog.show();
        // Created here when checkup has not set it yet.
        if (updateInfoService == null)
            updateInfoService = new UpdateInfoService(context);
        updateInfoService.downLoadFile(url, updateprogressDialog, updateHandler);

    }

}
