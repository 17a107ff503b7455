package com.soldetra.jiaojiao.activity.chat;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.soldetra.jiaojiao.R;
import com.soldetra.jiaojiao.activity.chat.custom.KeyBoardObserver;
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
import com.soldetra.jiaojiao.chat.ScrollSpeedLinearLayoutManger;
import com.soldetra.jiaojiao.chat.at.User;
import com.soldetra.jiaojiao.chat.bean.ChatMessage;
import com.soldetra.jiaojiao.chat.bean.ChatMsg;
import com.soldetra.jiaojiao.custom.ViewPagerFixed;
import com.soldetra.jiaojiao.storage.ShareParam;
import com.soldetra.jiaojiao.util.CustomToast;
import com.soldetra.jiaojiao.util.DateUtils;
import com.soldetra.jiaojiao.util.LogJJ;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single chat screen, private or group. The list is kept newest-first at index 0, history is
 * loaded in pages of PAGE_SIZE, and picture paths are collected in picPathList.
 */
public class ChatMsgListActivity extends BaseActivity implements KeyBoardObserver{
    private static Context context;

    private final int DELAY_FOR_SERVER = 300;
    private final int DELAY_FOR_DISMISS_KEYBOARD = 301;
    private final int DELAY_LOAD_LOCAL_IMAGE = 302;
    private final int DISMISS_KEY_BOARD = 304;
    private final int FINISH_THIS_ACTIVITY = 305;
    private final int DISMISS_POP = 306;
    private final int SCROLL_TO_POSITION = 107;
    private final int SHOW_EMOJI = 108;
    private final int LOCAL_DATA_MORE = 109;
    private final int INSERT_LOCAL_DATA = 110;
    private final int SCROLL_TO_POSITION_0 = 307;
    protected final int DISMISS_LL = 308;
    protected final int REQUEST_CALL_PERMISSION = 309;

    private List<String> dynamicList = new ArrayList<>();
    private String emoji_0 = "\ud83d\ude00";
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

    private final int REQUEST_WRITE_EXTERNAL_STORAGE = 100;
    protected final int TAKE_PICTURE = 1;
    protected final int TAKE_PICTURE_RESULT = 102;
    protected final int CHOOSE_PICTURE = 0;
    protected final int CHOOSE_PICTURE_RESULT = 104;
    protected final int REQUEST_SELECT_IMAGES_CODE = 105;
    private final int IMAGE_QUENE = 106;

    private String isGIF = "0";
    /**
     * -1 when idle and 1 while a multi-image queue is being sent.
     */
    private int isCameraOrPhoto = -1;
    private int imagelistIndex = 0;
    private List<String> recordImageList = new ArrayList<>();
    private int PAGE_SIZE = 10;
    /**
     * -1 until a history page has been loaded.
     */
    private int msgID = -1;
    private boolean isPullData = false;
    private List<ChatMessage> cmlist = new ArrayList<>();
    private boolean isShowChatPop = false;
    private boolean isAtOnce = false;

    private boolean isShowSoft = false;

    private RecyclerView chat_lv;
    private LinearLayout chat_more_ll;
    private TextView top_tips_content_text;


    private RelativeLayout chat_pop_ll;
    private TextView chat_pop_block_text;
    private ImageView chat_pop_block_image;


    private int mWindowHeight = 0;
    public static boolean longClickTaFlag = false;
    private static boolean isFromCamera = false;
    public ChatAdapterNew chatAdapter;
    private List<ChatMessage> chatList;
    private boolean isBlock = false;

    /**
     * -1 when nothing is pending, 0 for a report and 1 for a like.
     */
    private int zanOrTousu = -1;

    private List<String> photoList = new ArrayList<>();

    private AliyunOSSUtils ossUtils = AliyunOSSUtils.getInstance();
    private String squareIdValue;
    /**
     * Static and shared across instances, so it is cleared explicitly before finishing.
     */
    private static List<String> picPathList = new ArrayList<>();

    public static int recordCopyPos = 0;

    //是否来自复制
    public static boolean isCopyFlag = false;

    private static boolean isShowEmoji;

    private int softKeyboardHeight;

