/*
 * Lets the user view and replace the profile avatar. The stored avatar JSON is read from
 * ShareParam and drawn as a circle. A permission check shows a picker panel, and the album or
 * camera choice comes back through onActivityResult, which starts a 500×500 crop written to
 * imageFile. The cropped file is shown, compressed with Luban and uploaded to OSS. The shared
 * handler turns an UPLOAD_FILE reply into an avatar update request, and turns an UPDATE_USER_INFO
 * reply with code 0 into result 103 carrying avatarUrl. imageFile is both the camera output and
 * the crop output, so those steps must run in that order.
 */
package com.soldetra.jiaojiao.activity;

import com.soldetra.jiaojiao.net.APIUrl;
import com.soldetra.jiaojiao.net.ConstantUtils;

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

import com.bumptech.glide.Glide;
import com.soldetra.jiaojiao.R;
import com.soldetra.jiaojiao.alipic.AliyunOSSUtils;
import com.soldetra.jiaojiao.base.BaseActivity;
import com.soldetra.jiaojiao.bean.MsgCode;
import com.soldetra.jiaojiao.bean.uploadPic.UploadPicTemp;
import com.soldetra.jiaojiao.constant.ImageConstant;
import com.soldetra.jiaojiao.custom.GlideCircleTransform;
import com.soldetra.jiaojiao.custom.PermissionUtil;
import com.soldetra.jiaojiao.custom.camera.CameraUtil;
import com.soldetra.jiaojiao.custom.camera.CropBean;
import com.soldetra.jiaojiao.net.OkHttpUtil;
import com.soldetra.jiaojiao.storage.ShareParam;
import com.soldetra.jiaojiao.util.CustomToast;
import com.soldetra.jiaojiao.util.LogJJ;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 *   jiaojiao  个人中心 头像设置
*/
public class MineMeHeadActivity extends BaseActivity {

    private ImageView mine_me_head_image;
    private TextView mine_me_change_avatar_text;
    private ImageView mine_me_head_cancle;
    private Context context;


    /**
     * REQUEST_CODE_ALBUM, REQUEST_CODE_CAMER and REQUEST_CODE_CROP must stay distinct because
     * onActivityResult switches on them; result code 103 sent back to the caller is a separate
     * value.
     */
    private final int REQUEST_CODE_ALBUM = 104;
    /**
     * Set from the data of the UPLOAD_FILE message, and returned under the "avatarUrl" extra once
     * the profile update replies with code 0.
     */
    private String avatarUrl;
    private boolean isUploadSuccess = false;
    private AliyunOSSUtils ossUtils = AliyunOSSUtils.getInstance();
    /**
     * Paths handed to Luban. Each crop adds one path, and the list is emptied right after
     * compression is launched and again in the Luban callbacks.
     */
    private List<String> photoList = new ArrayList<>();
    /**
     * Fixed file head_image.jpg in the external storage root. The camera writes its photo here and
     * the crop writes its result back here; the crop branch then decodes it.
     */
    public static File imageFile = new File(Environment.getExternalStorageDirectory(), "head_image.jpg");
    private final int REQUEST_CODE_CAMER = 105;
    private RelativeLayout from_camera_rel;
    private TextView from_xiangce_text;
    private TextView from_paizhao_text;
    private TextView from_cancel_text;
    private final int REQUEST_CODE_CROP = 106;
    private String headPicStr;
    private AVLoadingIndicatorView me_mine_loading;

    @Override
    public void setContentLayout(Bundle savedInstanceState) {
        setStatusBarStyle();
        setContentView(R.layout.activity_me_mine_head);
        context = this;
    }

    @Override
    public void dealLogicBeforeInitView() {
        headPicStr = getIntent().getStringExtra("headPicStr");
    }

    @Override
    public void initView() {

        //head  avatar
        mine_me_head_image = (ImageView) findViewById(R.id.mine_me_head_image);
        mine_me_change_avatar_text = (TextView) findViewById(R.id.mine_me_change_avatar_text);
        mine_me_head_cancle = (ImageView) findViewById(R.id.mine_me_head_cancle);

        //camera show
        from_camera_rel = (RelativeLayout) findViewById(R.id.from_camera_rel);
        from_xiangce_text = (TextView) findViewById(R.id.from_xiangce_text);
        from_paizhao_text = (TextView) findViewById(R.id.from_paizhao_text);
        from_cancel_text = (TextView) findViewById(R.id.from_cancel_text);

        me_mine_loading = (AVLoadingIndicatorView) findViewById(R.id.me_mine_loading);

    }

