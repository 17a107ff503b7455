package com.soldetra.jiaojiao.activity.chat;
import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.room.Room;
import com.soldetra.jiaojiao.R;
import com.soldetra.jiaojiao.activity.CameraActivity;
import com.soldetra.jiaojiao.activity.chat.audio_manager.AudioRecorderButton;
import com.soldetra.jiaojiao.activity.chat.custom.KeyBoardObserver;
import com.soldetra.jiaojiao.activity.chat.sql.SqlDao;
import com.soldetra.jiaojiao.activity.chat.sql.SqlDataBase;
import com.soldetra.jiaojiao.base.BaseActivity;
import com.soldetra.jiaojiao.chat.ScrollSpeedLinearLayoutManger;
import com.soldetra.jiaojiao.chat.at.User;
import com.soldetra.jiaojiao.chat.bean.ChatMessage;
import com.soldetra.jiaojiao.custom.ViewPagerFixed;
import com.soldetra.jiaojiao.fragment.HomePageFragment;
import com.soldetra.jiaojiao.storage.ShareParam;
import com.soldetra.jiaojiao.util.CustomToast;
import com.soldetra.jiaojiao.util.DateUtils;
import com.soldetra.jiaojiao.util.LogJJ;
import com.google.gson.Gson;
import com.lcw.library.imagepicker.provider.ImagePickerProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatMsgListActivity extends BaseActivity implements KeyBoardObserver {
    public ChatAdapterNew chatAdapter;
    private static Context context;

    private List<ChatMessage> chatList;
    private ScrollSpeedLinearLayoutManger layoutManager;
    private ImageView chat_voice;
    private static RelativeLayout emoji_dynamic_del_image;
    private static boolean isShowEmoji;
    private static EditText chat_edit;
    private RecyclerView chat_lv;
    private AudioRecorderButton mAudioRecorderButton;
    private String title; //群聊标题
    /**
     * This is static, so it outlives the activity and is cleared explicitly when leaving with
     * back.
     */
    private static List<String> picPathList = new ArrayList<>(); //聊天界面 图片路径集合
    public static int picLoop = 0;
    private ViewPagerFixed vp_guide;
    private String squareIdValue; //已选择广场id
    /**
     * This is static, so the five-minute rule carries across chat screens, and messages sent in
     * another room count as the previous message.
     */
    private static long recordTime = 0; //上次发送消息的时间戳
    private boolean isShowSoft; //是否处于语音输入
    private ImageView chat_emoji_image;
    private String mFilePath;
    private String chat_type; //广场类型
    public SqlDao dao; //数据库对象
    private SqlDataBase dataBase; //数据库
    private int ucdIndex; //用户聊天记录索引
    private List<ChatMessage> cmlist;
    private int lastIndex; //最后一条索引
    private static boolean isFromCamera = false; //是否来自拍摄回调
    private String pic_path; //发送图片路径
    private int pictureWidth, pictureHeight; //图片宽高
    private List<User> userList; //参考用户集合
    private String videoPathUrl; //语音消息路径
    private long videoLength; //语音大小
    private String isGIF; //是否为gif动态图
    private boolean isAtOnce;
    private int isCameraOrPhoto;

    @SuppressLint("HandlerLeak")
    Handler handler;

    public OnStopOtherVedioReceiver onStopOtherVedioReceiver;
    public OnHideCopyPopReceiver onHideCopyPopReceiver;
    public OnJumpToDowndReceiver onJumpToDowndReceiver;
    public OnPackUpReceiver onPackUpReceiver;
    public OnDismissPicReceiver onDismissPicReceiver;
    public OnLongClickTaReceiver onLongClickTaReceiver;
    public OnDissolveReceiver onDissolveReceiver;
    public OnMeClickItemReceiver onMeClickItemReceiver;
    public OnMessageReceiver onMessageReceiver;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogJJ.d("ChatMsgListActivity", "执行 onKeyDown");
        // While the emoji panel is open, any key only closes it. super is not reached, so back
        // does not leave the screen. Visibility is reset before the keyboard call, so the panel is
        // closed even if that call throws.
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
        // With the guide visible, only back-down fades it out, and GONE is set when the animation
        // ends. Other keys fall through to super.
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
            // The list is emptied and the adapter notified before finish, so the recycler view is
            // not left holding stale data.
            if (chatList != null && chatList.size() > 0) {
                LogJJ.d("ChatMsgListActivity", "打印删除clear 333");
                chatList.clear();
                chatAdapter.notifyDataSetChanged();
            }
            if (picPathList != null && picPathList.size() > 0) {
                picPathList.clear();
            }
            if (chatAdapter != null) {
                chatAdapter.stopVideo();
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * This is the keyboard observer callback. A shown keyboard always hides the emoji panel. When
     * the keyboard hides while the panel was requested, the panel takes the keyboard height before
     * it is made visible.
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
        // with code 100 when it is missing. That request is asynchronous, so the check below fails
        // and the toggle happens in the code 100 result instead.
        switch (requestCode) {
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
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
                }

                if (ActivityCompat.checkSelfPermission(ChatMsgListActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(ChatMsgListActivity.this, Manifest.permission.RECORD_AUDIO)
                        == PackageManager.PERMISSION_GRANTED) {
                    // isShowSoft true means voice mode: the record button is shown, the text is
                    // cleared, and the edit box is made unfocusable.
                    if (!isShowSoft) {
                        isShowSoft = true;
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
                        isShowSoft = false;
                        chat_voice.setImageResource(R.drawable.chat_voice_icon);
                        mAudioRecorderButton.setVisibility(View.GONE);
                        resetSoft();
                    }
                }
                break;
            case 100: //读写权限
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
                    if (!isShowSoft) {
                        isShowSoft = true;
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
                        isShowSoft = false;
                        chat_voice.setImageResource(R.drawable.chat_voice_icon);
                        mAudioRecorderButton.setVisibility(View.GONE);
                        resetSoft();
                    }
                }
                break;
            case 309: //拨打电话权限
                // An interrupted request returns empty arrays, so grantResults[0] is read only
                // when permissions is non-empty.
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
     * Request code 400. overridePendingTransition(0, 0) turns off the transition animation.
     */
    public void showChoosePicDialog(View view) {
        Intent intent = new Intent();
        intent.setClass(this, CameraActivity.class);
        this.startActivityForResult(intent, 400);
        ChatMsgListActivity.this.overridePendingTransition(0, 0);
    }
    private void showCamera() {
        File file = new File(Environment.getExternalStorageDirectory(), "Pictures");
        if (!file.exists()) {
            file.mkdir();
        }
        // The timestamp keeps file names unique. mFilePath is kept for the code 2 result.
        mFilePath = file.getAbsolutePath() + "/IMG_" + System.currentTimeMillis() + ".jpg";
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT >= 24) {
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                    FileProvider.getUriForFile(ChatMsgListActivity.this,
                            ImagePickerProvider.getFileProviderName(ChatMsgListActivity.this), new File(mFilePath)));
        } else {
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mFilePath)));
        }
        startActivityForResult(cameraIntent, 2);
    }
    /**
     * Room rejects queries on the main thread by default, so the reads run on a new thread. The
     * fields it fills are written from that thread.
     */
    private void initUserChatSQL() { //创建数据库
        dataBase = Room.databaseBuilder(context, SqlDataBase.class, "user_chat.db").build();
        dao = dataBase.userChatDao();
        new Thread(new Runnable() {
            @Override
            public void run() { //读取当前广场的本地聊天记录
                if (dao.getAll(squareIdValue, ShareParam.getStringParam(context, "user_id")) != null
                        && dao.getAll(squareIdValue, ShareParam.getStringParam(context, "user_id")).size() > 0) {
                    // The user_chat_id of the last entry from getAll is the starting index for the
                    // page query.
                    ucdIndex = dao.getAll(squareIdValue, ShareParam.getStringParam(context, "user_id"))
                            .get(dao.getAll(squareIdValue, ShareParam.getStringParam(context, "user_id")).size() - 1).getUser_chat_id();
                    cmlist = dao.getDataByPage(ucdIndex, squareIdValue, ShareParam.getStringParam(context, "user_id"));
                    // After reversing, the last element gives lastIndex.
                    Collections.reverse(cmlist); //反转
                    lastIndex = cmlist.get(cmlist.size() - 1).getUser_chat_id();
                    LogJJ.d("ChatMsgListActivity", "lastIndex:" + lastIndex);
                }
            }
        }).start();
    }
    /**
     * str is the message type as a decimal string: 1 text, 2 image, 8 voice. A non-numeric value
     * makes Integer.parseInt throw. Other numbers send a message with no content.
     */
    private void sendMsg(String str, float audioDuration) {
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setUserId(ShareParam.getStringParam(context, "user_id"));
        chatMessage.setSquareId(squareIdValue);
        chatMessage.setCmd("SENDMSG");
        chatMessage.setMsgType(str);
        chatMessage.setShowLoading(true);
        if (title != null) {
            chatMessage.setTitle(title);
        }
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
                    // The list is cleared once serialized, so mentions apply to this one message
                    // only. A null list leaves communityUsers unset, and an empty list sends "[]".
                    chatMessage.setCommunityUsers(jsonArray.toString());
                    userList.clear();
                } else {
                    chatMessage.setCommunityUsers("[]");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Every type except image increments picLoop, including text and voice.
        if (Integer.parseInt(str) != 2) {
            LogJJ.d("ChatMsgListActivity", "222 picLoop");
            picLoop++;
        }
        if (Integer.parseInt(str) == 1) { //1是文字
            chatMessage.setContent(chat_edit.getText().toString());
        } else if (Integer.parseInt(str) == 2) { //2是图片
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
        } else if (Integer.parseInt(str) == 8) { //8是语音
            try {
                JSONObject obj = new JSONObject();
                obj.put("voice_path", videoPathUrl);
                obj.put("voice_duration", audioDuration);
                obj.put("voice_length", videoLength);
                LogJJ.d("ChatMsgListActivity", "语音路径 sendMsg : " + videoPathUrl);
                LogJJ.d("ChatMsgListActivity", "语音时长 sendMsg : " + audioDuration);
                LogJJ.d("ChatMsgListActivity", "语音大小 sendMsg : " + videoLength);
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
        // The result must parse as a long below, or Long.parseLong throws NumberFormatException.
        messageTime = "" + DateUtils.strToTimePoke1(messageTime);
        chatMessage.setCreateMessageTime(messageTime);
        chatMessage.setCreateTime(messageTime);
        long chatRecordTime = Long.parseLong(messageTime); //本次聊天时间戳
        // 5 * 60 * 1000 = 300000, which is five minutes if the values are milliseconds. For
        // example, a last send at 1000000 and this one at 1300001 shows the time. recordTime
        // starts at 0, so the first message after process start always shows it.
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
        // The message goes out over the socket before it is shown locally, and when isFromCamera
        // is set it is not added to chatList here at all.
        HomePageFragment.mWebSocket.send(sendStr); //实时发送聊天内容
        LogJJ.d("ChatMsgListActivity", "111 参考回调 isFromCamera: " + isFromCamera);
        if (!isFromCamera) {
            // Index 0 holds the newest message, so scrolling to position 0 shows the one just
            // sent.
            chatList.add(0, chatMessage);
            chatAdapter.setData(chatList);
            isAtOnce = false;
            // The value 0 is reset to -1 after a local send, and other values are left as they
            // are.
            if (isCameraOrPhoto == 0) {
                isCameraOrPhoto = -1;
            }
            // An image scroll is posted as message 107 after 100 ms instead of scrolling here at
            // once.
            if (Integer.parseInt(str) == 1) { //文本立即滚动到最新一条，图片延迟处理
                chat_lv.smoothScrollToPosition(0);
            } else if (Integer.parseInt(str) == 2) {
                handler.sendEmptyMessageDelayed(107, 100);
            }
        }
    }
}
