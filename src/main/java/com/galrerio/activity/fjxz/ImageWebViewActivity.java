/*
 * Builds its only view in code, the SDK's WebView filling the screen, sets it up for local files
 * and zooming, then loads a file URL made from the intent.
 */
package com.galrerio.activity.fjxz;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

/**
 * Shows a downloaded image (extra "imagepath") in a web view.
 */
public class ImageWebViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        WebSettings settings = webView.getSettings();
        settings.setAllowFileAccess(true);
        settings.setBuiltInZoomControls(true);
        // Wide viewport with overview mode opens the page zoomed out, so a large image fits the
        // screen width.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        webView.loadUrl("file://" + getIntent().getStringExtra("imagepath"));
    }
}
