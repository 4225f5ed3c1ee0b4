package com.galrerio;

import com.galrerio.base.BaseApplication;
import com.galrerio.update.Contact;

import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.util.function.BooleanSupplier;

import campusserver.CampusServer;
import mediaindex.MediaIndexProvider;

/**
 * The host's part under Robolectric: points Contact's server fields at the campus server
 * replacement on 127.0.0.1, registers the media index, then runs the app's own onCreate.
 */
public class HostApplication extends BaseApplication {

    @Override
    public void onCreate() {
        CampusServer server = CampusServer.shared();
        Contact.SERVER_ADDRESS_W = "127.0.0.1";
        Contact.SERVER_ADDRESS_W_PORT = ":" + server.port();
        Robolectric.setupContentProvider(MediaIndexProvider.class, "media");
        super.onCreate();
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
