package com.soldetra.jiaojiao.activity.chat;
import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.soldetra.jiaojiao.R;
import com.soldetra.jiaojiao.activity.chat.audio_manager.AudioRecorderButton;
import com.soldetra.jiaojiao.activity.chat.custom.KeyBoardObserver;
import com.soldetra.jiaojiao.base.BaseActivity;
import com.soldetra.jiaojiao.base.BaseApplication;
import com.soldetra.jiaojiao.chat.ScrollSpeedLinearLayoutManger;
import com.soldetra.jiaojiao.util.LogJJ;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class ChatMsgListActivity extends BaseActivity implements KeyBoardObserver {

    private static final String TAG = "ChatMsgListActivity";
    /**
     * Written by the phone state listener: -1 means idle, 0 ringing, 1 off hook. It is static so
     * other code can read it without an activity reference.
     */
    public static int phoneState = -1;
    @SuppressLint("HandlerLeak")
    Handler handler;
    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }
    public ChatAdapterNew chatAdapter;
    @Override
    public void call(final String phoneNumber) {
        // Returns as soon as the permission is not yet granted. The system answers the request
        // later under request code 309, so this call does not wait for the user.
        if (!checkReadPermission(Manifest.permission.CALL_PHONE, 309)) {
            return;
        }
    }
    /**
     * Returns true only when the permission is already granted. A false result means a request is
     * now pending, not that the user refused.
     */
    public boolean checkReadPermission(String permission, int requestCode) {
        boolean flag = true;
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
            flag = false;
        }
        return flag;
    }

    private String sub;
    private String[] PERMISSION_AUDIO;

    // 切换到语音操作栏相关
    private ImageView chat_emoji_image;
    /**
     * Static so the static OnClickItemReceiver can reset it.
     */
    private static boolean isShowEmoji;
    private boolean hideKeyBoard;
    private boolean pack_up_flag;
    private boolean isShowSoft;
    private ImageView chat_voice;
    /**
     * Static so the static nested receivers can reach these views.
     */
    private static EditText chat_edit;
    private AudioRecorderButton mAudioRecorderButton;
    private static RelativeLayout emoji_dynamic_del_image;
    private static Context context;

    private String emoji_0;
    private String emoji_1;
    private String emoji_2;
    private String emoji_3;
    private String emoji_4;
    private String emoji_5;
    private String emoji_6;
    private String emoji_7;
    private String emoji_8;
    private String emoji_9;
    private String emoji_10;
    private String emoji_11;
    private String emoji_12;
    private String emoji_13;
    private String emoji_14;
    private String emoji_15;
    private String emoji_16;
    private String emoji_17;
    private String emoji_18;
    private String emoji_19;
    private String emoji_20;
    private String emoji_21;
    private String emoji_22;
    private String emoji_23;
    private String emoji_24;
    private String emoji_25;
    private String emoji_26;
    private String emoji_27;
    private String emoji_28;
    private String emoji_29;
    private String emoji_30;
    private String emoji_31;
    private String emoji_32;
    private String emoji_33;
    private String emoji_34;
    private String emoji_35;
    private String emoji_36;
    private String emoji_37;
    private String emoji_38;
    private String emoji_39;
    private String emoji_40;
    private String emoji_41;
    private String emoji_42;
    private String emoji_43;
    private String emoji_44;
    private String emoji_45;
    private String emoji_46;
    private String emoji_47;
    private String emoji_48;
    private String emoji_49;
    private String emoji_50;
    private String emoji_51;
    private String emoji_52;
    private String emoji_53;
    private String emoji_54;
        private static MediaPlayer mpMediaPlayer;
        public static void startMP(Context context) {
            LogJJ.d("TAG","startMP 播放声音");
            try {
                // The isPlaying check keeps a second call from restarting the sound that is
                // already playing. A player in the wrong state throws IllegalStateException, which
                // is caught here.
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


    private List<String> dynamicList;
    private void initEmojiList() {
        // The add order sets the index, so emoji_N sits at position N (0 to 54). dynamicList must
        // be created before this call.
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
     * An empty package name does nothing. An empty marketPkg leaves the choice of store app to the
     * system.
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
            // Needed because ctx may not be an Activity, and starting an activity from a
            // non-activity context requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
        } catch (Exception e) {
            // Also absorbs the error thrown when no app can handle the market URI.
            e.printStackTrace();
        }
    }
    private ScrollSpeedLinearLayoutManger layoutManager;
    /**
     * True only for an exact match against the installed package names. A null list from the
     * package manager yields false.
     */
    public static boolean isAvilible(Context context, String packageName) {
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        List<String> pName = new ArrayList<>();
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                pName.add(pn);
            }
        }
        return pName.contains(packageName);
    }

    /**
     * 保存图片到相册
     *
     * @param map     图片
     * @param picName 路径的名称（包含后缀）
     */
    private void saveImage(Bitmap map, String picName) {
        try {
            LogJJ.d(TAG,"111 保存图片到相册: "+picName);
            LogJJ.d(TAG,"222 保存图片到相册: "+sub.length());
            LogJJ.d(TAG,"333 保存图片到相册: "+picName.length());
            // Drops the first sub.length() characters, so a prefix of "abc/" turns "abc/x.jpg"
            // into "x.jpg". If sub is null or picName is shorter than sub, the exception is caught
            // and picName is kept unchanged.
            picName = picName.substring(sub.length(), picName.length());
            LogJJ.d(TAG,"444 保存图片到相册: "+picName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The folder is created once and reused for later saves.
        File tempPictureFile = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES) + "test");
        // 判断文件夹是否存在,如果不存在就创建，否则不做操作
        boolean success = true;
        if (!tempPictureFile.exists()) {
            success = tempPictureFile.mkdirs();
        }
        // If the folder cannot be created, nothing is written and no scan is requested.
        if (success) {
            File file = new File(tempPictureFile, picName);
            OutputStream fOut = null;
            String fileName = file.getAbsolutePath();
            try {
                fOut = new FileOutputStream(file);
                // Always JPEG at quality 100, whatever extension picName carries.
                map.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                fOut.close();
            } catch (Exception e) {
                e.printStackTrace();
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
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(fileName);

        // 从文件中得到一个URI
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        // Sent through the application context, so the broadcast does not depend on this activity
        // being alive.
        BaseApplication.mContext.sendBroadcast(mediaScanIntent);
        LogJJ.d(TAG,"保存图片到相册 文件名: "+f.getPath());
    }

    /**
     * 按文件名在相册中查找图片的内容 URI，找不到时返回 null
     */
    private Uri getMediaUriFromPath(Context context, String path){
        Uri mediaUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = context.getContentResolver().query(mediaUri,
                null,
                MediaStore.Images.Media.DISPLAY_NAME + "= ?",
                new String[] {path.substring(path.lastIndexOf("/")+1)},
                null);
        Uri uri=null;
        // Only the first row is used, so when several images share a display name, the one
        // returned is whichever the provider lists first. No rows means null is returned.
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
        int permission1 = ActivityCompat.checkSelfPermission(activity,
                android.Manifest.permission.RECORD_AUDIO);
        if (permission1 != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(activity, PERMISSION_AUDIO, 1);
        }
        // The request above is asynchronous, so these checks still see the old state. On first use
        // the method returns here, and the toggle only happens on a later call after both
        // permissions are granted.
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
        // isShowSoft true means the voice button is showing. Each granted call flips between voice
        // mode and text mode.
        if (!isShowSoft) {
            isShowSoft = true;
            chat_voice.setImageResource(R.drawable.jianpan);
            mAudioRecorderButton.setVisibility(View.VISIBLE);
            // Typed text is cleared on entering voice mode, and the emoji panel is closed with it.
            chat_edit.setText("");
            chat_emoji_image.setImageResource(R.drawable.chat_emoji);
            isShowEmoji = false;
            emoji_dynamic_del_image.setVisibility(View.GONE);
            // 隐藏软键盘
            try {
                InputMethodManager imm = (InputMethodManager) chat_edit.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                // getCurrentFocus() can be null when nothing has focus. The resulting exception is
                // caught, so the steps below still run.
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // With focus disabled, a tap on the text field cannot bring the keyboard back while in
            // voice mode. resetSoft turns it back on.
            chat_edit.setFocusable(false);
        } else {
            isShowSoft = false;
            chat_voice.setImageResource(R.drawable.chat_voice_icon);
            mAudioRecorderButton.setVisibility(View.GONE);
            // 显示软键盘
            resetSoft();
        }
    }
    // 重新弹起输入法之后操作
    private void resetSoft() {
        LogJJ.d(TAG, "222 26日修改");
        // Focus must be re-enabled before requestFocus, because a view that cannot take focus
        // ignores the request.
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
        handler.sendEmptyMessageDelayed(107, 150L);
        // 设置快速下滑，保证停留在最底部
        layoutManager.setSpeedFast();
    }

    /**
     * 各生命周期回调只打印日志的服务
     */
    public static class ChatService extends Service {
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
            // mStartMode is not assigned here, so this returns 0.
            return mStartMode;
        }

        @Override
        public IBinder onBind(Intent intent) {
            LogJJ.d(TAG,"ChatService 通过bindService()绑定到服务的客户端");
            // mBinder is not assigned here, so binding clients receive null.
            return mBinder;
        }

        @Override
        public boolean onUnbind(Intent intent) {
            LogJJ.d(TAG,"ChatService 通过unbindService()解除所有客户端绑定时调用");
            // mAllowRebind defaults to false, so onRebind is not called after clients unbind.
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
     * Non-static inner class because it uses chatAdapter. It therefore has to be registered in
     * code from an activity instance; the manifest cannot create it.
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
                incomingFlag = false;
                String phoneNumber = intent
                        .getStringExtra(Intent.EXTRA_PHONE_NUMBER);
                LogJJ.d(TAG, "电话监听 call OUT:" + phoneNumber);
            } else { // 来电
                TelephonyManager tm = (TelephonyManager) context
                        .getSystemService(Service.TELEPHONY_SERVICE);
                // Every broadcast that reaches this branch registers another listener. Each one
                // writes the shared phoneState.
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
                // Reads the state at the moment of the broadcast, separately from the listener
                // above, which only reacts to later changes.
                switch (tm.getCallState()) {
                    case TelephonyManager.CALL_STATE_RINGING: //等待接电话
                        incomingFlag = true;// 标识当前为来电
                        // The same key as TelephonyManager.EXTRA_INCOMING_NUMBER.
                        incoming_number = intent.getStringExtra("incoming_number");
                        LogJJ.d(TAG, "电话监听 RINGING :" +incoming_number);
                        if (chatAdapter != null) {
                            // 停止正在播放的视频
                            chatAdapter.stopVideo();
                        }
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:  //接起电话
                        // incomingFlag lives in this receiver object. The ACCEPT and IDLE logs
                        // appear only if this same instance saw RINGING before.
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
    public static class OnStopOtherVedioReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

        }
    }
    public static class OnHideCopyPopReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

        }
    }
    public static class OnJumpToDowndReceiver extends BroadcastReceiver {

        public void onReceive(Context context, Intent intent) {

        }
    }

    public static class OnPackUpReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

        }
    }

    public static class OnDismissPicReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

        }
    }

    public static class OnLongClickTaReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

        }
    }

    public static class OnDissolveReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

        }
    }

    public static class OnMeClickItemReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

        }
    }

    public static class OnMessageReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {

        }
    }

    public static class OnClickWidthPicReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

        }
    }

    public static class OnClickHeightPicReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

        }
    }

    public static class OnClickWidthHeightPicReceiver extends BroadcastReceiver {

        public void onReceive(Context context, Intent intent) {

        }
    }

    public static class OnClickItemReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogJJ.d("OnClickItemReceiver", "***OnClickItemReceiver***");
            try {
                InputMethodManager imm = (InputMethodManager) chat_edit.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                // Throws if the receiver was registered with a non-Activity context or if nothing
                // has focus. The exception is caught, and in that case the emoji state below is
                // not reset.
                imm.hideSoftInputFromWindow(((Activity)context).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                isShowEmoji = false;
                emoji_dynamic_del_image.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
