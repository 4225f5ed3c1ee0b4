package com.galrerio;

import com.galrerio.base.BaseApplication;
import com.galrerio.update.Contact;

import org.robolectric.Robolectric;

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
}
