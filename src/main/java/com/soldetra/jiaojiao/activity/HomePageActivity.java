/*
 * Runs the app's main screen: three fragments share one container and a bottom bar switches
 * between them by showing one and hiding the other two. A banner asks the user to turn on
 * notifications, a dot on the "me" item marks pending work, and two back presses close the app.
 * setContentLayout sends the push client id to the server. initView adds the fragments,
 * dealLogicAfterInitView wires the listeners and the chat-list broadcast, and onResume refetches
 * the group list. Network replies arrive on the shared handler, keyed by their ConstantUtils code,
 * with the parsed bean in msg.obj.
 */
package com.soldetra.jiaojiao.activity;

import com.soldetra.jiaojiao.net.APIUrl;
import com.soldetra.jiaojiao.net.ConstantUtils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soldetra.jiaojiao.R;
import com.soldetra.jiaojiao.base.BaseActivity;
import com.soldetra.jiaojiao.base.BaseApplication;
import com.soldetra.jiaojiao.bean.MsgCode;
import com.soldetra.jiaojiao.bean.group.Group;
import com.soldetra.jiaojiao.fragment.HomePageFragment;
import com.soldetra.jiaojiao.fragment.MeFragment;
import com.soldetra.jiaojiao.fragment.WorldFragment;
import com.soldetra.jiaojiao.net.OkHttpUtil;
import com.soldetra.jiaojiao.service.GetuiPushService;
import com.soldetra.jiaojiao.storage.ShareParam;
import com.soldetra.jiaojiao.util.CustomToast;
import com.soldetra.jiaojiao.util.LogJJ;
import com.chaychan.library.BottomBarItem;
import com.chaychan.library.BottomBarLayout;

public class HomePageActivity extends BaseActivity {

    /**
     * Bottom bar whose selected position (0 to 2) is passed straight to showFragment.
     */
    private BottomBarLayout bbl;
    /**
     * Set to this in setContentLayout; the handler, the setup hooks and every ShareParam call read
     * it, so none of them can run before that assignment.
     */
    private Context context;

    private FragmentManager fm;
    private HomePageFragment homePageFragment;
    private WorldFragment worldFragment;
    private MeFragment meFragment;

    private String userId;
    private String title;
    private String id;
    private String chat_type;

    private TextView notify_cancel;
    private TextView notify_confirm;
    private RelativeLayout notify_rel;

    /**
     * Time of the last back press that showed the exit toast. Starting at 0 means the first press
     * always shows the toast, because the current time minus 0 is far above 2000.
     */
    private long firstTime = 0;

    /**
     * Request codes 1, 301 and 302 are distinct so onRequestPermissionsResult can tell which
     * request its result belongs to.
     */
    private final int GET_RECODE_AUDIO = 1;
    private String[] PERMISSION_AUDIO = {
            Manifest.permission.RECORD_AUDIO
    };
    private final int REQUEST_WRITE_EXTERNAL_STORAGE = 301;
    private final int REQUEST_CALL_PERMISSION = 302;
    /**
     * Used as the handler's what.
     */
    private final int SHOW_NOTIFY = 300;
    /**
     * Last value read from the "notifyToChat" preference in onResume.
     */
    private String notifyToChat;
    private BottomBarItem mine_bar_item, msg_bar_item;

