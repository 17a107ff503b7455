/*
 * Handles the registration step where the user picks a head picture, crops it, compresses it and
 * uploads it before moving on. Tapping the picture requests storage and camera permission and then
 * shows a chooser overlay. An album or camera result goes through a 500 by 500 crop that writes to
 * the shared imageFile. Luban then compresses that file and AliyunOSSUtils uploads it, replying to
 * the handler. The handler keeps the returned path and sets isUploadSuccess, which the next button
 * checks before starting RegisterNameActivity with that path and the phone number passed in by the
 * caller.
 */
package com.soldetra.jiaojiao.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldetra.jiaojiao.R;
import com.soldetra.jiaojiao.alipic.AliyunOSSUtils;
import com.soldetra.jiaojiao.base.BaseActivity;
import com.soldetra.jiaojiao.bean.uploadPic.UploadPicTemp;
import com.soldetra.jiaojiao.constant.ImageConstant;
import com.soldetra.jiaojiao.custom.PermissionUtil;
import com.soldetra.jiaojiao.custom.camera.CameraUtil;
import com.soldetra.jiaojiao.custom.camera.CropBean;
import com.soldetra.jiaojiao.net.ConstantUtils;
import com.soldetra.jiaojiao.util.CustomToast;
import com.soldetra.jiaojiao.util.LogJJ;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class RegisterHeadActivity  extends BaseActivity{

    /**
     * Static path in the external storage root. The camera writes here, the crop reads from and
     * writes back to it, and the crop result is decoded from it. Every instance of this activity
     * shares this one file.
     */
    public static File imageFile = new File(Environment.getExternalStorageDirectory(), "head_image.jpg");
    /**
     * Taken from the launching intent and passed on unchanged to RegisterNameActivity.
     */
    private String phoneNumber;
    private ImageView register_is_active_img;
    private ImageView register_head_img;
    private ImageView register_head_touming_img;
    private Context context;
    private AVLoadingIndicatorView loading;
    private RelativeLayout from_camera_rel;
    private TextView from_xiangce_text;
    private TextView from_paizhao_text;
    private TextView from_cancel_text;

    /**
     * These three codes tell the album, camera and crop results apart in onActivityResult.
     */
    private final int REQUEST_CODE_ALBUM = 101;
    private final int REQUEST_CODE_CAMER = 102;
    private final int REQUEST_CODE_CROP = 103;
    /**
     * Set by the upload reply and cleared when a new picture is cropped; it gates moving on to
     * RegisterNameActivity.
     */
    private boolean isUploadSuccess = false;

    /**
     * Holds at most the single path of imageFile, which is handed to Luban for compression.
     */
    private List<String> photoList = new ArrayList<>();
    private AliyunOSSUtils ossUtils = AliyunOSSUtils.getInstance();
    /**
     * Server-side path from the upload reply, forwarded as the "register_head" extra.
     */
    private String uploadedHeadPic;

    @Override
    public void setContentLayout(Bundle savedInstanceState) {
        setStatusBarStyle();
        setContentView(R.layout.activity_register_head);
        context=this;
        LaunchActivity.activities.add(this);
    }

    @Override
    public void dealLogicBeforeInitView() {
        phoneNumber=getIntent().getStringExtra("phoneNumber");
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ConstantUtils.UPLOAD_FILE:
                    UploadPicTemp uploadPicTemp= (UploadPicTemp) msg.obj;
                    // A null reply leaves the spinner showing and the flag false, so the next
                    // button stays blocked.
                    if (uploadPicTemp != null){
                        // The active icon and the success flag depend only on the reply carrying a
                        // message, not on any status field.
                        if (uploadPicTemp.getMsg() != null){
                            register_is_active_img.setImageResource(R.drawable.register_head_active);
                            isUploadSuccess=true;
                            CustomToast.showToast(context,uploadPicTemp.getMsg());
                            loading.smoothToHide();
                            loading.setVisibility(View.GONE);
                        }
                        // The path is stored even when the message is null. In that case
                        // uploadedHeadPic can be set while isUploadSuccess stays false.
                        uploadedHeadPic = uploadPicTemp.getData();
                    }
                    break;
                default:
                    break;
            }
        };
    };

    @Override
    public void initView() {
        register_is_active_img=(ImageView)findViewById(R.id.register_is_active_img);
        register_head_img=(ImageView)findViewById(R.id.register_head_img);
        register_head_touming_img=(ImageView)findViewById(R.id.register_head_touming_img);
        loading = (AVLoadingIndicatorView) findViewById(R.id.loading);
        from_camera_rel=(RelativeLayout)findViewById(R.id.from_camera_rel);
        from_xiangce_text=(TextView)findViewById(R.id.from_xiangce_text);
        from_paizhao_text=(TextView)findViewById(R.id.from_paizhao_text);
        from_cancel_text=(TextView)findViewById(R.id.from_cancel_text);
    }

    @Override
    public void dealLogicAfterInitView() {
        loading.setIndicator("LineSpinFadeLoaderIndicator");
        register_is_active_img.setOnClickListener(this);
        register_head_img.setOnClickListener(this);
        from_camera_rel.setOnClickListener(this);
        from_cancel_text.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.register_is_active_img) {
            // Blocks moving on until an upload reply with a message has arrived for the latest
            // crop.
            if (isUploadSuccess == false) {
                CustomToast.showToast(context, "请等待图片上传完成!");
                return;
            }
            Intent intent = new Intent();
            intent.putExtra("register_head", uploadedHeadPic);
            intent.putExtra("phoneNumber", phoneNumber);
            intent.setClass(this, RegisterNameActivity.class);
            startActivity(intent);
        } else if (id == R.id.register_head_img) {
            changeImgae();
        } else if (id == R.id.from_camera_rel) {
            // Tapping the overlay backdrop or cancel hides the chooser without starting a picker.
            from_camera_rel.setVisibility(View.GONE);
        } else if (id == R.id.from_cancel_text) {
            from_camera_rel.setVisibility(View.GONE);
        }
    }

    private void changeImgae(){
        // The chooser opens only when both permissions are granted. onFailed does nothing, so a
        // denial leaves the screen unchanged.
        PermissionUtil.requestEach(this, new PermissionUtil.OnPermissionListener(){
            @Override
            public void onSucceed() {
                showDialog();
            }

            @Override
            public void onFailed(boolean equalsNever) {
            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.CAMERA);
    }

    private void showDialog() {
        from_camera_rel.setVisibility(View.VISIBLE);
        // Listeners are attached again each time the chooser opens, replacing the earlier ones.
        from_xiangce_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                from_camera_rel.setVisibility(View.GONE);
                CameraUtil.openAlbum(RegisterHeadActivity.this, REQUEST_CODE_ALBUM);
            }
        });
        from_paizhao_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                from_camera_rel.setVisibility(View.GONE);
                CameraUtil.openCamera(RegisterHeadActivity.this, imageFile, REQUEST_CODE_CAMER);
            }
        });
    }

    private void startCrop(Uri uri) {
        CropBean cropBean = new CropBean();
        cropBean.inputUri = uri;
        cropBean.outputX = 500;
        cropBean.outputY = 500;
        cropBean.caculateAspect();
        cropBean.isReturnData = false;
        // The crop output goes to imageFile, which the REQUEST_CODE_CROP branch then decodes.
        cropBean.outputUri = Uri.fromFile(imageFile);
        CameraUtil.openCrop(RegisterHeadActivity.this, cropBean, REQUEST_CODE_CROP);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed pickers return here, so data is only read when the result is
        // RESULT_OK.
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            case REQUEST_CODE_ALBUM:
                // The album result carries the chosen picture's Uri in the returned intent.
                startCrop(data.getData());
                LogJJ.d(TAG, "相册:" + data.getData());
                break;
            case REQUEST_CODE_CAMER:
                // The camera result ignores the returned intent and crops the file the camera was
                // told to write.
                startCrop(Uri.fromFile(imageFile));
                LogJJ.d(TAG, "相机:" + imageFile);
                break;
            case REQUEST_CODE_CROP:
                // BitmapFactory.decodeFile returns null if the file cannot be decoded, and
                // setImageBitmap(null) then clears the view.
                Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getPath());
                register_head_img.setImageBitmap(bitmap);
                register_head_touming_img.setVisibility(View.VISIBLE);
                LogJJ.d(TAG, "裁剪完成:" + bitmap);
                if (photoList != null && photoList.size() > 0) {
                    photoList.clear();
                }
                photoList.add(imageFile.getPath());
                // Resetting the flag makes the next button wait for the upload of this new crop,
                // not an earlier one.
                isUploadSuccess = false;
                loading.setVisibility(View.VISIBLE);
                loading.smoothToShow();
                luban(photoList);
                if (photoList != null && photoList.size() > 0) {
                    photoList.clear();
                }
                break;
        }
    }

    /**
     * 修改图片的大小
     */
    private void luban(List<String> paths){
        // Luban's ignoreBy(100) leaves files under 100 KB uncompressed. onSuccess receives the
        // file to upload either way.
        Luban.with(this).load(paths).ignoreBy(100).setCompressListener(new OnCompressListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(File file) {
                // The object name joins the ImageConstant.headPic folder with a name from
                // getUploadPicName. The handler is passed so the reply reaches handleMessage.
                ossUtils.uploadFile(context, ImageConstant.headPic + "/" + ossUtils.getUploadPicName(context), file.getPath(), handler);
                if (photoList != null && photoList.size() > 0) {
                    photoList.clear();
                }
            }

            @Override
            public void onError(Throwable e) {
                // On a compression error the spinner hides and the flag stays false, so the user
                // has to pick a picture again.
                CustomToast.showToast(context, "上传错误,请重试");
                loading.smoothToHide();
                loading.setVisibility(View.GONE);
                if (photoList != null && photoList.size() > 0) {
                    photoList.clear();
                }
            }
        }).launch();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }
}
