/*
 * Starts an image picker or the system camera as soon as it is constructed, chosen by lx. Value 1
 * is multi-select up to maxnum, 2 is single select, 3 is camera capture, 4 is single select with
 * crop, and 5 is single select with crop plus the result_img_cut_lvjing extra. Picker screens are
 * started with request code 11 and the camera with 1, so results reach the calling activity's
 * onActivityResult under those codes. Any other lx value starts nothing.
 */
package com.daldario.takePhoto;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.daldario.R;
import com.daldario.takePhoto.ChoosePhotoTools.ImageCaptureManager;
import com.daldario.takePhoto.activity.PhotoPickerActivity;

import java.io.IOException;
import java.util.ArrayList;

public class TakePhoto {
    private int lx; //拍照或选择图片的种类
    private static final int REQUEST_CAMERA_CODE = 11;//选择图片时的请求码
    private Activity activity;
    private ImageCaptureManager captureManager;
    private int maxnum;
    /**
     * Sent as default_result in multi-select mode; it starts out null.
     */
    private ArrayList<String> imagePaths = null;

    public TakePhoto(Activity activity,int lx,ImageCaptureManager captureManager){
        this.lx=lx;
        this.activity=activity;
        this.captureManager=captureManager;
        // This constructor leaves maxnum at its default 0, so lx 1 passes 0 as mDesireImageCount.
        takephoto();
    }
    /*
    activity:调用该类的activity
    lx:
        1.多图选择
        2.单图选择
        3.系统拍照
        4.单图选择,需要裁剪
        5.单图选择,需要裁剪和滤镜
    captureManager:
        使用系统拍照相关的objcet
        为null时自动创建
    */

    public TakePhoto(Activity activity,int lx,ImageCaptureManager captureManager,int maxnum){
        this.lx=lx;
        this.activity=activity;
        this.captureManager=captureManager;
        // Non-positive counts fall back to 6: maxnum 0 or -2 gives 6, while maxnum 9 stays 9.
        if (maxnum<=0){
            this.maxnum=6;
        }else {
            this.maxnum=maxnum;
        }
        takephoto();
    }
    /*
    activity:调用该类的activity
    lx:
        1.多图选择
        2.单图选择
        3.系统拍照
        4.单图选择,需要裁剪
        5.单图选择,需要裁剪和滤镜
    captureManager:
        使用系统拍照相关的objcet
        为null时自动创建
    maxnum:可选的最大图片数量,选图时使用
    */
    private void takephoto(){
        if (lx==1){
            Intent intent_duo = new Intent(activity, PhotoPickerActivity.class);
            // 默认使用多选模式
            intent_duo.putExtra("select_count_mode", 1);
            intent_duo.putExtra("mDesireImageCount", maxnum);//可选择的最大数量
            intent_duo.putExtra("show_camera", true);
            intent_duo.putStringArrayListExtra("default_result", imagePaths);
            activity.startActivityForResult(intent_duo, REQUEST_CAMERA_CODE);
        }else if (lx==2){
            Intent inten_dan = new Intent(activity, PhotoPickerActivity.class);
            // 设置单选
            inten_dan.putExtra("select_count_mode", 0);
            inten_dan.putExtra("show_camera", true);
            activity.startActivityForResult(inten_dan, REQUEST_CAMERA_CODE);
        }else if (lx==3){
            // 系统拍照
            try {
                // Created on demand when the caller passed null; the field then keeps it for this
                // object.
                if(captureManager==null){
                    captureManager = new ImageCaptureManager(activity);
                }
                Intent intent_takephoto = captureManager.dispatchTakePictureIntent();
                // Uses request code 1 instead of REQUEST_CAMERA_CODE, so the caller can tell a
                // camera capture from a picker result.
                activity.startActivityForResult(intent_takephoto, 1);
            } catch (IOException e) {
                // An IOException while preparing the capture intent shows the no-camera message,
                // and no activity is started.
                Toast.makeText(activity, R.string.msg_no_camera, Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }else if (lx==4){
            if(captureManager==null){
                captureManager = new ImageCaptureManager(activity);
            }
            Intent inten_dan_cut = new Intent(activity, PhotoPickerActivity.class);
            // 设置单选
            inten_dan_cut.putExtra("select_count_mode", 0);
            inten_dan_cut.putExtra("show_camera", true);
            // Same single-select request as lx 2, with the crop flag added.
            inten_dan_cut.putExtra("result_img_cut", true);
            activity.startActivityForResult(inten_dan_cut, REQUEST_CAMERA_CODE);
        }else if (lx==5){
            if (captureManager==null){
                captureManager = new ImageCaptureManager(activity);
            }
            Intent inten_dan_cutlvjing = new Intent(activity, PhotoPickerActivity.class);
            // 设置单选
            inten_dan_cutlvjing.putExtra("select_count_mode", 0);
            inten_dan_cutlvjing.putExtra("show_camera", true);
            inten_dan_cutlvjing.putExtra("result_img_cut", true);
            inten_dan_cutlvjing.putExtra("result_img_cut_lvjing", true);
            activity.startActivityForResult(inten_dan_cutlvjing, REQUEST_CAMERA_CODE);
        }
    }
}
