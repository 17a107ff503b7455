package com.soldetra.jiaojiao.activity.chat;
import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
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
import com.soldetra.jiaojiao.R;
import com.soldetra.jiaojiao.activity.chat.audio_manager.AudioRecorderButton;
import com.soldetra.jiaojiao.activity.chat.custom.KeyBoardObserver;
import com.soldetra.jiaojiao.activity.chat.custom.KeyBoardUtils;
import com.soldetra.jiaojiao.activity.chat.custom.MeasureLinearLayout;
import com.soldetra.jiaojiao.base.BaseActivity;
import com.soldetra.jiaojiao.base.BaseApplication;
import com.soldetra.jiaojiao.chat.ScrollSpeedLinearLayoutManger;
import com.soldetra.jiaojiao.chat.bean.ChatMessage;
import com.soldetra.jiaojiao.storage.ShareParam;
import com.soldetra.jiaojiao.util.CustomToast;
import com.soldetra.jiaojiao.util.LogJJ;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Chat screen for both private and group chats. It is registered as a KeyBoardObserver on
 * rootLayout and unregistered in onDestroy.
 */
public class ChatMsgListActivity extends BaseActivity implements KeyBoardObserver {

    private ImageView chat_msg_cancel;
    public ChatAdapterNew chatAdapter;
    private RecyclerView chat_lv;
    private LinearLayout chat_more_ll, chat_pop_block_text_ll, chat_pop_complaint_text_ll, chat_pop_zan_text_ll, chat_pop_quit_text_ll;
    private ImageView chat_pop_block_image, chat_emoji_image, chat_choice_pic_image, chat_voice;
    private RelativeLayout from_camera_rel, second_confirm_rel, emoji_dynamic_del_image_true;
    private TextView second_confirm_text, from_cancel_text, second_cancel_text;
    private List<ChatMessage> chatList;
    private MeasureLinearLayout rootLayout;
    private static boolean isShowEmoji;
    private String blockToUserId, chat_type, toUserId;
    private boolean isShowChatPop, hideKeyBoard;
    public static String userId;
    private TextView chat_pop_block_text;
    private int zanOrTousu;
    private boolean isBlock, pack_up_flag;
    private static List<String> picPathList = new ArrayList<>();
    private static boolean isFromCamera = false;
    private boolean isShowSoft;
    private ScrollSpeedLinearLayoutManger layoutManager;
    private static Context context;
    private AudioRecorderButton mAudioRecorderButton;

    private static RelativeLayout emoji_dynamic_del_image;
    private static EditText chat_edit;
    private TextView chat_send_text;
    private TextView chat_msg_title_text;
    public OnMessageReceiver onMessageReceiver;
    public OnLongClickTaReceiver onLongClickTaReceiver;
    public OnMeClickItemReceiver onMeClickItemReceiver;
    public OnDissolveReceiver onDissolveReceiver;
    public OnDismissPicReceiver onDismissPicReceiver;
    public OnPackUpReceiver onPackUpReceiver;
    public OnJumpToDowndReceiver onJumpToDowndReceiver;
    public OnHideCopyPopReceiver onHideCopyPopReceiver;
    public OnStopOtherVedioReceiver onStopOtherVedioReceiver;

    @SuppressLint("HandlerLeak")
    Handler handler;
    private RelativeLayout chat_pop_ll;
    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener;

