/*
 * Loads the image named by the old_image_path extra into a CropView, which shows it fitted to the
 * screen with a square frame the user drags around. Cancel ends with RESULT_CANCELED. Confirm
 * copies the framed square out of the full-resolution bitmap and saves it as a JPEG in the public
 * pictures folder. It returns that path in a one-element list under cut_result_image_path and
 * passes the incoming result_img_cut_lvjing flag back unchanged.
 */
package com.daldario.takePhoto.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.daldario.R;
import com.daldario.takePhoto.Tools.ImageChangeTool;

import java.io.File;
import java.util.ArrayList;

/**
 * 裁剪图片: a square frame over the picture at old_image_path, moved by dragging; confirm saves
 * the part under it to a new file and returns its path.
 */
public class CutImageActivity extends AppCompatActivity {
    private CropView cropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cut_image);
        Bitmap bitmap = BitmapFactory.decodeFile(getIntent().getStringExtra("old_image_path"));
        // A missing or unreadable path leaves no picture, so the activity ends before any listener
        // is attached.
        if (bitmap == null) {
            Toast.makeText(this, "图片加载失败", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        cropView = (CropView) findViewById(R.id.cut_image_view);
        cropView.setBitmap(bitmap);
        findViewById(R.id.cut_image_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        findViewById(R.id.cut_image_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveCrop();
            }
        });
    }

    private void saveCrop() {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!dir.exists() && !dir.mkdirs()) {
            Toast.makeText(this, "图片保存失败", Toast.LENGTH_SHORT).show();
            return;
        }
        // The current time in milliseconds keeps successive crops from overwriting each other.
        String path = new File(dir, "CUT_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
        ImageChangeTool.saveBitmap(cropView.crop(), path);
        ArrayList<String> result = new ArrayList<>();
        result.add(path);
        Intent data = new Intent();
        data.putStringArrayListExtra("cut_result_image_path", result);
        data.putExtra("result_img_cut_lvjing", getIntent().getBooleanExtra("result_img_cut_lvjing", false));
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Draws the bitmap fitted into the view with the square crop frame; the frame is kept in
     * bitmap coordinates, so the crop does not depend on the view's size.
     */
    public static class CropView extends View {
        private final Paint shade = new Paint();
        private final Paint frame = new Paint();
        private final Matrix matrix = new Matrix();
        private Bitmap bitmap;
        /**
         * side, left and top describe the frame in bitmap pixels, while lastX and lastY hold the
         * previous touch in view pixels.
         */
        private float side;
        private float left;
        private float top;
        private float lastX;
        private float lastY;

        public CropView(Context context, AttributeSet attrs) {
            super(context, attrs);
            shade.setColor(0x99000000);
            frame.setColor(Color.WHITE);
            frame.setStyle(Paint.Style.STROKE);
            frame.setStrokeWidth(4);
        }

        void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            // The frame starts as the largest centred square, so a 4000 x 3000 picture gets side
            // 3000, left 500 and top 0.
            side = Math.min(bitmap.getWidth(), bitmap.getHeight());
            left = (bitmap.getWidth() - side) / 2;
            top = (bitmap.getHeight() - side) / 2;
            invalidate();
        }

        Bitmap crop() {
            // left and top are clamped so the frame never leaves the bitmap, which keeps this
            // region inside it.
            return Bitmap.createBitmap(bitmap, Math.round(left), Math.round(top), (int) side, (int) side);
        }

        private float scale() {
            // This is the fit-inside factor. A 1080 x 1920 view showing a 4000 x 3000 picture
            // gives min(0.27, 0.64) = 0.27.
            return Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Before layout the width is 0, and the scale would be 0 too.
            if (bitmap == null || getWidth() == 0) {
                return;
            }
            float scale = scale();
            float dx = (getWidth() - bitmap.getWidth() * scale) / 2;
            float dy = (getHeight() - bitmap.getHeight() * scale) / 2;
            matrix.setScale(scale, scale);
            matrix.postTranslate(dx, dy);
            canvas.drawBitmap(bitmap, matrix, null);
            RectF box = new RectF(left, top, left + side, top + side);
            // mapRect applies the same scale and centring offset, turning the frame into view
            // coordinates.
            matrix.mapRect(box);
            // Four rectangles shade everything around the frame without covering its inside.
            canvas.drawRect(0, 0, getWidth(), box.top, shade);
            canvas.drawRect(0, box.bottom, getWidth(), getHeight(), shade);
            canvas.drawRect(0, box.top, box.left, box.bottom, shade);
            canvas.drawRect(box.right, box.top, getWidth(), box.bottom, shade);
            canvas.drawRect(box, frame);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (bitmap == null) {
                return false;
            }
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                float scale = scale();
                // Dividing the finger movement by the scale gives bitmap pixels, so a 27 px drag
                // at scale 0.27 moves the frame 100 px. The result is then clamped between 0 and
                // the bitmap size minus side.
                left = Math.max(0, Math.min(bitmap.getWidth() - side, left + (event.getX() - lastX) / scale));
                top = Math.max(0, Math.min(bitmap.getHeight() - side, top + (event.getY() - lastY) / scale));
                invalidate();
            }
            // The position is stored on every event, including the first touch, so each move is
            // measured from the previous one. Returning true keeps the move events coming.
            lastX = event.getX();
            lastY = event.getY();
            return true;
        }
    }
}
