package com.soldetra.jiaojiao.activity.chat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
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
import com.soldetra.jiaojiao.R;
import com.soldetra.jiaojiao.activity.chat.audio_manager.AudioRecorderButton;
import com.soldetra.jiaojiao.activity.chat.custom.CustomHeadView;
import com.soldetra.jiaojiao.activity.chat.custom.KeyBoardObserver;
import com.soldetra.jiaojiao.activity.chat.custom.MeasureLinearLayout;
import com.soldetra.jiaojiao.activity.chat.custom.SharePrefenceUtils;
import com.soldetra.jiaojiao.alipic.AliyunOSSUtils;
import com.soldetra.jiaojiao.base.BaseActivity;
import com.soldetra.jiaojiao.chat.ScrollSpeedLinearLayoutManger;
import com.soldetra.jiaojiao.constant.ImageConstant;
import com.soldetra.jiaojiao.custom.xrefresh.XRefreshView;
import com.soldetra.jiaojiao.storage.ShareParam;
import com.soldetra.jiaojiao.util.LogJJ;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/*
 * Chat screen: sets up the views, listeners and the emoji/picture panels.
 */
public class ChatMsgListActivity extends BaseActivity implements KeyBoardObserver {
    private static EditText chat_edit;
    private static RelativeLayout emoji_dynamic_del_image;
    private static MediaPlayer mpMediaPlayer;
    private static boolean isShowEmoji;
    private static List<String> picPathList = new ArrayList<>();
    private static int clickWhitchImg = 0;
    private static Context context;
    private static boolean isFromCamera = false;
    public static String userId;


