/*
 * Drives one chat room. History arrives from the server a page at a time, and new messages arrive
 * as "chat_onMessage" broadcasts carrying JSON. Outgoing text, image and voice messages are
 * serialized with Gson and written to HomePageFragment.mWebSocket, and a local copy is inserted at
 * index 0. The message list is the one stored in BaseApplication.chatListHashMap under the square
 * id, so a screen reopened for the same square sees the same list, and the exit paths clear it.
 * Many fields are static so the static receivers and helpers can reach them, which means they act
 * on the newest instance's views, context and media player. dealLogicBeforeInitView, initView and
 * dealLogicAfterInitView must run in that order, because the last one uses both the views and
 * chatList set up earlier.
 */
package com.soldetra.jiaojiao.activity.chat;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.room.Room;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.lcw.library.imagepicker.provider.ImagePickerProvider;
import com.lcw.library.imagepicker.utils.PermissionUtil;
import com.soldetra.jiaojiao.R;
import com.soldetra.jiaojiao.activity.CameraActivity;
import com.soldetra.jiaojiao.activity.chat.audio_manager.AudioRecorderButton;
import com.soldetra.jiaojiao.activity.chat.custom.CustomHeadView;
import com.soldetra.jiaojiao.activity.chat.custom.KeyBoardObserver;
import com.soldetra.jiaojiao.activity.chat.custom.KeyBoardUtils;
import com.soldetra.jiaojiao.activity.chat.custom.MeasureLinearLayout;
import com.soldetra.jiaojiao.activity.chat.custom.SharePrefenceUtils;
import com.lcw.library.imagepicker.ImagePicker;
import com.soldetra.jiaojiao.activity.chat.sql.SqlDao;
import com.soldetra.jiaojiao.activity.chat.sql.SqlDataBase;
import com.soldetra.jiaojiao.alipic.AliyunOSSUtils;
import com.soldetra.jiaojiao.base.BaseActivity;
import com.soldetra.jiaojiao.base.BaseApplication;
import com.soldetra.jiaojiao.bean.MsgCode;
import com.soldetra.jiaojiao.bean.MsgCodeData;
import com.soldetra.jiaojiao.bean.block.Block;
import com.soldetra.jiaojiao.bean.block.block_del.BlockDel;
import com.soldetra.jiaojiao.bean.uploadPic.UploadPicTemp;
import com.soldetra.jiaojiao.chat.CameraImage;
import com.soldetra.jiaojiao.chat.ChatTagsBean;
import com.soldetra.jiaojiao.chat.GlideLoader;
import com.soldetra.jiaojiao.chat.ScrollSpeedLinearLayoutManger;
import com.soldetra.jiaojiao.chat.at.AtUtils;
import com.soldetra.jiaojiao.chat.at.User;
import com.soldetra.jiaojiao.chat.bean.ChatMessage;
import com.soldetra.jiaojiao.chat.bean.ChatMsg;
import com.soldetra.jiaojiao.constant.ImageConstant;
import com.soldetra.jiaojiao.custom.SpringInterpolator;
import com.soldetra.jiaojiao.custom.ViewPagerFixed;
import com.soldetra.jiaojiao.custom.xrefresh.XRefreshView;
import com.soldetra.jiaojiao.fragment.HomePageFragment;
import com.soldetra.jiaojiao.net.APIUrl;
import com.soldetra.jiaojiao.net.ConstantUtils;
import com.soldetra.jiaojiao.net.OkHttpUtil;
import com.soldetra.jiaojiao.storage.ShareParam;
import com.soldetra.jiaojiao.util.CustomToast;
import com.soldetra.jiaojiao.util.DateUtils;
import com.soldetra.jiaojiao.util.LogJJ;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * A single chat screen, private or group. The list is kept newest-first at index 0, history is
 * loaded in pages of PAGE_SIZE, and picture paths are collected in picPathList.
 * It shows one conversation's message list, sets up the views, listeners and the emoji/picture
 * panels, picks images from the album or camera, compresses and uploads them, and sends chat,
 * block and square requests whose replies arrive on handler by message code. It is registered as
 * a KeyBoardObserver on rootLayout and unregistered in onDestroy.
 */
public class ChatMsgListActivity extends BaseActivity implements KeyBoardObserver {

    private static final String TAG = "ChatMsgListActivity";
    /**
     * Assigned this instance in setContentLayout, so when several chat screens exist it refers to
     * the one created last.
     */
    public static Activity chatActivity = null;
    public static List<Activity> chatActivityList = new ArrayList<>();

    /**
     * Set to true by onLongClickTaReceiver when a member is mentioned from a long press. It is
     * public and static so code outside this class can read it.
     */
    public static boolean longClickTaFlag = false; //是否是长按进入名字空间
    public static boolean jumpToDownLoadFlag = false;
    //是否来自复制
    public static boolean isCopyFlag = false; //判断进来的是否是拷贝状态
    /**
     * Adapter position that onHideCopyPopReceiver refreshes when isCopyFlag is false. That
     * receiver resets isCopyFlag to false each time, so the flag suppresses only one refresh.
     */
    public static int recordCopyPos = 0; //拷贝的position
    //接电话的状态
    public static int phoneState = -1; //电话状态

    /**
     * Empty base whose onReceive is overridden by the static onClickWidthPicReceiver instance
     * below. That instance is registered for "chat_click_width_pic".
     */
    public static class OnClickWidthHeightPicReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Empty base of onClickHegitPicReceiver, the static instance registered for
     * "chat_click_height_pic".
     */
    public static class OnClickHeightPicReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Empty base of onClickWidthHeightPicReceiver, which handles "chat_click_width_height_pic"
     * broadcasts with the same steps as the height receiver.
     */
    public static class OnClickWidthPicReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Empty base of onMessageReceiver. The working instance is built in the constructor, where it
     * can use this activity's fields, and it listens for "chat_onMessage".
     */
    public static class OnMessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Empty base of onMeClickItemReceiver, which is built in the constructor and registered for
     * "chat_click_me_item".
     */
    public static class OnMeClickItemReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    //解散群
    public static class OnDissolveReceiver extends BroadcastReceiver {

        /**
         * Empty here. The subclass built in the constructor for "chat_dissolve" hides the input
         * bar, shows a notice and closes the screen after a delay.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Base of onLongClickTaReceiver, registered for "chat_long_ta". The instance made in the
     * constructor puts a mention of the pressed member into the edit box.
     */
    public static class OnLongClickTaReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    //收起图片
    public static class OnDismissPicReceiver extends BroadcastReceiver {

        /**
         * Does nothing here. onDismissPicReceiver, registered for "dismiss_image", fades vp_guide
         * out and hides it.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * 收起软键盘
     */
    public static class OnPackUpReceiver extends BroadcastReceiver {

        /**
         * Empty. The "pack_up" instance closes the more-menu and the emoji panel and hides the
         * keyboard.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    //跳转到最底部
    public static class OnJumpToDowndReceiver extends BroadcastReceiver {

        /**
         * Empty. The "jump_to_download" instance opens this app's page in the first installed
         * store named in pages.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    //关闭复制的弹窗
    public static class OnHideCopyPopReceiver extends BroadcastReceiver {

        /**
         * Empty. The "copy_broadcast" instance refreshes the copied row unless isCopyFlag is set,
         * and then resets the flag.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    //停止其他视频
    public static class OnStopOtherVedioReceiver extends BroadcastReceiver {

        /**
         * Empty. The "stop_video" instance asks the adapter to stop whatever voice message it is
         * playing.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }


    /**
     * Null until dealLogicAfterInitView creates it, which is why the stopVoice calls on the exit
     * paths check for null first.
     */
    public ChatAdapterNew chatAdapter;
    /**
     * Holds the whole "imagePath" extra of the last tapped picture, a JSON string with the path
     * and size rather than just the path. seeExperienceBigImage passes it on as "recordImagePath".
     */
    private static String recordImagePath; //上次点击大图的路径
    /**
     * Holds the "selectItems" list returned by the album picker. After GIFs over the size limit
     * are removed, it is handed to IMAGE_QUENE as msg.obj.
     */
    private static List<String> imagePaths; //把点击大图的路劲存起来
    private ChatViewPagerAdapter chatViewPagerAdapter;
    /**
     * Adapter of the emoji grid, fed dynamicList. Tapping a cell inserts that string at the cursor
     * in chat_edit.
     */
    private DynamicAdapter dynamicAdapter;
    /**
     * Full-screen pager. While it is visible, the back key and the "dismiss_image" broadcast only
     * fade it out and do not leave the screen.
     */
    private ViewPagerFixed vp_guide; // 引导页

    //empji
    private GridView emoji_dynamic_gridview;
    /**
     * Static and shared across instances, so it is cleared explicitly before finishing.
     * This is static, so it outlives the activity and is cleared explicitly when leaving with
     * back.
     */
    private static List<String> picPathList = new ArrayList<>(); //聊天界面 图片路径集合
    /**
     * Sent as the "clickWhitchImg" extra with every big-image request. This class only reads it.
     */
    private static int clickWhitchImg = 0;

    /**
     * Static so the static startMP can play it. dealLogicAfterInitView releases any player left by
     * an earlier screen before creating a new one from R.raw.send_voice_music.
     */
    private static MediaPlayer mpMediaPlayer; //播放

    /**
     * Shown as the header text. When not null it is also copied into each outgoing message and
     * local preview row as its title.
     */
    private String title; //群聊标题
    /**
     * Kept as a string and parsed with Integer.parseInt wherever a branch depends on it. The code
     * compares it with 0 and 1, and most callers first skip null or empty values.
     */
    private String chat_type; //单聊or群聊 //广场类型
    /**
     * Starts as the "toUserId" extra. When a chatType 1 message arrives for this square, its
     * sender replaces it, so praise, complaint and getSquareRecordByUserId then aim at whoever
     * spoke last.
     */
    private String toUserId;
    /**
     * Static, so opening another chat screen overwrites it. It is compared with the stored
     * "user_id" to label the quit menu and to choose between dissolving (type 2) and leaving (type
     * 1), and it is sent as groupUid when asking for tags.
     */
    public static String userId;
    private String local;
    /**
     * The static image receivers reach the input method service through this field. If it is still
     * null when they fire, the exception is caught there and the keyboard is left alone.
     * Static, so it keeps pointing at the EditText of the last instance that ran initView.
     * Static so the static nested receivers can reach these views.
     */
    private static EditText chat_edit; //编辑
    /**
     * Set to this activity in setContentLayout. The static receivers, seeExperienceBigImage and
     * several Glide calls use it, so they act on the newest instance.
     */
    private static Context context;

    //拍照布局
    private RelativeLayout from_camera_rel; // 相机来源
    private TextView from_cancel_text;
    private TextView from_xiangce_text; // 相册
    private TextView from_paizhao_text; // 拍照
    /**
     * user_chat_id of the last row dao.getAll returns for this square and user. initUserChatSQL
     * passes it to getDataByPage as the start of the local page.
     */
    private int ucdIndex; //用户聊天记录索引
    //从相机获取
    private static final int REQUEST_CODE_CAPTURE = 2;
    /**
     * Absolute path the camera was told to write. It is set in showCamera and read back when
     * REQUEST_CODE_CAPTURE returns RESULT_OK. It lives only in this instance, because
     * onSaveInstanceState stores nothing extra.
     */
    private String mFilePath;
    //屏幕弹起
    private LinearLayout place_holder_image_ll; // 占位
    /**
     * Difference between the first measured window height and the current one, computed in
     * mGlobalLayoutListener. For example, 2000 px before and 1200 px after the keyboard opens
     * gives 800.
     */
    private int softKeyboardHeight;

    //动态申请打开照相的权限
    private static final int REQUEST_PERMISSION_CAMERA_CODE = 3;
    /**
     * Loading indicator hidden by DELAY_FOR_DISMISS_KEYBOARD, which dealLogicAfterInitView posts
     * with no delay.
     */
    private ImageView loadingDataImage;
    /**
     * Room database file "user_chat.db", built in initUserChatSQL.
     */
    private SqlDataBase dataBase; //数据库
    /**
     * DAO taken from dataBase. Its queries run on a worker thread started in initUserChatSQL.
     */
    public SqlDao dao; //数据库对象
    /**
     * Static, so the 5-minute label gap for locally sent messages carries over between instances.
     * This is static, so the five-minute rule carries across chat screens, and messages sent in
     * another room count as the previous message.
     */
    private static long recordTime = 0; //上次发送消息的时间戳
    /**
     * user_chat_id of the last row of cmlist after the page is reversed, so it marks the end of
     * the locally loaded page.
     */
    private int lastIndex; //最后一条索引
    /**
     * The "id" extra. It keys chatList in BaseApplication.chatListHashMap, filters incoming
     * broadcasts by squareId and is sent with every request. Many methods call equals on it, so it
     * must not be null. The value "1" hides the input bar and the more-menu.
     */
    private String squareIdValue; //已选择广场id
    /**
     * Width sent with an image message. onActivityResult resets both sizes to 0, and the Glide
     * callbacks fill them once a picture is decoded.
     */
    private int pictureWidth; //图片宽高
    // Blank final, assigned once in the constructor.
    private final int GET_RECODE_AUDIO;
    /**
     * Requested with code 1, which onRequestPermissionsResult treats as the voice-recording
     * result.
     */
    private String[] PERMISSION_AUDIO;

