/*
 * Runs the splash screen: it fades in an intro layer, then fades out the title, then routes the
 * user. Until the user agrees to the protocol prompt, the prompt appears after 3 s, and its
 * buttons either close this screen or store the agreement and continue. Once the agreement is
 * stored, a saved token and user id start a server check. The reply to that check, posted to the
 * Handler, picks HomePageActivity or LoginActivity; without a token or user id the user goes
 * straight to login. A local broadcast can interrupt this flow and open HomePageActivity with chat
 * details instead.
 */
package com.soldetra.jiaojiao.activity;

import com.soldetra.jiaojiao.net.APIUrl;
import com.soldetra.jiaojiao.net.ConstantUtils;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soldetra.jiaojiao.R;
import com.soldetra.jiaojiao.base.BaseActivity;
import com.soldetra.jiaojiao.base.BaseApplication;
import com.soldetra.jiaojiao.bean.MsgCode;
import com.soldetra.jiaojiao.custom.SpringInterpolator;
import com.soldetra.jiaojiao.net.OkHttpUtil;
import com.soldetra.jiaojiao.storage.ShareParam;
import com.soldetra.jiaojiao.util.LogJJ;

import java.util.ArrayList;
import java.util.List;

public class LaunchActivity extends BaseActivity {

    /**
     * Assigned in setContentLayout and used as the Context for preferences, animations and the
     * network check.
     */
    private Context context;
    /**
     * Static list shared with LoginActivity; each of the two screens adds itself when it sets its
     * layout, and nothing in these two classes removes entries.
     */
    public static List<Activity> activities = new ArrayList<Activity>();

    /**
     * Layer faded in first; when its fade ends, launch_title_text starts its own fade-out.
     */
    private RelativeLayout login_fade_out_rel;

    private TextView launch_title_text;
    /**
     * Protocol prompt layer, made visible by DELAY_SHOW_POP and hidden again by either of its
     * buttons.
     */
    private RelativeLayout user_protocol_rel;
    private RelativeLayout user_protocol_child_rel;
    private TextView user_protocol_cancel_text;
    private TextView user_protocol_confirm_text;
    private TextView user_protocol_content_text;


    /**
     * Codes for the handler below. The network reply uses 126 (404 when the call fails), so any
     * new code must avoid those as well as these.
     */
    private final int TO_HOMEPAGE = 100;
    private final int TO_LOGIN = 101;
    private final int DELAY_SHOW_POP = 102;

    @Override
    public void setContentLayout(Bundle savedInstanceState) {
        setStatusBarStyle();
        setContentView(R.layout.activity_launch);
        // Must be set here because the later hooks all read context.
        context = this;

        activities.add(this);
    }