    private List<String> integerList = new ArrayList<>();

    private RelativeLayout group_dismiss_rel;
    private LinearLayout chat_bottom_rel;
    private LinearLayout chat_pop_block_text_ll;
    private LinearLayout chat_pop_complaint_text_ll;
    private LinearLayout chat_pop_zan_text_ll;
    private LinearLayout chat_pop_quit_text_ll;

    private static EditText chat_edit;
    private LinearLayout top_tips_content_ll;
    private String chat_type;

    private String videoAmrName;

    private String toUserId;
    private float videoSeconds;

    private LinearLayout place_holder_image_ll;

    private ImageView loadingDataImage;
    private static RelativeLayout emoji_dynamic_del_image;

    private ImageView chat_emoji_image;

    private ScrollSpeedLinearLayoutManger layoutManager;

    private boolean pack_up_flag = false;

    private String videoPathUrl;

    private String pic_path;
    private ViewPagerFixed vp_guide;
    /**
     * Static, so the 5-minute label gap for locally sent messages carries over between instances.
     */
    private static long recordTime = 0L;
    private long recordTimeFroService = 0L;

    /**
     * All server replies and queued UI steps arrive here on the main thread. Each case reads
     * msg.obj as the type its sender put there.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case DELAY_FOR_SERVER: {
                    int index = (Integer) msg.obj;
                    requestRecordChatlist(squareIdValue, index, PAGE_SIZE);
                    break;
                }
                case DELAY_FOR_DISMISS_KEYBOARD:
                    loadingDataImage.setVisibility(View.GONE);
                    // Square "1" gets no input bar or more button, so these are hidden once
                    // loading ends.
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
                case SHOW_EMOJI:
                    emoji_dynamic_del_image.setVisibility(View.VISIBLE);
                    // The scroll is posted as its own message instead of run inline, so it runs
                    // after the current message returns.
                    handler.sendEmptyMessageDelayed(SCROLL_TO_POSITION, 0);
                    break;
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
                case DELAY_LOAD_LOCAL_IMAGE:
                    // Images load one per message: each callback adds its bubble and only then
                    // schedules the next index, 100 ms later. This keeps the bubbles in selection
                    // order and ends after the last index in recordImagePaths.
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

                            String str = timeMillis + "";
                            String msgTimeLocal = "" + DateUtils.strToTimePoke1("" + str);
                            localCM.setCreateMessageTime(msgTimeLocal);
                            localCM.setCreateTime(msgTimeLocal);

                            // recordTime is static and shared with every instance. A new time
                            // label appears only after a gap of more than 300000 ms (5 minutes)
                            // since the previous local message.
                            if ((Long.parseLong(msgTimeLocal) - recordTime) > 5 * 60 * 1000) {
                                localCM.setShowTime(true);
                            } else {
                                localCM.setShowTime(false);
                            }
                            recordTime = Long.parseLong(msgTimeLocal);
                            // Inserting at index 0 keeps the newest message first, matching the
                            // order of the history pages.
                            chatList.add(0, localCM);
                            isFromCamera = true;
                            chatAdapter.setData(chatList);
                            if (chatList != null && chatList.size() > 0) {
                                chat_lv.smoothScrollToPosition(0);
                            }

                            if (recordIndex < recordImagePaths.size() - 1) {
                                CameraImage cameraImage1 = new CameraImage();
                                recordIndex++;
                                cameraImage1.setIndex(recordIndex);
                                Message message = new Message();
                                message.obj = cameraImage1;
                                message.what = DELAY_LOAD_LOCAL_IMAGE;
                                LogJJ.d("ChatMsgListActivity", "DELAY_LOAD_LOCAL_IMAGE 111");

                                handler.sendMessageDelayed(message, 100);
                            }
                        }
                    });
                    break;
                // Server reply for the unread-count call.
                case 138: {
                    MsgCode unreadMsgCode = (MsgCode) msg.obj;
                    // A code of 0 tells the list screens to refresh the unread count for this
                    // square.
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
                case 139: {
                    MsgCode quitMsgCode = (MsgCode) msg.obj;
                    // On code 0 this instance removes the square from the chat list, unregisters
                    // its receivers, clears its data and closes.
                    if (quitMsgCode != null && quitMsgCode.getCode() != null && Integer.parseInt(quitMsgCode.getCode()) == 0) {
                        Intent intent = new Intent();
                        intent.setAction("refreshChat");
                        intent.putExtra("removeValue", squareIdValue);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                        if (quitMsgCode.getMsg() != null) {
                            CustomToast.showToast(context, quitMsgCode.getMsg());
                        }
                        // unregisterReceiver throws if a receiver is not registered, so the whole
                        // block is wrapped.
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
                        // picPathList is static and outlives this instance, so it is emptied
                        // before finishing.
                        if (picPathList != null && picPathList.size() > 0) {
                            picPathList.clear();
                        }
                        if (chatAdapter != null) {
                            chatAdapter.stopVideo();
                        }
                        finish();
                    }
                    break;
                }
                // Server reply that sets which menu options a private chat shows.
                case 148: {
                    MsgCodeData novhMsgCodeData = (MsgCodeData) msg.obj;
                    if (novhMsgCodeData.getCode() != null && Integer.parseInt(novhMsgCodeData.getCode()) == 0) {
                        // These views only change for chat_type 1. Data 0 shows the menu options
                        // and -1 hides them all; other values leave them untouched.
                        if (novhMsgCodeData.getData() != null && chat_type != null && !chat_type.equals("")) {
                            if (Integer.parseInt(chat_type) == 1){
                                if (Integer.parseInt(novhMsgCodeData.getData()) == 0) {
                                    chat_pop_block_text_ll.setVisibility(View.VISIBLE);
                                    chat_pop_complaint_text_ll.setVisibility(View.VISIBLE);
                                    chat_pop_zan_text_ll.setVisibility(View.VISIBLE);
                                    chat_pop_quit_text_ll.setVisibility(View.GONE);
                                    // Square "1" never shows the more button.
                                    if (!squareIdValue.equals("1")){
                                        chat_more_ll.setVisibility(View.VISIBLE);
                                    }
                                } else if (Integer.parseInt(novhMsgCodeData.getData()) == -1){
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
                case 147: {
                    MsgCode novhMsgCodeData = (MsgCode) msg.obj;
                    if (novhMsgCodeData != null) {
                        // zanOrTousu is -1 when nothing is pending, 0 for a report and 1 for a
                        // like. The popup text depends on it and is hidden 1000 ms later.
                        if (novhMsgCodeData.getCode() != null && Integer.parseInt(novhMsgCodeData.getCode()) == 0 && zanOrTousu != -1) {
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
                // Server reply that sets the tips bar for a group chat.
                case 149:
                    MsgCodeData chatTips = (MsgCodeData) msg.obj;
                    if (chatTips.getCode() != null && Integer.parseInt(chatTips.getCode()) == 0 && chatTips.getData() != null
                            && chat_type != null && !chat_type.equals("")) {
                        // These views only change for chat_type 0. Data 0 hides the tips bar and
                        // -1 shows it.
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
                case 150:
                    ChatTagsBean chatTagsBean = (ChatTagsBean) msg.obj;

                    if (chatTagsBean != null && chatTagsBean.getCode() != null && Integer.parseInt(chatTagsBean.getCode()) == 0
                            && chatTagsBean.getData() != null) {
                        StringBuffer stringBuffer = new StringBuffer();
                        // The group tag and tag are joined with a comma. For example, "a" and "b"
                        // give "a,b"; with a null tag the result is "a,".
                        if (chatTagsBean.getData().getGroupTag() != null && chatTagsBean.getData().getGroupTag().length() > 0) {
                            stringBuffer.append(chatTagsBean.getData().getGroupTag() + ",");
                        }
                        if (chatTagsBean.getData().getTag() != null) {
                            stringBuffer.append(chatTagsBean.getData().getTag());
                        }
                        top_tips_content_text.setText(stringBuffer.toString());
                    }
                    break;
                // On success the toggle returns to "block".
                case 152:
                    BlockDel blockDel = (BlockDel) msg.obj;

                    if (blockDel != null && blockDel.getCode() != null && Integer.parseInt(blockDel.getCode()) == 0) {
                        chat_pop_block_text.setText("拉黑");
                        chat_pop_block_image.setImageResource(R.drawable.chat_lahei);
                        popAnima("已解除拉黑,可以继续聊天了");
                        handler.sendEmptyMessageDelayed(DISMISS_POP, 1000);
                    }
                    break;
                // On success the toggle switches to "unblock".
                case 154:
                    Block block = (Block) msg.obj;
                    if (block != null && block.getCode() != null && Integer.parseInt(block.getCode()) == 0) {
                        chat_pop_block_text.setText("解除");
                        chat_pop_block_image.setImageResource(R.drawable.chat_jiechulahei);
                        popAnima("你已把对方拉黑");
                        handler.sendEmptyMessageDelayed(DISMISS_POP, 1000);
                    }
                    break;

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
                            chatAdapter.stopVideo();
                        }
                        // Result code 300 is set before finish so the calling screen receives it.
                        setResult(300);
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;

                case 134://最近10条记录
                    final ChatMsg chatMsg = (ChatMsg) msg.obj;
                    if (chatMsg != null && chatMsg.getCode() != null && Integer.parseInt(chatMsg.getCode()) == 0 &&
                            chatMsg.getData() != null && chatMsg.getData().getContent() != null &&
                            chatMsg.getData().getContent().size() > 0) {
                        List<String> picList = new ArrayList<>();

                        // Each entry is prepended when first opening the chat, so the last entry
                        // of the page ends up at position 0. When pulling older data, entries are
                        // appended from the end backwards. Either way, index 0 of chatList holds
                        // the newest message.
                        for (int i = 0; i < chatMsg.getData().getContent().size(); i++) {
                            // Only the last entry of the page decides the block toggle: msgType 6
                            // shows the unblock label and sets isBlock; any other type shows the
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
                            // Only contents holding all three keys are parsed as pictures. Their
                            // path goes to picList while pulling, and straight to picPathList
                            // otherwise.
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
                            if (!isPullData){
                                // This runs on every pass but always passes the id of the last
                                // entry of the page, so the saved record ends up being that one
                                // id.
                                String content = chatMsg.getData().getContent().get(chatMsg.getData().getContent().size() -1).getId();
                                saveUserRecordByid(content);
                            }

                            // msgID always becomes the id of the first entry of the page,
                            // whichever pass sets it.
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
                            try {
                                String timeStr = chatMsg.getData().getContent().get(i).getCreateMessageTime();
                                // Only the digits after "+" are used as epoch milliseconds. If
                                // there is no "+", indexOf returns -1 and substring(0) keeps the
                                // whole string.
                                String createMessageTime = timeStr.substring(timeStr.indexOf("+") + 1);
                                if (createMessageTime != null) {

                                    // A time label is shown only when more than 5 * 60 * 1000 =
                                    // 300000 ms separate this message from the previous one
                                    // checked. For example, 600000 then 800000 gives a gap of
                                    // 200000, so no label.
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

                        if (isPullData){
                            // picList is in page order. Reversing it and then inserting each entry
                            // at index 0 puts the page back in its original order at the front.
                            // For example, [a,b,c] becomes [c,b,a], and the inserts give
                            // [a,b,c,...old].
                            Collections.reverse(picList);
                            for (int i = 0; i < picList.size(); i++) {
                                picPathList.add(0, picList.get(i));
                            }
                            // This points at the first entry appended by this pull. For example,
                            // with 10 messages already shown and 10 loaded, it scrolls to 20 - 10
                            // = 10.
                            chat_lv.smoothScrollToPosition(chatList.size() - chatMsg.getData().getContent().size());
                        }

                        // Ids saved under "integerList" by the receiver below get their voice
                        // marker restored after every reload.
                        List<String> list = (List<String>) ShareParam.getObjectFromShare(context, "integerList");
                        if (list != null){
                            for (int j = 0; j < list.size(); j++) {
                                for (int i = 0; i < chatList.size(); i++) {
                                    if (list.get(j) != null && chatList.get(i) != null && chatList.get(i).getId() != null
                                            && chatList.get(i).getId().equals(list.get(j))){
                                        chatList.get(i).setShowVideoPoint(true);
                                    }
                                }
                            }
                            for (int i = 0; i < list.size(); i++) {
                                LogJJ.d("ChatMsgListActivity", "222 存储后的值: " + list.get(i).toString());
                            }
                        }
                        chatAdapter.setData(chatList);

                        // The list is only jumped to the newest message on the first load, so
                        // pulling older pages keeps the reader's place.
                        if(!isPullData){
                            chat_lv.scrollToPosition(0);
                        }
                    }
                    break;
                case INSERT_LOCAL_DATA:
                    break;

                case 111:
                    LogJJ.d("ChatMsgListActivity", "chat聊天室 UPLOAD_FILE handler.hashCode: "+handler.hashCode());
                    LogJJ.d("ChatMsgListActivity", "chat聊天室 UPLOAD_FILE activity.hashCode: "+hashCode());
                    final UploadPicTemp file = (UploadPicTemp) msg.obj;
                    if (file != null) {

                        // A non-null msg is taken as a successful upload and clears the camera
                        // flag.
                        if (file.getMsg() != null) {
                            LogJJ.d("ChatMsgListActivity", "将从服务端接收的消息id调用接口 上传成功!!!");
                            isFromCamera = false;
                        }
                        // The path is treated as a GIF purely by whether it contains ".gif"
                        // anywhere.
                        pic_path = file.getData();
                        if (pic_path != null) {
                            if (pic_path.contains(".gif")){
                                isGIF = "1";
                            } else {
                                isGIF = "0";
                            }
                        }
                        LogJJ.d("ChatMsgListActivity", "将图片记录到 pic_path: " + pic_path);
                        picPathList.add(pic_path);
                        sendMsg("2", 0);


                        // In multi-image mode (isCameraOrPhoto == 1), the next image is started
                        // 1000 ms after each upload finishes, so uploads run one at a time.
                        if (isCameraOrPhoto == 1) {
                            imagelistIndex++;
                            handler.sendEmptyMessageDelayed(IMAGE_QUENE, 1000);
                        }
                    }
                    break;
                case IMAGE_QUENE:
                    LogJJ.d("ChatMsgListActivity", "excute IMAGE_QUENE***");
                    // Only the first IMAGE_QUENE carries the selected list. Later ones carry no
                    // obj and just process recordImageList at imagelistIndex.
                    if (msg.obj != null){
                        List<String> si = (List<String>) msg.obj;
                        if (si != null && si.size() > 0){
                            for (int i = 0; i < si.size(); i++) {
                                recordImageList.add(si.get(i));
                            }
                        }
                    }
                    if (recordImageList != null && recordImageList.size() > 0) {
                        if (imagelistIndex < recordImageList.size()) {
                            String name = recordImageList.get(imagelistIndex);
                            LogJJ.d("ChatMsgListActivity", "图片后缀: " + name);

                            Glide.with(BaseApplication.mContext).load(name).asBitmap().into(new SimpleTarget<Bitmap>() {
                                // Only records the size. It may finish after luban below has
                                // started.
                                @Override
                                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                    LogJJ.d("ChatMsgListActivity", "IMAGE_QUENE onResourceReady width: " + resource.getWidth());
                                    LogJJ.d("ChatMsgListActivity", "IMAGE_QUENE onResourceReady height: " + resource.getHeight());
                                    pictureWidth = resource.getWidth();
                                    pictureHeight = resource.getHeight();
                                }
                            });
                            luban(recordImageList.get(imagelistIndex));
                        } else {
                            isCameraOrPhoto = -1;
                            imagelistIndex = 0;
                            picLoop = 0;
                        }
                    }
                    break;

                case 155:
                    UploadPicTemp uploadPicTemp = (UploadPicTemp) msg.obj;
                    if (uploadPicTemp != null) {
                        LogJJ.d("ChatMsgListActivity", "111 语音: " + uploadPicTemp.getData());
                        LogJJ.d("ChatMsgListActivity", "222 语音: " + uploadPicTemp.getMsg());
                        // If the upload returns no data, the previous videoPathUrl is kept and
                        // sent.
                        if (uploadPicTemp != null && uploadPicTemp.getData() != null){
                            videoPathUrl = uploadPicTemp.getData();
                        }
                        ossUtils.downLoadFile(videoPathUrl, videoAmrName);
                        sendMsg("8", videoSeconds);
                    }
                    break;
                case 156:
                    // This only logs upload progress; msg.obj must be an Integer.
                    final Integer p = (Integer) msg.obj;
                    LogJJ.d("ChatMsgListActivity", "UPLOAD_PIC_PRESENT present: " + p.intValue());
                    LogJJ.d("ChatMsgListActivity", "UPLOAD_PIC_PRESENT picLoop: " + picLoop);
                    break;
                default:
                    break;
            }
        }
    };


    private int pictureWidth;
    private int pictureHeight;

    /**
     * Filled by the album image callback before the message JSON is built.
     */
    private int pictureWidthXiangce;
    private int pictureHeightXiangce;
    private boolean hideKeyBoard = false;
    private String title;