    /**
     * Static and shared by every chat screen, so it only touches static fields. It is registered
     * in dealLogicBeforeInitView and unregistered on every exit path.
     */
    public static OnClickWidthPicReceiver onClickWidthPicReceiver = new OnClickWidthPicReceiver() {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public void onReceive(final Context context, Intent intent) {
            super.onReceive(context, intent);
            //点击小图之后，查看大图，大图也需要做自适应
            final int position;

            // The extra is a JSON string with pic_path, pic_height and pic_width. Only pic_path is
            // forwarded as the viewer's path.
            String imagePath = intent.getStringExtra("imagePath");
            // Defaults to -1 when the sender omits it. The value goes to the viewer unchanged.
            final int imageType = intent.getIntExtra("imageType", -1);
            LogJJ.d("TAG", "imagePath imagePath imagePath: " + imagePath);
            recordImagePath = imagePath;
            position = intent.getIntExtra("position", -1);
            String width = null, height = null;
            String pic_path = null;

            // Keys are read in the order path, height, width, so when a later key is missing,
            // pic_path is still set. Any failure is only logged.
            try {
                JSONObject jsonObject = new JSONObject(imagePath);
                pic_path = jsonObject.getString("pic_path");
                height = jsonObject.getString("pic_height");
                width = jsonObject.getString("pic_width");
            } catch (Exception e) {
                LogJJ.d("OnClickWidthPicReceiver", "imageWidthClickListener JSON Exception");
            }

            // Unlike the other two image receivers, the emoji state is reset outside the keyboard
            // call's try, and the big image opens first.
            isShowEmoji = false;
            emoji_dynamic_del_image.setVisibility(View.GONE);
            seeExperienceBigImage(position, pic_path, imageType);

            try {
                // chat_edit belongs to the newest screen that ran initView. It is used here only
                // to reach the input method service.
                InputMethodManager imm = (InputMethodManager) chat_edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // If no view has focus, getCurrentFocus returns null, the exception is caught and
                // the keyboard stays as it is.
                imm.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 这个广播是点击竖向图之后放大图片
     */
    public static OnClickHeightPicReceiver onClickHegitPicReceiver = new OnClickHeightPicReceiver() {
        // Unlike onClickWidthPicReceiver, this one opens the viewer only after trying to hide the
        // keyboard, and it does not call super.onReceive.
        @Override
        public void onReceive(final Context context, Intent intent) {
            // recordImagePath is updated before parsing, so it changes even when the JSON cannot
            // be read.
            String imagePath = intent.getStringExtra("imagePath");
            recordImagePath = imagePath;
            // position and imageType default to -1 when absent and are forwarded unchanged to
            // ChatViewPagerActivity.
            int position = intent.getIntExtra("position", -1);
            int imageType = intent.getIntExtra("imageType", -1);
            LogJJ.d("onClickHegitPicReceiver", "imagePath: " + imagePath);
            LogJJ.d("onClickHegitPicReceiver", "position: " + position);
            String pic_path = null;
            String width = null, height = null;

            // A parse failure is logged under the width receiver's tag and leaves pic_path null,
            // which seeExperienceBigImage forwards as the "path" extra.
            try {
                JSONObject jsonObject = new JSONObject(imagePath);
                pic_path = jsonObject.getString("pic_path");
                height = jsonObject.getString("pic_height");
                width = jsonObject.getString("pic_width");
            } catch (Exception e) {
                LogJJ.d("OnClickWidthPicReceiver", "imageWidthClickListener JSON Exception");

            }

            try {
                // If chat_edit is still null, this line throws before the emoji reset, and the
                // catch skips the reset as well.
                InputMethodManager imm = (InputMethodManager) chat_edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // The emoji reset comes before the keyboard call, so it is done even when that call
                // throws.
                isShowEmoji = false;
                emoji_dynamic_del_image.setVisibility(View.GONE);
                imm.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Runs outside both try blocks, so a failure to hide the keyboard does not stop the
            // viewer from opening.
            seeExperienceBigImage(position, pic_path, imageType);
        }
    };

    /**
     * Handles "chat_click_width_height_pic". Its steps match onClickHegitPicReceiver's in the same
     * order, with the keyboard first and the viewer last.
     */
    public static OnClickWidthHeightPicReceiver onClickWidthHeightPicReceiver = new OnClickWidthHeightPicReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {

            String imagePath = intent.getStringExtra("imagePath"); //image的json字段 图片路径，宽高
            recordImagePath = imagePath;
            final int imageType = intent.getIntExtra("imageType", -1);
            final int position = intent.getIntExtra("position", -1);

            String width = null, height = null;
            String pic_path = null;

            // A missing key leaves the strings after it null. The exception is only logged.
            try {
                JSONObject jsonObject = new JSONObject(imagePath);

                pic_path = jsonObject.getString("pic_path");
                height = jsonObject.getString("pic_height");
                width = jsonObject.getString("pic_width");
            } catch (Exception e) {
                LogJJ.d("OnClickWidthPicReceiver", "imageWidthClickListener JSON Exception");
            }

            try {
                InputMethodManager imm = (InputMethodManager) chat_edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // The emoji reset comes before the keyboard call, so it is done even when that call
                // throws.
                isShowEmoji = false;
                emoji_dynamic_del_image.setVisibility(View.GONE);
                imm.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Opens the viewer even if the keyboard call threw, because it sits after the catch.
            seeExperienceBigImage(position, pic_path, imageType);
        }
    };

    /**
     * When true, sendMsg skips inserting its own row, because a local preview row already stands
     * for the picture. DELAY_LOAD_LOCAL_IMAGE sets it. The emoji tap, the send and voice buttons,
     * and an upload reply that carries a message clear it.
     */
    private static boolean isFromCamera = false; //是否来自拍摄回调
    /**
     * Height paired with pictureWidth in image messages. It is set from the decoded bitmap before
     * compression starts.
     */
    private int pictureHeight;
    /**
     * Size of the album picture being previewed by DELAY_LOAD_LOCAL_IMAGE. It goes only into that
     * local row's content.
     */
    private int pictureWidthXiangce;
    private int pictureHeightXiangce;
    private TextView chat_pop_quit_text;
    private TextView chat_pop_zan_text; //为他加油
    private TextView chat_pop_complaint_text; //投诉
    private TextView chat_pop_block_text;
    private RelativeLayout chat_pop_ll;

    /**
     * 聊天内容返回按钮
     */
    private ImageView chat_msg_cancel; //返回
    /**
     * Its drawable follows chat_pop_block_text: chat_lahei goes with "拉黑" and chat_jiechulahei
     * with "解除".
     */
    private ImageView chat_pop_block_image; //pop
    /**
     * 聊天内容标题
     */
    private TextView chat_msg_title_text; //title

    /**
     * 输入框录音切换语音的按钮图片
     */
    private ImageView chat_voice;

    /**
     * 输入框录音的输入框
     */
    private AudioRecorderButton mAudioRecorderButton;

    /**
     * 输入框的底部布局
     */
    private LinearLayout chat_bottom_rel; // 底部

    /**
     * URL returned by the image upload reply. sendMsg puts it in the pic_path field of message
     * type 2.
     */
    private String pic_path; //照片路径 //发送图片路径

    /**
     * 群解散布局
     */
    private RelativeLayout group_dismiss_rel; // 群主解散群聊

    /**
     * 群解散文本
     */
    private TextView group_dismiss_text;
    /**
     * Also taken from the "toUserId" extra, but unlike toUserId it is not replaced by incoming
     * messages. Block and unblock therefore target the person the screen was opened for.
     */
    private String blockToUserId; //被拉黑的人的id
    /**
     * The same object as BaseApplication.chatListHashMap's entry for squareIdValue. Clearing it
     * here also empties that entry, and a later screen for the same square starts from whatever it
     * holds.
     */
    private List<ChatMessage> chatList;

    //表情区域
    // 切换到语音操作栏相关
    private ImageView chat_emoji_image; // 是否显示表情包的gw
    /**
     * Static. It is true while the emoji panel is wanted, and update reads it when the keyboard
     * closes to decide whether the panel takes the keyboard's place.
     */
    private static boolean isShowEmoji;
    //表情删除布局
    private static RelativeLayout emoji_dynamic_del_image; // 删除表情
    /**
     * Delete button inside the panel. A tap sends a DEL key press and release to chat_edit.
     */
    private RelativeLayout emoji_dynamic_del_image_true; // 删除表情
    /**
     * Uses a reverse layout that stacks from the end, so adapter position 0, the newest message,
     * is drawn at the bottom and scrolling to 0 shows the latest.
     */
    private ScrollSpeedLinearLayoutManger layoutManager;
    //表情加号布局
    private LinearLayout chat_more_ll; // 显示更多表情的布局
    /**
     * Its KeyBoardObservable calls update with the keyboard state. dealLogicAfterInitView
     * registers this activity with it, and onDestroy unregisters it.
     */
    private MeasureLinearLayout rootLayout; // 根布局
    //举报对话框
    private RelativeLayout second_confirm_rel; //退出二次确认
    private TextView second_confirm_text; //确定
    private TextView second_cancel_text; //取消
    private RecyclerView chat_lv; //聊天内容
    private TextView chat_send_text; //发送
    private ImageView chat_choice_pic_image; //家号

    /**
     * Pull-down host. A pull posts DELAY_FOR_SERVER with msgID to fetch the page older than the
     * oldest one shown.
     */
    private XRefreshView xRefreshView_chat;
    //头部提醒内容
    private LinearLayout top_tips_content_ll;
    private TextView top_tips_content_text;
    /**
     * Store package names added by initDownLoadPages. onJumpToDowndReceiver tries them in list
     * order.
     */
    private List<String> pages;

    private LinearLayout chat_pop_zan_text_ll, chat_pop_complaint_text_ll, chat_pop_block_text_ll, chat_pop_quit_text_ll;

    //声音和视频
    private String voicePathUrl; //视频或者音频在阿里云上的路径 //语音消息路径
    /**
     * Local name from ossUtils.getUploadVoiceName. It is passed to downLoadFile once the voice
     * upload reply arrives.
     */
    private String voiceAmrName; //视频或者音频在本地的路径
    /**
     * The recorder's duration in seconds. sendMsg receives it and writes it as voice_duration.
     */
    private float voiceSeconds; //视频或者音频的时长
    private long voiceLength; //视频或者音频的长度 //语音大小
    /**
     * Album paths in pick order. DELAY_LOAD_LOCAL_IMAGE reads them by recordIndex, and each album
     * pick clears the list first.
     */
    private List<String> recordImagePaths;
    /**
     * Added to the decor view's tree observer in setContentLayout and removed in onDestroy.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener;
    /**
     * Built in the constructor. It turns each "chat_onMessage" JSON for this square into a
     * ChatMessage placed at index 0 of chatList.
     */
    public OnMessageReceiver onMessageReceiver;
    //解散群
    public OnDissolveReceiver onDissolveReceiver;
    public OnMeClickItemReceiver onMeClickItemReceiver;
    public OnLongClickTaReceiver onLongClickTaReceiver;
    public OnDismissPicReceiver onDismissPicReceiver;
    public OnPackUpReceiver onPackUpReceiver;
    //跳转到最底部
    public OnJumpToDowndReceiver onJumpToDowndReceiver;
    public OnHideCopyPopReceiver onHideCopyPopReceiver;
    public OnStopOtherVedioReceiver onStopOtherVedioReceiver;
    /**
     * Static, so the count carries over between instances of the activity.
     * Static upload loop counter, reset when the image queue finishes.
     */
    public static int picLoop = 0;

    /**
     * Handler codes of this class. They share one switch with the ConstantUtils reply codes, so a
     * new code must differ from all of those, or a reply would run the wrong case.
     */
    private final int DELAY_FOR_SERVER = 300;
    private final int DELAY_FOR_DISMISS_KEYBOARD = 301;
    /**
     * Handler code for the album preview chain. msg.obj is a CameraImage whose index selects the
     * path in recordImagePaths.
     */
    private final int DELAY_LOAD_LOCAL_IMAGE = 302;
    private final int DISMISS_KEY_BOARD = 304;
    private final int FINISH_THIS_ACTIVITY = 305;
    private final int DISMISS_POP = 306;
    /**
     * Smooth scroll to the newest row. It is posted with short delays so it runs after the adapter
     * has received the new row.
     */
    private final int SCROLL_TO_POSITION = 107;
    private final int SHOW_EMOJI = 108;
    private final int LOCAL_DATA_MORE = 109;
    private final int INSERT_LOCAL_DATA = 110;
    private final int SCROLL_TO_POSITION_0 = 307;
    /**
     * Hides place_holder_image_ll 500 ms after start.
     */
    protected final int DISMISS_LL = 308;
    protected final int REQUEST_CALL_PERMISSION = 309;

    /**
     * Emoji strings shown in the grid. initEmojiList fills it once per instance.
     */
    private List<String> dynamicList = new ArrayList<>();
    //表情
    private String emoji_0 = "\ud83d\ude00";
    /**
     * The grid shows these fields in the order initEmojiList adds them, from emoji_0 to emoji_54.
     */
    private String emoji_1 = "\ud83d\ude01";
    private String emoji_2 = "\ud83d\ude02";
    private String emoji_3 = "\ud83d\ude03";
    private String emoji_4 = "\ud83d\ude04";
    private String emoji_5 = "\ud83d\ude04";
    private String emoji_6 = "\ud83d\ude05";
    private String emoji_7 = "\ud83d\ude06";
    private String emoji_8 = "\ud83d\ude09";
    private String emoji_9 = "\ud83d\ude0a";
    private String emoji_10 = "\ud83d\ude0b";
    private String emoji_11 = "\ud83d\ude0e";
    private String emoji_12 = "\ud83d\ude0d";
    private String emoji_13 = "\ud83d\ude18";
    private String emoji_14 = "\ud83d\ude17";
    private String emoji_15 = "\ud83d\ude19";
    private String emoji_16 = "\ud83d\ude1a";
    private String emoji_17 = "\ud83d\ude07";
    private String emoji_18 = "\ud83d\ude10";
    private String emoji_19 = "\ud83d\ude11";
    private String emoji_20 = "\ud83d\ude36";
    private String emoji_21 = "\ud83d\ude0f";
    private String emoji_22 = "\ud83d\ude23";
    private String emoji_23 = "\ud83d\ude25";
    private String emoji_24 = "\ud83d\ude2e";
    private String emoji_25 = "\ud83d\ude2f";
    private String emoji_26 = "\ud83d\ude2a";
    private String emoji_27 = "\ud83d\ude2b";
    private String emoji_28 = "\ud83d\ude34";
    private String emoji_29 = "\ud83d\ude0c";
    private String emoji_30 = "\ud83d\ude1b";
    private String emoji_31 = "\ud83d\ude1c";
    private String emoji_32 = "\ud83d\ude1d";
    private String emoji_33 = "\ud83d\ude12";
    private String emoji_34 = "\ud83d\ude13";
    private String emoji_35 = "\ud83d\ude14";
    private String emoji_36 = "\ud83d\ude15";
    private String emoji_37 = "\ud83d\ude32";
    private String emoji_38 = "\ud83d\ude37";
    private String emoji_39 = "\ud83d\ude16";
    private String emoji_40 = "\ud83d\ude1e";
    private String emoji_41 = "\ud83d\ude1f";
    private String emoji_42 = "\ud83d\ude24";
    private String emoji_43 = "\ud83d\ude22";
    private String emoji_44 = "\ud83d\ude2d";
    private String emoji_45 = "\ud83d\ude26";
    private String emoji_46 = "\ud83d\ude27";
    private String emoji_47 = "\ud83d\ude28";
    private String emoji_48 = "\ud83d\ude2c";
    private String emoji_49 = "\ud83d\ude30";
    private String emoji_50 = "\ud83d\ude31";
    private String emoji_51 = "\ud83d\ude33";
    private String emoji_52 = "\ud83d\ude35";
    private String emoji_53 = "\ud83d\ude21";
    private String emoji_54 = "\ud83d\ude20";

    /**
     * Storage request code, used by both the picture button and the voice flow. Its result branch
     * toggles voice mode once storage and audio are both granted.
     */
    private final int REQUEST_WRITE_EXTERNAL_STORAGE = 100;
    protected final int TAKE_PICTURE = 1;
    protected final int TAKE_PICTURE_RESULT = 102;
    protected final int CHOOSE_PICTURE = 0;
    protected final int CHOOSE_PICTURE_RESULT = 104;
    /**
     * Passed to ImagePicker.start. onActivityResult reads "selectItems" only when this code
     * returns with RESULT_OK.
     */
    protected final int REQUEST_SELECT_IMAGES_CODE = 105;
    /**
     * Handler code that uploads recordImageList at imagelistIndex. UPLOAD_FILE posts it again
     * after each album upload.
     */
    private final int IMAGE_QUENE = 106;

    /**
     * Set from the uploaded URL: "1" when it contains ".gif", else "0". sendMsg copies it into
     * image messages.
     */
    private String isGIF = "0"; //判断是否为gif图 //是否为gif动态图
    /**
     * -1 when idle, 1 while the album queue is uploading, 0 for a single camera picture. Only 1
     * makes UPLOAD_FILE advance the queue, and sendMsg turns 0 back into -1.
     */
    private int isCameraOrPhoto = -1;
    /**
     * Position in recordImageList of the picture being uploaded. UPLOAD_FILE increments it, and
     * IMAGE_QUENE resets it to 0 once it passes the end.
     */
    private int imagelistIndex = 0;
    /**
     * Paths waiting to be uploaded. IMAGE_QUENE appends msg.obj to it, and an album pick clears
     * it.
     */
    private List<String> recordImageList = new ArrayList<>();
    /**
     * Number of rows asked for in each history request.
     */
    private int PAGE_SIZE = 10;
    /**
     * Id of the first row in the last history reply. -1 asks for the newest page, and later pulls
     * send msgID as recordId.
     */
    private int msgID = -1;
    /**
     * false for the first load, which inserts rows at the front of chatList. true after a pull,
     * which appends rows at the end as older messages and collects their pictures separately.
     */
    private boolean isPullData = false;
    /**
     * Local rows read by initUserChatSQL on a worker thread. LOCAL_DATA_MORE sorts and displays
     * them.
     */
    private List<ChatMessage> cmlist = new ArrayList<>();
    /**
     * Tracks chat_pop_ll. The more button opens the menu when this is false and closes it when it
     * is true.
     */
    private boolean isShowChatPop = false;
    /**
     * true while the draft contains "@". While it is set, onLongClickTaReceiver adds no further
     * mention.
     */
    private boolean isAtOnce = false; //@自己角标

    /**
     * true while the record button replaces the edit box. The toggle in verifyAudioPermissions and
     * onRequestPermissionsResult flips it.
     */
    private boolean isVoiceInput = false; //是否处于语音输入


    /**
     * Height of the visible frame the first time onGlobalLayout runs. 0 means it has not been
     * measured yet.
     */
    private int mWindowHeight = 0;
    /**
     * While true, text and pictures are refused with a notice. It is set by the block tap, by a
     * last history row of type 6 and by type 6 broadcasts. The unblock reply and type 7 broadcasts
     * clear it.
     */
    private boolean isBlock = false; //解除屏蔽消息

    /**
     * Which request is pending: 1 for praise, 0 for complaint, -1 for none. The
     * PRAISE_AND_COMPLAINT case picks its notice from it.
     */
    private int zanOrTousu = -1;

    /**
     * Cleared after each compression, whether it succeeded or failed.
     */
    private List<String> photoList = new ArrayList<>();

    //阿里云的文件操作类
    private AliyunOSSUtils ossUtils = AliyunOSSUtils.getInstance();

    /**
     * Ids of voice messages not played yet. They are merged with the "integerList" saved in
     * ShareParam, deduplicated and saved back.
     */
    private List<String> unplayedVoiceIds = new ArrayList<>();

    /**
     * true when a menu, the picture button or the pack-up broadcast put the keyboard away. false
     * when the user taps back into the edit box.
     */
    private boolean pack_up_flag = false;
    /**
     * createMessageTime of the previous history row. The five-minute label test for loaded rows
     * compares against it.
     */
    private long recordTimeFroService = 0L;

    /**
     * Created during field initialization on the thread that builds the activity, so every case
     * runs on the UI thread. Network helpers are given this handler for their replies, tagged with
     * ConstantUtils codes.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                // msg.obj is the boxed recordId: -1 from dealLogicAfterInitView, or msgID from a
                // pull.
                case DELAY_FOR_SERVER: {
                    int index = (Integer) msg.obj;
                    requestRecordChatlist(squareIdValue, index, PAGE_SIZE);
                    break;
                }
                // Square "1" gets no input bar and no more-menu. The loading image is hidden for
                // every square.
                case DELAY_FOR_DISMISS_KEYBOARD:
                    loadingDataImage.setVisibility(View.GONE);
                    if (squareIdValue.equals("1")) {
                        try {
                            isShowEmoji = false;
                            emoji_dynamic_del_image.setVisibility(View.GONE);
                            chat_bottom_rel.setVisibility(View.GONE);
                            chat_more_ll.setVisibility(View.GONE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                // Hides the notice shown by popAnima. Callers post this 1000 ms later, when the
                // scale animation has finished.
                case DISMISS_POP:
                    group_dismiss_rel.setVisibility(View.GONE);
                    break;
                case SCROLL_TO_POSITION_0:
                    chat_lv.scrollToPosition(0);
                    break;
                case DISMISS_LL:
                    place_holder_image_ll.setVisibility(View.GONE);
                    break;
                case SCROLL_TO_POSITION:
                    chat_lv.smoothScrollToPosition(0);
                    break;
                // Shows the emoji panel, then queues a scroll with no delay so the newest row
                // stays visible above it.
                case SHOW_EMOJI:
                    emoji_dynamic_del_image.setVisibility(View.VISIBLE);
                    handler.sendEmptyMessageDelayed(SCROLL_TO_POSITION, 0);
                    break;
                // Orders cmlist by numeric id, largest first. For ids "12" and "15" the comparator
                // returns 15 - 12 = 3, so "15" comes first. Rows with a null id compare as equal,
                // and a non-numeric id makes parseInt throw.
                case LOCAL_DATA_MORE:
                    // newest id first
                    Collections.sort(cmlist, new Comparator<ChatMessage>() {
                        @Override
                        public int compare(ChatMessage o1, ChatMessage o2) {
                            if (o2 != null && o1 != null) {
                                if (o2.getId() != null && o1.getId() != null) {
                                    return Integer.parseInt(o2.getId()) - Integer.parseInt(o1.getId());
                                }
                            }
                            return 0;
                        }
                    });
                    chatAdapter.setData(cmlist);
                    break;
                // Builds a local preview row for one album picture, then schedules the next index
                // 100 ms later until the last path is done. With three paths the indexes run 0, 1,
                // 2 and stop, because 2 is not below 3 - 1.
                case DELAY_LOAD_LOCAL_IMAGE:
                    final CameraImage cameraImage = (CameraImage) msg.obj;
                    final String pathForCamera = recordImagePaths.get(cameraImage.getIndex());
                    Glide.with(context).load(pathForCamera).asBitmap().into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {

                            LogJJ.d("ChatMsgListActivity", "相册选中回调 尺寸 onActivityResult glide width:" + resource.getWidth());
                            LogJJ.d("ChatMsgListActivity", "相册选中回调 尺寸 onActivityResult glide height:" + resource.getHeight());

                            pictureWidthXiangce = resource.getWidth();
                            pictureHeightXiangce = resource.getHeight();

                            ChatMessage localCM = new ChatMessage();
                            if (title != null)
                                localCM.setTitle(title);
                            localCM.setUserId(ShareParam.getStringParam(context, "user_id"));
                            localCM.setSquareId(squareIdValue);

                            localCM.setCmd("SENDMSG");
                            localCM.setMsgType("2");

                            localCM.setShowPicPresent(true);
                            JSONObject picJO = null;
                            try {
                                picJO = new JSONObject();
                                picJO.put("pic_path", pathForCamera);
                                picJO.put("pic_width", pictureWidthXiangce);
                                picJO.put("pic_height", pictureHeightXiangce);

                                localCM.setContent(picJO.toString());
                            } catch (Exception e) {
                                LogJJ.d("ChatMsgListActivity", "cccc JSON Exception");
                            }

                            localCM.setSex(ShareParam.getStringParam(context, "user_sex"));
                            localCM.setHeadPic(ShareParam.getStringParam(context, "user_avatar"));
                            localCM.setNickName(ShareParam.getStringParam(context, "user_nickName"));

                            localCM.setChatType(chat_type);
                            /*
                            赋值两个时间戳
                             */
                            long timeMillis = System.currentTimeMillis();

                            // Both timestamps get the same value from DateUtils.strToTimePoke1,
                            // which the five-minute test below parses as a long.
                            String msgTimeLocal = "" + DateUtils.strToTimePoke1("" + timeMillis);
                            localCM.setCreateMessageTime(msgTimeLocal);
                            localCM.setCreateTime(msgTimeLocal);

                            // A label is shown when more than 300000 ms passed since recordTime.
                            // For example, 1400000 after 1000000 is a gap of 400000 and shows one,
                            // while 1200000 would not.
                            if ((Long.parseLong(msgTimeLocal) - recordTime) > 5 * 60 * 1000) {
                                localCM.setShowTime(true);
                            } else {
                                localCM.setShowTime(false);
                            }
                            recordTime = Long.parseLong(msgTimeLocal);
                            chatList.add(0, localCM);
                            // Makes the next sendMsg skip its own insert, because this row already
                            // stands for the picture.
                            isFromCamera = true;
                            chatAdapter.setData(chatList);
                            if (chatList != null && chatList.size() > 0) {
                                chat_lv.smoothScrollToPosition(0);
                            }

                            if (recordIndex < recordImagePaths.size() - 1) {
                                CameraImage nextImage = new CameraImage();
                                recordIndex++;
                                nextImage.setIndex(recordIndex);
                                Message message = new Message();
                                message.obj = nextImage;
                                message.what = DELAY_LOAD_LOCAL_IMAGE;
                                LogJJ.d("ChatMsgListActivity", "DELAY_LOAD_LOCAL_IMAGE 111");

                                handler.sendMessageDelayed(message, 100);
                            }
                        }
                    });
                    break;
                // On code 0, tells other screens through LocalBroadcastManager with action
                // "updateMsgCount" that this square's unread count changed.
                case ConstantUtils.SAVE_USER_RECORD_BY_ID: {
                    MsgCode unreadMsgCode = (MsgCode) msg.obj;
                    if (unreadMsgCode != null && unreadMsgCode.getCode() != null && Integer.parseInt(unreadMsgCode.getCode()) == 0) {
                        if (unreadMsgCode.getMsg() != null) {
                            LogJJ.d("ChatMsgListActivity", "消息未读接口：" + unreadMsgCode.getMsg());
                        }
                        Intent intent = new Intent();
                        intent.putExtra("squareId", squareIdValue);
                        intent.setAction("updateMsgCount");
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    }
                    break;
                }
                // A successful leave or dissolve broadcasts "refreshChat" with the square id to
                // remove and shows the server message. It then tears the screen down the same way
                // the back key does, but without setting a result.
                case ConstantUtils.DISBAND_SQUARE_BY_ID: {
                    MsgCode quitMsgCode = (MsgCode) msg.obj;
                    if (quitMsgCode != null && quitMsgCode.getCode() != null && Integer.parseInt(quitMsgCode.getCode()) == 0) {
                        Intent intent = new Intent();
                        intent.setAction("refreshChat");
                        intent.putExtra("removeValue", squareIdValue);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                        if (quitMsgCode.getMsg() != null) {
                            CustomToast.showToast(context, quitMsgCode.getMsg());
                        }
                        try {
                            unregisterReceiver(onMessageReceiver);
                            unregisterReceiver(onClickWidthPicReceiver);
                            unregisterReceiver(onClickHegitPicReceiver);
                            unregisterReceiver(onClickWidthHeightPicReceiver);
                            unregisterReceiver(onDissolveReceiver);
                            unregisterReceiver(onLongClickTaReceiver);
                            unregisterReceiver(onMeClickItemReceiver);
                            unregisterReceiver(onDismissPicReceiver);
                            unregisterReceiver(onPackUpReceiver);
                            unregisterReceiver(onJumpToDowndReceiver);
                            unregisterReceiver(onHideCopyPopReceiver);
                            unregisterReceiver(onStopOtherVedioReceiver);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (chatList != null && chatList.size() > 0) {
                            LogJJ.d("ChatMsgListActivity", "打印删除clear 555");
                            chatList.clear();
                            chatAdapter.notifyDataSetChanged();
                        }
                        if (picPathList != null && picPathList.size() > 0) {
                            picPathList.clear();
                        }
                        if (chatAdapter != null) {
                            chatAdapter.stopVoice();
                        }
                        finish();
                    }
                    break;
                }
                // Applies only to chat_type 1. Data 0 shows block, complaint and praise, hides
                // quit, and shows the more button unless the square is "1". Data -1 hides all of
                // them.
                case ConstantUtils.GET_SQUARE_RECORD_BY_USER_ID: {
                    MsgCodeData squareRecord = (MsgCodeData) msg.obj;
                    if (squareRecord.getCode() != null && Integer.parseInt(squareRecord.getCode()) == 0) {
                        if (squareRecord.getData() != null && chat_type != null && !chat_type.equals("")) {
                            if (Integer.parseInt(chat_type) == 1){
                                if (Integer.parseInt(squareRecord.getData()) == 0) {
                                    chat_pop_block_text_ll.setVisibility(View.VISIBLE);
                                    chat_pop_complaint_text_ll.setVisibility(View.VISIBLE);
                                    chat_pop_zan_text_ll.setVisibility(View.VISIBLE);
                                    chat_pop_quit_text_ll.setVisibility(View.GONE);
                                    if (!squareIdValue.equals("1")){
                                        chat_more_ll.setVisibility(View.VISIBLE);
                                    }
                                } else if (Integer.parseInt(squareRecord.getData()) == -1){
                                    chat_pop_block_text_ll.setVisibility(View.GONE);
                                    chat_pop_complaint_text_ll.setVisibility(View.GONE);
                                    chat_pop_zan_text_ll.setVisibility(View.GONE);
                                    chat_pop_quit_text_ll.setVisibility(View.GONE);
                                    chat_more_ll.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                    break;
                }
                // Only a code 0 reply with a pending zanOrTousu shows a notice. The wording
                // depends on chat_type, and DISMISS_POP hides it after one second.
                case ConstantUtils.PRAISE_AND_COMPLAINT: {
                    MsgCode praiseReply = (MsgCode) msg.obj;
                    if (praiseReply != null) {
                        if (praiseReply.getCode() != null && Integer.parseInt(praiseReply.getCode()) == 0 && zanOrTousu != -1) {
                            if (zanOrTousu == 0) {
                                if (Integer.parseInt(chat_type) == 1) {
                                    popAnima("你举报了对方");
                                } else {
                                    popAnima("你举报了群主");
                                }
                                handler.sendEmptyMessageDelayed(DISMISS_POP, 1000);
                            } else if (zanOrTousu == 1) {
                                if (Integer.parseInt(chat_type) == 1) {
                                    popAnima("你赞了对方");
                                } else {
                                    popAnima("你赞了群主");

                                }
                                handler.sendEmptyMessageDelayed(DISMISS_POP, 1000);
                            }
                        }
                    }
                    break;
                }
                // Applies only to chat_type 0. It shows the more button outside square "1", hides
                // the tag banner for data 0 and shows it for data -1.
                case ConstantUtils.GET_SQUARE_RECORD_BY_USER_ID_FOR_GROUP:
                    MsgCodeData chatTips = (MsgCodeData) msg.obj;
                    if (chatTips.getCode() != null && Integer.parseInt(chatTips.getCode()) == 0 && chatTips.getData() != null
                            && chat_type != null && !chat_type.equals("")) {
                        if (Integer.parseInt(chat_type) == 0){
                            if (!squareIdValue.equals("1")){
                                chat_more_ll.setVisibility(View.VISIBLE);
                            }
                            if (Integer.parseInt(chatTips.getData()) == 0) {
                                top_tips_content_ll.setVisibility(View.GONE);
                            } else if (Integer.parseInt(chatTips.getData()) == -1){
                                top_tips_content_ll.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    break;
                // Joins the group tag and the tag with a comma. groupTag "a" and tag "b" give
                // "a,b", and an empty group tag gives just "b".
                case ConstantUtils.GET_EQUALS_TAGS_BY_UID:
                    ChatTagsBean chatTagsBean = (ChatTagsBean) msg.obj;

                    if (chatTagsBean != null && chatTagsBean.getCode() != null && Integer.parseInt(chatTagsBean.getCode()) == 0
                            && chatTagsBean.getData() != null) {
                        StringBuffer stringBuffer = new StringBuffer();
                        if (chatTagsBean.getData().getGroupTag() != null && chatTagsBean.getData().getGroupTag().length() > 0) {
                            stringBuffer.append(chatTagsBean.getData().getGroupTag() + ",");
                        }
                        if (chatTagsBean.getData().getTag() != null) {
                            stringBuffer.append(chatTagsBean.getData().getTag());
                        }
                        top_tips_content_text.setText(stringBuffer.toString());
                    }
                    break;
                // A successful unblock switches the menu back to the block label and icon and
                // allows sending again.
                case ConstantUtils.DELETE_BLACK_LIST_BY_USER_ID:
                    BlockDel blockDel = (BlockDel) msg.obj;

                    if (blockDel != null && blockDel.getCode() != null && Integer.parseInt(blockDel.getCode()) == 0) {
                        chat_pop_block_text.setText("拉黑");
                        chat_pop_block_image.setImageResource(R.drawable.chat_lahei);
                        isBlock = false;
                        popAnima("已解除拉黑,可以继续聊天了");
                        handler.sendEmptyMessageDelayed(DISMISS_POP, 1000);
                    }
                    break;
                // A successful block only changes the label and icon. isBlock was already set when
                // the menu item was tapped.
                case ConstantUtils.SAVE_BLACK_LIST_BY_USER_ID:
                    Block block = (Block) msg.obj;
                    if (block != null && block.getCode() != null && Integer.parseInt(block.getCode()) == 0) {
                        chat_pop_block_text.setText("解除");
                        chat_pop_block_image.setImageResource(R.drawable.chat_jiechulahei);
                        popAnima("你已把对方拉黑");
                        handler.sendEmptyMessageDelayed(DISMISS_POP, 1000);
                    }
                    break;

                // Posted by onDissolveReceiver 1500 ms after its notice. It unregisters the
                // receivers, clears the shared lists, stops voice playback and finishes with
                // result code 300.
                case FINISH_THIS_ACTIVITY:
                    try {
                        unregisterReceiver(onMessageReceiver);
                        
                        unregisterReceiver(onClickWidthPicReceiver);
                        unregisterReceiver(onClickHegitPicReceiver);
                        unregisterReceiver(onClickWidthHeightPicReceiver);

                        unregisterReceiver(onDissolveReceiver);
                        unregisterReceiver(onLongClickTaReceiver);
                        unregisterReceiver(onMeClickItemReceiver);
                        unregisterReceiver(onDismissPicReceiver);
                        unregisterReceiver(onPackUpReceiver);
                        unregisterReceiver(onJumpToDowndReceiver);
                        unregisterReceiver(onHideCopyPopReceiver);
                        unregisterReceiver(onStopOtherVedioReceiver);
                        if (chatList != null && chatList.size() > 0) {
                            LogJJ.d("ChatMsgListActivity", "打印删除clear 444");
                            chatList.clear();
                            chatAdapter.notifyDataSetChanged();
                        }

                        if (picPathList != null && picPathList.size() > 0){
                            picPathList.clear();
                        }

                        if (chatAdapter != null){
                            chatAdapter.stopVoice();
                        }
                        setResult(300);
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;

                // Merges one history page into chatList. On the first load each row is inserted at
                // index 0, so rows [A, B, C] end up as [C, B, A], with the page's last row the
                // newest. On a pull, rows are appended starting from the end of the page, so [D,
                // E, F] goes after the existing rows as F, E, D, higher up the screen.
                case ConstantUtils.REQUEST_RECORD_CHATLIST://最近10条记录
                    final ChatMsg chatMsg = (ChatMsg) msg.obj;
                    if (chatMsg != null && chatMsg.getCode() != null && Integer.parseInt(chatMsg.getCode()) == 0 &&
                            chatMsg.getData() != null && chatMsg.getData().getContent() != null &&
                            chatMsg.getData().getContent().size() > 0) {
                        List<String> picList = new ArrayList<>();

                        for (int i = 0; i < chatMsg.getData().getContent().size(); i++) {
                            // The page's last row decides the block state. msgType 6 shows the
                            // unblock label and blocks sending, and any other type restores the
                            // block label.
                            if (i == chatMsg.getData().getContent().size() - 1){
                                if (chatMsg.getData().getContent().get(i) != null && chatMsg.getData().getContent().get(i).getMsgType() != null){
                                    if (Integer.parseInt(chatMsg.getData().getContent().get(i).getMsgType()) == 6){
                                        chat_pop_block_image.setImageResource(R.drawable.chat_jiechulahei);
                                        chat_pop_block_text.setText("解除");
                                        isBlock = true;
                                    } else {
                                        chat_pop_block_image.setImageResource(R.drawable.chat_lahei);
                                        chat_pop_block_text.setText("拉黑");
                                        isBlock = false;
                                    }
                                }
                            }
                            //收到文件消息
                            String picContentLocal = chatMsg.getData().getContent().get(i).getContent();
                            // A row counts as a picture when its content contains all three keys.
                            // The first load appends its path to picPathList, while a pull
                            // collects paths in picList to be put in front later.
                            if (picContentLocal.contains("pic_path") && picContentLocal.contains("pic_width") && picContentLocal.contains("pic_height")) {
                                try {
                                    JSONObject pictureJO = new JSONObject(picContentLocal);
                                    String pic_path = null;
                                    if (pictureJO.has("pic_path")) {
                                        pic_path = pictureJO.getString("pic_path");
                                    }
                                    if (isPullData){
                                        LogJJ.d("ChatMsgListActivity", "下拉加载更多图片: " + pic_path);
                                        picList.add(pic_path);
                                    } else {
                                        picPathList.add(pic_path);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // On the first load, the id of the page's last row is reported as
                            // read.
                            if (!isPullData){
                                String lastId = chatMsg.getData().getContent().get(chatMsg.getData().getContent().size() -1).getId();
                                saveUserRecordByid(lastId);
                            }

                            // msgID becomes the id of the page's first row, which anchors the next
                            // pull.
                            if (chatMsg.getData().getContent().get(0).getId() != null) {
                                msgID = Integer.parseInt(chatMsg.getData().getContent().get(0).getId());
                            }


                            if (!isPullData){
                                chatList.add(0, chatMsg.getData().getContent().get(i));
                                LogJJ.d("ChatMsgListActivity", "chat聊天室 获取聊天记录10条数据后 list的hashcode: " + System.identityHashCode(chatList));
                                LogJJ.d("ChatMsgListActivity", "chat聊天室 activity的hashCode: " + hashCode());
                            } else {
                                chatList.add(chatMsg.getData().getContent().get(chatMsg.getData().getContent().size() -1 - i));
                                LogJJ.d("ChatMsgListActivity", "chat聊天室 下拉加载更多数据后 list的hashcode: " + System.identityHashCode(chatList));
                                LogJJ.d("ChatMsgListActivity", "chat聊天室 activity的hashCode: " + hashCode());
                            }

                            LogJJ.d("ChatMsgListActivity", "获取聊天记录 cao size: " + chatList.size());
                            // The time value is the text after "+" in createMessageTime. With no
                            // "+", indexOf gives -1 and the whole string is used. A row more than
                            // five minutes after the previous one gets a label, set on the same
                            // object already placed in chatList.
                            try {
                                String timeStr = chatMsg.getData().getContent().get(i).getCreateMessageTime();
                                String createMessageTime = timeStr.substring(timeStr.indexOf("+") + 1);
                                if (createMessageTime != null) {

                                    if ((Long.parseLong(createMessageTime) - recordTimeFroService) > 5 * 60 * 1000) {
                                        chatMsg.getData().getContent().get(i).setShowTime(true);
                                    } else {
                                        chatMsg.getData().getContent().get(i).setShowTime(false);
                                    }
                                    recordTimeFroService = Long.parseLong(createMessageTime);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // picList is reversed and each path is inserted at index 0, which keeps
                        // page order. [p1, p2] becomes [p2, p1], then p2 and then p1 go in front,
                        // giving [p1, p2, ...old].
                        if (isPullData){
                            Collections.reverse(picList);
                            for (int i = 0; i < picList.size(); i++) {
                                picPathList.add(0, picList.get(i));
                            }
                            // Scrolls to the first appended row. With 10 rows shown and a 10-row
                            // page, chatList has 20 rows and the target is 10.
                            chat_lv.smoothScrollToPosition(chatList.size() - chatMsg.getData().getContent().size());
                        }

                        // Rows whose id is in the saved "integerList" get the unplayed-voice dot
                        // back after a reload.
                        List<String> storedIds = (List<String>) ShareParam.getObjectFromShare(context, "integerList");
                        if (storedIds != null){
                            for (int j = 0; j < storedIds.size(); j++) {
                                for (int i = 0; i < chatList.size(); i++) {
                                    if (storedIds.get(j) != null && chatList.get(i) != null && chatList.get(i).getId() != null
                                            && chatList.get(i).getId().equals(storedIds.get(j))){
                                        chatList.get(i).setShowVideoPoint(true);
                                    }
                                }
                            }
                            for (int i = 0; i < storedIds.size(); i++) {
                                LogJJ.d("ChatMsgListActivity", "222 存储后的值: " + storedIds.get(i).toString());
                            }
                        }
                        chatAdapter.setData(chatList);

                        // Only the first load jumps to the newest row. A pull keeps the position
                        // set above.
                        if(!isPullData){
                            chat_lv.scrollToPosition(0);
                        }
                    }
                    break;
                case INSERT_LOCAL_DATA:
                    break;

                // Reply to an image upload, whose data is the stored URL. A reply with a message
                // clears isFromCamera, so the sendMsg below inserts its own row.
                case ConstantUtils.UPLOAD_FILE:
                    LogJJ.d("ChatMsgListActivity", "chat聊天室 UPLOAD_FILE handler.hashCode: "+handler.hashCode());
                    LogJJ.d("ChatMsgListActivity", "chat聊天室 UPLOAD_FILE activity.hashCode: "+hashCode());
                    final UploadPicTemp uploadReply = (UploadPicTemp) msg.obj;
                    if (uploadReply != null) {

                        if (uploadReply.getMsg() != null) {
                            LogJJ.d("ChatMsgListActivity", "将从服务端接收的消息id调用接口 上传成功!!!");
                            isFromCamera = false;
                        }
                        pic_path = uploadReply.getData();
                        if (pic_path != null) {
                            if (pic_path.contains(".gif")){
                                isGIF = "1";
                            } else {
                                isGIF = "0";
                            }
                        }
                        LogJJ.d("ChatMsgListActivity", "将图片记录到 pic_path: " + pic_path);
                        // The uploaded URL is added to picPathList as well, next to any local path
                        // added when the picture was picked.
                        picPathList.add(pic_path);
                        sendMsg("2", 0);


                        // Album mode moves to the next picture one second later. Camera mode stops
                        // here.
                        if (isCameraOrPhoto == 1) {
                            imagelistIndex++;
                            handler.sendEmptyMessageDelayed(IMAGE_QUENE, 1000);
                        }
                    }
                    break;
                // The first post carries the picked paths in msg.obj. The later posts from
                // UPLOAD_FILE carry none and move on only through imagelistIndex. With three
                // paths, uploads run for indexes 0, 1 and 2, and the post after the third resets
                // the mode, the index and picLoop.
                case IMAGE_QUENE:
                    LogJJ.d("ChatMsgListActivity", "excute IMAGE_QUENE***");
                    if (msg.obj != null){
                        List<String> selectedPaths = (List<String>) msg.obj;
                        if (selectedPaths != null && selectedPaths.size() > 0){
                            for (int i = 0; i < selectedPaths.size(); i++) {
                                recordImageList.add(selectedPaths.get(i));
                            }
                        }
                    }
                    if (recordImageList != null && recordImageList.size() > 0) {
                        if (imagelistIndex < recordImageList.size()) {
                            String name = recordImageList.get(imagelistIndex);
                            LogJJ.d("ChatMsgListActivity", "图片后缀: " + name);

                            // Glide gets the application context here, so the decode is tied to
                            // the application's lifecycle and not to this activity's.
                            Glide.with(BaseApplication.mContext).load(name).asBitmap().into(new SimpleTarget<Bitmap>() {
                                // Records the size, then compresses and uploads, so the message
                                // carries it.
                                @Override
                                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                    LogJJ.d("ChatMsgListActivity", "IMAGE_QUENE onResourceReady width: " + resource.getWidth());
                                    LogJJ.d("ChatMsgListActivity", "IMAGE_QUENE onResourceReady height: " + resource.getHeight());
                                    pictureWidth = resource.getWidth();
                                    pictureHeight = resource.getHeight();
                                    // imagelistIndex is read when the bitmap is ready, not when
                                    // the load was requested.
                                    luban(recordImageList.get(imagelistIndex));
                                }
                            });
                        } else {
                            isCameraOrPhoto = -1;
                            imagelistIndex = 0;
                            picLoop = 0;
                        }
                    }
                    break;

                // Voice upload reply. The remote path is stored, the file is fetched to
                // voiceAmrName, and a type 8 message is sent with the recorded duration.
                case ConstantUtils.UPLOAD_VOICE_SUCCESS:
                    UploadPicTemp uploadPicTemp = (UploadPicTemp) msg.obj;
                    if (uploadPicTemp != null) {
                        LogJJ.d("ChatMsgListActivity", "111 语音: " + uploadPicTemp.getData());
                        LogJJ.d("ChatMsgListActivity", "222 语音: " + uploadPicTemp.getMsg());
                        // If the upload returns no data, the previous voicePathUrl is kept and
                        // sent.
                        if (uploadPicTemp != null && uploadPicTemp.getData() != null){
                            voicePathUrl = uploadPicTemp.getData();
                        }
                        ossUtils.downLoadFile(voicePathUrl, voiceAmrName);
                        sendMsg("8", voiceSeconds);
                    }
                    break;
                // Upload progress is only logged.
                case ConstantUtils.UPLOAD_PIC_PRESENT:
                    final Integer progress = (Integer) msg.obj;
                    LogJJ.d("ChatMsgListActivity", "UPLOAD_PIC_PRESENT present: " + progress.intValue());
                    LogJJ.d("ChatMsgListActivity", "UPLOAD_PIC_PRESENT picLoop: " + picLoop);
                    break;
                default:
                    break;
            }
        }
    };
    private boolean hideKeyBoard = false;

    private int recordIndex = 0;

    /**
     * People mentioned in the current draft. sendMsg writes them into communityUsers and then
     * clears the list.
     */
    private List<User> userList = new ArrayList<>(); //参考用户集合

    /**
     * saveImage strips this many leading characters from a picture URL to get the file name.
     */
    private String picUrlPrefix = "http://chat-pics.example/chatPic/";

    /**
     * The instance receivers and the layout listener are built here because they use this
     * activity's fields. GET_RECODE_AUDIO is a blank final, so Java requires it to be assigned in
     * the constructor.
     */
    public ChatMsgListActivity() {
        onMessageReceiver = new OnMessageReceiver() {
            @Override
            public void onReceive(final Context context, Intent intent) {
                super.onReceive(context, intent);


                // Increments the adapter's static recordPostion once per broadcast, whichever
                // square the message belongs to.
                ChatAdapterNew.recordPostion++;
                layoutManager.setSpeedFast();
                LogJJ.d("OnMessageReceiver", "***OnMessageReceiver***");
                // Every key below is optional. A missing key leaves its string empty and the
                // matching setter is skipped, so the bean keeps its default for that field.
                String onMessageJson = intent.getStringExtra("onMessageJson");
                LogJJ.d("ChatMsgListActivity", "将从服务端接收的消息id调用接口 onMessageJson:" + onMessageJson);
                try {
                    JSONObject jsonObject = new JSONObject(onMessageJson);

                    String title = "";
                    if (jsonObject.has("title")) {
                        title = jsonObject.getString("title");
                    }

                    String userId = "";
                    if (jsonObject.has("userId")) {
                        userId = jsonObject.getString("userId");
                    }
                    String squareId = "";
                    if (jsonObject.has("squareId")) {
                        squareId = jsonObject.getString("squareId");
                    }
                    String cmd = "";
                    if (jsonObject.has("cmd")) {
                        cmd = jsonObject.getString("cmd");
                    }
                    String msgType = "";
                    if (jsonObject.has("msgType")) {
                        msgType = jsonObject.getString("msgType");
                    }
                    String content = "";
                    if (jsonObject.has("content")) {
                        content = jsonObject.getString("content");
                    }
                    String sex = "";
                    if (jsonObject.has("sex")) {
                        sex = jsonObject.getString("sex");
                    }
                    String headPic = "";
                    if (jsonObject.has("headPic")) {
                        headPic = jsonObject.getString("headPic");
                    }
                    String nickName = "";
                    if (jsonObject.has("nickName")) {
                        nickName = jsonObject.getString("nickName");
                    }
                    String chatType = "";
                    if (jsonObject.has("chatType")) {
                        chatType = jsonObject.getString("chatType");
                    }
                    String createTime = "";
                    if (jsonObject.has("createTime")) {
                        createTime = jsonObject.getString("createTime");
                    }
                    String id = "";
                    if (jsonObject.has("id")) {
                        id = jsonObject.getString("id");
                    }
                    String communityUsers="";
                    if(jsonObject.has("communityUsers")){
                        communityUsers=jsonObject.getString("communityUsers");
                    }
                    ChatMessage messageBean = new ChatMessage();

                    if (!title.equals(""))
                        messageBean.setTitle(title);
                    if (!id.equals(""))
                        messageBean.setId(id);
                    if (!userId.equals(""))
                        messageBean.setUserId(userId);
                    if (!squareId.equals(""))
                        messageBean.setSquareId(squareId);

                    if (!cmd.equals(""))
                        messageBean.setCmd(cmd);
                    if (!msgType.equals(""))
                        messageBean.setMsgType(msgType);

                    if (!content.equals(""))
                        messageBean.setContent(content);
                    if (!sex.equals(""))
                        messageBean.setSex(sex);
                    if (!headPic.equals(""))
                        messageBean.setHeadPic(headPic);
                    if (!nickName.equals(""))
                        messageBean.setNickName(nickName);
                    if (!chatType.equals(""))
                        messageBean.setChatType(chatType);
                    if (!createTime.equals(""))
                        messageBean.setCreateTime(createTime);
                    if(!communityUsers.equals("")){
                        messageBean.setCommunityUsers(communityUsers);
                    }
                    // msgType 6 in this square marks the chat as blocked and 7 as unblocked; other
                    // types and squares leave isBlock unchanged.
                    if (msgType != null && !msgType.equals("") && squareId.equals(squareIdValue)){
                        if (Integer.parseInt(msgType) == 6){
                            isBlock = true;
                        } else if (Integer.parseInt(msgType) == 7){
                            isBlock = false;
                        }
                    }
                    if (userId != null) {
                        // A message from someone else reveals the more button, complaint and
                        // praise, unless this screen's square is "1".
                        if (!userId.equals(ShareParam.getStringParam(context, "user_id")) && !squareIdValue.equals("1")){
                            chat_more_ll.setVisibility(View.VISIBLE);
                            chat_pop_complaint_text_ll.setVisibility(View.VISIBLE);
                            chat_pop_zan_text_ll.setVisibility(View.VISIBLE);
                        }
                        // In a private chat (chatType 1), the sender in this square becomes the
                        // reply target.
                        if (chatType != null && !chatType.equals("") && squareId.equals(squareIdValue)) {
                            if (Integer.parseInt(chatType) == 1) {
                                toUserId = userId;
                                LogJJ.d("ChatMsgListActivity", "将从服务端接收的消息id调用接口 222 toUserId: " + toUserId);
                            }
                        }
                    }
                    LogJJ.d("ChatMsgListActivity", "将从服务端接收的消息id调用接口 id:" + id);
                    if (id != null) {
                        saveUserRecordByid(id);
                    }

                    // Messages for other squares are ignored here, apart from the menu visibility
                    // and the saved id handled above.
                    if (squareId.equals(squareIdValue)) {
                        // Rows from other users are added. The sender's own echo instead finishes
                        // the pending local copy.
                        if (!ShareParam.getStringParam(context, "user_id").equals(userId)) {
                            if (msgType != null && !msgType.equals("")){
                                // An incoming voice message is recorded as unplayed, so its dot
                                // survives closing and reopening the screen.
                                if (Integer.parseInt(msgType) == 8){
                                    try {
                                        JSONObject voiceJo = new JSONObject(content);
                                        LogJJ.d("ChatMsgListActivity", "voice_path: " + voiceJo.getString("voice_path"));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    if (!id.equals("")){
                                        //直接存储集合报错,需要暂时转成list
                                        if (unplayedVoiceIds != null){

                                            // The new id goes first, followed by every saved id,
                                            // before duplicates are removed.
                                            unplayedVoiceIds.add(id);

                                            List<String> storedIds = (List<String>) ShareParam.getObjectFromShare(context, "integerList");
                                            if (storedIds != null && storedIds.size() > 0){
                                                for (int i = 0; i < storedIds.size(); i++) {
                                                    unplayedVoiceIds.add(storedIds.get(i).toString());
                                                }
                                            }

                                            for (int i = 0; i < unplayedVoiceIds.size(); i++) {
                                                // Removes later duplicates and keeps the first
                                                // occurrence. [5, 3, 5] loses index 2 and becomes
                                                // [5, 3].
                                                for (int j = unplayedVoiceIds.size() - 1; j > i; j--) {
                                                    if (unplayedVoiceIds.get(i).equals(unplayedVoiceIds.get(j))) {
                                                        unplayedVoiceIds.remove(j);
                                                    }
                                                }
                                            }

                                            // The merged list replaces the saved "integerList".
                                            ShareParam.putObjectToShare(context, unplayedVoiceIds, "integerList");

                                            List<String> listTest = (List<String>) ShareParam.getObjectFromShare(context, "integerList");
                                            for (int i = 0; i < listTest.size(); i++) {
                                                LogJJ.d("ChatMsgListActivity", "111 存储后的值: " + listTest.get(i).toString());
                                            }
                                        }

                                        messageBean.setShowVideoPoint(true);
                                    }
                                }
                            }

                            // Text content is not JSON. The exception is printed and the row is
                            // still added.
                            try {
                                JSONObject contentJson =  new JSONObject(content);
                                if (contentJson.has("pic_path")) {
                                    String receivedPicPath = contentJson.getString("pic_path");
                                    picPathList.add(receivedPicPath);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            chatList.add(0, messageBean);
                            chatAdapter.setData(chatList);
                            // The 150 ms delay lets the scroll run after the adapter update.
                            handler.sendEmptyMessageDelayed(SCROLL_TO_POSITION, 150);
                        } else {
                            LogJJ.d("ChatMsgListActivity", "是否显示菊花转 ****");
                            if (msgType != null && !msgType.equals("")){
                                if (Integer.parseInt(msgType) == 8){
                                    // The sender's own voice echo plays the send sound.
                                    startMP(context);
                                }
                            }

                            // The echo's createTime equals the one sendMsg gave the local copy, so
                            // every row with that time loses its loading spinner.
                            for (int i = 0; i < chatList.size(); i++) {
                                if (chatList.get(i).getCreateTime() != null) {
                                    if (!createTime.equals("") && !chatList.get(i).getCreateTime().equals("")){
                                        if ((Long.parseLong(createTime) == Long.parseLong(chatList.get(i).getCreateTime()))){
                                            chatList.get(i).setShowLoading(false);
                                            chatAdapter.notifyDataSetChanged();
                                        }
                                    }
                                }
                            }
                            // Block (6) and unblock (7) notices from oneself are added as rows.
                            // Other own echoes are not added, because the local copy is already
                            // there.
                            if (!msgType.equals("")){
                                if (Integer.parseInt(msgType) == 7 || Integer.parseInt(msgType) == 6){
                                    LogJJ.d("ChatMsgListActivity", "擦擦擦擦擦擦");
                                    chatList.add(0, messageBean);
                                    chatAdapter.setData(chatList);
                                    handler.sendEmptyMessageDelayed(SCROLL_TO_POSITION, 150);
                                }
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        // 存储图片绝对路径
        recordImagePaths = new ArrayList<>();
        onDismissPicReceiver = new OnDismissPicReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                super.onReceive(context, intent);

                // Fades vp_guide out and hides it when the fade ends.
                Animation animation = AnimationUtils.loadAnimation(context, R.anim.fade_out);

                vp_guide.startAnimation(animation);

                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        vp_guide.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

            }
        };

        onLongClickTaReceiver = new OnLongClickTaReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                super.onReceive(context, intent);
                LogJJ.d("ChatMsgListActivity", "***onLongClickTaReceiver***");
                longClickTaFlag = true;
                /*
                 * 选中一个条目,给edittext写字
                 */
                try {
                    // Focus is forced onto the edit box so showSoftInput has a target.
                    chat_edit.setFocusable(true);
                    chat_edit.setFocusableInTouchMode(true);
                    //获取焦点
                    chat_edit.requestFocus();
                    //获取焦点
                    chat_edit.findFocus();
                    chat_edit.invalidate();

                    InputMethodManager imm = (InputMethodManager) BaseApplication.mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(chat_edit, InputMethodManager.SHOW_IMPLICIT);

                    isShowEmoji = false;
                    emoji_dynamic_del_image.setVisibility(View.GONE);

                    final String ta_nickName = intent.getStringExtra("ta_nickName");
                    final String userId = intent.getStringExtra("ta_userId");

                    // A mention is added only when the draft has no "@" yet. The user is also
                    // added to userList so sendMsg can report it.
                    if (!isAtOnce) {
                        User user = new User(userId, ta_nickName);
                        userList.add(user);
                        appendAt(user);
                    }
                    handler.sendEmptyMessageDelayed(SCROLL_TO_POSITION, 150);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        onDissolveReceiver = new OnDissolveReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                super.onReceive(context, intent);
                LogJJ.d("ChatMsgListActivity", "***onDissolveReceiver***");
                try {

                    // The input bar and menu are hidden first, so nothing can be sent in the 1500
                    // ms before FINISH_THIS_ACTIVITY.
                    isShowEmoji = false;
                    emoji_dynamic_del_image.setVisibility(View.GONE);
                    chat_bottom_rel.setVisibility(View.GONE);
                    chat_more_ll.setVisibility(View.GONE);


                    popAnima("该群已被解散");

                    handler.sendEmptyMessageDelayed(FINISH_THIS_ACTIVITY, 1500);

                    // The empty click listener makes the notice consume taps, so they do not reach
                    // the views underneath.
                    group_dismiss_rel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });

                    ((InputMethodManager) chat_edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        onMeClickItemReceiver = new OnMeClickItemReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                super.onReceive(context, intent);
                LogJJ.d("ChatMsgListActivity", "***OnMeClickItemReceiver***");

                // -1 means no position was sent, and then nothing is closed.
                int position = intent.getIntExtra("position", -1);
                LogJJ.d("ChatMsgListActivity", "me position: " + position);
                if (position > -1) {
                    try {
                        isShowEmoji = false;
                        emoji_dynamic_del_image.setVisibility(View.GONE);


                        chat_pop_ll.setVisibility(View.GONE);
                        isShowChatPop = false;

                        ((InputMethodManager) chat_edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                                .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        onHideCopyPopReceiver = new OnHideCopyPopReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                super.onReceive(context, intent);
                LogJJ.d("ChatMsgListActivity", "onHideCopyPopReceiver");
                // Refreshes the copied row only when the flag is false, then resets the flag for
                // the next broadcast.
                if (!isCopyFlag) {
                    LogJJ.d("ChatMsgListActivity", "if if if onHideCopyPopReceiver");
                    chatAdapter.notifyItemChanged(recordCopyPos);
                }
                isCopyFlag = false;
            }
        };
        onJumpToDowndReceiver = new OnJumpToDowndReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                super.onReceive(context, intent);
                // pages is filled in dealLogicAfterInitView. The first installed store wins and
                // the loop stops. If none is installed, nothing happens.
                for (int i = 0; i < pages.size(); i++) {
                    if (isAvilible(context, pages.get(i))) {
                        launchAppDetail(context, "com.soldetra.jiaojiao", pages.get(i));
                        return;
                    }
                }
            }
        };
        onPackUpReceiver = new OnPackUpReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                super.onReceive(context, intent);
                try {
                    // The menu closes with its hide animation before the emoji panel and keyboard
                    // are hidden.
                    if (chat_pop_ll.getVisibility() == View.VISIBLE) {
                        Animation animation = AnimationUtils.loadAnimation(context, R.anim.pop_add_hide);
                        chat_pop_ll.startAnimation(animation);
                        chat_pop_ll.setVisibility(View.GONE);
                        isShowChatPop = false;
                    }
                    isShowEmoji = false;
                    chat_emoji_image.setImageResource(R.drawable.chat_emoji);
                    emoji_dynamic_del_image.setVisibility(View.GONE);
                    pack_up_flag = true;

                    // If nothing has focus, getCurrentFocus is null and the exception goes to the
                    // catch.
                    if (getCurrentFocus().getWindowToken() != null) {
                        ((InputMethodManager) chat_edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                                .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        onStopOtherVedioReceiver = new OnStopOtherVedioReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                super.onReceive(context, intent);
                chatAdapter.stopVoice();
            }
        };

        // 检测软键盘弹出
        mGlobalLayoutListener =
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The first call records the visible height. Later calls with a different
                        // height treat the difference as the keyboard height.
                        Rect r = new Rect();
                        getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                        int screenHeight = r.height();
                        if (mWindowHeight == 0) { // 初始化 mWindowHeight 的值
                            mWindowHeight = screenHeight;
                            LogJJ.d("ChatMsgListActivity", "一般情况下，这是原始的窗口高度 = " + mWindowHeight);
                        } else {
                            // 如果获取的窗口高度发生变化, 说明视图有发生了变化
                            if (mWindowHeight != screenHeight) {
                                // 如果变化后的窗口高度与初始化的高度相比较低, 则说明键盘弹出了
                                softKeyboardHeight = mWindowHeight - screenHeight;
                                LinearLayout.LayoutParams lpX =
                                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                                LinearLayout.LayoutParams.WRAP_CONTENT);
                                lpX.height = softKeyboardHeight;
                                lpX.width = LinearLayout.LayoutParams.MATCH_PARENT;
                            }
                        }
                    }
                };

        pages = new ArrayList<>();
        local = "/storage/emulated/0/Picturestest/";
        GET_RECODE_AUDIO = 1;
        PERMISSION_AUDIO = new String[]{"android.permission.RECORD_AUDIO"};
    }

	
//	设置activity的状态栏样式
	@Override
        public void setContentLayout(Bundle savedInstanceState) {
            // On Lollipop and later, the status bar gets the chat_room_bg colour and
            // light-status-bar mode.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(getResources().getColor(R.color.chat_room_bg));
                setAndroidNativeLightStatusBar(this, true);
            }
			setContentView(R.layout.activity_chat_msg_list);
			// From here on, the static context and chatActivity point at this instance.
			context = this;
			chatActivity = this;
			// Added once per instance and removed in onDestroy.
			getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);
			
			
		}
	
	
		/**
		 * 设置android native低版本状态栏字体颜色
		 * @param activity	 尽量用当前activity
		 * @param dark		黑色/白色
		 */
		@SuppressLint("InlinedApi")
		public static void setAndroidNativeLightStatusBar(Activity activity, boolean dark) {
			// setSystemUiVisibility replaces every flag with the single one given, so system UI
			// flags set earlier are cleared.
			View decor = activity.getWindow().getDecorView();
			// SYSTEM_UI_FLAG_LIGHT_STATUS_BAR takes effect only from API 23.
			if (dark) {
				decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
			} else {
				decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			}
		}
		
		
			
		
		/**
		 * Adds nothing to the saved state.
		 */
		@Override
			protected void onSaveInstanceState(Bundle outState) {
	
				super.onSaveInstanceState(outState);
			}
		/**
		 * Reads the extras, picks the shared message list and registers the receivers. initView
		 * and dealLogicAfterInitView depend on these fields.
		 */
		@Override
			public void dealLogicBeforeInitView() {
				userId=getIntent().getStringExtra("userId");
				squareIdValue = getIntent().getStringExtra("id");//广场圈子消息的id另外一个集合
				
				
	            // The first screen for a square stores a new list in the map. Later screens for
	            // that square reuse the same list object.
	            if (BaseApplication.chatListHashMap.get(squareIdValue)==null) {
	            	chatList=new ArrayList<ChatMessage>();
	            	BaseApplication.chatListHashMap.put(squareIdValue, chatList);
				}else {
					chatList=BaseApplication.chatListHashMap.get(squareIdValue);
				}
	            title=getIntent().getStringExtra("title");
				chat_type = getIntent().getStringExtra("chat_type");
				toUserId = getIntent().getStringExtra("toUserId");
				blockToUserId = getIntent().getStringExtra("toUserId");
				LogJJ.d("ChatMsgListActivity", "111 toUserId: "+toUserId);
				
				if (squareIdValue!=null) {
					LogJJ.d("ChatMsgListActivity", "squareIdValue: "+squareIdValue);
				}
					

				//注册接听消息接收器
				try {
					// The receivers are registered through the activity with registerReceiver, not
					// LocalBroadcastManager, so senders must use Context.sendBroadcast with these
					// action names. One try covers all twelve, so a failure stops the
					// registrations after it.
					IntentFilter filter = new IntentFilter();
					filter.addAction("chat_onMessage");
					registerReceiver(onMessageReceiver, filter);
					IntentFilter meItemFilter = new IntentFilter();
					meItemFilter.addAction("chat_click_me_item");
					registerReceiver(onMeClickItemReceiver, meItemFilter);
					IntentFilter widthPicFilter = new IntentFilter();
					widthPicFilter.addAction("chat_click_width_pic");
					registerReceiver(onClickWidthPicReceiver, widthPicFilter);
					IntentFilter heightPicFilter = new IntentFilter();
					heightPicFilter.addAction("chat_click_height_pic");
					registerReceiver(onClickHegitPicReceiver, heightPicFilter);
					IntentFilter widthHeightPicFilter = new IntentFilter();
					widthHeightPicFilter.addAction("chat_click_width_height_pic");
					registerReceiver(onClickWidthHeightPicReceiver, widthHeightPicFilter);
					IntentFilter dissolveFilter = new IntentFilter();
					dissolveFilter.addAction("chat_dissolve");
					registerReceiver(onDissolveReceiver, dissolveFilter);
					IntentFilter longClickTaFilter = new IntentFilter();
					longClickTaFilter.addAction("chat_long_ta");
					registerReceiver(onLongClickTaReceiver, longClickTaFilter);
					
					IntentFilter dismissPicFilter = new IntentFilter();
					dismissPicFilter.addAction("dismiss_image");
					registerReceiver(onDismissPicReceiver, dismissPicFilter);
					
					IntentFilter packUpFilter = new IntentFilter();
					packUpFilter.addAction("pack_up");
					registerReceiver(onPackUpReceiver, packUpFilter);
					
					IntentFilter jumpToDownloadFilter = new IntentFilter();
					jumpToDownloadFilter.addAction("jump_to_download");
					registerReceiver(onJumpToDowndReceiver, jumpToDownloadFilter);
					
					IntentFilter hideCopyPopFilter = new IntentFilter();
					hideCopyPopFilter.addAction("copy_broadcast");
					registerReceiver(onHideCopyPopReceiver, hideCopyPopFilter);
					
					IntentFilter stopVideoFilter = new IntentFilter();
					stopVideoFilter.addAction("stop_video");
					registerReceiver(onStopOtherVedioReceiver, stopVideoFilter);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		/**
		 * Only binds views. chat_edit and emoji_dynamic_del_image are static, so this call also
		 * changes the views the static receivers use.
		 */
		@Override
			public void initView() {
				chat_voice = (ImageView) findViewById(R.id.chat_voice);
				
				mAudioRecorderButton = (AudioRecorderButton) findViewById(R.id.id_recorder_button);
				place_holder_image_ll = (LinearLayout) findViewById(R.id.place_holder_image_ll);
				
				chat_pop_block_image = (ImageView) findViewById(R.id.chat_pop_block_image);
				chat_pop_complaint_text_ll = (LinearLayout) findViewById(R.id.chat_pop_complaint_text_ll);
				chat_pop_zan_text_ll = (LinearLayout) findViewById(R.id.chat_pop_zan_text_ll);
				chat_pop_block_text_ll = (LinearLayout) findViewById(R.id.chat_pop_block_text_ll);
				chat_pop_quit_text_ll = (LinearLayout) findViewById(R.id.chat_pop_quit_text_ll);
				rootLayout = (MeasureLinearLayout) findViewById(R.id.rootLayout);
				chat_pop_block_text = (TextView) findViewById(R.id.chat_pop_block_text);
				
				group_dismiss_text = (TextView) findViewById(R.id.group_dismiss_text);
				group_dismiss_rel = (RelativeLayout) findViewById(R.id.group_dismiss_rel);
				
				vp_guide = (ViewPagerFixed) findViewById(R.id.vp_guide);
				
				chat_pop_zan_text = (TextView) findViewById(R.id.chat_pop_zan_text);
				chat_pop_complaint_text = (TextView) findViewById(R.id.chat_pop_complaint_text);
				chat_msg_cancel = (ImageView) findViewById(R.id.chat_msg_cancel);
				chat_edit = (EditText) findViewById(R.id.chat_edit);
				
				
				chat_lv = (RecyclerView) findViewById(R.id.chat_lv);//聊天
				
				chat_send_text = (TextView) findViewById(R.id.chat_send_text);
				
				chat_more_ll = (LinearLayout) findViewById(R.id.chat_more_ll);
				
				emoji_dynamic_gridview = (GridView) findViewById(R.id.emoji_dynamic_gridview);
				chat_emoji_image = (ImageView) findViewById(R.id.chat_emoji_image);
				
				xRefreshView_chat = (XRefreshView) findViewById(R.id.xRefreshView_chat);
				chat_choice_pic_image = (ImageView) findViewById(R.id.chat_choice_pic_image);
				chat_msg_title_text = (TextView) findViewById(R.id.chat_msg_title_text);
				chat_pop_ll = (RelativeLayout) findViewById(R.id.chat_pop_ll);
				chat_pop_quit_text = (TextView) findViewById(R.id.chat_pop_quit_text);
				second_confirm_rel = (RelativeLayout) findViewById(R.id.second_confirm_rel);
				second_cancel_text = (TextView) findViewById(R.id.second_cancel_text);
				second_confirm_text = (TextView) findViewById(R.id.second_confirm_text);
				chat_bottom_rel = (LinearLayout) findViewById(R.id.chat_bottom_rel);
				top_tips_content_text = (TextView) findViewById(R.id.top_tips_content_text);
				top_tips_content_ll = (LinearLayout) findViewById(R.id.top_tips_content_ll);
				
				//正在加载数据图片
				loadingDataImage = (ImageView) findViewById(R.id.loadingDataImage);
				
				//相机来源
				from_camera_rel = (RelativeLayout) findViewById(R.id.from_camera_rel);
				from_paizhao_text = (TextView) findViewById(R.id.from_paizhao_text);
				from_cancel_text = (TextView) findViewById(R.id.from_cancel_text);
				from_xiangce_text = (TextView) findViewById(R.id.from_xiangce_text);
				
				//删除表情
				emoji_dynamic_del_image = (RelativeLayout) findViewById(R.id.emoji_dynamic_del_image);
				emoji_dynamic_del_image_true = (RelativeLayout) findViewById(R.id.emoji_dynamic_del_image_true);
			}

    /**
     * Wires the screen once the views exist: the sound player, panels, server requests for tags
     * and menu state, the list with its layout manager and pull refresh, the emoji grid, input
     * listeners and the local database read. The first history request goes last and is posted, so
     * it runs after this method returns.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void dealLogicAfterInitView() {
        // MediaPlayer.create returns null if the resource cannot be prepared. The player of an
        // earlier chat screen is released, as this one replaces it.
        if (mpMediaPlayer != null) {
            mpMediaPlayer.release();
        }
        mpMediaPlayer = MediaPlayer.create(context, R.raw.send_voice_music);

        // DISMISS_LL hides the placeholder after 500 ms. DELAY_FOR_DISMISS_KEYBOARD is posted with
        // no delay, so it runs after the rest of this method.
        handler.sendEmptyMessageDelayed(DISMISS_LL, 500);
        initDownLoadPages();
        handler.sendEmptyMessageDelayed(DELAY_FOR_DISMISS_KEYBOARD, 0);
        // The emoji panel starts at the keyboard height saved by SharePrefenceUtils. update
        // adjusts it when the keyboard closes.
        emoji_dynamic_del_image.getLayoutParams().height = SharePrefenceUtils.getKeyBoardHeight(ChatMsgListActivity.this);
        rootLayout.getKeyBoardObservable().register(this); // 监听键盘变化
        // Three requests whose replies set the tag banner, the group menu and the private-chat
        // menu.
        getEqualsTagsByUid();
        getSquareRecordByUserIdForGroup();
        getSquareRecordByUserId();
        if (title != null) {
            chat_msg_title_text.setText(title);
        }
        if (!(chat_type == null || chat_type.equals(""))) {
            // For chat_type 0, the owner sees a dissolve option and everyone else a leave option,
            // each with matching confirm text.
            if (userId != null && Integer.parseInt(chat_type) == 0) {
                if (userId.equals(ShareParam.getStringParam(context, "user_id"))) {
                    chat_pop_quit_text.setText("解散");
                    second_confirm_text.setText("确认解散群聊");
                } else {
                    chat_pop_quit_text.setText("退出");
                    second_confirm_text.setText("确认退出会话");
                }
            }
        }
        CustomHeadView customHeadView = new CustomHeadView(context);
        xRefreshView_chat.setCustomHeaderView(customHeadView); // add the customHeadView to XRefreshView here.
        xRefreshView_chat.setPinnedTime(0);
        xRefreshView_chat.setMoveForHorizontal(true);

        xRefreshView_chat.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            public void onRefresh(boolean isPullDown) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The header is stopped at once. The actual request goes out 300 ms later
                        // as DELAY_FOR_SERVER with msgID.
                        xRefreshView_chat.setLoadComplete(false);
                        xRefreshView_chat.stopRefresh();
                        LogJJ.d("ChatMsgListActivity", "下拉刷新*** msgID: " + msgID);
                        layoutManager.setSpeedFree();
                        chat_lv.setLayoutManager(layoutManager);
                        // Marks the next reply as older rows to append.
                        isPullData = true;
                        Message message = new Message();
                        message.obj = msgID;
                        message.what = DELAY_FOR_SERVER;
                        handler.sendMessageDelayed(message, 300);
                    }
                }, 0);

            }

            public void onLoadMore(boolean isPullUp) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    }
                }, 0);
            }

            @Override
            public void onRelease(float direction) {
                super.onRelease(direction);
                LogJJ.d("ChatMsgListActivity", "onRelease direction: " + direction);
            }
        });
        // With change animations off, notifyItemChanged redraws a row without a cross-fade.
        chatAdapter = new ChatAdapterNew(context);
        ((SimpleItemAnimator) chat_lv.getItemAnimator()).setSupportsChangeAnimations(false);
        chat_lv.setAdapter(chatAdapter);
        chat_lv.setHasFixedSize(true);
        layoutManager = new ScrollSpeedLinearLayoutManger(context);
        layoutManager.setStackFromEnd(true);
        layoutManager.setReverseLayout(true);
        layoutManager.setSpeedFast();
        chat_lv.setLayoutManager(layoutManager);
        initEmojiList();
        dynamicAdapter = new DynamicAdapter(context);
        emoji_dynamic_gridview.setAdapter(dynamicAdapter);
        dynamicAdapter.setData(dynamicList);
        // Inserts the emoji at the cursor. Text "ab" with the cursor at 1 becomes "a", the emoji,
        // "b", and the cursor moves past the emoji. getSelectionStart is -1 when there is no
        // cursor, so it is clamped to 0.
        emoji_dynamic_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> av, View v, int position, long id) {
                isFromCamera = false;
                String content = chat_edit.getText().toString();
                int index = Math.max(chat_edit.getSelectionStart(), 0);
                StringBuilder sb = new StringBuilder(content);
                sb.insert(index, dynamicList.get(position));
                // setText replaces the whole text, which also runs the TextWatcher below.
                chat_edit.setText(sb.toString());
                chat_edit.setSelection(index + dynamicList.get(position).length());
            }
        });
        chat_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                //焦点变化指的是可编辑文本框（EditText）在失去焦点或获得焦点时是否自动运行监听器
                LogJJ.d("ChatMsgListActivity", "*** setOnFocusChangeListener ***");
                // Gaining focus means text mode. The menu closes, the keyboard is requested, and a
                // scroll to the newest row follows.
                if (hasFocus) {
                    isVoiceInput = false;
                    chat_edit.setFocusable(true);
                    chat_edit.setFocusableInTouchMode(true);
                    chat_edit.requestFocus();
                    chat_edit.findFocus();
                    chat_edit.invalidate();
                    chat_emoji_image.setImageResource(R.drawable.chat_emoji);
                    if (chat_pop_ll.getVisibility() == View.VISIBLE) {
                        Animation animation = AnimationUtils.loadAnimation(context, R.anim.pop_add_hide);
                        chat_pop_ll.startAnimation(animation);
                        chat_pop_ll.setVisibility(View.GONE);
                        isShowChatPop = false;
                    }
                    try {
                        InputMethodManager imm = (InputMethodManager) chat_edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(chat_edit, 0);//弹出软键盘
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    hideKeyBoard = false;
                    isShowEmoji = false;
                    // The scroll is posted 150 ms later, after the keyboard request.
                    handler.sendEmptyMessageDelayed(SCROLL_TO_POSITION, 150);
                    layoutManager.setSpeedFast();
                }
            }
        });
        // Same steps as gaining focus, plus pack_up_flag is cleared. A tap on a box that already
        // has focus does not run the focus listener.
        chat_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogJJ.d("ChatMsgListActivity", "chat_edit click***");
                isVoiceInput = false;
                chat_edit.setFocusable(true);
                chat_edit.setFocusableInTouchMode(true);
                chat_edit.requestFocus();
                chat_edit.findFocus();
                chat_edit.invalidate();
                chat_emoji_image.setImageResource(R.drawable.chat_emoji);
                if (chat_pop_ll.getVisibility() == View.VISIBLE) {
                    Animation animation = AnimationUtils.loadAnimation(context, R.anim.pop_add_hide);
                    chat_pop_ll.startAnimation(animation);
                    chat_pop_ll.setVisibility(View.GONE);
                    isShowChatPop = false;
                }
                pack_up_flag = false;
                try {
                    InputMethodManager imm = (InputMethodManager) chat_edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(chat_edit, 0);//弹出软键盘
                } catch (Exception e) {
                    e.printStackTrace();
                }
                hideKeyBoard = false;
                isShowEmoji = false;

                LogJJ.d("ChatMsgListActivity", "闪屏 显示状态: " + emoji_dynamic_del_image.getVisibility());
                handler.sendEmptyMessageDelayed(SCROLL_TO_POSITION, 150);
                layoutManager.setSpeedFast();
            }
        });
        //文本编辑框的变化监听
        chat_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A non-empty draft swaps the picture button for the send button.
                if (s.toString().length() > 0) {
                    chat_send_text.setVisibility(View.VISIBLE);
                    chat_choice_pic_image.setVisibility(View.INVISIBLE);
                } else {
                    chat_send_text.setVisibility(View.INVISIBLE);
                    chat_choice_pic_image.setVisibility(View.VISIBLE);
                }
                if (s.toString().contains("@")) {
                    isAtOnce = true;
                } else {
                    isAtOnce = false;
                }
                chat_lv.smoothScrollToPosition(0);
            }
        });
        //语音的回调监听
        mAudioRecorderButton.setAudioFinishRecorderListener(new AudioRecorderButton.AudioFinishRecorderListener() {
            // Stores the duration, the local name and the file size, then uploads the recording
            // under ImageConstant.chatPic with this handler for the reply.
            @Override
            public void onFinish(float seconds, String filePath) {
                LogJJ.d("ChatMsgListActivity", "语音路径: " + filePath);
                voiceSeconds = seconds;
                voiceAmrName = ossUtils.getUploadVoiceName(context);
                File file = new File(filePath);
                voiceLength = file.length();
                ossUtils.uploadVoiceFile(context, ImageConstant.chatPic + "/" + ossUtils.getUploadVoiceName(context), filePath, handler);
            }
        });

        // Local history is read in the background, and the server history request is posted right
        // after.
        initUserChatSQL();
        Message message = new Message();
        // recordId -1 asks for the newest page.
        message.obj = -1;
        message.what = DELAY_FOR_SERVER;
        handler.sendMessageDelayed(message, 0);

        chat_msg_cancel.setOnClickListener(this);
        chat_send_text.setOnClickListener(this);
        chat_more_ll.setOnClickListener(this);
        chat_emoji_image.setOnClickListener(this);
        chat_choice_pic_image.setOnClickListener(this);
        chat_pop_quit_text_ll.setOnClickListener(this);
        chat_msg_title_text.setOnClickListener(this);
        second_cancel_text.setOnClickListener(this);
        second_confirm_text.setOnClickListener(this);
        chat_pop_zan_text_ll.setOnClickListener(this);
        chat_pop_complaint_text_ll.setOnClickListener(this);
        second_confirm_rel.setOnClickListener(this);
        from_paizhao_text.setOnClickListener(this);
        from_cancel_text.setOnClickListener(this);
        from_camera_rel.setOnClickListener(this);
        from_xiangce_text.setOnClickListener(this);
        emoji_dynamic_del_image_true.setOnClickListener(this);
        chat_pop_block_text_ll.setOnClickListener(this);
        chat_voice.setOnClickListener(this);

    }

    /**
     * Leaves the edit box unfocusable while the screen is hidden. The tap, focus and resetSoft
     * paths make it focusable again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        LogJJ.d("ChatMsgListActivity", "onStop***");
        chat_edit.setFocusable(false);
    }

    /**
     * Opens ChatViewPagerActivity with every known picture path plus the tapped one. It is static
     * so the static receivers can call it, and it starts from the static context with
     * FLAG_ACTIVITY_NEW_TASK. picPathList is created as an ArrayList, so the cast for
     * putStringArrayListExtra holds.
     */
    @SuppressLint("ClickableViewAccessibility")
    private static void seeExperienceBigImage(int position, String path, int imageType) {
        LogJJ.d("TAG", "seeExperienceBigImage path: " + path);
        Intent intent = new Intent();
        intent.putStringArrayListExtra("picPathList", (ArrayList<String>) picPathList);
        intent.putExtra("clickWhitchImg", clickWhitchImg);
        intent.putExtra("recordImagePath", recordImagePath);
        intent.putExtra("position", position);
        intent.putExtra("imageType", imageType);  //往下传
        intent.putExtra("path", path);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(context, ChatViewPagerActivity.class);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(0, 0);
    }

    /**
     * Drops input that is exactly one space, so typing a space does nothing while pasting "a b"
     * keeps it. The length filter caps the text at 100 characters.
     */
    public void setEditTextInhibitInputSpace(EditText editText) {
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                //禁止输入空格
                if (source.toString().equals(" ")) {
                    return "";
                }
                return null;
            }
        };
        editText.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(100)});
    }

    /**
     * Dispatches every button of the screen by view id.
     */
    @Override
    public void onClick(View v) {
        final Animation myAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_out_chat);
        switch (v.getId()) {
            case R.id.chat_choice_pic_image: {
                // 判断写的权限
                int permissionWrite = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                // Without write permission this tap only asks for it. The
                // picker opens on a later tap, once the permission is granted.
                if (permissionWrite != PackageManager.PERMISSION_GRANTED) {
                    // 没有写权限，提示授权
                    // 没有授权读写权限，需要提示用户授权
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            REQUEST_WRITE_EXTERNAL_STORAGE);
                } else {
                    // The menu closes and the emoji panel hides before CameraActivity opens, so
                    // neither stays open behind it.
                    if (chat_pop_ll.getVisibility() == View.VISIBLE) {
                        chat_pop_ll.startAnimation(AnimationUtils.loadAnimation(context, R.anim.pop_add_hide));
                        chat_pop_ll.setVisibility(View.GONE);
                        isShowChatPop = false;
                    }

                    isShowEmoji = false;
                    emoji_dynamic_del_image.setVisibility(View.GONE);
                    pack_up_flag = true;
                    showChoosePicDialog(v);
                    chat_lv.scrollToPosition(0);
                    layoutManager.setSpeedFast();
                    try {
                        InputMethodManager imm = (InputMethodManager) chat_edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            break;
            case R.id.chat_emoji_image: {
                isVoiceInput = false;
                // The emoji button shows a keyboard icon while the panel is open and the emoji
                // face otherwise. Opening the panel also hides the record button.
                if (emoji_dynamic_del_image.getVisibility() == View.VISIBLE) {
                    chat_emoji_image.setImageResource(R.drawable.chat_emoji);
                    chat_voice.setImageResource(R.drawable.chat_voice_icon);
                } else {
                    chat_emoji_image.setImageResource(R.drawable.jianpan);
                    chat_voice.setImageResource(R.drawable.chat_voice_icon);
                    mAudioRecorderButton.setVisibility(View.GONE);
                }
                if (chat_pop_ll.getVisibility() == View.VISIBLE) {
                    chat_pop_ll.startAnimation(AnimationUtils.loadAnimation(context, R.anim.pop_add_hide));
                    chat_pop_ll.setVisibility(View.GONE);
                    isShowChatPop = false;
                }
                // The first tap opens the panel, and a second tap returns to the keyboard.
                if (!isShowEmoji) {
                    isShowEmoji = true;
                    //判断是否弹出键盘
                    boolean keyboardVisible = rootLayout.getKeyBoardObservable().isKeyBoardVisibile();
                    // When the keyboard is up, it is hidden first and the emoji panel is not made
                    // visible here. Only when no keyboard is showing does the panel appear at
                    // once. Both paths then post SHOW_EMOJI after 100 ms.
                    if (keyboardVisible) {
                        chat_edit.clearFocus();
                        KeyBoardUtils.hideKeyboard(chat_edit);
                        LogJJ.d("ChatMsgListActivity", "面板 111");
                    } else {
                        LogJJ.d("ChatMsgListActivity", "面板 222");
                        emoji_dynamic_del_image.setVisibility(View.VISIBLE);
                    }
                    handler.sendEmptyMessageDelayed(SHOW_EMOJI, 100);
                } else {
                    // Returning to text mode gives the edit box focus, shows the keyboard and then
                    // scrolls to the newest row.
                    chat_edit.setFocusable(true);     //让EditText得到焦点
                    chat_edit.setFocusableInTouchMode(true);
                    chat_edit.requestFocus();    //重新请求一次焦点
                    chat_edit.findFocus();  //获取编辑框焦点
                    chat_edit.invalidate();    //重新绘制一次
                    chat_emoji_image.setImageResource(R.drawable.chat_emoji);
                    pack_up_flag = false;
                    try {
                        InputMethodManager imm = (InputMethodManager) chat_edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(chat_edit, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    hideKeyBoard = false;
                    isShowEmoji = false;
                    handler.sendEmptyMessageDelayed(SCROLL_TO_POSITION, 150);
                }
                layoutManager.setSpeedFast();
            }
            break;
            case R.id.emoji_dynamic_del_image_true: {
                // 模拟按下删除键
                KeyEvent down = new KeyEvent(MotionEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                // MotionEvent.ACTION_DOWN and ACTION_UP have the same values as KeyEvent's, so
                // these make a normal DEL press and release, which deletes one character before
                // the cursor.
                KeyEvent up = new KeyEvent(MotionEvent.ACTION_UP, KeyEvent.KEYCODE_DEL);
                chat_edit.onKeyDown(KeyEvent.KEYCODE_DEL, down);
                chat_edit.onKeyUp(KeyEvent.KEYCODE_DEL, up);
            }
            break;
            case R.id.chat_more_ll:
                // The keyboard is hidden and the emoji panel closed before the menu toggles.
                KeyBoardUtils.hideKeyboard(chat_edit);
                chat_emoji_image.setImageResource(R.drawable.chat_emoji);
                emoji_dynamic_del_image.setVisibility(View.GONE);
                if (!isShowChatPop) {
                    chat_pop_ll.setVisibility(View.VISIBLE);
                    isShowChatPop = true;
                    chat_pop_ll.startAnimation(AnimationUtils.loadAnimation(context, R.anim.pop_add_show));
                    // For chat_type 0 the menu items are set here. For other types
                    // getSquareRecordByUserId is asked again, and its reply sets them.
                    if (chat_type != null && !chat_type.equals("")) {
                        //0–聊天；1–代表群聊
                        if (Integer.parseInt(chat_type) == 0) {
                            if (!userId.equals(ShareParam.getStringParam(context, "user_id"))) {
                                chat_pop_complaint_text_ll.setVisibility(View.VISIBLE);
                                chat_pop_zan_text_ll.setVisibility(View.VISIBLE);
                            }
                            chat_pop_quit_text_ll.setVisibility(View.VISIBLE);
                        }else {
                            getSquareRecordByUserId();
                        }
                    }
                } else {
                    chat_pop_ll.startAnimation(AnimationUtils.loadAnimation(context, R.anim.pop_add_hide));
                    chat_pop_ll.setVisibility(View.GONE);
                    isShowChatPop = false;
                }
                try {
                    InputMethodManager imm = (InputMethodManager) chat_edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Unregistering happens in one try block, so if any receiver was never registered, the
            // exception skips every unregister after it; onDestroy unregisters each one again.
            case R.id.chat_msg_cancel:
                try {
                    unregisterReceiver(onMessageReceiver);
                    unregisterReceiver(onClickWidthPicReceiver);
                    unregisterReceiver(onClickHegitPicReceiver);
                    unregisterReceiver(onClickWidthHeightPicReceiver);
                    unregisterReceiver(onDissolveReceiver);
                    unregisterReceiver(onLongClickTaReceiver);
                    unregisterReceiver(onMeClickItemReceiver);
                    unregisterReceiver(onDismissPicReceiver);
                    unregisterReceiver(onPackUpReceiver);
                    unregisterReceiver(onJumpToDowndReceiver);
                    unregisterReceiver(onHideCopyPopReceiver);
                    unregisterReceiver(onStopOtherVedioReceiver);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Clearing chatList here also empties the list kept in
                // BaseApplication.chatListHashMap, because both are the same object.
                if (chatList != null && chatList.size() > 0) {
                    LogJJ.d("ChatMsgListActivity", "打印删除clear 111");
                    chatList.clear();
                    chatAdapter.notifyDataSetChanged();
                }
                if (picPathList != null && picPathList.size() > 0) {
                    picPathList.clear();
                }
                if (chatAdapter != null)
                    chatAdapter.stopVoice();
                finish();
                break;
            case R.id.chat_send_text:
                // An empty draft only shows a toast.
                if (chat_edit.getText().toString().length() == 0) {
                    CustomToast.showToast(context, "请输入内容 !");
                    break;
                }
                isFromCamera = false;
                // While isBlock is true nothing is sent. A notice pops up and DISMISS_POP is
                // posted after 1000 ms.
                if (!isBlock) {
                    // sendMsg reads the draft from chat_edit, so the box is cleared only
                    // afterwards.
                    sendMsg("1", 0);
                    chat_edit.setText("");
                } else {
                    popAnima("拉黑中, 无法继续聊天");
                    handler.sendEmptyMessageDelayed(DISMISS_POP, 1000);
                }
                break;
            case R.id.chat_msg_title_text:
                // Only reads the shared map. The tap has no other effect.
                HashMap<String, List<ChatMessage>> map = BaseApplication.chatListHashMap;
                break;
            case R.id.chat_pop_zan_text_ll:
                chat_pop_ll.startAnimation(AnimationUtils.loadAnimation(context, R.anim.pop_add_hide));
                chat_pop_ll.setVisibility(View.GONE);
                isShowChatPop = false;
                // Sends praise type "1", to toUserId in chat_type 1 and to userId in chat_type 0.
                // zanOrTousu tells the reply which notice to show.
                if (userId != null && chat_type != null && !chat_type.equals("")) {
                    zanOrTousu = 1;//点赞
                    if (Integer.parseInt(chat_type) == 1) {   //1–代表群聊
                        praiseAndComplaint(toUserId, "1");
                    } else if (Integer.parseInt(chat_type) == 0) {  //0表示两个人聊天。
                        praiseAndComplaint(userId, "1");
                    }
                }
                break;
            case R.id.chat_pop_complaint_text_ll: //投诉
                chat_pop_ll.startAnimation(AnimationUtils.loadAnimation(context, R.anim.pop_add_hide));
                chat_pop_ll.setVisibility(View.GONE);
                isShowChatPop = false;
                // Same routing as praise, with type "0" for a complaint.
                if (userId != null && chat_type != null && !chat_type.equals("")) {
                    zanOrTousu = 0;//投诉
                    if (Integer.parseInt(chat_type) == 1) {   //1–代表群聊
                        praiseAndComplaint(toUserId, "0");
                    } else if (Integer.parseInt(chat_type) == 0) {   //两个人
                        praiseAndComplaint(userId, "0");
                    }
                }
                break;
            case R.id.chat_pop_quit_text_ll:
                chat_pop_ll.startAnimation(AnimationUtils.loadAnimation(context, R.anim.pop_add_hide));
                chat_pop_ll.setVisibility(View.GONE);
                isShowChatPop = false;
                // Leaving or dissolving goes through the confirm layer first.
                second_confirm_rel.setVisibility(View.VISIBLE);
                break;
            case R.id.second_confirm_text:
                // The owner dissolves with type 2, and anyone else leaves with type 1.
                if (userId.equals(ShareParam.getStringParam(context, "user_id"))) {
                    disbandSquareByUid(2);
                } else {
                    disbandSquareByUid(1);
                }
                second_confirm_rel.setVisibility(View.GONE);
                break;
            case R.id.second_confirm_rel:
            case R.id.second_cancel_text:
                second_confirm_rel.setVisibility(View.GONE);
                break;
            case R.id.chat_pop_block_text_ll:
                chat_pop_ll.startAnimation(AnimationUtils.loadAnimation(context, R.anim.pop_add_hide));
                // isBlock is set before either request, so sending stops at once. The unblock
                // reply sets it back.
                isBlock = true;
                chat_pop_ll.setVisibility(View.GONE);
                isShowChatPop = false;
                // The label decides the action. It changes only in the handler, so at most one of
                // the two ifs runs per tap.
                if (chat_pop_block_text.getText().toString().equals("拉黑")) {
                    chat_pop_block_image.setImageResource(R.drawable.chat_lahei);
                    saveBlackListByUserId(blockToUserId);
                }
                if (chat_pop_block_text.getText().toString().equals("解除")) {
                    chat_pop_block_image.setImageResource(R.drawable.chat_jiechulahei);
                    deleteBlackListByUserId(blockToUserId);
                }
                break;
            case R.id.chat_voice:
                chat_pop_ll.setVisibility(View.GONE);
                isShowChatPop = false;
                isFromCamera = false;
                // Toggles voice mode now if both permissions are held, otherwise after the
                // permission result.
                verifyAudioPermissions(this);
                break;
            case R.id.from_camera_rel:
            case R.id.from_cancel_text:
                from_camera_rel.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Voice playback stops whenever the screen is paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (chatAdapter != null)
            chatAdapter.stopVoice();
    }

    /**
     * Playback is stopped and the emoji flag reset each time the screen comes back.
     */
    @Override
    protected void onResume() {
        super.onResume();
        LogJJ.d("ChatMsgListActivity", "onResume***");
        if (chatAdapter != null)
            chatAdapter.stopVoice();
        try {
            isShowEmoji = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Remove the global layout listener, the keyboard observer and the receivers so the destroyed
     * activity no longer receives callbacks or stays referenced through them.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogJJ.d("ChatMsgListActivity", "excute onDestroy");
        getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalLayoutListener);
        rootLayout.getKeyBoardObservable().unRegister(this);
        // Each on its own, as the ways out of the screen may have unregistered them already.
        for (BroadcastReceiver receiver : new BroadcastReceiver[]{onMessageReceiver, onClickWidthPicReceiver,
                onClickHegitPicReceiver, onClickWidthHeightPicReceiver, onDissolveReceiver, onLongClickTaReceiver,
                onMeClickItemReceiver, onDismissPicReceiver, onPackUpReceiver, onJumpToDowndReceiver,
                onHideCopyPopReceiver, onStopOtherVedioReceiver}) {
            // Only IllegalArgumentException is caught, which unregisterReceiver throws for a
            // receiver that is not registered.
            try {
                unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                LogJJ.d("ChatMsgListActivity", "receiver already unregistered");
            }
        }
        if (chatAdapter != null)
            chatAdapter.stopVoice();
        // Also empties the shared entry in BaseApplication.chatListHashMap, because chatList is
        // that list.
        if (chatList != null && chatList.size() > 0) {
            LogJJ.d("ChatMsgListActivity", "打印删除clear 222");
            chatList.clear();
            chatAdapter.notifyDataSetChanged();
        }
        finish();
    }

    /**
     * Only logs, and leaves key handling to the framework.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        LogJJ.d("ChatMsgListActivity", "执行 dispatchKeyEvent");
        return super.dispatchKeyEvent(event);
    }

    /**
     * Three cases. An open emoji panel is closed by any key, an open pager is faded by back, and
     * otherwise back tears the screen down and finishes. Other keys go to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogJJ.d("ChatMsgListActivity", "执行 onKeyDown");
        if (emoji_dynamic_del_image.getVisibility() == View.VISIBLE) { //表情面板打开时先收起面板
            try {
                isShowEmoji = false;
                emoji_dynamic_del_image.setVisibility(View.GONE);
                chat_emoji_image.setImageResource(R.drawable.chat_emoji);
                InputMethodManager imm = (InputMethodManager) chat_edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
        if (vp_guide.getVisibility() == View.VISIBLE) { //引导页打开时返回键只淡出引导页
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                Animation animation = AnimationUtils.loadAnimation(context, R.anim.fade_out);
                vp_guide.startAnimation(animation);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        vp_guide.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }
                });
                return false;
            }
        } else if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            try {
                unregisterReceiver(onMessageReceiver);
                unregisterReceiver(onClickWidthPicReceiver);
                unregisterReceiver(onClickHegitPicReceiver);
                unregisterReceiver(onClickWidthHeightPicReceiver);
                unregisterReceiver(onDissolveReceiver);
                unregisterReceiver(onLongClickTaReceiver);
                unregisterReceiver(onMeClickItemReceiver);
                unregisterReceiver(onDismissPicReceiver);
                unregisterReceiver(onPackUpReceiver);
                unregisterReceiver(onJumpToDowndReceiver);
                unregisterReceiver(onHideCopyPopReceiver);
                unregisterReceiver(onStopOtherVedioReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (chatList != null && chatList.size() > 0) {
                LogJJ.d("ChatMsgListActivity", "打印删除clear 333");
                chatList.clear();
                chatAdapter.notifyDataSetChanged();
            }
            if (picPathList != null && picPathList.size() > 0) {
                picPathList.clear();
            }
            if (chatAdapter != null) {
                chatAdapter.stopVoice();
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * When the keyboard is shown, the panel hides. When it is hidden while isShowEmoji is set, the
     * panel takes the keyboard's height, for example 800 px, and appears in its place.
     */
    @Override
    public void update(boolean isShown, int height) {
        if (isShown) {
            LogJJ.d("ChatMsgListActivity", "软键盘 11111");
            emoji_dynamic_del_image.setVisibility(View.GONE);
            isShowEmoji = false;
            layoutManager.setSpeedFast();
        } else {
            LogJJ.d("ChatMsgListActivity", "软键盘 22222");
            if (isShowEmoji) {
                LogJJ.d("ChatMsgListActivity", "软键盘 3333");
                ViewGroup.LayoutParams lp = emoji_dynamic_del_image.getLayoutParams();
                if (lp.height != height) {
                    LogJJ.d("ChatMsgListActivity", "软键盘 4444");
                    lp.height = height;
                }
                emoji_dynamic_del_image.setVisibility(View.VISIBLE);
            }
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The voice mode toggle needs both record and storage permission. Code 1 asks for storage
        // with REQUEST_WRITE_EXTERNAL_STORAGE when it is missing. That request is asynchronous, so
        // the check below fails and the toggle happens in that code's result instead.
        switch (requestCode) {
            // Result of the audio request from verifyAudioPermissions.
            case 1: //录音调用权限
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // 用户同意使用该权限
                    LogJJ.d("ChatMsgListActivity", "录音权限 success");
                } else {
                    // 用户不同意，提示用户
                    CustomToast.showToast(context, "你已拒绝录音权限, 部分功能功能将无法使用");
                }
                //存储权限
                if (ActivityCompat.checkSelfPermission(ChatMsgListActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_EXTERNAL_STORAGE);
                }

                if (ActivityCompat.checkSelfPermission(ChatMsgListActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(ChatMsgListActivity.this, Manifest.permission.RECORD_AUDIO)
                        == PackageManager.PERMISSION_GRANTED) {
                    // isVoiceInput true means voice mode: the record button is shown, the text is
                    // cleared, and the edit box is made unfocusable.
                    if (!isVoiceInput) {
                        isVoiceInput = true;
                        chat_voice.setImageResource(R.drawable.jianpan);
                        mAudioRecorderButton.setVisibility(View.VISIBLE);
                        chat_edit.setText("");
                        chat_emoji_image.setImageResource(R.drawable.chat_emoji);
                        isShowEmoji = false;
                        emoji_dynamic_del_image.setVisibility(View.GONE);
                        try {
                            InputMethodManager imm = (InputMethodManager) chat_edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        chat_edit.setFocusable(false);
                    } else {
                        isVoiceInput = false;
                        chat_voice.setImageResource(R.drawable.chat_voice_icon);
                        mAudioRecorderButton.setVisibility(View.GONE);
                        resetSoft();
                    }
                }
                break;
            case REQUEST_WRITE_EXTERNAL_STORAGE: //读写权限
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // 用户同意使用该权限
                    LogJJ.d("ChatMsgListActivity", "读写权限 success");
                } else {
                    // 用户不同意，提示用户
                    CustomToast.showToast(context, "你已拒绝读写权限, 部分功能功能将无法使用");
                }

                if (ActivityCompat.checkSelfPermission(ChatMsgListActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(ChatMsgListActivity.this, Manifest.permission.RECORD_AUDIO)
                        == PackageManager.PERMISSION_GRANTED) {
                    if (!isVoiceInput) {
                        isVoiceInput = true;
                        chat_voice.setImageResource(R.drawable.jianpan);
                        mAudioRecorderButton.setVisibility(View.VISIBLE);
                        chat_edit.setText("");
                        chat_emoji_image.setImageResource(R.drawable.chat_emoji);
                        isShowEmoji = false;
                        emoji_dynamic_del_image.setVisibility(View.GONE);
                        try {
                            InputMethodManager imm = (InputMethodManager) chat_edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        chat_edit.setFocusable(false);
                    } else {
                        isVoiceInput = false;
                        chat_voice.setImageResource(R.drawable.chat_voice_icon);
                        mAudioRecorderButton.setVisibility(View.GONE);
                        resetSoft();
                    }
                }
                break;
            case REQUEST_PERMISSION_CAMERA_CODE: //拍照权限
                // The camera opens only when the first requested permission, CAMERA, was granted.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showCamera();
                }
                break;
            case REQUEST_CALL_PERMISSION: //拨打电话权限
                // Only a denial of the call permission is reported. A grant does nothing further
                // here.
                if (permissions.length != 0) {
                    if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                        // 用户拒绝授权，提示用户
                        Toast.makeText(ChatMsgListActivity.this, "请允许拨号权限后再试", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            default:
                break;
        }
    }
    /**
     * CameraActivity answers with result code 400 and a "whitch" extra. onActivityResult checks
     * the result code, not the request code 400.
     */
    public void showChoosePicDialog(View view) {
        Intent intent = new Intent();
        intent.setClass(this, CameraActivity.class);
        this.startActivityForResult(intent, 400);
        ChatMsgListActivity.this.overridePendingTransition(0, 0);
    }
    private void showCamera() {
        // Pictures folder under the external storage root. mkdir creates only that last directory.
        File file = new File(Environment.getExternalStorageDirectory(), "Pictures");
        if (!file.exists()) {
            file.mkdir();
        }
        // The timestamp keeps file names unique. mFilePath is kept for the REQUEST_CODE_CAPTURE
        // result.
        mFilePath = file.getAbsolutePath() + "/IMG_" + System.currentTimeMillis() + ".jpg";
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT >= 24) {
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                    FileProvider.getUriForFile(ChatMsgListActivity.this,
                            ImagePickerProvider.getFileProviderName(ChatMsgListActivity.this), new File(mFilePath)));
        } else {
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mFilePath)));
        }
        startActivityForResult(cameraIntent, REQUEST_CODE_CAPTURE);
    }
    /**
     * Room refuses queries on the main thread by default, so the reads run on a new thread.
     */
    private void initUserChatSQL() { //创建数据库
        dataBase = Room.databaseBuilder(context, SqlDataBase.class, "user_chat.db").build();
        dao = dataBase.userChatDao();
        new Thread(new Runnable() {
            @Override
            public void run() { //读取当前广场的本地聊天记录
                // The start of the local page is the user_chat_id of the last row getAll returns.
                // getDataByPage reads a page from it, and the page is then reversed.
                if (dao.getAll(squareIdValue, ShareParam.getStringParam(context, "user_id")) != null
                        && dao.getAll(squareIdValue, ShareParam.getStringParam(context, "user_id")).size() > 0) {
                    ucdIndex = dao.getAll(squareIdValue, ShareParam.getStringParam(context, "user_id"))
                            .get(dao.getAll(squareIdValue, ShareParam.getStringParam(context, "user_id")).size() - 1).getUser_chat_id();
                    cmlist = dao.getDataByPage(ucdIndex, squareIdValue, ShareParam.getStringParam(context, "user_id"));
                    Collections.reverse(cmlist); //反转
                    lastIndex = cmlist.get(cmlist.size() - 1).getUser_chat_id();
                    LogJJ.d("ChatMsgListActivity", "lastIndex:" + lastIndex);
                }
            }
        }).start();
    }
    /**
     * msgType is the message type as a decimal string: 1 text, 2 image, 8 voice. A non-numeric value
     * makes Integer.parseInt throw. Other numbers send a message with no content.
     */
    private void sendMsg(String msgType, float audioDuration) {
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setUserId(ShareParam.getStringParam(context, "user_id"));
        chatMessage.setSquareId(squareIdValue);
        chatMessage.setCmd("SENDMSG");
        chatMessage.setMsgType(msgType);
        // The loading spinner stays on until the server echo with the same createTime arrives.
        chatMessage.setShowLoading(true);
        if (title != null) {
            chatMessage.setTitle(title);
        }
        // Mentions become a JSON array. One user with id "7" and name "x" gives
        // [{"userId":"7","nickName":"x"}], and no mentions give "[]". The list is cleared after
        // use.
        try { //添加参考用户 将本次发送用户集合转换成json字符串
            if (userList != null) {
                if (userList.size() > 0) {
                    JSONArray jsonArray = new JSONArray();
                    for (int t = 0; t < userList.size(); t++) {
                        JSONObject ob = new JSONObject();
                        ob.put("userId", userList.get(t).getUserId());
                        ob.put("nickName", userList.get(t).getNickName());
                        jsonArray.put(ob);
                    }
                    chatMessage.setCommunityUsers(jsonArray.toString());
                    userList.clear();
                } else {
                    chatMessage.setCommunityUsers("[]");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // picLoop counts sent messages other than pictures. IMAGE_QUENE resets it when the album
        // queue ends.
        if (Integer.parseInt(msgType) != 2) {
            LogJJ.d("ChatMsgListActivity", "222 picLoop");
            picLoop++;
        }
        if (Integer.parseInt(msgType) == 1) { //1是文字
            chatMessage.setContent(chat_edit.getText().toString());
        } else if (Integer.parseInt(msgType) == 2) { //2是图片
            try {
                JSONObject obj = new JSONObject();
                obj.put("pic_path", pic_path);
                obj.put("pic_width", pictureWidth);
                obj.put("pic_height", pictureHeight);
                LogJJ.d("ChatMsgListActivity", "IMAGE_QUENE sendMsg pic_path: " + pic_path);
                LogJJ.d("ChatMsgListActivity", "IMAGE_QUENE sendMsg pic_width: " + pictureWidth);
                LogJJ.d("ChatMsgListActivity", "IMAGE_QUENE sendMsg pic_height: " + pictureHeight);
                chatMessage.setIsGIF(isGIF);
                chatMessage.setContent(obj.toString());
                obj.toString();
            } catch (Exception e) {
                LogJJ.d("ChatMsgListActivity", "cccc JSON Exception");
            }
        } else if (Integer.parseInt(msgType) == 8) { //8是语音
            try {
                JSONObject obj = new JSONObject();
                obj.put("voice_path", voicePathUrl);
                obj.put("voice_duration", audioDuration);
                obj.put("voice_length", voiceLength);
                LogJJ.d("ChatMsgListActivity", "语音路径 sendMsg : " + voicePathUrl);
                LogJJ.d("ChatMsgListActivity", "语音时长 sendMsg : " + audioDuration);
                LogJJ.d("ChatMsgListActivity", "语音大小 sendMsg : " + voiceLength);
                chatMessage.setContent(obj.toString());
            } catch (Exception e) {
                LogJJ.d("ChatMsgListActivity", "cccc JSON Exception");
            }
        }
        chatMessage.setSex(ShareParam.getStringParam(context, "user_sex"));
        chatMessage.setHeadPic(ShareParam.getStringParam(context, "user_avatar"));
        chatMessage.setNickName(ShareParam.getStringParam(context, "user_nickName"));
        chatMessage.setChatType(chat_type);
        String messageTime = System.currentTimeMillis() + "";
        messageTime = "" + DateUtils.strToTimePoke1(messageTime);
        chatMessage.setCreateMessageTime(messageTime);
        chatMessage.setCreateTime(messageTime);
        long chatRecordTime = Long.parseLong(messageTime); //本次聊天时间戳
        // Same five-minute rule as the other send paths, measured against the shared recordTime.
        if (chatRecordTime - recordTime > 5 * 60 * 1000) {
            //五分钟
            chatMessage.setShowTime(true);
        } else {
            chatMessage.setShowTime(false);
        }
        recordTime = chatRecordTime; //赋值最新，方便下次减法
        Gson gsonSend = new Gson();
        String sendStr = gsonSend.toJson(chatMessage);
        LogJJ.d("ChatMsgListActivity", "聊天室 sendMsg jsonStr=" + sendStr);
        // Without an open socket nothing is sent, but the local copy below is still added with its
        // spinner.
        if (HomePageFragment.mWebSocket != null) {
            HomePageFragment.mWebSocket.send(sendStr); //实时发送聊天内容
        }
        LogJJ.d("ChatMsgListActivity", "111 参考回调 isFromCamera: " + isFromCamera);
        // Skipped when a local preview row already stands for this message.
        if (!isFromCamera) {
            chatList.add(0, chatMessage);
            chatAdapter.setData(chatList);
            isAtOnce = false;
            if (isCameraOrPhoto == 0) {
                isCameraOrPhoto = -1;
            }
            // An image scroll is posted as SCROLL_TO_POSITION after 100 ms instead of scrolling
            // here at once.
            if (Integer.parseInt(msgType) == 1) { //文本立即滚动到最新一条，图片延迟处理
                chat_lv.smoothScrollToPosition(0);
            } else if (Integer.parseInt(msgType) == 2) {
                handler.sendEmptyMessageDelayed(SCROLL_TO_POSITION, 100);
            }
        }
    }

    /**
     * Handles three kinds of result: the source choice from CameraActivity (result code 400),
     * album pictures, and the camera picture. A result for request code 3 opens the camera
     * whatever its result code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 3) {
            showCamera();
        }
        // The "whitch" extra is "xiangce" for the album, "paizhao" for the camera and "quxiao" for
        // cancel. Each one hides the source chooser.
        if (resultCode == 400) {
            String whitch = data.getStringExtra("whitch");
            if (whitch != null) {
                if (whitch.equals("xiangce")) {
                    from_camera_rel.setVisibility(View.GONE);
                    // The album picker returns up to 6 images and no video, under
                    // REQUEST_SELECT_IMAGES_CODE.
                    ImagePicker.getInstance()
                            .setTitle("相册")//设置标题
                            .showCamera(false)//设置是否显示拍照按钮
                            .showImage(true)//设置是否展示图片
                            .showVideo(false)//设置是否展示视频
                            .setSingleType(false)//设置图片视频不能同时选择
                            .setMaxCount(6)//设置最大选择图片数目
                            .setImageLoader(new GlideLoader())//设置自定义图片加载器
                            .start(this, REQUEST_SELECT_IMAGES_CODE);

                }
                if (whitch.equals("paizhao")) {
                    LogJJ.d("ChatMsgListActivity", "拍照");
                    from_camera_rel.setVisibility(View.GONE);
                    // Missing camera or storage permission is requested under
                    // REQUEST_PERMISSION_CAMERA_CODE. Otherwise
                    // the camera opens directly.
                    if (!PermissionUtil.checkPermission(this)) {
                        // CAMERA and READ_EXTERNAL_STORAGE are requested together. The result
                        // opens the camera if CAMERA was granted.
                        ActivityCompat.requestPermissions(this, new
                                String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSION_CAMERA_CODE);
                    } else {
                        showCamera();
                    }
                }
                if (whitch.equals("quxiao")) {
                    from_camera_rel.setVisibility(View.GONE);
                }
            }

        }


        // Both sizes are zeroed for every result before the branches below fill them.
        pictureWidth = 0;
        pictureHeight = 0;
        if (requestCode == REQUEST_SELECT_IMAGES_CODE && resultCode == RESULT_OK) {
            if (!isBlock) {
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

                    // The suffix is the last four characters, so ".gif" matches but ".GIF" does
                    // not. A path shorter than four characters throws, is caught, and is neither
                    // added to the lists here nor removed from imagePaths.
                    suffixValue = imagePaths.get(i).substring((imagePaths.get(i).length() - 4), imagePaths.get(i).length());
                    LogJJ.d("ChatMsgListActivity", "相册选中 回调 尺寸 onActivityResule suffixValue: " + suffixValue);
                    LogJJ.d("ChatMsgListActivity", "相册选中 回调 尺寸 onActivityResule suffixValue size: " + imagePaths.size());
                    if(".gif".equals(suffixValue)){
                        // The limit is 10 × 1024 × 1024 = 10485760 bytes.
                        if(file.length() <= 10*1024*1024){
                            recordImagePaths.add(imagePaths.get(i));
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
            if(overList.size() >0){
                // 从后往前删除, 避免下标错位
                for (int j = overList.size() - 1; j >= 0; j--) {
                    imagePaths.remove((int)overList.get(j));
                }
            }
            int size = imagePaths.size();
            // Album mode makes each upload reply trigger the next picture.
            isCameraOrPhoto = 1;
            Message queueMessage = new Message();
            queueMessage.obj = imagePaths;
            queueMessage.what = IMAGE_QUENE;
            // The filtered paths reach handler as IMAGE_QUENE after one second.
            handler.sendMessageDelayed(queueMessage, 1000);
            }else{
                // While blocked nothing is sent. The notice pops up, and DISMISS_POP follows after
                // the 1000 ms the animation takes.
                popAnima("拉黑中, 无法继续聊天");
                handler.sendEmptyMessageDelayed(DISMISS_POP,1000);
            }

        }

        if (requestCode == REQUEST_CODE_CAPTURE && resultCode == RESULT_OK) {
            if (!isBlock) {
            // mFilePath must hold the file the camera wrote for REQUEST_CODE_CAPTURE.
            File file = new File(mFilePath);
            Uri mCaptureUri = Uri.fromFile(file);
            try {
                picPathList.add(mFilePath);
                // skipMemoryCache makes Glide read the new file instead of a cached image with the
                // same path.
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
                                String nowTime = "" + DateUtils.strToTimePoke1("" + System.currentTimeMillis());
                                message.setCreateMessageTime(nowTime);
                                message.setCreateTime(nowTime);
                                // This updates recordTime, so the message sendMsg builds after the
                                // upload is compared with this time.
                                if (Long.parseLong(nowTime) - recordTime > 5 * 60 * 1000) {
                                    message.setShowTime(true);
                                } else {
                                    message.setShowTime(false);
                                }
                                recordTime = Long.parseLong(nowTime);
                                LogJJ.d("ChatMsgListActivity", "chat聊天室 拍照回调 list的hashcode: " + System.identityHashCode(chatList));
                                LogJJ.d("ChatMsgListActivity", "chat聊天室 activity的hashCode: " + ChatMsgListActivity.this.hashCode());
                                if (chatList != null && chatList.size() > 0) {
                                    chat_lv.smoothScrollToPosition(0);
                                }

                                // Camera mode: the upload reply sends the message but does not
                                // advance the album queue.
                                isCameraOrPhoto = 0;
                                luban(mFilePath);
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
            }else{
                popAnima("拉黑中, 无法继续聊天");
                handler.sendEmptyMessageDelayed(DISMISS_POP,1000);
            }


        }

    }

    /**
     * Spaces on both sides keep the span apart from nearby text. AtUtils.getSpan builds the styled
     * name.
     */
    private void appendAt(User user) {
        chat_edit.append(" ");
        chat_edit.append(AtUtils.getSpan(chat_edit, user.nickName));
        chat_edit.append(" ");
    }

    /**
     * Compresses one picture with Luban and uploads the result through ossUtils, which reports to
     * handler. Files under 100 KB are left as they are, and GIFs or empty paths skip compression
     * through the filter.
     */
    private void luban(String imagePath) {
        Luban.with(this)
                .load(imagePath)
                .ignoreBy(100)
                .setFocusAlpha(false)
                .filter(new CompressionPredicate() {
                    @Override
                    public boolean apply(String path) {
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
                                // GIFs get their upload name from getUploadPicNameGIF, and other
                                // pictures from getUploadPicName.
                                ossUtils.uploadFile(context, ImageConstant.chatPic + "/" + ossUtils.getUploadPicNameGIF(context), file.getPath(), handler);
                            } else {
                                ossUtils.uploadFile(context, ImageConstant.chatPic + "/" + ossUtils.getUploadPicName(context), file.getPath(), handler);
                            }
                            if (photoList != null && photoList.size() > 0) {
                                photoList.clear();
                            }
                        }


                    // A failed compression uploads nothing, so no upload reply arrives to move the
                    // album queue on.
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

    /**
     * Uploads through the HTTP API with the chat upload type. The reply is delivered to handler.
     */
    private void uploadPic(String pic) {
        LogJJ.d("ChatMsgListActivity", "uploadPic file:" + pic);
        OkHttpUtil.getInstance().uploadFile(APIUrl.UPLOAD_FILE, handler, pic, ImageConstant.uploadTypeChat);
    }

    /**
     * The response reaches handler as REQUEST_RECORD_CHATLIST. The other requests use their own
     * ConstantUtils codes, so handler can tell replies apart.
     */
    private void requestRecordChatlist(String squareId, int recordId, int pageSize) {
        // Parameter names and values are passed in matching order. recordId is -1 for the first
        // load or msgID for a pull.
        OkHttpUtil.getInstance().requestRecordChatlist(APIUrl.REQUEST_RECORD_CHATLIST, handler, ChatMsg.class, ConstantUtils.REQUEST_RECORD_CHATLIST, ShareParam.getStringParam(context, "user_token"),
                "squareId", "userId", "recordId", "pageSize", squareId,
                ShareParam.getStringParam(context, "user_id"), recordId,pageSize);
    }

    /**
     * Only sendMsg is sent, as the "text" field. handler has no case for the GETUI_PUSH reply
     * code.
     */
    private void geTuiPush(String title, String sendMsg, String android) {
        OkHttpUtil.getInstance().geTuiPush(APIUrl.GETUI_PUSH, handler, MsgCode.class, ConstantUtils.GETUI_PUSH, ShareParam.getStringParam(context, "user_token"),
                "text", sendMsg
        );
    }

    /**
     * type 2 dissolves the group and type 1 leaves it, as chosen in the confirm tap.
     */
    private void disbandSquareByUid(int type) {
        // type is sent in string form as the "type" field.
        OkHttpUtil.getInstance().disbandSquareByUid(APIUrl.DISBAND_SQUARE_BY_ID, handler, MsgCode.class, ConstantUtils.DISBAND_SQUARE_BY_ID, ShareParam.getStringParam(context, "user_token"),
                "userId", "squareId", "type",
                ShareParam.getStringParam(context, "user_id"), squareIdValue, type + ""
        );
    }

    /**
     * Reports recordId as the last row read in this square. A code 0 reply triggers the
     * "updateMsgCount" broadcast.
     */
    private void saveUserRecordByid(String recordId) {
        OkHttpUtil.getInstance().saveUserRecordByid(APIUrl.SAVE_USER_RECORD_BY_ID, handler, MsgCode.class, ConstantUtils.SAVE_USER_RECORD_BY_ID, ShareParam.getStringParam(context, "user_token"),
                "userId", "squareId", "recordId",
                ShareParam.getStringParam(context, "user_id"), squareIdValue, recordId
        );
    }

    /**
     * type "1" is praise and "0" a complaint. Errors while building the request are only printed.
     */
    private void praiseAndComplaint(String userId, String type) {
        try {
            OkHttpUtil.getInstance().praiseAndComplaint(APIUrl.PRAISE_AND_COMPLAINT, handler, MsgCode.class, ConstantUtils.PRAISE_AND_COMPLAINT, ShareParam.getStringParam(context, "user_token"),
                    "fromUid", "toUid", "type",
                    ShareParam.getStringParam(context, "user_id"), userId, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks about toUserId in this square. The reply drives the chat_type 1 menu.
     */
    private void getSquareRecordByUserId() {
        OkHttpUtil.getInstance().getSquareRecordByUserId(APIUrl.GET_SQUARE_RECORD_BY_USER_ID, handler, MsgCodeData.class, ConstantUtils.GET_SQUARE_RECORD_BY_USER_ID, ShareParam.getStringParam(context, "user_token"),
                "squareId", "toUserId", squareIdValue, toUserId
        );
    }

    /**
     * Same endpoint as getSquareRecordByUserId, but it queries with the current user's id and
     * answers as GET_SQUARE_RECORD_BY_USER_ID_FOR_GROUP instead of GET_SQUARE_RECORD_BY_USER_ID.
     */
    private void getSquareRecordByUserIdForGroup() {
        // The reply is handled under the FOR_GROUP code, which shows or hides the tag banner in
        // chat_type 0.
        OkHttpUtil.getInstance().getSquareRecordByUserId(APIUrl.GET_SQUARE_RECORD_BY_USER_ID, handler, MsgCodeData.class, ConstantUtils.GET_SQUARE_RECORD_BY_USER_ID_FOR_GROUP, ShareParam.getStringParam(context, "user_token"),
                "squareId", "toUserId", squareIdValue, ShareParam.getStringParam(context, "user_id")
        );
    }

    /**
     * groupUid is the "userId" extra. The reply fills the tag banner.
     */
    private void getEqualsTagsByUid() {
        OkHttpUtil.getInstance().getEqualsTagsByUid(APIUrl.GET_EQUALS_TAGS_BY_UID, handler, ChatTagsBean.class, ConstantUtils.GET_EQUALS_TAGS_BY_UID, ShareParam.getStringParam(context, "user_token"),
                "groupUid", "userId", userId,
                ShareParam.getStringParam(context, "user_id"));
    }


    /**
     * Removes userId from the current user's block list. The reply restores the block label and
     * allows sending.
     */
    private void deleteBlackListByUserId(String userId) {
        OkHttpUtil.getInstance().deleteBlackListByUserId(APIUrl.DELETE_BLACK_LIST_BY_USER_ID, handler, BlockDel.class, ConstantUtils.DELETE_BLACK_LIST_BY_USER_ID,
                ShareParam.getStringParam(context, "user_token"),
                "userId",
                "toUserId",
                ShareParam.getStringParam(context, "user_id"),
                userId);
    }


    /**
     * Adds userId to the block list. The reply switches the label to unblock.
     */
    private void saveBlackListByUserId(String userId) {
        OkHttpUtil.getInstance().saveBlackListByUserId(APIUrl.SAVE_BLACK_LIST_BY_USER_ID, handler, Block.class, ConstantUtils.SAVE_BLACK_LIST_BY_USER_ID, ShareParam.getStringParam(context, "user_token"),
                "userId",
                "toUserId",
                ShareParam.getStringParam(context, "user_id"),
                userId);
    }


    /**
     * 弹出动画
     */

    private void popAnima(String message) {

        // The notice grows from scale 0 to 1 over 1000 ms on a spring curve. Callers hide it with
        // DISMISS_POP.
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
        // Looks up the platform's status_bar_height dimension and returns 0 when the lookup finds
        // nothing.
        int height = 0;
        Resources resources = this.getApplicationContext().getResources();//1获得Resources
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");//2获得对应id
        if (resourceId > 0) {//3类型检查
            height = resources.getDimensionPixelSize(resourceId);//4获得尺寸
        }
        return height;
    }

    /**
     * Runs once per screen from dealLogicAfterInitView. The stores are tried in this order.
     */
    private void initDownLoadPages() {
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

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void call(final String phoneNumber) {
        // Returns as soon as the permission is not yet granted. The system answers the request
        // later under REQUEST_CALL_PERMISSION, so this call does not wait for the user.
        if (!checkReadPermission(Manifest.permission.CALL_PHONE, REQUEST_CALL_PERMISSION)) {
            return;
        }
    }
    /**
     * Returns true when the permission is already granted. Otherwise it starts the request, whose
     * answer arrives later in onRequestPermissionsResult, and returns false.
     */
    public boolean checkReadPermission(String permission, int requestCode) {
        boolean flag = true;
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
            flag = false;
        }
        return flag;
    }

        /**
         * Static so receivers can call it. It starts the shared player unless it is already
         * playing and sets an empty completion listener. An IllegalStateException from start is
         * printed.
         */
        public static void startMP(Context context) {
            LogJJ.d("TAG","startMP 播放声音");
            try {
                if (!mpMediaPlayer.isPlaying()) {
                    mpMediaPlayer.start();
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            // 给MP对象添加一个播放完毕监听
            mpMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                public void onCompletion(MediaPlayer mp) {

                }
            });
        }

    /**
     * Called once per instance from dealLogicAfterInitView. dynamicList is an instance field, so
     * it is filled once for each screen.
     */
    private void initEmojiList() {
        dynamicList.add(emoji_0);
        dynamicList.add(emoji_1);
        dynamicList.add(emoji_2);
        dynamicList.add(emoji_3);
        dynamicList.add(emoji_4);
        dynamicList.add(emoji_5);
        dynamicList.add(emoji_6);
        dynamicList.add(emoji_7);
        dynamicList.add(emoji_8);
        dynamicList.add(emoji_9);
        dynamicList.add(emoji_10);
        dynamicList.add(emoji_11);
        dynamicList.add(emoji_12);
        dynamicList.add(emoji_13);
        dynamicList.add(emoji_14);
        dynamicList.add(emoji_15);
        dynamicList.add(emoji_16);
        dynamicList.add(emoji_17);
        dynamicList.add(emoji_18);
        dynamicList.add(emoji_19);
        dynamicList.add(emoji_20);
        dynamicList.add(emoji_21);
        dynamicList.add(emoji_22);
        dynamicList.add(emoji_23);
        dynamicList.add(emoji_24);
        dynamicList.add(emoji_25);
        dynamicList.add(emoji_26);
        dynamicList.add(emoji_27);
        dynamicList.add(emoji_28);
        dynamicList.add(emoji_29);
        dynamicList.add(emoji_30);
        dynamicList.add(emoji_31);
        dynamicList.add(emoji_32);
        dynamicList.add(emoji_33);
        dynamicList.add(emoji_34);
        dynamicList.add(emoji_35);
        dynamicList.add(emoji_36);
        dynamicList.add(emoji_37);
        dynamicList.add(emoji_38);
        dynamicList.add(emoji_39);
        dynamicList.add(emoji_40);
        dynamicList.add(emoji_41);
        dynamicList.add(emoji_42);
        dynamicList.add(emoji_43);
        dynamicList.add(emoji_44);
        dynamicList.add(emoji_45);
        dynamicList.add(emoji_46);
        dynamicList.add(emoji_47);
        dynamicList.add(emoji_48);
        dynamicList.add(emoji_49);
        dynamicList.add(emoji_50);
        dynamicList.add(emoji_51);
        dynamicList.add(emoji_52);
        dynamicList.add(emoji_53);
        dynamicList.add(emoji_54);
    }
    /**
     * Opens the market page of appPkg, limited to marketPkg when one is given. An empty appPkg
     * does nothing, and any failure, such as no app handling the intent, is printed.
     */
    public static void launchAppDetail(Context ctx, String appPkg, String marketPkg) {
        try {
            if (TextUtils.isEmpty(appPkg)) {
                return;
            }

            Uri uri = Uri.parse("market://details?id=" + appPkg);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (!TextUtils.isEmpty(marketPkg)) {
                intent.setPackage(marketPkg);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists every installed package and checks whether packageName is among them.
     * onJumpToDowndReceiver calls it once per store in pages until one matches.
     */
    public static boolean isAvilible(Context context, String packageName) {
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
        List<String> packageNames = new ArrayList<>();
        if (packageInfos != null) {
            for (int i = 0; i < packageInfos.size(); i++) {
                packageNames.add(packageInfos.get(i).packageName);
            }
        }
        return packageNames.contains(packageName);
    }

    /**
     * 保存图片到相册
     *
     * @param bitmap  图片
     * @param picName 路径的名称（包含后缀）
     */
    private void saveImage(Bitmap bitmap, String picName) {
        try {
            LogJJ.d(TAG,"111 保存图片到相册: "+picName);
            LogJJ.d(TAG,"222 保存图片到相册: "+picUrlPrefix.length());
            LogJJ.d(TAG,"333 保存图片到相册: "+picName.length());
            // Drops the first picUrlPrefix.length() characters, so a prefix of "abc/" turns
            // "abc/x.jpg" into "x.jpg". If picUrlPrefix is null or picName is shorter than it, the
            // exception is caught and picName is kept unchanged.
            picName = picName.substring(picUrlPrefix.length(), picName.length());
            LogJJ.d(TAG,"444 保存图片到相册: "+picName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Pictures are written to a "test" folder under the public Pictures directory.
        File pictureDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES) + File.separator + "test");
        // 判断文件夹是否存在,如果不存在就创建，否则不做操作
        boolean success = true;
        if (!pictureDir.exists()) {
            success = pictureDir.mkdirs();
        }
        // When the folder cannot be created, nothing is written.
        if (success) {
            File file = new File(pictureDir, picName);
            OutputStream fOut = null;
            String fileName = file.getAbsolutePath();
            try {
                fOut = new FileOutputStream(file);
                // Written as JPEG at quality 100, then handed to the media scanner.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                fOut.close();
            } catch (Exception e) {
                e.printStackTrace();
                // Nothing was saved, so there is nothing to scan.
                return;
            }
            galleryAddPic(fileName, context);
            LogJJ.d(TAG,"保存图片到相册");
        }
    }

    /**
     * 保存文件到相册
     *
     * @param fileName
     * @param context
     */
    private void galleryAddPic(String fileName, Context context) {
        // Asks the media scanner to index the file so it shows in the gallery. The broadcast goes
        // through the application context.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(fileName);

        // 从文件中得到一个URI
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        BaseApplication.mContext.sendBroadcast(mediaScanIntent);
        LogJJ.d(TAG,"保存图片到相册 文件名: "+f.getPath());
    }

    /**
     * 按文件名在相册中查找图片的内容 URI，找不到时返回 null
     */
    private Uri getMediaUriFromPath(Context context, String path){
        Uri mediaUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // Looks up by file name only. "/a/b/x.jpg" is searched as "x.jpg", and the first match is
        // used.
        Cursor cursor = context.getContentResolver().query(mediaUri,
                null,
                MediaStore.Images.Media.DISPLAY_NAME + "= ?",
                new String[] {path.substring(path.lastIndexOf("/")+1)},
                null);
        Uri uri=null;
        if (cursor.moveToFirst()){
            uri=ContentUris.withAppendedId(mediaUri,
                    cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID)));
        }
        cursor.close();
        return uri;
    }

    /**
     * 选择聊天语音
     */
    public void verifyAudioPermissions(Activity activity) {
        // Check if we have audio permission
        int audioPermission = ActivityCompat.checkSelfPermission(activity,
                android.Manifest.permission.RECORD_AUDIO);
        // Audio permission is requested with code 1 when missing. The method then returns at the
        // checks below, and the toggle happens in onRequestPermissionsResult.
        if (audioPermission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(activity, PERMISSION_AUDIO, 1);
        }
        int permissionstorage = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int permissionaudio = ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
        // If storage permission is denied exit
        if (permissionstorage != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // If audio permission is denied exit
        if (permissionaudio != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // isVoiceInput true means the voice button is showing. Each granted call flips between voice
        // mode and text mode.
        if (!isVoiceInput) {
            isVoiceInput = true;
            chat_voice.setImageResource(R.drawable.jianpan);
            mAudioRecorderButton.setVisibility(View.VISIBLE);
            chat_edit.setText("");
            chat_emoji_image.setImageResource(R.drawable.chat_emoji);
            isShowEmoji = false;
            emoji_dynamic_del_image.setVisibility(View.GONE);
            // 隐藏软键盘
            try {
                InputMethodManager imm = (InputMethodManager) chat_edit.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            } catch (Exception e) {
                e.printStackTrace();
            }
            chat_edit.setFocusable(false);
        } else {
            isVoiceInput = false;
            chat_voice.setImageResource(R.drawable.chat_voice_icon);
            mAudioRecorderButton.setVisibility(View.GONE);
            // 显示软键盘
            resetSoft();
        }
    }
    // 重新弹起输入法之后操作
    private void resetSoft() {
        // Returns the bottom bar to text mode: the edit box is focusable with the keyboard shown,
        // the emoji flag is off, and a scroll to the newest row follows 150 ms later.
        LogJJ.d(TAG, "222 26日修改");
        chat_edit.setFocusable(true);
        // 设置成可编辑
        chat_edit.setFocusableInTouchMode(true);
        chat_edit.requestFocus();
        chat_edit.findFocus();
        chat_edit.invalidate();
        chat_emoji_image.setImageResource(R.drawable.chat_emoji);
        pack_up_flag = false;
        // 显示软件盘
        try {
            InputMethodManager imm = (InputMethodManager) chat_edit.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(chat_edit, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        hideKeyBoard = false;
        isShowEmoji = false;
        handler.sendEmptyMessageDelayed(SCROLL_TO_POSITION, 150L);
        // 设置快速下滑，保证停留在最底部
        layoutManager.setSpeedFast();
    }

    /**
     * 各生命周期回调只打印日志的服务
     */
    public static class ChatService extends Service {
        /**
         * Logs each lifecycle step under the activity's tag.
         */
        private final String TAG = "ChatMsgListActivity";
        boolean mAllowRebind; // indicates whether onRebind should be used
        IBinder mBinder;      // interface for clients that bind
        int mStartMode;       // indicates how to behave if the service is killed

        @Override
        public void onCreate() {
            LogJJ.d(TAG,"ChatService 当服务被创建时调用");
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            LogJJ.d(TAG,"ChatService 调用startService()启动服务时回调");
            // mStartMode is never assigned, so its default 0 is returned.
            return mStartMode;
        }

        @Override
        public IBinder onBind(Intent intent) {
            LogJJ.d(TAG,"ChatService 通过bindService()绑定到服务的客户端");
            // mBinder is never assigned, so binding receives null.
            return mBinder;
        }

        @Override
        public boolean onUnbind(Intent intent) {
            LogJJ.d(TAG,"ChatService 通过unbindService()解除所有客户端绑定时调用");
            return mAllowRebind;
        }

        @Override
        public void onRebind(Intent intent) {
            LogJJ.d(TAG,"ChatService 通过bindService()将客户端绑定到服务时调用");
        }

        @Override
        public void onDestroy() {
            LogJJ.d(TAG,"ChatService 服务不再有用且将要被销毁时调用");
        }
    }

    /**
     * An inner, non-static class, so it can reach this activity's chatAdapter. Java requires an
     * instance of the activity to create it.
     */
    public class PhoneStatReceiver extends BroadcastReceiver {

        private final String TAG = getClass().getName();
        //来电为true
        private boolean incomingFlag = false;
        //来电号码
        private String incoming_number = null;
        @Override
        public void onReceive(Context context, Intent intent) {
            LogJJ.d(TAG, "电话监听 onReceive");
            // 如果是去电（拨出）
            if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
                // Outgoing calls only log the number.
                incomingFlag = false;
                String phoneNumber = intent
                        .getStringExtra(Intent.EXTRA_PHONE_NUMBER);
                LogJJ.d(TAG, "电话监听 call OUT:" + phoneNumber);
            } else { // 来电
                TelephonyManager tm = (TelephonyManager) context
                        .getSystemService(Service.TELEPHONY_SERVICE);
                // Registers a listener that maps call states to phoneState: -1 for idle, 1 for off
                // hook, 0 for ringing.
                tm.listen(new PhoneStateListener() {
                    @Override
                    public void onCallStateChanged(int state,String incomingNumber) {
                        switch (state) {
                            case TelephonyManager.CALL_STATE_IDLE:
                                LogJJ.d(TAG, "电话监听 无任何状态时");//没有电话，等待接电话
                                phoneState = -1;
                                break;
                            case TelephonyManager.CALL_STATE_OFFHOOK:
                                LogJJ.d(TAG, "电话监听 接起电话时 111");//接起电话
                                phoneState = 1;
                                break;
                            case TelephonyManager.CALL_STATE_RINGING:
                                LogJJ.d(TAG, "电话监听 接起电话时 222");
                                phoneState = 0;
                                break;
                            default:
                                break;
                        }
                    super.onCallStateChanged(state, incomingNumber);
                    }
                }, PhoneStateListener.LISTEN_CALL_STATE);
                // The state at the moment of the broadcast. Ringing stops voice playback and marks
                // the call as incoming for the later log lines.
                switch (tm.getCallState()) {
                    case TelephonyManager.CALL_STATE_RINGING: //等待接电话
                        incomingFlag = true;// 标识当前为来电
                        incoming_number = intent.getStringExtra("incoming_number");
                        LogJJ.d(TAG, "电话监听 RINGING :" +incoming_number);
                        if (chatAdapter != null) {
                            // 停止正在播放的视频
                            chatAdapter.stopVoice();
                        }
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:  //接起电话
                        if (incomingFlag) {
                            LogJJ.d(TAG, "电话监听 incoming ACCEPT :" + incoming_number);
                        }
                        break;
                    case TelephonyManager.CALL_STATE_IDLE:  //挂断电话
                        if (incomingFlag) {
                            LogJJ.d(TAG, "电话监听 incoming IDLE");
                        }
                        break;
                }
            }
        }
    }

    /**
     * Static, like the picture receivers. The emoji reset comes after the keyboard call inside the
     * try, so a failure there leaves the panel as it is.
     */
    public static class OnClickItemReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogJJ.d("OnClickItemReceiver", "***OnClickItemReceiver***");
            try {
                InputMethodManager imm = (InputMethodManager) chat_edit.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(((Activity)context).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                isShowEmoji = false;
                emoji_dynamic_del_image.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
