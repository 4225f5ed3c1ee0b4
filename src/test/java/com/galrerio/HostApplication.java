package com.galrerio;

import com.galrerio.base.BaseApplication;
import com.galrerio.update.Contact;

import android.os.Environment;
import android.os.Looper;

import com.tencent.smtt.sdk.QbSdk;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.function.BooleanSupplier;

import campusserver.CampusServer;
import mediaindex.MediaIndexProvider;

/**
 * The host's part under Robolectric: points Contact's server fields at the campus server
 * replacement on 127.0.0.1, gives the device mounted external storage, registers the media index,
 * tells the X5 SDK to use the system web view (no X5 core here; it then calls no servers of its own),
 * then runs the app's own onCreate.
 */
public class HostApplication extends BaseApplication {
    /** The device's external storage, pictures folder included: one folder for the run (FileProvider keeps its root), emptied at each start. */
    private static final File STORAGE = new File("target/device-storage").getAbsoluteFile();

    @Override
    public void onCreate() {
        CampusServer server = CampusServer.shared();
        Contact.SERVER_ADDRESS_W = "127.0.0.1";
        Contact.SERVER_ADDRESS_W_PORT = ":" + server.port();
        wipe(STORAGE);
        STORAGE.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(STORAGE.toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(STORAGE.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MediaIndexProvider.class, "media");
        QbSdk.forceSysWebView();
        super.onCreate();
    }

    private static void wipe(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            wipe(children[i]);
        }
        file.delete();
    }

    /**
     * Runs the main looper until condition holds (work on other threads posts to it), for at most
     * ten seconds; returns the condition's last value.
     */
    public static boolean await(BooleanSupplier condition) {
        for (int i = 0; i < 200; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        return condition.getAsBoolean();
    }
}