    /**
     * Created on the main thread, so handleMessage runs there and may touch views; each case casts
     * msg.obj to the bean type its request code was sent with.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ConstantUtils.GET_GROUP_TAGLIST_BYUID: {
                    Group group = ((Group) msg.obj);
                    // The code must be a numeric string, and "0" means success; any other value
                    // leaves the badge untouched.
                    if (group != null && group.getCode() != null && Integer.parseInt(group.getCode()) == 0 && group.getData() != null) {
                        int admin_count = 0;
                        for (int i = 0; i < group.getData().size(); i++) {
                            // Counts groups whose admin id equals the stored user_id and whose
                            // count is above zero. With three groups, two of them mine with counts
                            // "2" and "0", admin_count ends at 1.
                            if (group.getData().get(i).getAdminInfo().getId().equals(ShareParam.getStringParam(context, "user_id")) && group.getData().get(i).getCount() != null && Integer.parseInt(group.getData().get(i).getCount()) > 0) {
                                ++admin_count;
                            }
                        }
                        // A group with pending items forces the dot on; otherwise the unread
                        // number is reset, though the guide checks below can turn the dot back on.
                        if (admin_count > 0) {
                            mine_bar_item.setNormalIconResourceId(R.drawable.hp_me_un_selected);
                            mine_bar_item.showNotify();
                        } else {
                            mine_bar_item.setUnreadNum(0);
                        }
                        // Each guide flag that is not yet true also shows the dot, so the dot
                        // appears if any of the three conditions holds.
                        if (!ShareParam.getBooleanParam(context, "is_first_guide")) {
                            mine_bar_item.setNormalIconResourceId(R.drawable.hp_me_un_selected);
                            mine_bar_item.showNotify();
                        }
                        if (!ShareParam.getBooleanParam(context, "is_first_guide_tag")) {
                            mine_bar_item.setNormalIconResourceId(R.drawable.hp_me_un_selected);
                            mine_bar_item.showNotify();
                        }
                        // With both guides done the dot is cleared, unless a circle I run has
                        // pending requests.
                        if (admin_count == 0 && ShareParam.getBooleanParam(context, "is_first_guide") && ShareParam.getBooleanParam(context, "is_first_guide_tag")) {
                            mine_bar_item.setUnreadNum(0);
                        }
                    }
                }
                break;
                // Reply to the push-id binding; only a code of "0" is logged, and any other result
                // is dropped silently.
                case ConstantUtils.SAVE_USER_GT_TOKEN: {
                    MsgCode msgCode = ((MsgCode) msg.obj);
                    if (msgCode != null && msgCode.getCode() != null) {
                        if (Integer.parseInt(msgCode.getCode()) == 0) {
                            LogJJ.d(TAG, "HomePageActivity push cid 绑定成功！");
                        }
                    }
                }
                break;
                // SHOW_NOTIFY is posted by dealLogicAfterInitView one second
                // after start.
                case SHOW_NOTIFY: {
                    // Checks the system setting at the moment the message arrives, so a user who
                    // has already enabled notifications never sees the banner.
                    if (!isNotificationEnabled(context)) {
                        notify_rel.setVisibility(View.VISIBLE);
                        notify_rel.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_in));
                    } else {
                        //通知已开启，隐藏顶部提醒
                        notify_rel.setVisibility(View.GONE);
                    }
                }
                break;
            }
        }
    };
    /**
     * Created with the activity, registered on LocalBroadcastManager in dealLogicAfterInitView
     * for the "resultForChatList" action and unregistered in onDestroy.
     */
    HomePageActivity.ShowChatListReceiver showChatListReceiver = new HomePageActivity.ShowChatListReceiver();