    @Override
    public void dealLogicBeforeInitView() {
        // This check only shows a toast; an offline start still goes on to the timers and the
        // token check.
        onNetWork(context);


        try {
            // If registration fails the error is only printed, and "notifyToChatRomm" broadcasts
            // will not reach this screen. onDestroy unregisters it.
            LocalBroadcastManager.getInstance(BaseApplication.mContext).registerReceiver(notifyToChatRommReceiver, new IntentFilter("notifyToChatRomm"));
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public void initView() {
        user_protocol_content_text = (TextView) findViewById(R.id.user_protocol_content_text);
        user_protocol_cancel_text = (TextView) findViewById(R.id.user_protocol_cancel_text);
        user_protocol_confirm_text = (TextView) findViewById(R.id.user_protocol_confirm_text);

        user_protocol_rel = (RelativeLayout) findViewById(R.id.user_protocol_rel);

        login_fade_out_rel = (RelativeLayout) findViewById(R.id.login_fade_out_rel);

        launch_title_text = (TextView) findViewById(R.id.launch_title_text);

        user_protocol_child_rel = (RelativeLayout) findViewById(R.id.user_protocol_child_rel);
    }

    @Override
    public void dealLogicAfterInitView() {

        Animation anim = AnimationUtils.loadAnimation(context, R.anim.fade_in);
        login_fade_out_rel.startAnimation(anim);
        // Keeps the faded-in state once the animation ends instead of snapping back.
        anim.setFillAfter(true);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // Runs only after the first fade finishes, so the two animations play in sequence.
                Animation anim = AnimationUtils.loadAnimation(context, R.anim.fade_out_login);
                launch_title_text.startAnimation(anim);
                anim.setFillAfter(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });

        user_protocol_content_text.setMovementMethod(ScrollingMovementMethod.getInstance());
        // Both prompt buttons are handled by this activity's onClick.
        user_protocol_cancel_text.setOnClickListener(this);
        user_protocol_confirm_text.setOnClickListener(this);


        // "isFirst" is true once the user has agreed to the protocol. With no token or no user id
        // it goes to login after 3 s. With a token and a user id it asks the server whether the
        // token is still valid.
        if (ShareParam.getBooleanParam(context, "isFirst")) {
            // If either stored value is empty there is nothing to check with the server, so the
            // user is sent to login.
            if (ShareParam.getStringParam(context, "user_token").equals("") || ShareParam.getStringParam(context, "user_id").equals("")) {
                handler.sendEmptyMessageDelayed(TO_LOGIN, 3000);
            } else {
                // The stored user id is passed both as the user and as the user searched for, so
                // the server looks up the user's own homepage with the stored token.
                getHomePageByUserId(ShareParam.getStringParam(context, "user_id"), ShareParam.getStringParam(context, "user_id"));
            }
        }

        // The flag is set only when the user agrees, so the prompt shows on each launch until then.
        if (!ShareParam.getBooleanParam(context, "isFirst")) {
            // On a first launch, isFirst is false, so DELAY_SHOW_POP shows the prompt after 3000
            // ms and nothing navigates until a button is pressed.
            handler.sendEmptyMessageDelayed(DELAY_SHOW_POP, 3000);
        }


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_protocol_cancel_text:
                user_protocol_rel.setVisibility(View.GONE);
                // Storing false makes the prompt appear again on the next launch.
                ShareParam.putBooleanParam(context, "isFirst", false);
                finish();
                break;
            case R.id.user_protocol_confirm_text:
                user_protocol_rel.setVisibility(View.GONE);
                ShareParam.putBooleanParam(context, "isFirst", true);
                if (ShareParam.getStringParam(context, "user_token").equals("") || ShareParam.getStringParam(context, "user_id").equals("")) {
                    // Uses the same routing as a later launch, but login opens after 500 ms rather
                    // than 3000 ms.
                    handler.sendEmptyMessageDelayed(TO_LOGIN, 500);
                } else {
                    getHomePageByUserId(ShareParam.getStringParam(context, "user_id"), ShareParam.getStringParam(context, "user_id"));
                }
                break;
        }
    }