    @Override
    public void dealLogicAfterInitView() {

        //load   loading
        me_mine_loading.setIndicator("LineSpinFadeLoaderIndicator");

        try{
            //1.有头像
            String avatarStr = ShareParam.getStringParam(context, "user_avatar");

            LogJJ.d(TAG,TAG+"_avatarStr: "+avatarStr);

            try{

                JSONObject object = new JSONObject(avatarStr);
                String pic_path = object.getString("pic_path");

                LogJJ.d(TAG,TAG+"pic_path: "+pic_path);

                Glide.with(context)
                        .load(pic_path)
                        .centerCrop()    //该方法视图显示居中，且图片等比例放大
                        .transform(new GlideCircleTransform(context))         //该方法用于显示圆形图片
                        .into(mine_me_head_image);

            }catch (Exception e){
                //2.没有头像
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        // This listener only logs; the avatar flow itself goes on through the handler passed to
        // uploadFile in luban.
        ossUtils.setUpLoadListener(new AliyunOSSUtils.UploadListener() {
            @Override
            public void onUpLoadComplete(String url) {
                LogJJ.d(TAG,"图片上传的回调 url:"+url);
            }
        });

        // A tap on from_camera_rel, the picker panel's background, hides the panel just as the
        // cancel text does. The album and camera texts get their listeners only in showDialog.
        mine_me_change_avatar_text.setOnClickListener(this);
        mine_me_head_image.setOnClickListener(this);
        mine_me_head_cancle.setOnClickListener(this);
        from_camera_rel.setOnClickListener(this);
        from_cancel_text.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.mine_me_change_avatar_text:  //更换头像
                changeImgae();
                break;

            case R.id.mine_me_head_cancle:

                finish();

                break;

            case R.id.from_camera_rel:
                from_camera_rel.setVisibility(View.GONE);
                break;

            case R.id.from_cancel_text:  //取消
                from_camera_rel.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }



    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Both storage write and camera permissions are requested before the picker panel appears. On
     * refusal onFailed does nothing, so the panel stays hidden.
     */
    private void changeImgae() {
        //先检查相关权限
        PermissionUtil.requestEach(this, new PermissionUtil.OnPermissionListener() {
            @Override
            public void onSucceed() {
                showDialog();
            }

            @Override
            public void onFailed(boolean never) {

            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    /**
     * Each call sets the album and camera listeners again, replacing the earlier ones. Each
     * listener launches its activity, then hides the panel; the result arrives in onActivityResult
     * under the matching request code.
     */
    private void showDialog() {

        from_camera_rel.setVisibility(View.VISIBLE);

        from_xiangce_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CameraUtil.openAlbum(MineMeHeadActivity.this, REQUEST_CODE_ALBUM);//打开相册
                from_camera_rel.setVisibility(View.GONE);
            }
        });

        from_paizhao_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CameraUtil.openCamera(MineMeHeadActivity.this, imageFile, REQUEST_CODE_CAMER);//打开相机
                from_camera_rel.setVisibility(View.GONE);
            }
        });
    }


