/*
 * Stand-in for the host's media index (the MediaStore provider, authority "media", which
 * Robolectric does not have): at each query it lists the files under external storage into an
 * in-memory SQLite table and runs the caller's projection, selection and sort order on it.
 * content://media/external/images/... lists only images. Like the host's, it refuses callers without
 * READ_EXTERNAL_STORAGE. Register it with
 * Robolectric.setupContentProvider(MediaIndexProvider.class, "media").
 */
package mediaindex;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

/**
 * Each query builds a fresh table, so _id values are renumbered on every call rather than staying
 * stable as MediaStore's do.
 */
public class MediaIndexProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (getContext().checkCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("Permission Denial: reading media requires READ_EXTERNAL_STORAGE");
        }
        SQLiteDatabase db = SQLiteDatabase.create(null);
        try {
            db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, title TEXT,"
                    + " _size INTEGER, mime_type TEXT, date_added INTEGER, date_modified INTEGER)");
            index(db, Environment.getExternalStorageDirectory(), uri.getPath().contains("/images/"));
            Cursor rows = db.query("files", projection, selection, selectionArgs, null, null, sortOrder);
            MatrixCursor copy = new MatrixCursor(rows.getColumnNames());
            while (rows.moveToNext()) {
                Object[] row = new Object[rows.getColumnCount()];
                for (int i = 0; i < row.length; i++) {
                    // Every column comes back as text, including _size and the dates, which
                    // MediaStore returns as integers; MatrixCursor still parses them for getLong.
                    row[i] = rows.getString(i);
                }
                copy.addRow(row);
            }
            rows.close();
            return copy;
        } finally {
            db.close();
        }
    }

    private void index(SQLiteDatabase db, File dir, boolean imagesOnly) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File file : children) {
            if (file.isDirectory()) {
                index(db, file, imagesOnly);
                continue;
            }
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            String ext = dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
            if (imagesOnly && (mime == null || !mime.startsWith("image/"))) {
                continue;
            }
            ContentValues values = new ContentValues();
            values.put("_data", file.getAbsolutePath());
            values.put("_display_name", name);
            values.put("title", dot < 0 ? name : name.substring(0, dot));
            values.put("_size", file.length());
            values.put("mime_type", mime);
            values.put("date_added", file.lastModified() / 1000);
            values.put("date_modified", file.lastModified() / 1000);
            db.insert("files", null, values);
        }
    }

    /**
     * MediaStore answers with a MIME type for its URIs; this gives null.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Writes change nothing here, unlike MediaStore, which stores them.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
