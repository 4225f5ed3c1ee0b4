/*
 * open picks a MIME type from the file extension, builds a view intent with viewIntent and starts
 * it. A missing handler app becomes a short toast instead of a crash. viewIntent is
 * package-visible, and PackageUtils uses it to build its install intent.
 */
package com.galrerio.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.File;
import java.util.Locale;

/**
 * Opens a file in an app for its MIME type (by extension).
 */
public class NewOpenFile {
    private Context context;

    public NewOpenFile(Context context) {
        this.context = context;
    }

    public void open(File file) {
        Intent intent = viewIntent(context, file, getMimeType(file.getName()));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "没有可以打开此文件的应用", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * ACTION_VIEW of file for an outside app: through the FileProvider from API 24, read granted.
     */
    static Intent viewIntent(Context context, File file, String type) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Needed because context may be a non-activity context, which cannot start an activity
        // outside a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            // Without this flag the receiving app could not read the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, type);
        return intent;
    }

    private static String getMimeType(String name) {
        int dot = name.lastIndexOf('.');
        // Takes the text after the last dot and lower-cases it with Locale.ROOT, so the result
        // does not depend on the device language: "Report.PDF" gives "pdf" and then
        // "application/pdf".
        String ext = dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        return type == null ? "*/*" : type;
    }
}
