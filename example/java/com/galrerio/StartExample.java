/*
 * Runs WebviewActivity through its full create-start-resume setup on the Robolectric main looper,
 * then waits for a dialog to appear. It then prints the WebView's last loaded URL and the dialog's
 * title and message, and draws the activity window with any showing dialog into one PNG. The wait
 * loop, the text lookups and the drawing all run on the test thread, which Robolectric treats as
 * the main thread.
 */
package com.galrerio;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.galrerio.activity.WebviewActivity;
import com.galrerio.base.X5WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: Robolectric plays the device. HostApplication has started the campus server
 * replacement on 127.0.0.1 and pointed Contact at it; this launches WebviewActivity as the
 * launcher would, lets the update check answer, prints what the screen holds and writes
 * target/start-screen.png.
 *
 * Run: mvn -B -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        WebviewActivity activity = Robolectric.buildActivity(WebviewActivity.class).setup().get();
        // Polls at most 100 times with 100 ms sleeps, about ten seconds. The sleep gives work on
        // other threads time to post back, and idle() runs whatever is queued on the main looper.
        // If no dialog appears, the test still goes on and prints "Dialog: none".
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(100);
            shadowOf(getMainLooper()).idle();
        }
        X5WebView web = activity.findViewById(R.id.webview);
        System.out.println("Loaded URL: " + shadowOf((WebView) web.getView()).getLastLoadedUrl());
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        // White goes down first, so transparent parts of the window come out white in the PNG.
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        if (dialog != null && dialog.isShowing()) {
            View box = dialog.getWindow().getDecorView();
            for (int id : new int[]{android.support.v7.appcompat.R.id.alertTitle, android.R.id.message}) {
                TextView text = box.findViewById(id);
                System.out.println("Dialog: " + (text == null ? "" : text.getText()));
            }
            // The 0x99 alpha dims the whole screen, and the dialog window is then drawn centred on
            // top of it.
            canvas.drawColor(0x99000000);
            canvas.translate((root.getWidth() - box.getWidth()) / 2f, (root.getHeight() - box.getHeight()) / 2f);
            box.draw(canvas);
        } else {
            System.out.println("Dialog: none");
        }
        // The path is relative to the working directory, and the target folder must already exist
        // or FileOutputStream throws.
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png.getAbsolutePath());
    }
}
