/*
 * Lets the user apply to a group tag, whose id comes from the "id" intent extra, with an
 * explanation and an optional picture. Tapping the picture area asks for storage and camera
 * permissions and then shows a chooser panel. The album or camera result comes back through
 * onActivityResult, which shows a preview and compresses the file with Luban before uploading it
 * through AliyunOSSUtils. Network replies arrive as Messages on the shared handler: an upload
 * reply stores picURL, and a success reply to the submit request plays a pop-in animation and then
 * closes the screen.
 */
package com.soldetra.jiaojiao.activity;

import com.soldetra.jiaojiao.net.APIUrl;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.soldetra.jiaojiao.R;
import com.soldetra.jiaojiao.alipic.AliyunOSSUtils;
import com.soldetra.jiaojiao.base.BaseActivity;
import com.soldetra.jiaojiao.base.BaseApplication;
import com.soldetra.jiaojiao.bean.MsgCode;
import com.soldetra.jiaojiao.bean.uploadPic.UploadPicTemp;
import com.soldetra.jiaojiao.constant.ImageConstant;
import com.soldetra.jiaojiao.custom.PermissionUtil;
import com.soldetra.jiaojiao.custom.SpringInterpolator;
import com.soldetra.jiaojiao.custom.camera.CameraUtil;
import com.soldetra.jiaojiao.custom.camera.CropBean;
import com.soldetra.jiaojiao.net.ConstantUtils;
import com.soldetra.jiaojiao.net.OkHttpUtil;
import com.soldetra.jiaojiao.storage.ShareParam;
import com.soldetra.jiaojiao.util.CustomToast;
import com.soldetra.jiaojiao.util.LogJJ;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class CircleCheckActivity extends BaseActivity{

    private Context context;
    private RelativeLayout mine_me_circle_next_ll;
    private RelativeLayout circle_check_rel;
    private ImageView mine_me_cancle;
    private TextView circle_check_text;
    private EditText circle_check_edit;
    private RelativeLayout activity_circle_check_rel;
    private RelativeLayout from_camera_rel;
    private TextView from_xiangce_text;
    private TextView from_paizhao_text;
    private TextView from_cancel_text;
    /**
     * Request codes for the activity results. DELAY_CLOSE_TIPS is not a request code: it is a
     * Message.what sent to handler, so it must differ from the ConstantUtils values switched on in
     * the same statement.
     */
    private final int REQUEST_CODE_ALBUM=101;
    private final int REQUEST_CODE_CAMER=102;
    private final int REQUEST_CODE_CROP=103;
    private final int DELAY_CLOSE_TIPS=104;
    protected final int CHOISE_ALBUM=105;
    /**
     * Shared file at the external storage root that the camera writes to and startCrop uses as its
     * output. Every capture overwrites the previous one.
     */
    public static File imageFile=new File(Environment.getExternalStorageDirectory(),"head_image.jpg");

    private String id;
    private AVLoadingIndicatorView me_mine_circle_loading;
    private RelativeLayout me_mine_circle_loading_rel;
    /**
     * Reset before an upload starts in uploadPic and set once an upload reply carries a message.
     */
    private boolean isUploadSuccess=false;
    private RelativeLayout circle_check_success_rel;
    /**
     * Remote address of the uploaded picture. It stays null until an upload reply arrives, and
     * that null is what saveGroupTagAuditById sends as "pic".
     */
    private String picURL;

    @Override
    public void setContentLayout(Bundle savedInstanceState) {
        setStatusBarStyle();
        setContentView(R.layout.activity_circle_check);
        context=this;
    }

    @Override
    public void dealLogicBeforeInitView() {
        // Read before initView so the tag id is ready for the submit request.
        id= getIntent().getStringExtra("id");
    }

    private ImageView mine_me_circle_next_img;

    @Override
    public void initView() {
        mine_me_cancle = (ImageView)findViewById(R.id.mine_me_cancle);
        circle_check_text = (TextView) findViewById(R.id.circle_check_text);
        mine_me_circle_next_ll = (RelativeLayout)findViewById(R.id.mine_me_circle_next_ll);
        mine_me_circle_next_img = (ImageView)findViewById(R.id.mine_me_circle_next_img);
        circle_check_rel = (RelativeLayout)findViewById(R.id.circle_check_rel);
        circle_check_success_rel = (RelativeLayout)findViewById(R.id.circle_check_success_rel);
        circle_check_edit = (EditText)findViewById(R.id.circle_check_edit);
        activity_circle_check_rel = (RelativeLayout)findViewById(R.id.activity_circle_check_rel);
        from_camera_rel = (RelativeLayout)findViewById(R.id.from_camera_rel);
        from_xiangce_text = (TextView) findViewById(R.id.from_xiangce_text);
        from_paizhao_text = (TextView) findViewById(R.id.from_paizhao_text);
        from_cancel_text = (TextView) findViewById(R.id.from_cancel_text);
        me_mine_circle_loading_rel = (RelativeLayout)findViewById(R.id.me_mine_circle_loading_rel);
        me_mine_circle_loading = (AVLoadingIndicatorView)findViewById(R.id.me_mine_circle_loading);
    }

    @Override
    public void dealLogicAfterInitView() {
        me_mine_circle_loading.setIndicator("LineSpinFadeLoaderIndicator");
        mine_me_cancle.setOnClickListener(this);
        circle_check_text.setOnClickListener(this);
        mine_me_circle_next_ll.setOnClickListener(this);
        circle_check_rel.setOnClickListener(this);
        from_camera_rel.setOnClickListener(this);
        from_cancel_text.setOnClickListener(this);
        activity_circle_check_rel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.mine_me_cancle:
                finish();
                break;
            case R.id.circle_check_text:
                try {
                    // Takes the window token from the edit box, so the keyboard is hidden even
                    // when the edit box does not have focus.
                    InputMethodManager imm = (InputMethodManager) BaseApplication.mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(circle_check_edit.getWindowToken(),0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The request is sent with whatever picURL holds at this moment, so a tap while an
                // upload is still running submits without the picture.
                saveGroupTagAuditById();
                break;
            case R.id.mine_me_circle_next_ll:
                // The permission request runs asynchronously, so the keyboard below is hidden
                // before the chooser panel appears.
                changeImgae();
                try {
                    InputMethodManager inputManager = (InputMethodManager)circle_check_edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // When nothing has focus, getCurrentFocus returns null; the resulting
                    // exception is caught, and the keyboard stays as it is.
                    inputManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.circle_check_rel:
                // circle_check_rel is the success overlay shown by popAnima, so tapping it closes
                // the screen early, before the delayed close.
                circle_check_rel.setVisibility(View.GONE);
                finish();
                break;
            case R.id.from_camera_rel:
                // A tap on the panel background and a tap on cancel both hide the chooser without
                // starting anything.
                from_camera_rel.setVisibility(View.GONE);
                break;
            case R.id.from_cancel_text:
                from_camera_rel.setVisibility(View.GONE);
                break;

            case R.id.activity_circle_check_rel:
                try {
                    InputMethodManager inputManager = (InputMethodManager)circle_check_edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    private void changeImgae() {
        // showDialog is called only after both permissions are granted.
        PermissionUtil.requestEach(CircleCheckActivity.this, new PermissionUtil.OnPermissionListener() {
            @Override
            public void onSucceed() {
                showDialog();
            }

            // A denial leaves the panel hidden and does nothing else.
            @Override
            public void onFailed(boolean showSystemSetting) {

            }
        }, "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA");
    }


    /**
     * Opens the system image picker on external media and delivers the result under CHOISE_ALBUM.
     */
    public void pickImageFromAlbum() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent,CHOISE_ALBUM);
    }

    private void showDialog() {
        from_camera_rel.setVisibility(View.VISIBLE);
        // The listeners are attached again on every call, each replacing the previous one, and
        // each option hides the panel before launching its picker.
        from_xiangce_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                from_camera_rel.setVisibility(View.GONE);
                CameraUtil.openAlbum(CircleCheckActivity.this,REQUEST_CODE_ALBUM);
            }
        });
        from_paizhao_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                from_camera_rel.setVisibility(View.GONE);
                CameraUtil.openCamera(CircleCheckActivity.this,imageFile,REQUEST_CODE_CAMER);
            }
        });

    }

    /**
     * Builds a square 500 by 500 crop request that writes to imageFile instead of returning the
     * bitmap in the result Intent.
     */
    private void startCrop(Uri uri){
        CropBean cropBean=new CropBean();
        cropBean.inputUri=uri;
        cropBean.outputX=500;
        cropBean.outputY=500;
        cropBean.caculateAspect();
        cropBean.isReturnData=false;
        cropBean.outputUri=Uri.fromFile(imageFile);
        CameraUtil.openCrop(CircleCheckActivity.this,cropBean,REQUEST_CODE_CROP);
    }

    private List<String> photoList = new ArrayList<String>();
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed picker returns here, leaving the preview and photoList unchanged.
        if(resultCode!=RESULT_OK){
            return;
        }
        switch (requestCode){
            case REQUEST_CODE_ALBUM:
                LogJJ.d(TAG,"相册:"+data.getData());
                String[] filePathColumns={MediaStore.Images.Media.DATA};
                // Turns the picked content URI into a file path through the DATA column, reading
                // only the first row. A provider with no cursor, no row or no path (a cloud item)
                // gives no file to upload.
                Cursor cursor = managedQuery( data.getData(), filePathColumns, null,null, null);
                String imgPath = cursor != null && cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(filePathColumns[0])) : null;
                if (imgPath == null) {
                    CustomToast.showToast(context,"上传错误,请重试");
                    break;
                }
                File file = new File(imgPath);
                // The preview is shown from the local content URI at once; it is replaced by the
                // remote image later, when the upload reply arrives.
                mine_me_circle_next_img.setImageURI(data.getData());
                mine_me_circle_next_img.setVisibility(View.VISIBLE);
                // photoList is emptied in both Luban callbacks, so under normal use it holds only
                // the path just picked.
                photoList.add(file.getPath());
                luban(photoList);
                break;
            case REQUEST_CODE_CAMER:
                LogJJ.d(TAG,"相机:"+imageFile);
                // Decodes the full-size capture from imageFile. If decoding fails, the result is
                // null and the preview is blank but still visible.
                Bitmap bm= BitmapFactory.decodeFile(imageFile.getPath());
                mine_me_circle_next_img.setImageBitmap(bm);
                mine_me_circle_next_img.setVisibility(View.VISIBLE);
                photoList.add(imageFile.getPath());
                luban(photoList);
                break;
        }
    }

    /**
     * Shows the success overlay and scales its inner box from 0 to 1 on both axes at once. The str
     * argument does not affect the animation.
     */
    private void popAnima(final String str) {
        circle_check_rel.setVisibility(View.VISIBLE);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(circle_check_success_rel, "scaleX", 0.0f, 1.0f),
                ObjectAnimator.ofFloat(circle_check_success_rel, "scaleY", 0.0f, 1.0f)
        );
        // 1500 ms matches the DELAY_CLOSE_TIPS delay, so the screen closes as the animation ends.
        animatorSet.setDuration(1500);
        animatorSet.setInterpolator(new SpringInterpolator(0.3f));
        animatorSet.start();
    }

    /**
     * Receives every result for this screen, switched on msg.what. Each branch casts msg.obj to
     * the type its sender put there.
     */
    @SuppressLint("HandlerLeak")
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case ConstantUtils.SAVE_GROUP_TAG_AUDIT_BY_ID: // result of saveGroupTagAuditById
                    MsgCode auditReply=(MsgCode)msg.obj;
                    // Only a code that parses to 0 counts as success. A null reply, a null code or
                    // any other number leaves the screen open with no feedback.
                    if (auditReply!=null && auditReply.getCode()!= null && Integer.parseInt(auditReply.getCode())==0) {
                        popAnima("");
                        // Posts DELAY_CLOSE_TIPS back to this same handler, which calls finish in
                        // the branch below.
                        handler.sendEmptyMessageDelayed(DELAY_CLOSE_TIPS,1500);
                    }
                    break;
                case ConstantUtils.UPLOAD_FILE: // picture upload result
                    UploadPicTemp uploadReply = (UploadPicTemp) msg.obj;
                    // The loading views are hidden and the upload flagged as done only when the
                    // reply has a message. A reply without one leaves the spinner showing.
                    if (uploadReply != null && uploadReply.getMsg() != null) {
                        if (uploadReply.getData() != null) {
                            Glide.with(context).load(uploadReply.getData()).crossFade().into(mine_me_circle_next_img);
                        }
                        isUploadSuccess=true;
                        CustomToast.showToast(context,uploadReply.getMsg());
                        me_mine_circle_loading_rel.setVisibility(View.GONE);
                        me_mine_circle_loading.setVisibility(View.GONE);
                        me_mine_circle_loading.smoothToHide();
                    }
                    // picURL is taken from any non-null reply, even one without a message, and it
                    // is set to null when the reply has no data.
                    if (uploadReply != null) {
                        picURL = uploadReply.getData();
                    }
                    break;
                case ConstantUtils.REQUEST_TIME_OUT: // request timed out
                    CustomToast.showToast(context,"请求超时,请重试");
                    break;
                case DELAY_CLOSE_TIPS:
                    finish();
                    break;
            }
        }
    };

    private AliyunOSSUtils ossUtils = AliyunOSSUtils.getInstance();

    /**
     * Compresses the listed images and uploads the result.
     */
    private void luban(final List<String> photoList) {
        Luban.with(this)
                .load(photoList)//传入要压缩的图片列表
                .ignoreBy(100)//忽略不压缩图片的大小
                .setCompressListener(new OnCompressListener() { //设置回调
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(File file) {
                        LogJJ.d(TAG,"file.getPath(): "+file.getPath());
                        // The object name is the group tag folder, a slash, and a name generated
                        // by AliyunOSSUtils. The upload outcome is reported to handler.
                        ossUtils.uploadFile(context,ImageConstant.groupTagPic+"/"+ossUtils.getUploadPicName(context),file.getPath(),handler);
                        if (photoList != null && photoList.size() > 0) {
                            photoList.clear();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On a compression failure nothing is uploaded and picURL keeps its
                        // previous value.
                        CustomToast.showToast(context,"上传错误,请重试");
                        if (photoList != null && photoList.size() > 0) {
                            photoList.clear();
                        }
                    }
                }).launch();    //启动压缩
    }

    /**
     * Uploads through the app server instead of OSS, shows the spinner, and clears
     * isUploadSuccess. The UPLOAD_FILE branch of handler hides the spinner again.
     */
    private void uploadPic(String path) {
        CustomToast.showToast(context,"图片上传中, 请稍等...");
        me_mine_circle_loading_rel.setVisibility(View.VISIBLE);
        me_mine_circle_loading.setVisibility(View.VISIBLE);
        me_mine_circle_loading.smoothToShow();
        isUploadSuccess=false;
        OkHttpUtil.getInstance().uploadFile(APIUrl.UPLOAD_FILE,handler,path,ImageConstant.uploadTypeCircle);
    }

    /**
     * The four field names are matched to the four values after id by position: groupTagId to id,
     * userId to the stored user_id, applyExplain to the edit text and pic to picURL. Reordering
     * one list without the other swaps fields. The reply arrives as a MsgCode under
     * SAVE_GROUP_TAG_AUDIT_BY_ID.
     */
    private void saveGroupTagAuditById(){
        OkHttpUtil.getInstance().saveGroupTagAuditById(
                APIUrl.SAVE_GROUP_TAG_AUDIT_BY_ID,
                handler,MsgCode.class,ConstantUtils.SAVE_GROUP_TAG_AUDIT_BY_ID,
                ShareParam.getStringParam(context,"user_token"),
                "groupTagId",
                "userId",
                "applyExplain",
                "pic",
                id,
                ShareParam.getStringParam(context,"user_id"),
                circle_check_edit.getText().toString(),
                picURL);
    }

}
