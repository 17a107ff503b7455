package com.soldetra.jiaojiao.activity.chat;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.soldetra.jiaojiao.activity.chat.custom.KeyBoardObserver;
import com.soldetra.jiaojiao.activity.chat.custom.camera.ImagePicker;
import com.soldetra.jiaojiao.alipic.AliyunOSSUtils;
import com.soldetra.jiaojiao.base.BaseActivity;
import com.soldetra.jiaojiao.bean.MsgCode;
import com.soldetra.jiaojiao.bean.MsgCodeData;
import com.soldetra.jiaojiao.bean.block.Block;
import com.soldetra.jiaojiao.bean.block.block_del.BlockDel;
import com.soldetra.jiaojiao.chat.ChatTagsBean;
import com.soldetra.jiaojiao.chat.GlideLoader;
import com.soldetra.jiaojiao.chat.at.AtUtils;
import com.soldetra.jiaojiao.chat.at.User;
import com.soldetra.jiaojiao.chat.bean.ChatMessage;
import com.soldetra.jiaojiao.chat.bean.ChatMsg;
import com.soldetra.jiaojiao.constant.ImageConstant;
import com.soldetra.jiaojiao.custom.SpringInterpolator;
import com.soldetra.jiaojiao.net.OkHttpUtil;
import com.soldetra.jiaojiao.storage.ShareParam;
import com.soldetra.jiaojiao.util.CustomToast;
import com.soldetra.jiaojiao.util.DateUtils;
import com.soldetra.jiaojiao.util.LogJJ;
import com.lcw.library.imagepicker.utils.PermissionUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * Chat screen: picks images from the album or camera, compresses and uploads them, and sends chat,
 * block and square requests whose replies arrive on handler by message code.
 */
public class ChatMsgListActivity extends BaseActivity implements KeyBoardObserver{

    private RecyclerView chat_lv;

    private static Context context;



    private List<ChatMessage> chatList;

    private static EditText chat_edit;

    private int pictureWidth;
    private int pictureHeight;


    private static List<String> imagePaths;

    private String chat_type;


    private String title;


    public static String userId;
    private static long recordTime = 0L;


    private RelativeLayout group_dismiss_rel;
    private TextView group_dismiss_text;
    private String toUserId;
    private RelativeLayout from_camera_rel;
    private List<String> recordImageList;
    private List<String> recordImagePaths;
    private static List<String> picPathList = new ArrayList<>();
    private int isCameraOrPhoto;
    private String squareIdValue;
    private String mFilePath;
    private List<String> photoList;
    private AliyunOSSUtils ossUtils;
    private boolean isBlock;
    @SuppressLint("HandlerLeak")
    Handler handler;


    private List<String> pages;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result with request code 3 opens the camera, whatever resultCode is. 3 is also the
        // permission request code used below.
        if (requestCode == 3) {
            showCamera();
        }
        // Result code 400 carries the choice in "whitch": "xiangce" opens the album picker,
        // "paizhao" the camera, and "quxiao" only hides the chooser. Each branch hides
        // from_camera_rel first.
        if (resultCode == 400) {
            String whitch = data.getStringExtra("whitch");
            if (whitch != null) {
                if (whitch.equals("xiangce")) {
                    from_camera_rel.setVisibility(View.GONE);
                    // The album picker returns up to 6 images and no video, under request code
                    // 105.
                    ImagePicker.getInstance()
                            .setTitle("相册")//设置标题
                            .showCamera(false)//设置是否显示拍照按钮
                            .showImage(true)//设置是否展示图片
                            .showVideo(false)//设置是否展示视频
                            .setSingleType(false)//设置图片视频不能同时选择
                            .setMaxCount(6)//设置最大选择图片数目
                            .setImageLoader(new GlideLoader())//设置自定义图片加载器
                            .start(this, 105);

                }
                if (whitch.equals("paizhao")) {
                    LogJJ.d("ChatMsgListActivity", "拍照");
                    from_camera_rel.setVisibility(View.GONE);
                    // Missing camera or storage permission is requested under code 3. Otherwise
                    // the camera opens directly.
                    if (!PermissionUtil.checkPermission(this)) {
                        ActivityCompat.requestPermissions(this, new
                                String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, 3);
                    } else {
                        showCamera();
                    }
                }
                if (whitch.equals("quxiao")) {
                    from_camera_rel.setVisibility(View.GONE);
                }
            }

        }


