package com.galrerio.utils;

import android.content.Context;

import java.io.File;

public class PackageUtils {

    /**
     * Opens the system installer on the apk at apkPath.
     */
    public static void install(Context context, String apkPath) {
        context.startActivity(NewOpenFile.viewIntent(context, new File(apkPath),
                "application/vnd.android.package-archive"));
    }
}
