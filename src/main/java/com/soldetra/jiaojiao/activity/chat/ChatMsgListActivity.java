package com.soldetra.jiaojiao.activity.chat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.soldetra.jiaojiao.activity.chat.audio_manager.AudioRecorderButton;
import com.soldetra.jiaojiao.activity.chat.custom.KeyBoardObserver;
import com.soldetra.jiaojiao.activity.chat.custom.MeasureLinearLayout;
import com.soldetra.jiaojiao.activity.chat.sql.SqlDao;
import com.soldetra.jiaojiao.activity.chat.sql.SqlDataBase;
import com.soldetra.jiaojiao.alipic.AliyunOSSUtils;
import com.soldetra.jiaojiao.base.BaseActivity;
import com.soldetra.jiaojiao.chat.ScrollSpeedLinearLayoutManger;
import com.soldetra.jiaojiao.chat.at.User;
import com.soldetra.jiaojiao.chat.bean.ChatMessage;
import com.soldetra.jiaojiao.custom.ViewPagerFixed;
import com.soldetra.jiaojiao.custom.xrefresh.XRefreshView;
import com.soldetra.jiaojiao.util.LogJJ;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;

/**
 * This file is one part of the class ChatMsgListActivity and covers its
 * broadcast receivers and related state. The rest of the class lives in
 * other parts. Members used here that are declared elsewhere:
 *
 *   private static void seeExperienceBigImage(int position, String picPath, int imageType)
 */
public class ChatMsgListActivity extends BaseActivity implements KeyBoardObserver {
    private static final String TAG = "ChatMsgListActivity";
    /**
     * Static, so the value is shared by every instance of this activity and stays set after an
     * instance finishes, until it is overwritten.
     */
    public static Activity chatActivity = null;
    public static List<Activity> chatActivityList = new ArrayList<>();

    public static boolean longClickTaFlag = false; //是否是长按进入名字空间
    public static boolean jumpToDownLoadFlag = false;
    public static boolean isCopyFlag = false; //判断进来的是否是拷贝状态
    public static int recordCopyPos = 0; //拷贝的position
    //接电话的状态
    public static int phoneState = -1; //电话状态

