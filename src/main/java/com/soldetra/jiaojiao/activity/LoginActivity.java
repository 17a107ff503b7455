/*
 * Collects a phone number, checks its format, asks the server to send an SMS code and opens
 * LoginVerifyActivity with the number. An empty or invalid number instead shows a springing error
 * message, which a delayed DISMISS_POP hides after 1 s. When started with isShowTokenTips true,
 * the screen first shows a notice layer that the user closes with its confirm button. The reply to
 * the SMS request comes back through this activity's Handler, which shows the server's message as
 * a toast.
 */
package com.soldetra.jiaojiao.activity;

import com.soldetra.jiaojiao.net.APIUrl;
import com.soldetra.jiaojiao.net.ConstantUtils;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldetra.jiaojiao.R;
import com.soldetra.jiaojiao.base.BaseActivity;
import com.soldetra.jiaojiao.bean.SendSMS;
import com.soldetra.jiaojiao.custom.SpringInterpolator;
import com.soldetra.jiaojiao.net.OkHttpUtil;
import com.soldetra.jiaojiao.util.CustomToast;
import com.soldetra.jiaojiao.util.LogJJ;

public class LoginActivity extends BaseActivity {

    private Context context;
    private RelativeLayout activity_login_rel;

    private EditText login_phone_edit;
    private TextView login_phone_verify;
    private TextView login_phone_view;

    private RelativeLayout tokenPop_rel;
    private TextView tokenPop_confirm_text;

    /**
     * Read from the starting intent; it is false when the extra is absent.
     */
    private boolean isShowTokenTips = false;
    /**
     * Message code for hiding the error layer; it must differ from ConstantUtils.SEND_SMS, which
     * is handled in the same switch.
     */
    public static final int DISMISS_POP = 201;

    private RelativeLayout login_fade_out_rel;

    private RelativeLayout error_msg_rel;
    private TextView error_msg_text;

    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void setContentLayout(Bundle savedInstanceState) {
        setStatusBarStyle();
        setContentView(R.layout.activity_login);
        context = this;

        // Adds this screen to the shared list kept in LaunchActivity.
        LaunchActivity.activities.add(this);


    }

    @Override
    public void dealLogicBeforeInitView() {
        isShowTokenTips = getIntent().getBooleanExtra("isShowTokenTips",false);
    }

    @Override
    public void initView() {
        login_phone_edit = (EditText) findViewById(R.id.login_phone_edit);
        login_phone_verify = (TextView) findViewById(R.id.login_phone_verify);
        login_phone_view = (TextView) findViewById(R.id.login_phone_view);

        activity_login_rel = (RelativeLayout) findViewById(R.id.activity_login_rel);

        tokenPop_rel = (RelativeLayout)findViewById(R.id.tokenPop_rel);
        tokenPop_confirm_text = (TextView)findViewById(R.id.tokenPop_confirm_text);

        login_fade_out_rel = (RelativeLayout)findViewById(R.id.login_fade_out_rel);

        error_msg_rel = (RelativeLayout)findViewById(R.id.error_msg_rel);
        error_msg_text= (TextView)findViewById(R.id.error_msg_text);
    }

    @Override
    public void dealLogicAfterInitView() {

        // A single Animation instance drives all three views, so they fade in together.
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.fade_in);
        login_phone_edit.startAnimation(anim);
        login_phone_view.startAnimation(anim);
        login_phone_verify.startAnimation(anim);

        if(isShowTokenTips){
            tokenPop_rel.setVisibility(View.VISIBLE);
        }

        login_phone_verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input and a number rejected by isMobile both show the same message.
                if (login_phone_edit.getText().toString().length() > 0) {
                    if (isMobile(login_phone_edit.getText().toString())) {
                        // The SMS request is sent and the verify screen is opened at once; the
                        // reply is still handled by this activity's handler, not by
                        // LoginVerifyActivity.
                        smsCodeVerify(login_phone_edit.getText().toString());

                        Intent intent = new Intent();
                        intent.putExtra("phoneNumber", login_phone_edit.getText().toString());
                        intent.setClass(LoginActivity.this, LoginVerifyActivity.class);

                        startActivity(intent);
                        overridePendingTransition(0, 0);
                    } else {
                        popAnima("请输入正确的手机号");
                    }
                } else {
                    popAnima("请输入正确的手机号");
                }
            }
        });
        login_phone_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                LogJJ.d(TAG, "@@@ setOnFocusChangeListener");
            }
        });
        // Tapping the background hides the keyboard, as handled in onClick.
        activity_login_rel.setOnClickListener(this);
        tokenPop_confirm_text.setOnClickListener(this);
    }


    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.activity_login_rel:
                hideKeyboard(login_phone_edit);
                break;

            case R.id.tokenPop_confirm_text:
                tokenPop_rel.setVisibility(View.GONE);
                break;
        }
    }

    private void smsCodeVerify(String phone) {
        hideKeyboard(login_phone_edit);
        // The reply arrives on handler with what set to ConstantUtils.SEND_SMS and a SendSMS
        // object as obj.
        OkHttpUtil.getInstance().netWorkGet(APIUrl.SEND_SMS, handler, SendSMS.class, ConstantUtils.SEND_SMS, "phone", phone);
    }


    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {

                // result of smsCodeVerify
                case ConstantUtils.SEND_SMS:
                    SendSMS sendSMS = (SendSMS) msg.obj;
                    // Codes 0 and -1 both show the server's message when there is one, and any
                    // other code shows nothing. A null or non-numeric code makes parseInt throw.
                    if (Integer.parseInt(sendSMS.getCode()) == 0) {
                        if (sendSMS.getMsg() != null) {
                            CustomToast.showToast(context, sendSMS.getMsg());
                        }
                    }
                    if (Integer.parseInt(sendSMS.getCode()) == -1) {
                        if (sendSMS.getMsg() != null) {
                            CustomToast.showToast(context, sendSMS.getMsg());
                        }
                    }
                    break;

                case DISMISS_POP:
                    error_msg_rel.setVisibility(View.GONE);
                    break;
            }

        }
    };

    private void popAnima(String msg) {

        error_msg_rel.setVisibility(View.VISIBLE);
        error_msg_text.setText(msg);

        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(ObjectAnimator.ofFloat(error_msg_text, "scaleX", 0f, 1.0f),
                ObjectAnimator.ofFloat(error_msg_text, "scaleY", 0f, 1.0f));
        animSet.setDuration(1000);
        animSet.setInterpolator(new SpringInterpolator(0.3f));
        animSet.start();

        // Because 1000 ms matches the animation length, the message springs from scale 0 to 1 and
        // is hidden as it reaches full size.
        handler.sendEmptyMessageDelayed(DISMISS_POP, 1000);
    }

    /**
     * Runs a countdown on login_phone_verify: each tick blocks clicks and shows the whole seconds
     * left, and onFinish restores the label and re-enables clicks.
     */
    class CustomCountDownTimer extends CountDownTimer {

        public CustomCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

            login_phone_verify.setClickable(false);
            // Integer division rounds down, so 59 500 ms remaining shows as 59.
            login_phone_verify.setText(millisUntilFinished / 1000 + "秒后重新获取");
        }

        @Override
        public void onFinish() {

            login_phone_verify.setText("获取验证码");
            login_phone_verify.setClickable(true);
        }
    }

}