    @Override
    public void onClick(View v) {
        final Animation myAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_out_chat);
        switch (v.getId()) {
            case R.id.chat_choice_pic_image: {
                // 判断写的权限
                int permissionWrite = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                // Without write permission this tap only asks for it (request code 100). The
                // picker opens on a later tap, once the permission is granted.
                if (permissionWrite != PackageManager.PERMISSION_GRANTED) {
                    // 没有写权限，提示授权
                    // 没有授权读写权限，需要提示用户授权
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            100);
                } else {
                    // Close the "more" popup before picking, so it never stays open over the
                    // picture chooser.
                    if (chat_pop_ll.getVisibility() == View.VISIBLE) {
                        final Animation myAnimation1 = AnimationUtils.loadAnimation(context, R.anim.pop_add_hide);
                        chat_pop_ll.startAnimation(myAnimation1);
                        chat_pop_ll.setVisibility(View.GONE);
                        isShowChatPop = false;
                    }

                    isShowEmoji = false;
                    emoji_dynamic_del_image.setVisibility(View.GONE);
                    pack_up_flag = true;
                    showChoosePicDialog(v);
                    chat_lv.scrollToPosition(0);
                    layoutManager.setSpeedFast();
                    // getCurrentFocus() returns null when no view holds focus. The resulting
                    // NullPointerException is caught, so the tap still completes without hiding
                    // anything.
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
                isShowSoft = false;
                // If the emoji panel is showing, the icon reverts to the emoji icon. Otherwise it
                // shows the keyboard icon, and the voice recorder button is hidden.
                if (emoji_dynamic_del_image.getVisibility() == View.VISIBLE) {
                    chat_emoji_image.setImageResource(R.drawable.chat_emoji);
                    chat_voice.setImageResource(R.drawable.chat_voice_icon);
                } else {
                    chat_emoji_image.setImageResource(R.drawable.jianpan);
                    chat_voice.setImageResource(R.drawable.chat_voice_icon);
                    mAudioRecorderButton.setVisibility(View.GONE);
                }
                if (chat_pop_ll.getVisibility() == View.VISIBLE) {
                    final Animation myAnimation1 = AnimationUtils.loadAnimation(context, R.anim.pop_add_hide);
                    chat_pop_ll.startAnimation(myAnimation1);
                    chat_pop_ll.setVisibility(View.GONE);
                    isShowChatPop = false;
                }
                // isShowEmoji is static, so its value is shared by every instance of this
                // activity. onResume resets it to false so a new or returning screen starts in
                // keyboard mode.
                if (!isShowEmoji) {
                    isShowEmoji = true;
                    //判断是否弹出键盘
                    boolean keyboardVisible = rootLayout.getKeyBoardObservable().isKeyBoardVisibile();
                    // When the keyboard is up, it is hidden first and the emoji panel is not made
                    // visible here. Only when no keyboard is showing does the panel appear at
                    // once. Both paths then post message 108 after 100 ms.
                    if (keyboardVisible) {
                        chat_edit.clearFocus();
                        KeyBoardUtils.hideKeyboard(chat_edit);
                        LogJJ.d("ChatMsgListActivity", "面板 111");
                    } else {
                        LogJJ.d("ChatMsgListActivity", "面板 222");
                        emoji_dynamic_del_image.setVisibility(View.VISIBLE);
                    }
                    handler.sendEmptyMessageDelayed(108, 100);
                } else {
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
                    handler.sendEmptyMessageDelayed(107, 150);
                }
                layoutManager.setSpeedFast();
            }
            break;
            case R.id.emoji_dynamic_del_image_true: {
                // 模拟按下删除键
                KeyEvent down = new KeyEvent(MotionEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                KeyEvent up = new KeyEvent(MotionEvent.ACTION_UP, KeyEvent.KEYCODE_DEL);
                chat_edit.onKeyDown(KeyEvent.KEYCODE_DEL, down);
                chat_edit.onKeyUp(KeyEvent.KEYCODE_DEL, up);
            }
            break;
            case R.id.chat_more_ll:
                KeyBoardUtils.hideKeyboard(chat_edit);
                chat_emoji_image.setImageResource(R.drawable.chat_emoji);
                emoji_dynamic_del_image.setVisibility(View.GONE);
                if (!isShowChatPop) {
                    chat_pop_ll.setVisibility(View.VISIBLE);
                    isShowChatPop = true;
                    final Animation myAnimation1 = AnimationUtils.loadAnimation(context, R.anim.pop_add_show);
                    chat_pop_ll.startAnimation(myAnimation1);
                    // chat_type "0" is a two-person chat and "1" is a group. Integer.parseInt
                    // throws NumberFormatException for any other non-numeric text.
                    if (chat_type != null && !chat_type.equals("")) {
                        //0–聊天；1–代表群聊
                        if (Integer.parseInt(chat_type) == 0) {
                            // Praise and complaint appear only when the chat partner is not the
                            // stored user_id. userId is static and must be non-null before this
                            // runs.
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
                    final Animation myAnimation1 = AnimationUtils.loadAnimation(context, R.anim.pop_add_hide);
                    chat_pop_ll.startAnimation(myAnimation1);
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
            // exception skips every unregister after it. Only a back tap runs this cleanup;
            // onDestroy does not unregister these receivers.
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
                // Clear the list, then notify the adapter, so the RecyclerView does not keep
                // positions that no longer exist.
                if (chatList != null && chatList.size() > 0) {
                    LogJJ.d("ChatMsgListActivity", "打印删除clear 111");
                    chatList.clear();
                    chatAdapter.notifyDataSetChanged();
                }
                // picPathList is static, so clearing it here also drops picks held for any other
                // instance.
                if (picPathList != null && picPathList.size() > 0) {
                    picPathList.clear();
                }
                if (chatAdapter != null)
                    chatAdapter.stopVideo();
                finish();
                break;
            case R.id.chat_send_text:
                if (chat_edit.getText().toString().length() == 0) {
                    CustomToast.showToast(context, "请输入内容 !");
                }
                isFromCamera = false;
                // While isBlock is true nothing is sent. A notice pops up and message 306 is
                // posted after 1000 ms.
                if (!isBlock) {
                    sendMsg("1", 0);
                    chat_edit.setText("");
                } else {
                    popAnima("拉黑中, 无法继续聊天");
                    handler.sendEmptyMessageDelayed(306, 1000);
                }
                break;
            case R.id.chat_msg_title_text:
                HashMap<String, List<ChatMessage>> map = BaseApplication.chatListHashMap;
                break;
            case R.id.chat_pop_zan_text_ll:
                final Animation myAnimation2 = AnimationUtils.loadAnimation(context, R.anim.pop_add_hide);
                chat_pop_ll.startAnimation(myAnimation2);
                chat_pop_ll.setVisibility(View.GONE);
                isShowChatPop = false;
                // The target differs by chat type: a group uses toUserId, a private chat uses
                // userId. The second argument "1" means praise and "0" means complaint, matching
                // zanOrTousu.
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
                final Animation myAnimation3 = AnimationUtils.loadAnimation(context, R.anim.pop_add_hide);
                chat_pop_ll.startAnimation(myAnimation3);
                chat_pop_ll.setVisibility(View.GONE);
                isShowChatPop = false;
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
                final Animation myAnimation4 = AnimationUtils.loadAnimation(context, R.anim.pop_add_hide);
                chat_pop_ll.startAnimation(myAnimation4);
                chat_pop_ll.setVisibility(View.GONE);
                isShowChatPop = false;
                second_confirm_rel.setVisibility(View.VISIBLE);
                break;
            case R.id.second_confirm_text:
                // Disband mode 2 is used when userId equals the stored user_id, and mode 1
                // otherwise.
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
            // The action is chosen by the label text: "拉黑" blocks and "解除" unblocks. isBlock is
            // set to true before either branch, whatever the label says.
            case R.id.chat_pop_block_text_ll:
                final Animation myAnimation5 = AnimationUtils.loadAnimation(context, R.anim.pop_add_hide);
                chat_pop_ll.startAnimation(myAnimation5);
                isBlock = true;
                chat_pop_ll.setVisibility(View.GONE);
                isShowChatPop = false;
                if (chat_pop_block_text.getText().toString().equals("拉黑")) {
                    chat_pop_block_image.setImageResource(R.drawable.chat_lahei);
                    saveBlackListByUserId(blockToUserId);
                }
                if (chat_pop_block_text.getText().toString().equals("解除")) {
                    chat_pop_block_image.setImageResource(R.drawable.chat_jiechulahei);
                    deleteBlackListByUserId(blockToUserId);
                }
                break;
            // Hide the "more" popup first; verifyAudioPermissions takes care of the recording
            // permission.
            case R.id.chat_voice:
                chat_pop_ll.setVisibility(View.GONE);
                isShowChatPop = false;
                isFromCamera = false;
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
     * Stop any playing video when the screen leaves the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (chatAdapter != null)
            chatAdapter.stopVideo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogJJ.d("ChatMsgListActivity", "onResume***");
        // Video is stopped again on return, so playback never resumes by itself.
        if (chatAdapter != null)
            chatAdapter.stopVideo();
        try {
            isShowEmoji = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Remove the global layout listener and the keyboard observer so the destroyed activity no
     * longer receives callbacks or stays referenced through them.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogJJ.d("ChatMsgListActivity", "excute onDestroy");
        getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalLayoutListener);
        rootLayout.getKeyBoardObservable().unRegister(this);
        if (chatAdapter != null)
            chatAdapter.stopVideo();
        if (chatList != null && chatList.size() > 0) {
            LogJJ.d("ChatMsgListActivity", "打印删除clear 222");
            chatList.clear();
            chatAdapter.notifyDataSetChanged();
        }
        finish();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        LogJJ.d("ChatMsgListActivity", "执行 dispatchKeyEvent");
        return super.dispatchKeyEvent(event);
    }
}
