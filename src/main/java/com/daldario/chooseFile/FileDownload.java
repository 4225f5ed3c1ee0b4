/*
 * Streams a URL's response body in 4 KB chunks into a file inside a Mydownload folder on external
 * storage, creating the folder when needed. Any exception, including an error status raised by
 * getInputStream, deletes the partly written file and yields false. The connection is disconnected
 * on every path. The network work runs on the calling thread, so this must not be called from the
 * Android main thread.
 */
package com.daldario.chooseFile;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a url into external storage Mydownload/fileName.
 */
public class FileDownload {

    /**
     * @return true when the whole file was saved, false on any failure
     */
    public static boolean DownLoad(String fileName, String url) {
        File dir = new File(Environment.getExternalStorageDirectory(), "Mydownload");
        File file = new File(dir, fileName);
        HttpURLConnection conn = null;
        try {
            if (!dir.exists() && !dir.mkdirs()) {
                return false;
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            file.delete();
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