        // Dimensions are reset on every result, so a later result starts from 0 rather than a
        // previous image's size.
        pictureWidth = 0;
        pictureHeight = 0;
        if (requestCode == 105 && resultCode == RESULT_OK) {
            if (!isBlock) {
                // Earlier selections are dropped, but only when the lists exist and are non-empty.
                if(recordImagePaths != null && recordImagePaths.size() >0)
                    recordImagePaths.clear();
                if(recordImageList != null && recordImageList.size() >0)
                    recordImageList.clear();

            imagePaths = data.getStringArrayListExtra("selectItems");

            List<Integer> overList = new ArrayList<>();
            for (int i = 0; i < imagePaths.size(); i++) {
                //获取后缀名并且验证
                File file = new File(imagePaths.get(i));

                String suffixValue = null;
                try {

                    // The suffix is the last four characters, so only a lowercase ".gif" ending
                    // gets the size check. A path shorter than four characters throws here, and
                    // the catch skips it. That path stays in imagePaths but is not added to
                    // recordImagePaths or picPathList.
                    suffixValue = imagePaths.get(i).substring((imagePaths.get(i).length() - 4), imagePaths.get(i).length());
                    LogJJ.d("ChatMsgListActivity", "相册选中 回调 尺寸 onActivityResule suffixValue: " + suffixValue);
                    LogJJ.d("ChatMsgListActivity", "相册选中 回调 尺寸 onActivityResule suffixValue size: " + imagePaths.size());
                    if(".gif".equals(suffixValue)){
                        // The limit is 10 * 1024 * 1024 = 10,485,760 bytes. A larger GIF shows a
                        // toast and its index is queued for removal below.
                        if(file.length() <= 10*1024*1024){
                            recordImagePaths.add(imagePaths.get(i));
                            // picPathList is static and only grows here, so it keeps paths from
                            // earlier selections and earlier instances.
                            picPathList.add(imagePaths.get(i));
                        }else{
                            overList.add(i);
                            CustomToast.showToast(context, "GIF图片不能大于10M");
                        }
                    }else{
                        recordImagePaths.add(imagePaths.get(i));
                        picPathList.add(imagePaths.get(i));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Indices were collected in ascending order, so for overList [1, 3] index 3 goes first
            // and index 1 still names the same path.
            if(overList.size() >0){
                // 从后往前删除, 避免下标错位
                for (int j = overList.size() - 1; j >= 0; j--) {
                    imagePaths.remove((int)overList.get(j));
                }
            }
            int size = imagePaths.size();
            // 1 marks the album path. The camera path sets 0 before compressing.
            isCameraOrPhoto = 1;
            Message message456 = new Message();
            message456.obj = imagePaths;
            message456.what = 106;
            // The filtered paths reach handler as message 106 after one second.
            handler.sendMessageDelayed(message456, 1000);
            }else{
                // While blocked nothing is sent. The notice pops up, and message 306 follows after
                // the 1000 ms the animation takes.
                popAnima("拉黑中, 无法继续聊天");
                handler.sendEmptyMessageDelayed(306,1000);
            }

        }

        if (requestCode == 2 && resultCode == RESULT_OK) {
            if (!isBlock) {
            // mFilePath must hold the file the camera wrote for request code 2.
            File file = new File(mFilePath);
            Uri mCaptureUri = Uri.fromFile(file);
            try {
                picPathList.add(mFilePath);
                Glide.with(context)
                        .load(mFilePath)
                        .asBitmap()
                        .skipMemoryCache(true)
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                LogJJ.d("ChatMsgListActivity", "拍照 回掉 IMAGE_QUENE glide width:" + resource.getWidth());
                                LogJJ.d("ChatMsgListActivity", "拍照 回掉 IMAGE_QUENE glide height:" + resource.getHeight());
                                pictureWidth = resource.getWidth();
                                pictureHeight = resource.getHeight();

                                final ChatMessage message = new ChatMessage();
                                message.setUserId(ShareParam.getStringParam(context, "user_id"));
                                message.setSquareId(squareIdValue);
                                if (title != null) {
                                    message.setTitle(title);
                                }
                                message.setCmd("SENDMSG");
                                message.setMsgType("2");
                                try {
                                    JSONObject json = new JSONObject();
                                    json.put("pic_path", mFilePath);
                                    json.put("pic_width", pictureWidth);
                                    json.put("pic_height", pictureHeight);
                                    message.setContent(json.toString());
                                } catch (Exception e) {
                                    LogJJ.d("ChatMsgListActivity", "cccc JSON Exception");
                                }
                                message.setSex(ShareParam.getStringParam(context, "user_sex"));
                                message.setHeadPic(ShareParam.getStringParam(context, "user_avatar"));
                                message.setNickName(ShareParam.getStringParam(context, "user_nickName"));

                                message.setChatType(chat_type);
                                String nowTime1 = "" + DateUtils.strToTimePoke1("" + System.currentTimeMillis());
                                message.setCreateMessageTime(nowTime1);
                                message.setCreateTime(nowTime1);
                                // A timestamp is shown only when more than 5 * 60 * 1000 = 300,000
                                // ms have passed since the previous message. After 1,000,000, a
                                // time of 1,300,001 shows it and 1,300,000 does not.
                                // Long.parseLong throws NumberFormatException if strToTimePoke1
                                // does not yield a decimal string.
                                if (Long.parseLong(nowTime1) - recordTime > 5 * 60 * 1000) {
                                    message.setShowTime(true);
                                } else {
                                    message.setShowTime(false);
                                }
                                // recordTime is static, so the gap is measured across every
                                // instance of this activity, not per chat.
                                recordTime = Long.parseLong(nowTime1);
                                LogJJ.d("ChatMsgListActivity", "chat聊天室 拍照回调 list的hashcode: " + System.identityHashCode(chatList));
                                LogJJ.d("ChatMsgListActivity", "chat聊天室 activity的hashCode: " + ChatMsgListActivity.this.hashCode());
                                // Scrolls to position 0 only when the list already has items.
                                if (chatList != null && chatList.size() > 0) {
                                    chat_lv.smoothScrollToPosition(0);
                                }

                                isCameraOrPhoto = 0;
                                luban(mFilePath);
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
            }else{
                popAnima("拉黑中, 无法继续聊天");
                handler.sendEmptyMessageDelayed(306,1000);
            }


        }

    }

    private void appendAt(User user) {
        // The leading space separates the mention span from earlier text, and the trailing one
        // separates it from what is typed next.
        chat_edit.append(" " + AtUtils.getSpan(chat_edit, user.nickName));
        chat_edit.append(" ");
    }

    private void luban(String mFilePath) {
        Luban.with(this)
                .load(mFilePath)
                .ignoreBy(100)
                .setFocusAlpha(false)
                .filter(new CompressionPredicate() {
                    @Override
                    public boolean apply(String path) {
                        // Returning false skips compression, so empty paths and GIFs in any letter
                        // case are passed through unchanged.
                        return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"));
                    }
                })


                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                        // 压缩开始前调用
                    }

                    @Override
                    public void onSuccess(File file) {
                        // 压缩成功后调用，返回压缩后的图片文件

                                LogJJ.d("ChatMsgListActivity", "suffixValue: " + file.getPath().substring(file.getPath().length() - 4, file.getPath().length()));

                            //Gif单独处理
                            if (file.getPath().contains(".gif")) {
                                // The test is contains, so any path with ".gif" anywhere in it
                                // gets the GIF name. The upload result is delivered to handler.
                                ossUtils.uploadFile(context, ImageConstant.chatPic + "/" + ossUtils.getUploadPicNameGIF(context), file.getPath(), handler);
                            } else {
                                ossUtils.uploadFile(context, ImageConstant.chatPic + "/" + ossUtils.getUploadPicName(context), file.getPath(), handler);
                            }
                            // photoList is cleared after both success and error, so each
                            // compression ends with it empty.
                            if (photoList != null && photoList.size() > 0) {
                                photoList.clear();
                            }
                        }


                    @Override
                    public void onError(Throwable e) {
                        // 当压缩过程出现问题时调用
                        CustomToast.showToast(context, "上传错误,请重试");
                        if (photoList != null && photoList.size() > 0) {
                            photoList.clear();
                        }
                    }
                }).launch();
    }