    /**
     * 裁剪图片方法实现
     */
    private void startCrop(Uri uri) {
        // The crop output goes to imageFile, and the crop branch of onActivityResult reads it from
        // that file, not from Intent data.
        CropBean cropBean = new CropBean();
        cropBean.inputUri = uri;
        cropBean.outputX = 500;
        cropBean.outputY = 500;
        cropBean.caculateAspect();
        cropBean.isReturnData = false;
        cropBean.outputUri = Uri.fromFile(imageFile);
        CameraUtil.openCrop(this, cropBean, REQUEST_CODE_CROP);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, camera or crop returns here, which skips every branch, including the
        // data.getData() read below.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {

            case REQUEST_CODE_ALBUM:  //相册
                startCrop(data.getData());
                LogJJ.d(TAG, "相册:"+data.getData());
                break;
            case REQUEST_CODE_CAMER:  //相机
                // The camera wrote its photo to imageFile, so that same file is the crop input
                // and, through outputUri, also the crop output.
                startCrop(Uri.fromFile(imageFile));
                LogJJ.d(TAG, "相机:"+imageFile);
                break;
            case REQUEST_CODE_CROP:   //裁剪 剪裁
                // Decodes the crop result, shows it at once as a preview, then queues that same
                // path for compression and upload.
                final Bitmap cropBitmap = BitmapFactory.decodeFile(imageFile.getPath());//解析imageFile为bitmap
                mine_me_head_image.setImageBitmap(cropBitmap);
                LogJJ.d(TAG, "裁剪完成:" + cropBitmap);

                photoList.add(imageFile.getPath());

                luban(photoList); //压缩图片   其他参数 使用默认值

                // The list is cleared here and again in the Luban callbacks, so a later crop
                // appends its path to an empty list.
                if (photoList != null && photoList.size() > 0){
                    photoList.clear();
                }

                break;
        }
    }


    //上传头像   uploadAvatar
    private void uploadPic(String avatarPath) {

        // Shows a toast and the spinner, resets isUploadSuccess, and posts avatarPath to
        // APIUrl.UPLOAD_FILE, passing this activity's handler for the reply.
        CustomToast.showToast(context,"上传头像中, 请稍等...");

        me_mine_loading.setVisibility(View.VISIBLE);
        me_mine_loading.smoothToShow();

        isUploadSuccess = false;

        OkHttpUtil.getInstance().uploadFile(APIUrl.UPLOAD_FILE,handler,
                avatarPath,ImageConstant.uploadTypeAvatar);

    }


    /**
     * Created during construction on the main thread, so messages are handled there. UPLOAD_FILE
     * carries an UploadPicTemp and starts the profile update; UPDATE_USER_INFO carries a MsgCode
     * and closes the screen on success.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {

                case ConstantUtils.UPDATE_USER_INFO:  //更新头像结果

                    MsgCode code = (MsgCode) msg.obj;
                    if (code != null) {
                        if (code.getCode() != null) {

                            // Code "0" means success: result 103 with avatarUrl goes back to the
                            // caller and the activity finishes. Any server message is toasted
                            // whether or not the code was 0.
                            if (Integer.parseInt(code.getCode()) == 0) {

                                Intent intent = new Intent();
                                intent.putExtra("avatarUrl",avatarUrl);
                                setResult(103,intent);

                                finish();
                            }

                        }
                        if (code.getMsg() != null) {
                            CustomToast.showToast(context,code.getMsg());
                        }
                    }

                    break;

                case ConstantUtils.UPLOAD_FILE:  //上传头像

                    UploadPicTemp uploadPicTemp = (UploadPicTemp) msg.obj;
                    if (uploadPicTemp != null) {

                        if (uploadPicTemp.getMsg() != null) {
                            isUploadSuccess = true;
                            CustomToast.showToast(context,uploadPicTemp.getMsg());
                        }

                        // The URL of the uploaded file becomes the new avatar. pic_width and
                        // pic_height are sent as the fixed strings "150".
                        avatarUrl = uploadPicTemp.getData();


                        try{

                            //更新头像
                            JSONObject object = new JSONObject();
                            object.put("pic_path",avatarUrl);
                            object.put("pic_width","150");
                            object.put("pic_height","150");

                            // The update request goes out and the same JSON is stored locally
                            // straight away, without waiting for the UPDATE_USER_INFO reply. The
                            // next opening of this screen therefore shows the new avatar even if
                            // that request fails.
                            updateHeadPic(object.toString());  //更新头像

                            ShareParam.putStringParam(context,"user_avatar",object.toString());  //更换头像


                            me_mine_loading.setVisibility(View.GONE);
                            me_mine_loading.smoothToHide();

                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }

                    break;
            }
        }
    };

    /**
     * Compresses each listed path; Luban passes files under the ignoreBy size (100 KB) through
     * unchanged. onSuccess uploads the result to OSS under ImageConstant.headPic plus a name from
     * getUploadPicName, handing over this activity's handler. onError only toasts and clears the
     * list.
     */
    private void luban(List<String> list) {
        Luban.with(this)
                .load(list)              // 传入要压缩的图片列表
                .ignoreBy(100)           // 忽略不压缩图片的大小
                .setCompressListener(new OnCompressListener() { //设置回调

                    @Override
                    public void onStart() {
                        // 压缩开始前调用
                    }

                    @Override
                    public void onSuccess(File file) {
                        // 压缩成功后调用，上传压缩后的图片文件到oss
                        ossUtils.uploadFile(context, ImageConstant.headPic + "/" + ossUtils.getUploadPicName(context), file.getPath(),handler);

                        if (photoList != null && photoList.size() > 0){
                            photoList.clear();
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        // 当压缩过程出现问题时调用
                        CustomToast.showToast(context,"上传错误,请重试");

                        if (photoList != null && photoList.size() > 0){
                            photoList.clear();
                        }

                    }
                }).launch();    //启动压缩
    }

    //更新头像
    private void updateHeadPic(String picJSON) {
        // Keys and values are matched by position: userId=user_id, headPic=picJSON, and nickName,
        // signature and sex are sent as empty strings.
        OkHttpUtil.getInstance().updateHeadPic(APIUrl.UPDATE_USER_INFO, handler, MsgCode.class, ConstantUtils.UPDATE_USER_INFO,
                ShareParam.getStringParam(context, "user_token"), "userId", "headPic", "nickName", "signature", "sex",
                ShareParam.getStringParam(context, "user_id"), picJSON, "", "", "");
    }
    private void commit() {

    }

}
