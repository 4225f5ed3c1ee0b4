/*
 * Lists every image the media store knows of, newest first, in a grid, and returns the chosen
 * paths in the select_result extra. The select_count_mode extra picks the mode. A value of 0 is
 * single mode, where a tap returns that one image at once. Any other value is multi mode, where
 * taps toggle paths in resultList up to mDesireImageCount (default 9) and the commit button
 * returns them. With show_camera, a camera cell sits at position 0 and shifts the images by one,
 * and a photo taken there is added and returned straight away. The result_img_cut and
 * result_img_cut_lvjing flags are copied from the incoming intent to the result.
 */
package com.daldario.takePhoto.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.daldario.R;
import com.daldario.takePhoto.ChoosePhotoTools.ImageCaptureManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 图片选择: a grid of the device's images. Single mode returns the tapped image; multi mode
 * selects up to mDesireImageCount and returns them on confirm. With show_camera the first cell
 * takes a photo.
 */
public class PhotoPickerActivity extends AppCompatActivity {
    private static final int MODE_SINGLE = 0;
    private static final int REQUEST_TAKE_PHOTO = 1;
    private int mode;
    private int desireImageCount;
    private boolean showCamera;
    private ArrayList<String> resultList = new ArrayList<>();
    private ArrayList<String> images = new ArrayList<>();
    private Button commit;
    private ImageAdapter adapter;
    private ImageCaptureManager captureManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_picker);
        Intent intent = getIntent();
        mode = intent.getIntExtra("select_count_mode", 1);
        desireImageCount = intent.getIntExtra("mDesireImageCount", 9);
        showCamera = intent.getBooleanExtra("show_camera", false);
        // Paths passed in default_result start out selected, so multi mode shows them checked and
        // counts them toward the limit.
        ArrayList<String> defaults = intent.getStringArrayListExtra("default_result");
        if (defaults != null) {
            resultList.addAll(defaults);
        }
        captureManager = new ImageCaptureManager(this);
        findViewById(R.id.photo_picker_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        commit = (Button) findViewById(R.id.photo_picker_commit);
        // Single mode returns on the tap itself, so the commit button is hidden.
        commit.setVisibility(mode == MODE_SINGLE ? View.GONE : View.VISIBLE);
        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                complete();
            }
        });
        queryImages();
        GridView grid = (GridView) findViewById(R.id.photo_picker_grid);
        adapter = new ImageAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A full selection blocks the camera too, since the new photo would be added to
                // the selection.
                if (showCamera && position == 0) {
                    if (!isFull()) {
                        takePhoto();
                    }
                } else {
                    select(adapter.getItem(position));
                }
            }
        });
        updateCommit();
    }

    private void queryImages() {
        // Only the DATA column, which holds file paths, is read. Rows whose path is null or whose
        // file no longer exists are skipped.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return;
        }
        int dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        while (cursor.moveToNext()) {
            String path = cursor.getString(dataIndex);
            if (path != null && new File(path).exists()) {
                images.add(path);
            }
        }
        cursor.close();
    }

    private void select(String path) {
        if (mode == MODE_SINGLE) {
            resultList.clear();
            resultList.add(path);
            complete();
            return;
        }
        // In multi mode a tap toggles the path. A selected path is removed. An unselected one is
        // added unless the limit is reached, in which case isFull shows its toast and nothing
        // changes.
        if (resultList.contains(path)) {
            resultList.remove(path);
        } else if (!isFull()) {
            resultList.add(path);
        }
        // Redrawing every cell refreshes the checkboxes, because getView reads resultList.
        adapter.notifyDataSetChanged();
        updateCommit();
    }

    /** Multi mode at the max: says so in a toast and returns true, so nothing more is added. */
    private boolean isFull() {
        if (mode == MODE_SINGLE || resultList.size() < desireImageCount) {
            return false;
        }
        Toast.makeText(this, "最多只能选择" + desireImageCount + "张图片", Toast.LENGTH_SHORT).show();
        return true;
    }

    private void updateCommit() {
        // With nothing selected the button is disabled, and its label shows the count against the
        // limit, as in 3/9.
        commit.setEnabled(!resultList.isEmpty());
        commit.setText("完成(" + resultList.size() + "/" + desireImageCount + ")");
    }

    private void takePhoto() {
        try {
            startActivityForResult(captureManager.dispatchTakePictureIntent(), REQUEST_TAKE_PHOTO);
        } catch (IOException e) {
            Toast.makeText(this, R.string.msg_no_camera, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The path lives only in the capture manager, and a new manager, as after the activity is
        // recreated, holds none.
        if (requestCode == REQUEST_TAKE_PHOTO && resultCode == RESULT_OK
                && captureManager.getCurrentPhotoPath() != null) {
            captureManager.galleryAddPic();
            // Single mode replaces any earlier choice, while multi mode appends the photo to the
            // current selection. Both modes then return at once.
            if (mode == MODE_SINGLE) {
                resultList.clear();
            }
            resultList.add(captureManager.getCurrentPhotoPath());
            complete();
        }
    }

    private void complete() {
        Intent data = new Intent();
        data.putStringArrayListExtra("select_result", resultList);
        data.putExtra("result_img_cut", getIntent().getBooleanExtra("result_img_cut", false));
        data.putExtra("result_img_cut_lvjing", getIntent().getBooleanExtra("result_img_cut_lvjing", false));
        setResult(RESULT_OK, data);
        finish();
    }

    private static Bitmap thumbnail(String path, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample size while the image, halved once more, would still be at least size
        // on both sides. A 4000 x 3000 image with size 120 stops at 16 and decodes to about 250 x
        // 187.
        while (options.outWidth / (sample * 2) >= size && options.outHeight / (sample * 2) >= size) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    private class ImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Adds one extra cell for the camera when it is shown.
            return images.size() + (showCamera ? 1 : 0);
        }

        @Override
        public String getItem(int position) {
            // null marks the camera cell, and both getView and the click handler rely on that.
            return showCamera ? (position == 0 ? null : images.get(position - 1)) : images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Cells are recycled, so every call sets visibility, image and check state anew
            // instead of keeping the previous cell's.
            View view = convertView != null ? convertView
                    : getLayoutInflater().inflate(R.layout.photo_picker_item, parent, false);
            ImageView image = (ImageView) view.findViewById(R.id.photo_picker_image);
            TextView camera = (TextView) view.findViewById(R.id.photo_picker_camera);
            CheckBox check = (CheckBox) view.findViewById(R.id.photo_picker_check);
            String path = getItem(position);
            camera.setVisibility(path == null ? View.VISIBLE : View.GONE);
            check.setVisibility(path == null || mode == MODE_SINGLE ? View.GONE : View.VISIBLE);
            // The thumbnail is decoded on the calling thread each time the cell is shown.
            image.setImageBitmap(path == null ? null : thumbnail(path, 120));
            check.setChecked(path != null && resultList.contains(path));
            return view;
        }
    }
}