    private void uploadPic(String pic) {
        LogJJ.d("ChatMsgListActivity", "uploadPic file:" + pic);
        OkHttpUtil.getInstance().uploadUserAvatar("https://app.example/api/user/uploadFile", handler, pic, ImageConstant.uploadTypeChat);
    }

    /**
     * The response reaches handler as message 134. The other requests use their own codes (136 to
     * 154), so handler can tell replies apart.
     */
    private void requestRecordChatlist(String userId, int chatLastPage, int currentPage) {
        OkHttpUtil.getInstance().requestRecordChatlist("https://app.example/api/record/chatlist", handler, ChatMsg.class, 134, ShareParam.getStringParam(context, "user_token"),
                "squareId", "userId", "recordId", "pageSize", userId,
                ShareParam.getStringParam(context, "user_id"), chatLastPage,currentPage);
    }

    private void geTuiPush(String title, String sendMsg, String android) {
        OkHttpUtil.getInstance().geTuiPush("https://app.example/api/GroupTag/geTuiPush", handler, MsgCode.class, 136, ShareParam.getStringParam(context, "user_token"),
                "text", sendMsg
        );
    }

    private void disbandSquareByUid(int i) {
        // i is sent in string form as the "type" field.
        OkHttpUtil.getInstance().disbandSquareByUid("https://app.example/api/tag/disbandSquareByUid", handler, MsgCode.class, 139, ShareParam.getStringParam(context, "user_token"),
                "userId", "squareId", "type",
                ShareParam.getStringParam(context, "user_id"), squareIdValue, i + ""
        );
    }

