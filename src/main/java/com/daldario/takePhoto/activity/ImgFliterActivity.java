/*
 * Lets the user pick one of seven colour filters for an image file, optionally rotate it, and
 * either write the filtered result back over the same file or leave without saving. onCreate reads
 * the path from the launching intent and decodes it into the shared bitmap field, which initViews
 * needs, so it must run first; initViews then shows that image and fills seven thumbnails with
 * filtered copies of a shrunken version. A single click listener keeps the chosen filter as a
 * label string in resultType, re-renders the full-size preview through getBitfromBitmap, and on
 * confirm saves and returns the path in a list. Every exit path frees the bitmap before finishing.
 */
package com.daldario.takePhoto.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.daldario.R;
import com.daldario.takePhoto.Tools.ImageChangeTool;
import com.daldario.takePhoto.Tools.ImgFiliterTool;

import java.util.ArrayList;

/**
 * @Description: 滤镜（过滤）
 */
public class ImgFliterActivity extends AppCompatActivity {
    //图片路径
    private String imgPath;
    //布局中组件
    private ImageView activity_img_filiter_img;
    /**
     * Top-bar controls: one leaves the screen without saving, the other rotates the working image
     * by 90 degrees on each tap.
     */
    private ImageView img_filiter_toplayout_back;
    private ImageView img_filiter_toplayout_rotation;
    /**
     * Bottom buttons. Cancel behaves like the back control; OK writes the filtered image to
     * imgPath and returns it.
     */
    private Button activity_img_filiter_cancle;
    private Button activity_img_filiter_ok;
    /**
     * Seven tappable filter cells. Cell N selects filter type N of getBitfromBitmap and the
     * matching label in resultType.
     */
    private FrameLayout activity_img_filiter_item1;
    private FrameLayout activity_img_filiter_item2;
    private FrameLayout activity_img_filiter_item3;
    private FrameLayout activity_img_filiter_item4;
    private FrameLayout activity_img_filiter_item5;
    private FrameLayout activity_img_filiter_item6;
    private FrameLayout activity_img_filiter_item7;
    /**
     * Thumbnails in cell order: unfiltered, LOMO, black and white, ice, softness, light, old. This
     * is the same numbering that getBitfromBitmap uses.
     */
    private ImageView activity_img_filiter_item_img1;
    private ImageView activity_img_filiter_item_img2;
    private ImageView activity_img_filiter_item_img3;
    private ImageView activity_img_filiter_item_img4;
    private ImageView activity_img_filiter_item_img5;
    private ImageView activity_img_filiter_item_img6;
    private ImageView activity_img_filiter_item_img7;
    /**
     * Selection markers, one per cell. Tapping a cell shows its own marker and hides the other
     * six.
     */
    private ImageView activity_img_filiter_item_img_selected1;
    private ImageView activity_img_filiter_item_img_selected2;
    private ImageView activity_img_filiter_item_img_selected3;
    private ImageView activity_img_filiter_item_img_selected4;
    private ImageView activity_img_filiter_item_img_selected5;
    private ImageView activity_img_filiter_item_img_selected6;
    private ImageView activity_img_filiter_item_img_selected7;
    //点击事件监听
    private View.OnClickListener clickListener;
    //存结果的集合
    private ArrayList<String> resultList=new ArrayList<>();
    /**
     * Full-size working image, shared by the preview, rotation, filtering and saving. It is set to
     * null right after recycle, so the null and isRecycled checks on the exit paths stay
     * meaningful.
     */
    private Bitmap bitmap;
    //过滤的类型名称
    private String resultType="";
    /**
     * Entry point. The bitmap must be loaded before initViews, because initViews draws it and
     * derives the thumbnails from it. initViews in turn must run before setViewClickListener,
     * which attaches to the views it looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_img_fliter);
        //初始化ImageLoader
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).build();
        // Sets up the Universal Image Loader singleton with default settings, because
        // loadImageSync below needs an initialised loader.
        ImageLoader.getInstance().init(config);
        //接收传过来的图片路径
        Intent intent = this.getIntent();
        // The caller passes the image file path under the extra key "imgPath". The same path later
        // becomes the save target.
        imgPath = intent.getStringExtra("imgPath");
        bitmap = ImageLoader.getInstance().loadImageSync("file://"+imgPath);
        //加载组件
        initViews();
        //设置组件的点击事件
        setViewClickListener();
    }
    /**
     * 加载组件
     */
    public void initViews() {
        //实例化控件
        img_filiter_toplayout_back = (ImageView) findViewById(R.id.img_filiter_toplayout_back);
        img_filiter_toplayout_rotation = (ImageView) findViewById(R.id.img_filiter_toplayout_rotation);
        activity_img_filiter_cancle = (Button) findViewById(R.id.activity_img_filiter_cancle);
        activity_img_filiter_ok = (Button) findViewById(R.id.activity_img_filiter_ok);
        activity_img_filiter_img = (ImageView) findViewById(R.id.activity_img_filiter_img);
        activity_img_filiter_item1 = (FrameLayout) findViewById(R.id.activity_img_filiter_item1);
        activity_img_filiter_item2 = (FrameLayout) findViewById(R.id.activity_img_filiter_item2);
        activity_img_filiter_item3 = (FrameLayout) findViewById(R.id.activity_img_filiter_item3);
        activity_img_filiter_item4 = (FrameLayout) findViewById(R.id.activity_img_filiter_item4);
        activity_img_filiter_item5 = (FrameLayout) findViewById(R.id.activity_img_filiter_item5);
        activity_img_filiter_item6 = (FrameLayout) findViewById(R.id.activity_img_filiter_item6);
        activity_img_filiter_item7 = (FrameLayout) findViewById(R.id.activity_img_filiter_item7);
        activity_img_filiter_item_img1 = (ImageView) findViewById(R.id.activity_img_filiter_item_img1);
        activity_img_filiter_item_img_selected1 = (ImageView) findViewById(R.id.activity_img_filiter_item_img_selected1);
        activity_img_filiter_item_img2 = (ImageView) findViewById(R.id.activity_img_filiter_item_img2);
        activity_img_filiter_item_img_selected2 = (ImageView) findViewById(R.id.activity_img_filiter_item_img_selected2);
        activity_img_filiter_item_img3 = (ImageView) findViewById(R.id.activity_img_filiter_item_img3);
        activity_img_filiter_item_img_selected3 = (ImageView) findViewById(R.id.activity_img_filiter_item_img_selected3);
        activity_img_filiter_item_img4 = (ImageView) findViewById(R.id.activity_img_filiter_item_img4);
        activity_img_filiter_item_img_selected4 = (ImageView) findViewById(R.id.activity_img_filiter_item_img_selected4);
        activity_img_filiter_item_img5 = (ImageView) findViewById(R.id.activity_img_filiter_item_img5);
        activity_img_filiter_item_img_selected5 = (ImageView) findViewById(R.id.activity_img_filiter_item_img_selected5);
        activity_img_filiter_item_img6 = (ImageView) findViewById(R.id.activity_img_filiter_item_img6);
        activity_img_filiter_item_img_selected6 = (ImageView) findViewById(R.id.activity_img_filiter_item_img_selected6);
        activity_img_filiter_item_img7 = (ImageView) findViewById(R.id.activity_img_filiter_item_img7);
        activity_img_filiter_item_img_selected7 = (ImageView) findViewById(R.id.activity_img_filiter_item_img_selected7);
        //设置图片
        activity_img_filiter_img.setImageBitmap(bitmap);
        //缩小bitmap
        Bitmap _smallbitmap =bitmap;
        // Shrinks the thumbnail source by zooming it repeatedly until bitmapIsLarge reports false.
        // If the original is not large, _smallbitmap stays the very same object as bitmap. That is
        // why the first thumbnail may be showing the full image.
        while(ImageChangeTool.bitmapIsLarge(_smallbitmap)){
            _smallbitmap =  ImageChangeTool.zoomBitmap(_smallbitmap,150,150);
        }
        // Each thumbnail is the small image run through its filter, so all seven filters run once,
        // on the small size, to build the picker. The full-size image is filtered only when a cell
        // is tapped, rotated or confirmed. After this method, resultType starts as the unfiltered
        // label.
        activity_img_filiter_item_img1.setImageBitmap(_smallbitmap);//默认
        activity_img_filiter_item_img2.setImageBitmap(ImgFiliterTool.lomoFilter(_smallbitmap));//LOMO
        activity_img_filiter_item_img3.setImageBitmap(ImgFiliterTool.convertToBlackWhite(_smallbitmap));//黑白
        activity_img_filiter_item_img4.setImageBitmap(ImgFiliterTool.changeToIce(_smallbitmap));//冰冻
        activity_img_filiter_item_img5.setImageBitmap(ImgFiliterTool.changeToSoftness(_smallbitmap));//夕阳红
        activity_img_filiter_item_img6.setImageBitmap(ImgFiliterTool.changeToLight(_smallbitmap));//光照
        activity_img_filiter_item_img7.setImageBitmap(ImgFiliterTool.changeToOld(_smallbitmap));//怀旧
        //设置默认选择
        resultType = "默认";
    }
    /**
     * 设置组件的点击事件
     */
    public void setViewClickListener() {
        // One listener serves all eleven clickable views and branches on the clicked view's id.
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int i = v.getId();
                if(i == R.id.img_filiter_toplayout_back){//返回
                    // The bitmap is taken off the preview and first thumbnail, which may show it,
                    // and freed before leaving. The null check and the reset stop a second recycle
                    // if another exit path runs afterwards.
                    if(bitmap!=null&&!bitmap.isRecycled()){
                        activity_img_filiter_img.setImageBitmap(null);
                        activity_img_filiter_item_img1.setImageBitmap(null);
                        bitmap.recycle();
                        bitmap=null;
                    }
                    setResult(RESULT_CANCELED);
                    finish();
                }else if(i == R.id.img_filiter_toplayout_rotation){//图片旋转
                    // The rotated result replaces the shared field, so later filter taps and the
                    // final save all use the rotated image. Only the large preview is redrawn
                    // here; the thumbnails keep their original orientation.
                    bitmap = ImageChangeTool.rotateBitmap(90,bitmap);
                    // Maps the current label back to its type number so the rotated preview keeps
                    // the filter already chosen. The labels must match the strings assigned in the
                    // cell branches exactly, or no case runs and the preview is not refreshed.
                    switch (resultType){
                        case "默认":
                            activity_img_filiter_img.setImageBitmap(getBitfromBitmap(bitmap,1));
                            break;
                        case "LOMO":
                            activity_img_filiter_img.setImageBitmap(getBitfromBitmap(bitmap,2));
                            break;
                        case "黑白":
                            activity_img_filiter_img.setImageBitmap(getBitfromBitmap(bitmap,3));
                            break;
                        case "冰冻":
                            activity_img_filiter_img.setImageBitmap(getBitfromBitmap(bitmap,4));
                            break;
                        case "夕阳红":
                            activity_img_filiter_img.setImageBitmap(getBitfromBitmap(bitmap,5));
                            break;
                        case "光照":
                            activity_img_filiter_img.setImageBitmap(getBitfromBitmap(bitmap,6));
                            break;
                        case "怀旧":
                            activity_img_filiter_img.setImageBitmap(getBitfromBitmap(bitmap,7));
                            break;
                    }
                }else if(i == R.id.activity_img_filiter_item1){//默认
                    // Each cell branch follows the same three steps: store the label used by the
                    // rotation and OK switches, render that filter at full size into the preview,
                    // then move the selection marker to this cell.
                    resultType = "默认";
                    // Type 1 returns the shared bitmap itself rather than a filtered copy, so the
                    // preview shows the working image directly.
                    activity_img_filiter_img.setImageBitmap(getBitfromBitmap(bitmap,1));
                    activity_img_filiter_item_img_selected1.setVisibility(View.VISIBLE);
                    activity_img_filiter_item_img_selected2.setVisibility(View.GONE);
                    activity_img_filiter_item_img_selected3.setVisibility(View.GONE);
                    activity_img_filiter_item_img_selected4.setVisibility(View.GONE);
                    activity_img_filiter_item_img_selected5.setVisibility(View.GONE);
                    activity_img_filiter_item_img_selected6.setVisibility(View.GONE);
                    activity_img_filiter_item_img_selected7.setVisibility(View.GONE);
                }else if(i == R.id.activity_img_filiter_item2){//LOMO
                    resultType = "LOMO";
                    activity_img_filiter_img.setImageBitmap(getBitfromBitmap(bitmap,2));
                    activity_img_filiter_item_img_selected1.setVisibility(View.GONE);
                    activity_img_filiter_item_img_selected2.setVisibility(View.VISIBLE);
                    activity_img_filiter_item_img_selected3.setVisibility(View.GONE);
                    activity_img_filiter_item_img_selected4.setVisibility(View.GONE);
                    activity_img_filiter_item_img_selected5.setVisibility(View.GONE);
                    activity_img_filiter_item_img_selected6.setVisibility(View.GONE);
                    activity_img_filiter_item_img_selected7.setVisibility(View.GONE);
                }else if(i == R.id.activity_img_filiter_item3){//黑白
                    resultType = "黑白";
                    activity_img_filiter_img.setImageBitmap(getBitfromBitmap(bitmap,3));
                    activity_img_filiter_item_img_selected1.setVisibility(View.GONE);
                    activity_img_filiter_item_img_selected2.setVisibility(View.GONE);
                    activity_img_filiter_item_img_selected3.setVisibility(View.VISIBLE);
                    activity_img_filiter_item_img_selected4.setVisibility(View.GONE);
                    activity_img_filiter_item_img_selected5.setVisibility(View.GONE);
                    activity_img_filiter_item_img_selected6.setVisibility(View.GONE);
                    activity_img_filiter_item_img_selected7.setVisibility(View.GONE);
                }else if(i == R.id.activity_img_filiter_item4){//冰冻
                    resultType = "冰冻";
                    activity_img_filiter_img.setImageBitmap(getBitfromBitmap(bitmap,4));
                    activity_img_filiter_item_img_selected1.setVisibility(View.GONE);
                    activity_img_filiter_item_img_selected2.setVisibility(View.GONE);
                    activity_img_filiter_item_img_selected3.setVisibility(View.GONE);
                    activity_img_filiter_item_img_selected4.setVisibility(View.VISIBLE);
                    activity_img_filiter_item_img_selected5.setVisibility(View.GONE);
                    activity_img_filiter_item_img_selected6.setVisibility(View.GONE);
                    activity_img_filiter_item_img_selected7.setVisibility(View.GONE);
                }else if(i == R.id.activity_img_filiter_item5){//夕阳红
                    resultType = "夕阳红";
                    activity_img_filiter_img.setImageBitmap(getBitfromBitmap(bitmap,5));
                    activity_img_filiter_item_img_selected1.setVisibility(View.GONE);
                    activity_img_filiter_item_img_selected2.setVisibility(View.GONE);
                    activity_img_filiter_item_img_selected3.setVisibility(View.GONE);
                    activity_img_filiter_item_img_selected4.setVisibility(View.GONE);
                    activity_img_filiter_item_img_selected5.setVisibility(View.VISIBLE);
                    activity_img_filiter_item_img_selected6.setVisibility(View.GONE);
                    activity_img_filiter_item_img_selected7.setVisibility(View.GONE);
                }else if(i == R.id.activity_img_filiter_item6){//光照
                    resultType = "光照";
                    activity_img_filiter_img.setImageBitmap(getBitfromBitmap(bitmap,6));
                    activity_img_filiter_item_img_selected1.setVisibility(View.GONE);
                    activity_img_filiter_item_img_selected2.setVisibility(View.GONE);
                    activity_img_filiter_item_img_selected3.setVisibility(View.GONE);
                    activity_img_filiter_item_img_selected4.setVisibility(View.GONE);
                    activity_img_filiter_item_img_selected5.setVisibility(View.GONE);
                    activity_img_filiter_item_img_selected6.setVisibility(View.VISIBLE);
                    activity_img_filiter_item_img_selected7.setVisibility(View.GONE);
                }else if(i == R.id.activity_img_filiter_item7){//怀旧
                    resultType = "怀旧";
                    activity_img_filiter_img.setImageBitmap(getBitfromBitmap(bitmap,7));
                    activity_img_filiter_item_img_selected1.setVisibility(View.GONE);
                    activity_img_filiter_item_img_selected2.setVisibility(View.GONE);
                    activity_img_filiter_item_img_selected3.setVisibility(View.GONE);
                    activity_img_filiter_item_img_selected4.setVisibility(View.GONE);
                    activity_img_filiter_item_img_selected5.setVisibility(View.GONE);
                    activity_img_filiter_item_img_selected6.setVisibility(View.GONE);
                    activity_img_filiter_item_img_selected7.setVisibility(View.VISIBLE);
                }else if(i == R.id.activity_img_filiter_cancle){//取消
                    // Same teardown as the top-bar back control: detach the bitmap from the views
                    // that may show it, free it, then report cancellation.
                    if(bitmap!=null&&!bitmap.isRecycled()){
                        activity_img_filiter_img.setImageBitmap(null);
                        activity_img_filiter_item_img1.setImageBitmap(null);
                        bitmap.recycle();
                        bitmap=null;
                    }
                    setResult(RESULT_CANCELED);
                    finish();
                }else if(i == R.id.activity_img_filiter_ok){//确定
                    // The output path is the input path, so confirming replaces the original file
                    // with the filtered version.
                    String resparh = imgPath;//目标地址
                    // Re-applies the chosen filter to the full-size, possibly rotated, bitmap and
                    // writes it out. resultType is always one of the seven labels here, because
                    // initViews sets the default label and only the cell branches change it.
                    switch (resultType){
                        case "默认":
                            ImageChangeTool.saveBitmap(getBitfromBitmap(bitmap,1),resparh);
                            break;
                        case "LOMO":
                            ImageChangeTool.saveBitmap(getBitfromBitmap(bitmap,2),resparh);
                            break;
                        case "黑白":
                            ImageChangeTool.saveBitmap(getBitfromBitmap(bitmap,3),resparh);
                            break;
                        case "冰冻":
                            ImageChangeTool.saveBitmap(getBitfromBitmap(bitmap,4),resparh);
                            break;
                        case "夕阳红":
                            ImageChangeTool.saveBitmap(getBitfromBitmap(bitmap,5),resparh);
                            break;
                        case "光照":
                            ImageChangeTool.saveBitmap(getBitfromBitmap(bitmap,6),resparh);
                            break;
                        case "怀旧":
                            ImageChangeTool.saveBitmap(getBitfromBitmap(bitmap,7),resparh);
                            break;
                    }
                    // Freed only after saveBitmap has returned, because the filters and the save
                    // both read from bitmap.
                    if(bitmap!=null&&!bitmap.isRecycled()){
                        activity_img_filiter_img.setImageBitmap(null);
                        activity_img_filiter_item_img1.setImageBitmap(null);
                        bitmap.recycle();
                        bitmap=null;
                    }
                    //返回结果
                    Intent intent = new Intent();
                    // The list receives one entry, the overwritten path, and the activity finishes
                    // right after. So the caller gets a one-element list.
                    resultList.add(resparh);
                    // The caller reads the result under the key "filiter_imgPath" as a string
                    // ArrayList.
                    intent.putStringArrayListExtra("filiter_imgPath",resultList);
                    setResult(RESULT_OK,intent);
                    finish();
                }
            }
        };
        //设置监听
        img_filiter_toplayout_back.setOnClickListener(clickListener);
        img_filiter_toplayout_rotation.setOnClickListener(clickListener);
        activity_img_filiter_cancle.setOnClickListener(clickListener);
        activity_img_filiter_ok.setOnClickListener(clickListener);
        activity_img_filiter_item1.setOnClickListener(clickListener);
        activity_img_filiter_item2.setOnClickListener(clickListener);
        activity_img_filiter_item3.setOnClickListener(clickListener);
        activity_img_filiter_item4.setOnClickListener(clickListener);
        activity_img_filiter_item5.setOnClickListener(clickListener);
        activity_img_filiter_item6.setOnClickListener(clickListener);
        activity_img_filiter_item7.setOnClickListener(clickListener);
    }

    /**
     * 获取过滤bitmap
     * @param photo 原bitmap
     * @param type 过滤的种类
     * @return 过滤后的bitmap，未知种类返回null
     */
    private Bitmap getBitfromBitmap(Bitmap photo,int type){
        // Every case below reassigns result, so this starting value never reaches the return.
        Bitmap result = photo;
        switch (type){
            case 1:
                result = photo;
                break;
            case 2:
                result = ImgFiliterTool.lomoFilter(photo);
                break;
            case 3:
                result = ImgFiliterTool.convertToBlackWhite(photo);
                break;
            case 4:
                result = ImgFiliterTool.changeToIce(photo);
                break;
            case 5:
                result = ImgFiliterTool.changeToSoftness(photo);
                break;
            case 6:
                result = ImgFiliterTool.changeToLight(photo);
                break;
            case 7:
                result = ImgFiliterTool.changeToOld(photo);
                break;
            // Any number outside 1 to 7 yields null. Every caller in this class passes 1 to 7.
            default:
                result = null;
                break;
        }

        return result;
    }

    /**
     * 处理返回键：释放bitmap并取消
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the hardware back key is handled here. It frees the bitmap and reports
        // cancellation, mirroring the on-screen back and cancel controls.
        switch(keyCode){
            case KeyEvent.KEYCODE_BACK:
                if(bitmap!=null&&!bitmap.isRecycled()){
                    activity_img_filiter_img.setImageBitmap(null);
                    activity_img_filiter_item_img1.setImageBitmap(null);
                    bitmap.recycle();
                    bitmap=null;
                }
                setResult(RESULT_CANCELED);
                finish();
                break;
        }
        // Every key, back included, is still passed on to the superclass, so its default handling
        // also runs.
        return super.onKeyDown(keyCode, event);
    }
}