    public ChatAdapterNew chatAdapter;
    private ImageView chat_voice;
    private LinearLayout chat_pop_quit_text_ll;
    private TextView chat_msg_title_text;
    private String title;
    private TextView chat_pop_quit_text;
    private ImageView chat_emoji_image;
    private RecyclerView chat_lv;
    private LinearLayout chat_pop_block_text_ll;
    private LinearLayout chat_pop_zan_text_ll;
    private LinearLayout chat_pop_complaint_text_ll;
    private LinearLayout chat_more_ll;
    private ImageView chat_choice_pic_image;
    private RelativeLayout chat_pop_ll;
    private TextView second_confirm_text;
    private String chat_type;
    private RelativeLayout from_camera_rel;
    private GridView emoji_dynamic_gridview;
    private TextView from_paizhao_text;
    private TextView from_cancel_text;
    private TextView from_xiangce_text;
    private TextView second_cancel_text;
    private TextView chat_send_text;
    private RelativeLayout emoji_dynamic_del_image_true;
    private ImageView chat_msg_cancel;
    private RelativeLayout second_confirm_rel;
    private XRefreshView xRefreshView_chat;
    private DynamicAdapter dynamicAdapter;
    private List<String> dynamicList;
    private int msgID;
    private boolean isPullData;
    private boolean isShowChatPop;
    private boolean hideKeyBoard;
    private boolean isAtOnce;
    private AudioRecorderButton mAudioRecorderButton;
    private String videoAmrName;
    private float videoSeconds;
    private AliyunOSSUtils ossUtils;
    private long videoLength;
    private MeasureLinearLayout rootLayout;
    private boolean pack_up_flag;
    private ScrollSpeedLinearLayoutManger layoutManager;
    private boolean isShowSoft;
    private static String recordImagePath;
    @SuppressLint("HandlerLeak")
    Handler handler;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void dealLogicAfterInitView() {
        // MediaPlayer.create returns null if the resource cannot be prepared.
        mpMediaPlayer = MediaPlayer.create(context, R.raw.send_voice_music);

        handler.sendEmptyMessageDelayed(308, 500);
        initDownLoadPages();
        handler.sendEmptyMessageDelayed(301, 0);
        // Sizes the emoji panel to the saved keyboard height, so switching between the keyboard
        // and the panel keeps the input bar in the same place.
        emoji_dynamic_del_image.getLayoutParams().height = SharePrefenceUtils.getKeyBoardHeight(ChatMsgListActivity.this);
        // This activity gets keyboard show and hide callbacks through the KeyBoardObserver
        // interface it implements.
        rootLayout.getKeyBoardObservable().register(this); // 监听键盘变化
        getEqualsTagsByUid();
        getSquareRecordByUserIdForGroup();
        getSquareRecordByUserId();
        if (title != null) {
            chat_msg_title_text.setText(title);
        }
        // The null or empty check must come first, because Integer.parseInt throws on an empty
        // string. Any other non-numeric chat_type would still throw here.
        if (!(chat_type == null || chat_type.equals(""))) {
            if (userId != null && Integer.parseInt(chat_type) == 0) {
                // For chat type 0, the user whose id matches the stored "user_id" gets the
                // dissolve wording and everyone else gets the quit wording.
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
                        // The header is closed immediately. The older messages are requested 300
                        // ms later with the current msgID.
                        xRefreshView_chat.setLoadComplete(false);
                        xRefreshView_chat.stopRefresh();
                        LogJJ.d("ChatMsgListActivity", "下拉刷新*** msgID: " + msgID);
                        // Free scroll speed is used while older messages load. Focusing or
                        // clicking the input switches back to fast speed.
                        layoutManager.setSpeedFree();
                        chat_lv.setLayoutManager(layoutManager);
                        isPullData = true;
                        Message message = new Message();
                        message.obj = msgID;
                        message.what = 300;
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
        chatAdapter = new ChatAdapterNew(context);
        ((SimpleItemAnimator) chat_lv.getItemAnimator()).setSupportsChangeAnimations(false);
        chat_lv.setAdapter(chatAdapter);
        chat_lv.setHasFixedSize(true);
        // The layout manager is created here, after the refresh listener that uses it, so a
        // refresh must not fire before this point.
        layoutManager = new ScrollSpeedLinearLayoutManger(context);
        // Together with reverse layout, adapter position 0 is drawn at the bottom, so the newest
        // item sits at position 0 and scrolling to position 0 shows the bottom of the chat.
        layoutManager.setStackFromEnd(true);
        layoutManager.setReverseLayout(true);
        layoutManager.setSpeedFast();
        chat_lv.setLayoutManager(layoutManager);
        initEmojiList();
        dynamicAdapter = new DynamicAdapter(context);
        emoji_dynamic_gridview.setAdapter(dynamicAdapter);
        dynamicAdapter.setData(dynamicList);
        emoji_dynamic_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> av, View v, int position, long id) {
                // An emoji pick clears the camera flag, so this input is not treated as coming
                // from the camera.
                isFromCamera = false;
                String content = chat_edit.getText().toString();
                // getSelectionStart() returns -1 when the field has no selection, and inserting at
                // -1 would throw, so that case falls back to the start of the text.
                int index = Math.max(chat_edit.getSelectionStart(), 0);
                StringBuilder sb = new StringBuilder(content);
                sb.insert(index, dynamicList.get(position));
                // setText() replaces the whole text and moves the cursor, which also fires
                // afterTextChanged below.
                chat_edit.setText(sb.toString());
                // Puts the cursor right after the inserted emoji. For example, with "ab", the
                // cursor at 1 and a 3-character emoji "[x]", the text becomes "a[x]b" and the
                // cursor goes to 4.
                chat_edit.setSelection(index + dynamicList.get(position).length());
            }
        });
        chat_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                //焦点变化指的是可编辑文本框（EditText）在失去焦点或获得焦点时是否自动运行监听器
                LogJJ.d("ChatMsgListActivity", "*** setOnFocusChangeListener ***");
                // Makes the field focusable again, because onStop sets it non-focusable, and then
                // opens the keyboard and hides the pop menu if it is showing.
                if (hasFocus) {
                    isShowSoft = false;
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
                    // Message 107 is sent 150 ms later, after the keyboard request.
                    handler.sendEmptyMessageDelayed(107, 150);
                    layoutManager.setSpeedFast();
                }
            }
        });
        chat_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogJJ.d("ChatMsgListActivity", "chat_edit click***");
                isShowSoft = false;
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
                // Apart from this reset of pack_up_flag, the click handler repeats the focus
                // handler's steps, so changes to one should be mirrored in the other.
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
                handler.sendEmptyMessageDelayed(107, 150);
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
                // The send button is shown only for non-empty text. Otherwise the picture button
                // takes its place.
                if (s.toString().length() > 0) {
                    chat_send_text.setVisibility(View.VISIBLE);
                    chat_choice_pic_image.setVisibility(View.INVISIBLE);
                } else {
                    chat_send_text.setVisibility(View.INVISIBLE);
                    chat_choice_pic_image.setVisibility(View.VISIBLE);
                }
                // isAtOnce follows whether the current text contains '@' anywhere.
                if (s.toString().contains("@")) {
                    isAtOnce = true;
                } else {
                    isAtOnce = false;
                }
                // Because the layout is reversed, position 0 is the newest message, so every edit
                // keeps the list pinned to the bottom.
                chat_lv.smoothScrollToPosition(0);
            }
        });
        //语音的回调监听
        mAudioRecorderButton.setAudioFinishRecorderListener(new AudioRecorderButton.AudioFinishRecorderListener() {
            @Override
            public void onFinish(float seconds, String filePath) {
                LogJJ.d("ChatMsgListActivity", "语音路径: " + filePath);
                videoSeconds = seconds;
                videoAmrName = ossUtils.getUploadVideo(context);
                File file = new File(filePath);
                // File.length() returns 0 when the file does not exist.
                videoLength = file.length();
                ossUtils.uploadVideoFile(context, ImageConstant.chatPic + "/" + ossUtils.getUploadVideo(context), filePath, handler);
            }
        });

        initUserChatSQL();
        // This uses the same message code as pull-to-refresh, but sends -1 instead of a msgID and
        // no delay.
        Message message = new Message();
        message.obj = -1;
        message.what = 300;
        handler.sendMessageDelayed(message, 0);

        // Click listeners are attached last, after the adapters, the layout manager and the
        // handler messages are set up.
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

    @Override
    protected void onStop() {
        super.onStop();
        LogJJ.d("ChatMsgListActivity", "onStop***");
        // Taking focus away here keeps the field from grabbing focus and opening the keyboard when
        // the screen comes back. The focus and click handlers turn it back on.
        chat_edit.setFocusable(false);
    }

    @SuppressLint("ClickableViewAccessibility")
    private static void seeExperienceBigImage(int position, String path, int imageType) {
        LogJJ.d("TAG", "seeExperienceBigImage path: " + path);
        Intent intent = new Intent();
        // The cast holds only while picPathList is an ArrayList. Any other List type would throw
        // ClassCastException.
        intent.putStringArrayListExtra("picPathList", (ArrayList<String>) picPathList);
        intent.putExtra("clickWhitchImg", clickWhitchImg);
        intent.putExtra("recordImagePath", recordImagePath);
        intent.putExtra("position", position);
        intent.putExtra("imageType", imageType);  //往下传
        intent.putExtra("path", path);
        // NEW_TASK lets a non-Activity context start the activity, but the cast below still
        // requires context to be an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(context, ChatViewPagerActivity.class);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(0, 0);
    }

    public void setEditTextInhibitInputSpace(EditText editText) {
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                //禁止输入空格
                if (source.equals(" ")) {
                    return "";
                }
                return null;
            }
        };
        // setFilters replaces any filters already on the field. The length filter caps the text at
        // 100 characters.
        editText.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(100)});
    }

}