    private void popAnima(String msg) {

        user_protocol_rel.setVisibility(View.VISIBLE);

        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(ObjectAnimator.ofFloat(user_protocol_child_rel, "scaleX", 0f, 1.0f),
                ObjectAnimator.ofFloat(user_protocol_child_rel, "scaleY", 0f, 1.0f));
        animSet.setDuration(1000);
        animSet.setInterpolator(new SpringInterpolator(0.3f));
        animSet.start();
    }


    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {

                // result of getHomePageByUserId; 404 is a failed call, with no obj
                case ConstantUtils.ERROR_404:
                case ConstantUtils.GET_HOMEPAGE_BY_USER_ID:

                    // The network helper posts the parsed reply here as msg.obj. A code of 0 goes
                    // to home; a failed call, a missing code or any other code goes to login. A
                    // non-numeric code makes parseInt throw.
                    MsgCode msgCode = (MsgCode) msg.obj;

                    if (msgCode == null || msgCode.getCode() == null) {
                        // Posting TO_LOGIN instead of starting the screen directly keeps every
                        // navigation inside the TO_HOMEPAGE and TO_LOGIN cases.
                        handler.sendEmptyMessageDelayed(TO_LOGIN, 0);
                        return;
                    }

                    // For example, a reply code of "0" posts TO_HOMEPAGE, while "1" or "-1" posts
                    // TO_LOGIN.
                    if (Integer.parseInt(msgCode.getCode()) == 0) {
                        LogJJ.d(TAG, "token 未过期");
                        handler.sendEmptyMessageDelayed(TO_HOMEPAGE, 0);
                    } else {
                        LogJJ.d(TAG, "token 已过期");
                        handler.sendEmptyMessageDelayed(TO_LOGIN, 0);
                    }

                    break;

                case TO_HOMEPAGE:
                    Intent intent = new Intent();
                    intent.setClass(LaunchActivity.this, HomePageActivity.class);

                    startActivity(intent);
                    // Zero animation ids disable the activity transition, so the screen switch is
                    // instant.
                    overridePendingTransition(0, 0);
                    finish();
                    break;
                case TO_LOGIN:
                    Intent intent0 = new Intent();
                    intent0.setClass(LaunchActivity.this, LoginActivity.class);

                    startActivity(intent0);
                    overridePendingTransition(0, 0);
                    finish();
                    break;

                case DELAY_SHOW_POP:

                    user_protocol_rel.setVisibility(View.VISIBLE);

                    // The prompt only fades in here; it does not get a scale animation.
                    Animation anim1 = AnimationUtils.loadAnimation(BaseApplication.mContext, R.anim.fade_in);
                    user_protocol_rel.startAnimation(anim1);

                    break;
            }

        }
    };

    /**
     * Handles the "notifyToChatRomm" local broadcast registered in dealLogicBeforeInitView and
     * replaces the splash screen with HomePageActivity carrying the chat target.
     */
    public class NotifyToChatRommReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent data) {

            // The four extras are copied under the same keys; any missing extra is carried forward
            // as null.
            String userId = data.getStringExtra("userId");
            String receiverId = data.getStringExtra("id");
            String receiverName = data.getStringExtra("title");
            String chat_type = data.getStringExtra("chat_type");

            Intent intent = new Intent();
            intent.putExtra("userId", userId);
            intent.putExtra("id", receiverId);
            intent.putExtra("title", receiverName);
            intent.putExtra("chat_type", chat_type);

            intent.putExtra("notifyToChat", "notifyToChat");

            intent.setClass(LaunchActivity.this, HomePageActivity.class);


            // The marker is also saved through ShareParam, so it is available beyond this one
            // intent.
            ShareParam.putStringParam(context, "notifyToChat", "notifyToChat");


            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();

        }
    }

    /**
     * A single instance is kept so onDestroy unregisters the same object that was registered.
     */
    NotifyToChatRommReceiver notifyToChatRommReceiver = new NotifyToChatRommReceiver();

    @Override
    protected void onDestroy() {
        // Pairs with the registration in dealLogicBeforeInitView; without it, the broadcast
        // manager would keep a reference to this finished activity.
        LocalBroadcastManager.getInstance(BaseApplication.mContext).unregisterReceiver(notifyToChatRommReceiver);
        super.onDestroy();
    }


    private void getHomePageByUserId(String userId, String search_userId) {
        // Sends nothing when the token is empty, so no reply and no navigation follow; both
        // callers check the token before calling.
        if (ShareParam.getStringParam(context, "user_token") != null && !ShareParam.getStringParam(context, "user_token").equals("")) {
            LogJJ.d(TAG, "getHomePageByUserId***");
            // The key names "userId" and "search_userId" pair in order with the two values that
            // follow them.
            OkHttpUtil.getInstance().getHomePageByUserId(APIUrl.GET_HOMEPAGE_BY_USER_ID, handler, MsgCode.class, ConstantUtils.GET_HOMEPAGE_BY_USER_ID,
                    ShareParam.getStringParam(context, "user_token"),
                    "userId",
                    "search_userId",
                    userId,
                    search_userId);
        }
    }


    /**
     * 判断网络状态
     */
    public void onNetWork(final Context context) {

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, and either of these cases
        // shows the toast.
        if (info == null || !info.isAvailable()) {
            Toast.makeText(context, "网络不可用, 请检查网络连接", Toast.LENGTH_SHORT).show();
        }
    }

}