    //region 【广播接收者，收到后切换到消息页】
    public class ShowChatListReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Switches to the first page and then clicks the message item, so the bottom bar's own
            // selection state and listener follow as well.
            showFragment(0);
            msg_bar_item.performClick();
        }
    }
    //endregion

    //region 【重写有activity结束操作】
    @Override
    public void finishActivity(int code) {
        // Only delegates; no extra teardown happens here.
        super.finishActivity(code);
    }

    @Override
    protected void onDestroy() {
        // Unregisters on the same application-context LocalBroadcastManager used for registration,
        // so the receiver does not outlive the activity.
        LocalBroadcastManager.getInstance(BaseApplication.mContext).unregisterReceiver(showChatListReceiver);
        super.onDestroy();
    }
    //endregion

    //region 【重写父类方法】
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        //不调用父类方法，不保存状态
    }

    @Override
    public void setContentLayout(Bundle mSavedInstanceState) {
        // context is assigned before saveUserGTToken, which reads the stored token and user id
        // through it.
        setStatusBarStyle();
        setContentView(R.layout.activity_homepage);
        context = this;
        setAndroidNativeLightStatusBar(this, false);
        //把个推 cid 与当前用户绑定
        saveUserGTToken(context, GetuiPushService.cidValue);
    }
    //endregion 【重写父类方法】

    //region 【重写--1、初始化布局前的逻辑】
    @Override
    public void dealLogicBeforeInitView() {
        LogJJ.d(TAG, "user_id: " + ShareParam.getStringParam(context, "user_id"));
        String userToken = ShareParam.getStringParam(context, "user_token");
        // The token is written to the log only as "***" when present, or as empty when absent.
        LogJJ.d(TAG, "user_token: " + (userToken != null && !userToken.equals("") ? "***" : ""));
        // Clears the "notify_notifyToChat" key, which is not the "notifyToChat" key that onResume
        // checks.
        ShareParam.putStringParam(context, "notify_notifyToChat", "");
    }
    //endregion 【重写--1、初始化布局前的逻辑】

    //region 【重写--2、初始化布局】
    @Override
    public void initView() {
        // Views are looked up here, after setContentView in setContentLayout has inflated the
        // layout.
        bbl = (BottomBarLayout) findViewById(R.id.bbl);
        notify_rel = (RelativeLayout) findViewById(R.id.notify_rel);
        notify_cancel = (TextView) findViewById(R.id.notify_cancel);
        notify_confirm = (TextView) findViewById(R.id.notify_confirm);
        mine_bar_item = (BottomBarItem) findViewById(R.id.mine_bar_item);
        msg_bar_item = (BottomBarItem) findViewById(R.id.msg_bar_item);

        fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        //添加三个页面的Fragment
        homePageFragment = new HomePageFragment();
        // All three fragments go into the same container (rel_fm) and are toggled with show/hide
        // rather than replaced, so each keeps its views and state across tab switches.
        transaction.add(R.id.rel_fm, homePageFragment);
        worldFragment = new WorldFragment();
        transaction.add(R.id.rel_fm, worldFragment);
        meFragment = new MeFragment();
        transaction.add(R.id.rel_fm, meFragment);
        // commit() runs asynchronously. The show/hide transaction from showFragment(0) is queued after
        // it, so the fragments exist when it runs.
        transaction.commit();

        //初始为首页
        showFragment(0);
    }
    //endregion 【重写--2、初始化布局】

    //region 【重写--3、初始化布局后的逻辑】
    @Override
    public void dealLogicAfterInitView() {
        // Delays the notification check by 1000 ms; this is its only posting, so the banner is
        // evaluated once per activity instance.
        handler.sendEmptyMessageDelayed(SHOW_NOTIFY, 1000);
        bbl.setOnItemSelectedListener(new BottomBarLayout.OnItemSelectedListener() {
            @Override
            public void onItemSelected(BottomBarItem bottomBarItem, int previousPosition, int currentPosition) {
                // GetuiPushService.startMP runs on every selection, before the page switch.
                GetuiPushService.startMP(context);
                showFragment(currentPosition);
            }
        });

        //注册切换到消息页的广播
        try {
            // A failure here is only printed; chat-list broadcasts would then never switch the
            // page.
            LocalBroadcastManager.getInstance(BaseApplication.mContext).registerReceiver(showChatListReceiver, new IntentFilter("resultForChatList"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // One listener handles the banner's buttons. Giving the banner itself a listener makes it
        // clickable, so taps on it are consumed and don't reach the views beneath, even though
        // onClick ignores them.
        notify_confirm.setOnClickListener(this);
        notify_cancel.setOnClickListener(this);
        notify_rel.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetched on every resume so the "me" dot reflects changes made on other screens.
        getGroupTagListById();
        notifyToChat = ShareParam.getStringParam(context, "notifyToChat");
        // Only the exact value "notifyToChat" triggers the jump to the message page; the flag is
        // then reset to "" so the jump happens once per setting.
        if (notifyToChat != null && !notifyToChat.equals("") && notifyToChat.equals("notifyToChat")) {
            showFragment(0);
            msg_bar_item.performClick();
            ShareParam.putStringParam(context, "notifyToChat", "");
        }
    }
    //endregion 【重写--3、初始化布局后的逻辑】

    //region 【切换页面】
    private void showFragment(int position) {
        // 开启一个Fragment事务
        FragmentTransaction transaction = fm.beginTransaction();
        // A position outside 0 to 2 commits an empty transaction and leaves the visible page
        // unchanged.
        if (position == 0) {
            //显示第一个页
            transaction.show(homePageFragment);
            transaction.hide(worldFragment);
            transaction.hide(meFragment);
        } else if (position == 1) {
            //显示第二个页
            transaction.hide(homePageFragment);
            transaction.show(worldFragment);
            transaction.hide(meFragment);
        } else if (position == 2) {
            //显示第三个页
            transaction.hide(homePageFragment);
            transaction.hide(worldFragment);
            transaction.show(meFragment);
        }
        // Allowing state loss avoids an exception when this runs after state was saved, for
        // example from a broadcast or onResume; onSaveInstanceState already skips saving anyway.
        transaction.commitAllowingStateLoss();
    }
    //endregion 【切换页面】

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.notify_cancel: {
                notify_rel.setVisibility(View.GONE);
            }
            break;
            case R.id.notify_confirm: {
                // After the settings page opens the banner is hidden; since SHOW_NOTIFY is posted
                // once, it won't reappear on return unless the activity is recreated.
                gotoSet();
                notify_rel.setVisibility(View.GONE);
            }
            break;
            default:
                break;

        }
    }

    /**
     * Falls back to false if the lookup throws, which makes the caller show the banner.
     */
    private boolean isNotificationEnabled(Context context) {
        boolean isEnabled = false;
        try {
            return NotificationManagerCompat.from(context).areNotificationsEnabled();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return isEnabled;
    }

    //region 【跳转到设置页面】
    private void gotoSet() {
        Intent i = new Intent();

        // Android O and later take the package in the "android.provider.extra.APP_PACKAGE" extra.
        // Lollipop up to O takes "app_package" plus "app_uid". Older versions have no per-app
        // notification page and open the app details page instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            i.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            i.putExtra("android.provider.extra.APP_PACKAGE", getPackageName());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            i.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            i.putExtra("app_package", getPackageName());
            i.putExtra("app_uid", getApplicationInfo().uid);

        } else {
            i.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            i.setData(Uri.fromParts("package", getPackageName(), null));
        }

        // NEW_TASK lets the settings screen start as its own task.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);

    }
    //endregion 【跳转到设置页面】

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Example: a press at t=10000 shows the toast and stores 10000; a press at 11500 gives
        // 1500 < 2000, finishes every activity in LaunchActivity.activities and exits the process.
        // A press at 12500 instead would show the toast again.
        long secondTime = System.currentTimeMillis();
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (secondTime - firstTime < 2000) {
                for (int i = 0; i < LaunchActivity.activities.size(); i++) {
                    LaunchActivity.activities.get(i).finish();
                }
                System.exit(0);
            } else {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                firstTime = System.currentTimeMillis();
            }
            // Returning true consumes the back key, so the default behaviour never finishes just
            // this activity.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //region 【个推 cid 与用户绑定】
    private void saveUserGTToken(Context context, String cid) {
        // Sends nothing, and so no SAVE_USER_GT_TOKEN message ever arrives, unless both a stored
        // token and a non-empty client id exist.
        if (ShareParam.getStringParam(context, "user_token") != null && !ShareParam.getStringParam(context, "user_token").equals("")) {
            if (cid != null && cid.length() > 0) {
                // The parameter names "userId" and "gtToken" are followed by their values in the
                // same order: the user id, then the client id.
                OkHttpUtil.getInstance().saveUserGTToken(APIUrl.SAVE_USER_GT_TOKEN, handler, MsgCode.class, ConstantUtils.SAVE_USER_GT_TOKEN,
                        ShareParam.getStringParam(context, "user_token"), "userId", "gtToken",
                        ShareParam.getStringParam(context, "user_id"), cid);
            }
        }
    }
    //endregion

    //region 【请求，获取分组列表】
    private void getGroupTagListById() {
        // Unlike the push-id binding, this sends the request even when no token is stored; the
        // reply reaches the handler as a Group under GET_GROUP_TAGLIST_BYUID.
        OkHttpUtil.getInstance().netWorkGet(APIUrl.GET_GROUP_TAGLIST_BYUID, handler, Group.class, ConstantUtils.GET_GROUP_TAGLIST_BYUID,
                ShareParam.getStringParam(context, "user_token"), "userId",
                ShareParam.getStringParam(context, "user_id"));
    }
    //endregion

    //region 【获取访问权限】
    public void verifyAudioPermissions(Activity activity) {
        //验证是否许可权限
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            //没有录音权限, 弹出对话框问用户要权限
            ActivityCompat.requestPermissions(activity, PERMISSION_AUDIO, GET_RECODE_AUDIO);
        }

        int writeExternalStoragePermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int audioPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
        if (writeExternalStoragePermission == PackageManager.PERMISSION_GRANTED) {
            if (audioPermission == PackageManager.PERMISSION_GRANTED) {

            }
        }
    }
    //endregion

    //region 【权限回调】
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The requests form a chain: the audio result asks for storage, and the storage result
        // asks for ANSWER_PHONE_CALLS. Each step continues whether the previous one was granted or
        // denied, with a toast on denial. A result for REQUEST_CALL_PERMISSION matches no case and
        // is ignored.
        switch (requestCode) {
            case GET_RECODE_AUDIO:
                // An empty grantResults means the request was interrupted, and it is handled the
                // same as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    LogJJ.d(TAG, "录音权限 success");
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_EXTERNAL_STORAGE);
                    }
                } else {
                    CustomToast.showToast(context, "你已拒绝录音权限, 部分功能功能将无法使用");
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_EXTERNAL_STORAGE);

                    }
                }
                int writeExternalStoragePermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                int audioPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
                if (writeExternalStoragePermission == PackageManager.PERMISSION_GRANTED) {
                    if (audioPermission == PackageManager.PERMISSION_GRANTED) {

                    }
                }
                break;
            case REQUEST_WRITE_EXTERNAL_STORAGE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    LogJJ.d(TAG, "读写权限 success");
                    LogJJ.d(TAG, "继续请求通话权限: " + ActivityCompat.checkSelfPermission(this, Manifest.permission.ANSWER_PHONE_CALLS));
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ANSWER_PHONE_CALLS) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ANSWER_PHONE_CALLS}, REQUEST_CALL_PERMISSION);
                    }
                } else {
                    CustomToast.showToast(context, "你已拒绝读写权限, 部分功能功能将无法使用");

                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ANSWER_PHONE_CALLS) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ANSWER_PHONE_CALLS}, REQUEST_CALL_PERMISSION);
                    }
                }
                int writeExternalStoragePermission1 = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                int audioPermission1 = ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
                if (writeExternalStoragePermission1 == PackageManager.PERMISSION_GRANTED) {
                    if (audioPermission1 == PackageManager.PERMISSION_GRANTED) {

                    }
                }
                break;
        }

    }
    //endregion

    //region 【检查权限，未授权则请求】
    public boolean checkReadPermission(String permission, int REQUEST_ID) {
        // Returns true only if the permission is already granted. Otherwise it starts an
        // asynchronous request and returns false at once, so the outcome arrives later in
        // onRequestPermissionsResult under REQUEST_ID.
        boolean permit = false;
        int audioPermission = ContextCompat.checkSelfPermission(this, permission);
        if (audioPermission == PackageManager.PERMISSION_GRANTED) {
            permit = true;
        } else {
            // Only REQUEST_ID values of 1 or 301 get further handling in
            // onRequestPermissionsResult; any other code's result is ignored.
            ActivityCompat.requestPermissions(this, new String[]{permission}, REQUEST_ID);
        }
        return permit;
    }
    //endregion
}
