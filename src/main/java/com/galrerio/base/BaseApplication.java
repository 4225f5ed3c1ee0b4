/*
 * At process start, picks the server base address from the Contact settings and starts
 * ForegroundService. $Log gives the app a single log tag, with the level chosen by a short string.
 */
package com.galrerio.base;

import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.galrerio.service.ForegroundService;
import com.galrerio.update.Contact;

public class BaseApplication extends Application {
    private static final String TAG = "BaseApplication";

    @Override
    public void onCreate() {
        super.onCreate();
        // 外网 (isnw "no") or 内网 server address
        if ("no".equals(Contact.isnw)) {
            // Only the exact string "no" selects this branch; any other value, null included,
            // picks the other address. Host and port are joined by plain string concatenation.
            Contact.SERVER_ADDRESS = Contact.SERVER_ADDRESS_W + Contact.SERVER_ADDRESS_W_PORT;
        } else {
            Contact.SERVER_ADDRESS = Contact.SERVER_ADDRESS_N + Contact.SERVER_ADDRESS_N_PORT;
        }
        startService(new Intent(this, ForegroundService.class));
    }

    /**
     * Logs msg through android.util.Log at the given level ("e", "w", "i", "d", "v").
     */
    public static void $Log(String msg, String level) {
        // Levels are compared with equals, so a null or unknown level such as "x" logs at debug.
        if ("e".equals(level)) {
            Log.e(TAG, msg);
        } else if ("w".equals(level)) {
            Log.w(TAG, msg);
        } else if ("i".equals(level)) {
            Log.i(TAG, msg);
        } else if ("v".equals(level)) {
            Log.v(TAG, msg);
        } else {
            Log.d(TAG, msg);
        }
    }
}
