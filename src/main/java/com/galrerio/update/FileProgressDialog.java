package com.galrerio.update;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 文件下载进度对话框: the apk download's horizontal progress dialog.
 */
public class FileProgressDialog extends ProgressDialog {

    public FileProgressDialog(Context context) {
        super(context);
    }
}