    /**
     * Index into recordImagePaths for the album send chain.
     */
    private int recordIndex = 0;
    /**
     * Static upload loop counter, reset when the image queue finishes.
     */
    public static int picLoop = 0;

    private List<User> userList = new ArrayList<>();

    private String sub = "http://chat-pics.example/chatPic/";

    /**
     * The receivers and the layout listener are built here but dereference views and adapters only
     * when they fire, so those must be set by then.
     */
    public ChatMsgListActivity() {
        // Handles every pushed message. Messages from others in this square are added to the list;
        // the sender's own echo only updates the matching local entry.
        onMessageReceiver = new OnMessageReceiver() {
            @Override
            public void onReceive(final Context context, Intent intent) {
                super.onReceive(context, intent);


                // layoutManager must already exist when a message arrives.
                ChatAdapterNew.recordPostion++;
                layoutManager.setSpeedFast();
                LogJJ.d("OnMessageReceiver", "***OnMessageReceiver***");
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

                    // Keys missing from the JSON stay as "" and their setter is skipped, so those
                    // bean fields keep their defaults.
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
                    // msgType 6 marks the chat as blocked and 7 as unblocked; other types leave
                    // isBlock unchanged.
                    if (msgType != null && !msgType.equals("")){
                        if (Integer.parseInt(msgType) == 6){
                            isBlock = true;
                        } else if (Integer.parseInt(msgType) == 7){
                            isBlock = false;
                        }
                    }
                    if (userId != null) {
                        // The more menu is shown only for messages from another user outside
                        // square "1".
                        if (!userId.equals(ShareParam.getStringParam(context, "user_id")) && !squareIdValue.equals("1")){
                            chat_more_ll.setVisibility(View.VISIBLE);
                            chat_pop_complaint_text_ll.setVisibility(View.VISIBLE);
                            chat_pop_zan_text_ll.setVisibility(View.VISIBLE);
                        }
                        // In a private chat (chatType 1), the sender becomes the reply target.
                        if (chatType != null && !chatType.equals("")) {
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

                    // Messages for other squares are ignored here, apart from the block state, the
                    // menu visibility and the saved id handled above.
                    if (squareId.equals(squareIdValue)) {
                        if (!ShareParam.getStringParam(context, "user_id").equals(userId)) {
                            if (msgType != null && !msgType.equals("")){
                                if (Integer.parseInt(msgType) == 8){
                                    try {
                                        JSONObject voiceJo = new JSONObject(content);
                                        LogJJ.d("ChatMsgListActivity", "voice_path: " + voiceJo.getString("voice_path"));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    // Only messages with an id can be tracked in the stored list.
                                    if (!id.equals("")){
                                        //直接存储集合报错,需要暂时转成list
                                        if (integerList != null){

                                            integerList.add(id);

                                            List<String> list2 = (List<String>) ShareParam.getObjectFromShare(context, "integerList");
                                            if (list2 != null && list2.size() > 0){
                                                for (int i = 0; i < list2.size(); i++) {
                                                    integerList.add(list2.get(i).toString());
                                                }
                                            }

                                            // This dedup keeps the first occurrence of each id and
                                            // drops later ones. For example, the new id 5 plus
                                            // stored [3,5] gives [5,3,5], which becomes [5,3].
                                            for (int i = 0; i < integerList.size(); i++) {
                                                for (int j = integerList.size() - 1; j > i; j--) {
                                                    if (integerList.get(i).equals(integerList.get(j))) {
                                                        integerList.remove(j);
                                                    }
                                                }
                                            }

                                            ShareParam.putObjectToShare(context, integerList, "integerList");

                                            List<String> listTest = (List<String>) ShareParam.getObjectFromShare(context, "integerList");
                                            for (int i = 0; i < listTest.size(); i++) {
                                                LogJJ.d("ChatMsgListActivity", "111 存储后的值: " + listTest.get(i).toString());
                                            }
                                        }

                                        messageBean.setShowVideoPoint(true);
                                    }
                                }
                            }

                            // Any message from another user whose content has a pic_path adds that
                            // path to picPathList. Non-JSON content just throws and is logged.
                            try {
                                JSONObject jsonObjectX =  new JSONObject(content);
                                if (jsonObjectX.has("pic_path")) {
                                    String pic_pathX = jsonObjectX.getString("pic_path");
                                    picPathList.add(pic_pathX);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            chatList.add(0, messageBean);
                            chatAdapter.setData(chatList);
                            // 107 is SCROLL_TO_POSITION. The 150 ms delay lets the scroll run
                            // after the adapter update.
                            handler.sendEmptyMessageDelayed(107, 150);
                        } else {
                            LogJJ.d("ChatMsgListActivity", "是否显示菊花转 ****");
                            if (msgType != null && !msgType.equals("")){
                                if (Integer.parseInt(msgType) == 8){
                                    startMP(context);
                                }
                            }

                            // For the sender's own echoed message, the loading indicator is
                            // cleared on the local entry whose createTime matches the server's
                            // createTime.
                            for (int i = 0; i < chatList.size(); i++) {
                                if (chatList.get(i).getCreateMessageTime() != null) {
                                    if (!createTime.equals("") && !chatList.get(i).getCreateTime().equals("")){
                                        if ((Long.parseLong(createTime) == Long.parseLong(chatList.get(i).getCreateTime()))){
                                            chatList.get(i).setShowLoading(false);
                                            chatAdapter.notifyDataSetChanged();
                                        }
                                    }
                                }
                            }
                            // Only msgType 6 and 7 are added from the own-echo path; other own
                            // messages are already in chatList from the local send.
                            if (!msgType.equals("")){
                                if (Integer.parseInt(msgType) == 7 || Integer.parseInt(msgType) == 6){
                                    LogJJ.d("ChatMsgListActivity", "擦擦擦擦擦擦");
                                    chatList.add(0, messageBean);
                                    chatAdapter.setData(chatList);
                                    handler.sendEmptyMessageDelayed(107, 150);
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

                // The pager is only hidden once the fade-out ends, so the animation is visible.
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
            public void onReceive(Context context1, Intent intent1) {
                super.onReceive(context1, intent1);
                LogJJ.d("ChatMsgListActivity", "***onLongClickTaReceiver***");
                longClickTaFlag = true;
                /*
                 * 选中一个条目,给edittext写字
                 */
                try {
                    // Focus is forced before showSoftInput, because the keyboard only opens for a
                    // focused view.
                    chat_edit.setFocusable(true);
                    chat_edit.setFocusableInTouchMode(true);
                    //获取焦点
                    chat_edit.requestFocus();
                    //获取焦点
                    chat_edit.findFocus();
                    chat_edit.invalidate();

                    InputMethodManager m = (InputMethodManager) BaseApplication.mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    m.showSoftInput(chat_edit, InputMethodManager.SHOW_IMPLICIT);

                    isShowEmoji = false;
                    emoji_dynamic_del_image.setVisibility(View.GONE);

                    final String ta_nickName = intent1.getStringExtra("ta_nickName");
                    final String userId = intent1.getStringExtra("ta_userId");

                    // The tapped user is added to the @ list and inserted into the text only when
                    // isAtOnce is false.
                    if (!isAtOnce) {
                        User user = new User(userId, ta_nickName);
                        userList.add(user);
                        appendAt(user);
                    }
                    // 107 is SCROLL_TO_POSITION, posted after 150 ms.
                    handler.sendEmptyMessageDelayed(107, 150);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        onDissolveReceiver = new OnDissolveReceiver() {
            @Override
            public void onReceive(Context context1, Intent intent1) {
                super.onReceive(context1, intent1);
                LogJJ.d("ChatMsgListActivity", "***onDissolveReceiver***");
                try {

                    isShowEmoji = false;
                    emoji_dynamic_del_image.setVisibility(View.GONE);
                    chat_bottom_rel.setVisibility(View.GONE);
                    chat_more_ll.setVisibility(View.GONE);


                    popAnima("该群已被解散");

                    // Finishing is delayed 1500 ms so the dissolve notice stays visible before the
                    // screen closes.
                    handler.sendEmptyMessageDelayed(FINISH_THIS_ACTIVITY, 1500);

                    // The empty listener makes the overlay clickable, so it consumes touches
                    // instead of passing them to the chat behind it.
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
            public void onReceive(Context context1, Intent intent1) {
                super.onReceive(context1, intent1);
                LogJJ.d("ChatMsgListActivity", "***OnMeClickItemReceiver***");

                // -1 means no position was sent, and then nothing happens.
                int position = intent1.getIntExtra("position", -1);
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
            public void onReceive(Context context1, Intent intent1) {
                super.onReceive(context1, intent1);
                LogJJ.d("ChatMsgListActivity", "onHideCopyPopReceiver");
                // Unless the hide came from a copy action, the item at recordCopyPos is redrawn.
                // The flag is then always reset, so only one hide is skipped per copy.
                if (!isCopyFlag) {
                    LogJJ.d("ChatMsgListActivity", "if if if onHideCopyPopReceiver");
                    chatAdapter.notifyItemChanged(recordCopyPos);
                }
                isCopyFlag = false;
            }
        };
        onJumpToDowndReceiver = new OnJumpToDowndReceiver() {
            @Override
            public void onReceive(Context context1, Intent intent1) {
                super.onReceive(context1, intent1);
                // The first installed entry in pages, in list order, is opened and the loop stops
                // there.
                for (int i = 0; i < pages.size(); i++) {
                    if (isAvilible(context1, pages.get(i))) {
                        launchAppDetail(context1, "com.soldetra.jiaojiao", pages.get(i));
                        return;
                    }
                }
            }
        };
        onPackUpReceiver = new OnPackUpReceiver() {
            @Override
            public void onReceive(Context context1, Intent intent1) {
                super.onReceive(context1, intent1);
                try {
                    if (chat_pop_ll.getVisibility() == View.VISIBLE) {
                        // The popup animates out but is set GONE at once, and isShowChatPop is
                        // kept in step.
                        Animation animation = AnimationUtils.loadAnimation(context1, R.anim.pop_add_hide);
                        chat_pop_ll.startAnimation(animation);
                        chat_pop_ll.setVisibility(View.GONE);
                        isShowChatPop = false;
                    }
                    isShowEmoji = false;
                    chat_emoji_image.setImageResource(R.drawable.chat_emoji);
                    emoji_dynamic_del_image.setVisibility(View.GONE);
                    pack_up_flag = true;

                    // The keyboard is only hidden when the focused view has a window token.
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
            public void onReceive(Context context1, Intent intent1) {
                super.onReceive(context1, intent1);
                // Any other video that is playing is stopped when this broadcast arrives.
                chatAdapter.stopVideo();
            }
        };

        // 检测软键盘弹出
        mGlobalLayoutListener =
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Rect r = new Rect();
                        getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                        int screenHeight = r.height();
                        // The first layout pass records the full visible height. Any later
                        // difference is taken as the keyboard height; for example, 1920 then 1200
                        // gives 720.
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

        // These values are assigned in the constructor, before any lifecycle call.
        pages = new ArrayList<>();
        local = "/storage/emulated/0/Picturestest/";
        GET_RECODE_AUDIO = 1;
        PERMISSION_AUDIO = new String[]{"android.permission.RECORD_AUDIO"};
    }

}