    /**
     * Every nested receiver class here has an empty onReceive. Any behaviour comes from a
     * subclass, such as the anonymous ones assigned to the static fields below.
     */
    public static class OnClickWidthHeightPicReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    public static class OnClickHeightPicReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    public static class OnClickWidthPicReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    public static class OnMessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    public static class OnMeClickItemReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    //解散群
    public static class OnDissolveReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    public static class OnLongClickTaReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    //收起图片
    public static class OnDismissPicReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * 收起软键盘
     */
    public static class OnPackUpReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    //跳转到最底部
    public static class OnJumpToDowndReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    //关闭复制的弹窗
    public static class OnHideCopyPopReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    //停止其他视频
    public static class OnStopOtherVedioReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }


    public ChatAdapterNew chatAdapter;
    private static String recordImagePath; //上次点击大图的路径
    private static List<String> imagePaths; //把点击大图的路劲存起来
    private ChatViewPagerAdapter chatViewPagerAdapter;
    private DynamicAdapter dynamicAdapter;
    private ViewPagerFixed vp_guide;

    private GridView emoji_dynamic_gridview;
    private List<String> dynamicList;
    private static List<String> picPathList = new ArrayList<>();
    private static int clickWhitchImg = 0;

    private static MediaPlayer mpMediaPlayer; //播放

    private String title, chat_type, toUserId;
    public static String userId;
    private String local, sub;

    /**
     * The static image receivers reach the input method service through this field. If it is still
     * null when they fire, the exception is caught there and the keyboard is left alone.
     */
    private static EditText chat_edit;
    private static Context context;

    //表情
    private String emoji_0, emoji_1, emoji_2, emoji_3, emoji_4, emoji_5, emoji_6, emoji_7, emoji_8, emoji_9, emoji_10, emoji_11, emoji_12, emoji_13;
    private String emoji_14, emoji_15, emoji_16, emoji_17, emoji_18, emoji_19, emoji_20, emoji_21, emoji_22, emoji_23, emoji_24, emoji_25, emoji_26;
    private String emoji_27, emoji_28, emoji_29, emoji_30, emoji_31, emoji_32, emoji_33, emoji_34, emoji_35, emoji_36, emoji_37, emoji_38;
    private String emoji_39, emoji_40, emoji_41, emoji_42, emoji_43, emoji_44, emoji_45, emoji_46, emoji_47, emoji_48, emoji_49, emoji_50;
    private String emoji_51, emoji_52, emoji_53, emoji_54;

    //拍照布局
    private RelativeLayout from_camera_rel;
    private TextView from_cancel_text, from_xiangce_text, from_paizhao_text;
    private int ucdIndex;
    //从相机获取
    private static final int REQUEST_CODE_CAPTURE = 2;
    /**
     * These are blank finals. Each must be assigned exactly once in every constructor, or the
     * class will not compile.
     */
    protected final int TAKE_PICTURE;
    protected final int TAKE_PICTURE_RESULT;
    protected final int CHOOSE_PICTURE;
    protected final int CHOOSE_PICTURE_RESULT;
    protected final int REQUEST_SELECT_IMAGES_CODE;
    private final int REQUEST_WRITE_EXTERNAL_STORAGE;
    private final int IMAGE_QUENE;
    private String mFilePath;
    //屏幕弹起
    private LinearLayout place_holder_image_ll;
    private int softKeyboardHeight;

    //动态申请打开照相的权限
    private static final int REQUEST_PERMISSION_CAMERA_CODE = 3;
    private ImageView loadingDataImage;
    //阿里云的文件操作类
    private AliyunOSSUtils ossUtils;

    private int zanOrTousu;
    private SqlDataBase dataBase;
    public SqlDao dao;
    private static long recordTime = 0;
    private int msgID;
    private int PAGE_SIZE;
    private boolean isPullData;
    private List<ChatMessage> cmlist;
    private int lastIndex;
    private String squareIdValue;
    private int pictureWidth;

    /**
     * These are also blank finals. Each must be assigned exactly once in every constructor.
     */
    private final int DELAY_FOR_SERVER;
    private final int DELAY_FOR_DISMISS_KEYBOARD;
    private final int DELAY_LOAD_LOCAL_IMAGE;
    private final int DISMISS_KEY_BOARD;
    private final int FINISH_THIS_ACTIVITY;
    private final int DISMISS_POP;
    private final int SCROLL_TO_POSITION;
    private final int SHOW_EMOJI;
    private final int LOCAL_DATA_MORE;
    private final int INSERT_LOCAL_DATA;
    private final int SCROLL_TO_POSITION_0;
    protected final int DISMISS_LL;
    protected final int REQUEST_CALL_PERMISSION;
    private final int GET_RECODE_AUDIO;
    private String[] PERMISSION_AUDIO;

    /**
     * This receiver is created in a static field, so it can reach only static members. That is why
     * recordImagePath, isShowEmoji, chat_edit and emoji_dynamic_del_image are static. All
     * instances of the activity share this one receiver and that state.
     */
    public static OnClickWidthPicReceiver onClickWidthPicReceiver = new OnClickWidthPicReceiver() {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public void onReceive(final Context context, Intent intent) {
            // The base class's onReceive is empty, so this call has no effect. The other two image
            // receivers leave it out.
            super.onReceive(context, intent);
            //点击小图之后，查看大图，大图也需要做自适应
            final int position;

            String imagePath = intent.getStringExtra("imagePath");
            // Defaults to -1 when the extra is absent. position does the same, and both are passed
            // to seeExperienceBigImage unchanged.
            final int imageType = intent.getIntExtra("imageType", -1);
            LogJJ.d("TAG", "imagePath imagePath imagePath: " + imagePath);
            // This stores the whole JSON string from the intent, not the extracted pic_path.
            recordImagePath = imagePath;
            position = intent.getIntExtra("position", -1);
            String width = null, height = null;
            String pic_path = null;

            try {
                // A missing "imagePath" extra or text that is not JSON throws here. The catch only
                // logs, so pic_path stays null and is still passed on. The keys are read in this
                // order, so a payload lacking only pic_height or pic_width still yields pic_path.
                JSONObject jsonObject = new JSONObject(imagePath);
                pic_path = jsonObject.getString("pic_path");
                height = jsonObject.getString("pic_height");
                width = jsonObject.getString("pic_width");
            } catch (Exception e) {
                LogJJ.d("OnClickWidthPicReceiver", "imageWidthClickListener JSON Exception");
            }

            // Unlike the other two image receivers, the emoji state is reset before the keyboard
            // call and outside its try. It happens even when hiding the keyboard fails, and the
            // big image opens first.
            isShowEmoji = false;
            // This sits outside any try, so emoji_dynamic_del_image must already be set before
            // this receiver can fire.
            emoji_dynamic_del_image.setVisibility(View.GONE);
            seeExperienceBigImage(position, pic_path, imageType);

            try {
                InputMethodManager imm = (InputMethodManager) chat_edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // If nothing has focus, getCurrentFocus() returns null, and if the receiving
                // context is not an Activity the cast throws. Either exception lands in the catch
                // below, and the keyboard stays as it was.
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
        @Override
        public void onReceive(final Context context, Intent intent) {
            String imagePath = intent.getStringExtra("imagePath");
            recordImagePath = imagePath;
            int position = intent.getIntExtra("position", -1);
            int imageType = intent.getIntExtra("imageType", -1);
            LogJJ.d("onClickHegitPicReceiver", "imagePath: " + imagePath);
            LogJJ.d("onClickHegitPicReceiver", "position: " + position);
            String pic_path = null;
            String width = null, height = null;

            try {
                // Same rule as the other image receivers: a failure here leaves pic_path null, or
                // set if only a later key is missing, and it is passed on regardless.
                JSONObject jsonObject = new JSONObject(imagePath);
                pic_path = jsonObject.getString("pic_path");
                height = jsonObject.getString("pic_height");
                width = jsonObject.getString("pic_width");
            } catch (Exception e) {
                LogJJ.d("OnClickWidthPicReceiver", "imageWidthClickListener JSON Exception");

            }

            try {
                InputMethodManager imm = (InputMethodManager) chat_edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                // The emoji reset follows the keyboard call inside the same try, so it is skipped
                // when that call throws.
                isShowEmoji = false;
                emoji_dynamic_del_image.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The big image opens only after the keyboard attempt, whether or not that attempt
            // succeeded.
            seeExperienceBigImage(position, pic_path, imageType);
        }
    };

    public static OnClickWidthHeightPicReceiver onClickWidthHeightPicReceiver = new OnClickWidthHeightPicReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {

            String imagePath = intent.getStringExtra("imagePath"); //image的json字段 图片路径，宽高
            recordImagePath = imagePath;
            final int imageType = intent.getIntExtra("imageType", -1);
            final int position = intent.getIntExtra("position", -1);

            String width = null, height = null;
            String pic_path = null;

            try {
                // Same rule as the other image receivers: a failure here leaves pic_path null, or
                // set if only a later key is missing, and it is passed on regardless.
                JSONObject jsonObject = new JSONObject(imagePath);

                pic_path = jsonObject.getString("pic_path");
                height = jsonObject.getString("pic_height");
                width = jsonObject.getString("pic_width");
            } catch (Exception e) {
                LogJJ.d("OnClickWidthPicReceiver", "imageWidthClickListener JSON Exception");
            }

            try {
                InputMethodManager imm = (InputMethodManager) chat_edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                // The emoji reset follows the keyboard call inside the same try, so it is skipped
                // when that call throws.
                isShowEmoji = false;
                emoji_dynamic_del_image.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The big image opens only after the keyboard attempt, whether or not that attempt
            // succeeded.
            seeExperienceBigImage(position, pic_path, imageType);
        }
    };

    private static boolean isFromCamera = false;
    private int pictureHeight, pictureWidthXiangce, pictureHeightXiangce;
    private TextView chat_pop_quit_text, chat_pop_zan_text, chat_pop_complaint_text, chat_pop_block_text;
    private RelativeLayout chat_pop_ll;
    private boolean isShowChatPop;

    /**
     * 聊天内容返回按钮
     */
    private ImageView chat_msg_cancel, chat_pop_block_image;
    /**
     * 聊天内容标题
     */
    private TextView chat_msg_title_text;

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
    private LinearLayout chat_bottom_rel;

    private String pic_path; //照片路径

    /**
     * 群解散布局
     */
    private RelativeLayout group_dismiss_rel;

    /**
     * 群解散文本
     */
    private TextView group_dismiss_text;

    private boolean isBlock; //解除屏蔽消息
    private String blockToUserId;
    private int imagelistIndex;
    private List<String> recordImageList;
    private List<ChatMessage> chatList;

    //表情区域
    private ImageView chat_emoji_image;
    private static boolean isShowEmoji;
    //表情删除布局
    private static RelativeLayout emoji_dynamic_del_image;
    private RelativeLayout emoji_dynamic_del_image_true;
    private int mWindowHeight;
    private ScrollSpeedLinearLayoutManger layoutManager;
    //表情加号布局
    private LinearLayout chat_more_ll;
    private MeasureLinearLayout rootLayout;
    //举报对话框
    private RelativeLayout second_confirm_rel;
    private TextView second_confirm_text, second_cancel_text;
    private List<String> photoList;
    private RecyclerView chat_lv;
    private TextView chat_send_text;
    private ImageView chat_choice_pic_image;
    private long recordTimeFroService;
    private boolean isAtOnce; //@自己角标
    private List<User> userList;
    private int isCameraOrPhoto;

    private XRefreshView xRefreshView_chat;

    private List<String> integerList;
    //头部提醒内容
    private LinearLayout top_tips_content_ll;
    private TextView top_tips_content_text;
    private boolean hideKeyBoard;
    private boolean isShowSoft;
    private List<String> pages;
    private String isGIF; //判断是否为gif图

    private LinearLayout chat_pop_zan_text_ll, chat_pop_complaint_text_ll, chat_pop_block_text_ll, chat_pop_quit_text_ll;

    //声音和视频
    private String videoPathUrl; //视频或者音频在阿里云上的路径
    private String videoAmrName; //视频或者音频在本地的路径
    private float videoSeconds; //视频或者音频的时长
    private long videoLength; //视频或者音频的长度
    private boolean pack_up_flag;
    private int recordIndex;
    private List<String> recordImagePaths;
    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener;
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
     */
    public static int picLoop = 0;
    @SuppressLint("HandlerLeak")
    Handler handler;

}