    private void saveUserRecordByid(String userId) {
        OkHttpUtil.getInstance().saveUserRecordByid("https://app.example/api/userRecord/saveUserRecordByid", handler, MsgCode.class, 138, ShareParam.getStringParam(context, "user_token"),
                "userId", "squareId", "recordId",
                ShareParam.getStringParam(context, "user_id"), squareIdValue, userId
        );
    }

    private void praiseAndComplaint(String userId, String type) {
        try {
            OkHttpUtil.getInstance().praiseAndComplaint("https://app.example/api/interact/register", handler, MsgCode.class, 147, ShareParam.getStringParam(context, "user_token"),
                    "fromUid", "toUid", "type",
                    ShareParam.getStringParam(context, "user_id"), userId, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getSquareRecordByUserId() {
        OkHttpUtil.getInstance().getSquareRecordByUserId("https://app.example/api/record/getSquareRecordByUserId", handler, MsgCodeData.class, 148, ShareParam.getStringParam(context, "user_token"),
                "squareId", "toUserId", squareIdValue, toUserId
        );
    }

    /**
     * Same endpoint as getSquareRecordByUserId, but it queries with the current user's id and
     * answers as 149 instead of 148.
     */
    private void getSquareRecordByUserIdForGroup() {
        OkHttpUtil.getInstance().getSquareRecordByUserId("https://app.example/api/record/getSquareRecordByUserId", handler, MsgCodeData.class, 149, ShareParam.getStringParam(context, "user_token"),
                "squareId", "toUserId", squareIdValue, ShareParam.getStringParam(context, "user_id")
        );
    }

    private void getEqualsTagsByUid() {
        // The static userId is sent as groupUid.
        OkHttpUtil.getInstance().getEqualsTagsByUid("https://app.example/api/GroupTag/getEqualsTagsByUid", handler, ChatTagsBean.class, 150, ShareParam.getStringParam(context, "user_token"),
                "groupUid", "userId", userId,
                ShareParam.getStringParam(context, "user_id"));
    }


    private void deleteBlackListByUserId(String userId) {
        OkHttpUtil.getInstance().deleteBlackListByUserId("https://app.example/api/blackList/deleteBlackListByUserId", handler, BlockDel.class, 152,
                ShareParam.getStringParam(context, "user_token"),
                "userId",
                "toUserId",
                ShareParam.getStringParam(context, "user_id"),
                userId);
    }


    private void saveBlackListByUserId(String userId) {
        OkHttpUtil.getInstance().saveBlackListByUserId("https://app.example/api/blackList/saveBlackListByUserId", handler, Block.class, 154, ShareParam.getStringParam(context, "user_token"),
                "userId",
                "toUserId",
                ShareParam.getStringParam(context, "user_id"),
                userId);
    }







    /**
     * 弹出动画
     */

    private void popAnima(String message) {

        group_dismiss_rel.setVisibility(View.VISIBLE);

        group_dismiss_text.setText(message);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(group_dismiss_text, "scaleX", 0f, 1.f),
                ObjectAnimator.ofFloat(group_dismiss_text, "scaleY", 0f, 1.f)
        );
        animatorSet.setDuration(1000);
        animatorSet.setInterpolator(new SpringInterpolator(0.3f));
        animatorSet.start();
    }
    /**
     * 获取状态栏高度
     *
     * @return height 状态栏高度
     */
    private int getStatusBar() {
        int height = 0;
        Resources resources = this.getApplicationContext().getResources();//1获得Resources
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");//2获得对应id
        // getIdentifier returns 0 when the dimension does not exist, and then the height stays 0.
        if (resourceId > 0) {//3类型检查
            height = resources.getDimensionPixelSize(resourceId);//4获得尺寸
        }
        return height;
    }

    private void initDownLoadPages() {
        // Appends a fixed list of package names to pages on every call. pages must already be
        // non-null, and a second call duplicates every entry.
        pages.add("com.tencent.android.qqdownloader");
        pages.add("com.qihoo.appstore");
        pages.add("com.baidu.appsearch");
        pages.add("com.xiaomi.market");
        pages.add("com.huawei.appmarket");
        pages.add("com.wandoujia.phoenix2");
        pages.add("com.dragon.android.pandaspace");
        pages.add("com.hiapk.marketpho");
        pages.add("com.yingyonghui.market");
        pages.add("com.tencent.qqpimsecure");
        pages.add("com.mappn.gfan");
        pages.add("com.pp.assistant");
        pages.add("com.oppo.market");
        pages.add("cn.goapk.market");
        pages.add("zte.com.market");
        pages.add("com.yulong.android.coolmart");
        pages.add("com.lenovo.leos.appstore");
        pages.add("com.coolapk.market");
        pages.add("com.bbk.appstore");
        pages.add("com.taobao.appcenter");
    }
}
