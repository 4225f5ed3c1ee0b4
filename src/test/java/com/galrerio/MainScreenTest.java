package com.galrerio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.galrerio.activity.WebviewActivity;
import com.galrerio.base.X5WebView;
import com.galrerio.update.Contact;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void launcherLoadsPortalWithBridge() {
        ActivityController<WebviewActivity> controller = Robolectric.buildActivity(WebviewActivity.class).setup();
        X5WebView web = controller.get().findViewById(R.id.webview);
        WebView system = (WebView) web.getView();
        assertEquals(Contact.getServerAddress(), shadowOf(system).getLastLoadedUrl());
        assertNotNull(shadowOf(system).getJavascriptInterface("webviewInterface"));
    }
}
