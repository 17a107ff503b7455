/*
 * Completes an SMS login for the phone number passed in the launching intent. On entry a
 * one-minute countdown locks the resend button. Typing the sixth character sends the phone and
 * code to the login endpoint, and the resend button asks for a new code. Both requests reply
 * through the shared handler, keyed by ConstantUtils.SEND_SMS or ConstantUtils.LOGIN. Depending on
 * the reply, it restarts the countdown, saves the profile and opens the home page, sends a first
 * login to avatar setup, or shows the server's message.
 */
package com.soldetra.jiaojiao.activity;

import com.soldetra.jiaojiao.net.APIUrl;
import com.soldetra.jiaojiao.net.ConstantUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldetra.jiaojiao.R;
import com.soldetra.jiaojiao.base.BaseActivity;
import com.soldetra.jiaojiao.bean.SendSMS;
import com.soldetra.jiaojiao.bean.login.Login;
import com.soldetra.jiaojiao.net.OkHttpUtil;
import com.soldetra.jiaojiao.storage.ShareParam;
import com.soldetra.jiaojiao.util.CustomToast;

public class LoginVerifyActivity extends BaseActivity
{
    private TextView login_phone_verify,login_phone_verify_view;
    private EditText login_phone_verify_edit;
    private RelativeLayout activity_verify_rel;
    private TextView login_phone_verify_error_text;
    private Context context;
    /**
     * Read once from the intent extra phoneNumber, before the views are looked up. It is sent with
     * every code request and login, and passed on to RegisterHeadActivity on a first login.
     */
    private String phoneNumber;
    private ImageView verify_cancel;
    @Override
    public void setContentLayout(Bundle savedInstanceState)
    {
        setStatusBarStyle();
        setContentView(R.layout.activity_verify);
        context=this;
        LaunchActivity.activities.add(this);
    }

    @Override
    public void dealLogicBeforeInitView()
    {
        phoneNumber=getIntent().getStringExtra("phoneNumber");
    }

    @Override
    public void initView()
    {
        login_phone_verify=findViewById(R.id.login_phone_verify);//获取验证码
        login_phone_verify_edit=findViewById(R.id.login_phone_verify_edit);//输入验证码
        login_phone_verify_view=findViewById(R.id.login_phone_verify_view);//提示信息
        activity_verify_rel=findViewById(R.id.activity_verify_rel);//点击空白处收回键盘
        login_phone_verify_error_text=findViewById(R.id.login_phone_verify_error_text);//验证码错误提示
        verify_cancel=findViewById(R.id.verify_cancel);//返回上一页
    }

    @Override
    public void dealLogicAfterInitView()
    {
        login_phone_verify_edit.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_in));
        // Starts counting at once in 1000 ms steps, so the resend button stays unclickable for the
        // first 60 seconds on this screen.
        CustomCountDownTimer countDownTimer = new CustomCountDownTimer(60000, 1000);//设置一分钟
        countDownTimer.start();

        //获得焦点时显示提示信息
        login_phone_verify_edit.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View view, boolean b)
            {
                // The flag is ignored, so losing focus also leaves the hint visible.
                login_phone_verify_view.setVisibility(View.VISIBLE);
            }
        });


        //输入满6位后自动登录
        login_phone_verify_edit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Runs on every edit but logs in only at exactly 6 characters. Typing the sixth
                // digit sends the code and a seventh does not. Deleting back down to six sends the
                // six that remain.
                if (s.toString().length()==6)
                    loginByPhoneSms(phoneNumber,login_phone_verify_edit.getText().toString());
            }
        });

        login_phone_verify.setOnClickListener(this);
        activity_verify_rel.setOnClickListener(this);
        verify_cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.login_phone_verify:
                // The countdown restarts only if the server answers with code 0 and a message.
                smsCodeVerify(phoneNumber);
                break;
            case R.id.activity_verify_rel:
                hideKeyboard(login_phone_verify_edit);
                break;
            case R.id.verify_cancel:
                this.finish();
                break;
        }
    }

    /**
     * An inner class, so each instance can reach login_phone_verify and drive its text and
     * clickability.
     */
    class CustomCountDownTimer extends CountDownTimer
    {
        public CustomCountDownTimer(long millisInFuture, long countDownInterval)
        {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished)
        {
            login_phone_verify.setClickable(false);
            // Integer division drops the fraction, so with 45600 ms left the button reads
            // 45秒后重新获取. Disabling the button on every tick keeps it locked for the whole
            // countdown.
            login_phone_verify.setText(millisUntilFinished / 1000  + "秒后重新获取");
        }

        @Override
        public void onFinish()
        {
            // 倒计时结束后恢复获取验证码按钮
            login_phone_verify.setText("获取验证码");
            login_phone_verify.setClickable(true);
        }
    }

    //按返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Finishes on the back key's down event and still hands the event to the superclass.
        if (keyCode==KeyEvent.KEYCODE_BACK&&event.getAction()==KeyEvent.ACTION_DOWN)
        {
            this.finish();
        }
        return super.onKeyDown(keyCode,event);
    }

    //验证码请求结果
    @SuppressLint("HandlerLeak")
    Handler handler=new Handler()
    {
        // The Handler is built without a Looper while the activity is constructed, so it binds to
        // the main thread and these view updates run there. msg.obj is cast to the bean class that
        // the request passed alongside the matching what code.
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);

            Intent intent=new Intent();
            switch (msg.what)
            {
                case ConstantUtils.SEND_SMS:
                    SendSMS sendSMS= (SendSMS) msg.obj;
                    if (sendSMS!=null)
                    {
                        // The code string is parsed to an int. 0 means the code was sent and -1
                        // means it failed; any other value does nothing.
                        if (Integer.parseInt(sendSMS.getCode())==0)
                        {
                            if (sendSMS.getMsg()!=null)
                            {
                                CustomToast.showToast(context,sendSMS.getMsg());
                                // A fresh timer locks the button for another minute, because the
                                // one started on entry is not reused.
                                new CustomCountDownTimer(60000, 1000).start();
                            }
                        }else if (Integer.parseInt(sendSMS.getCode())==-1){
                            if (sendSMS.getMsg()!=null)
                            {
                                //获取验证码失败
                                CustomToast.showToast(context,sendSMS.getMsg());
                            }
                        }
                    }
                    break;
                case ConstantUtils.LOGIN:
                    //验证码登录结果
                    Login login= (Login) msg.obj;
                    // Code 0 is success, 1 a first login, -1 a rejected code and -2 a failure that
                    // closes the screen. Any other code does nothing.
                    if (login.getCode()!=null)
                    {
                        if (Integer.parseInt(login.getCode())==0)
                        {
                            if (login.getData()!=null)
                            {
                                // The token is saved even if the profile below is null.
                                // MineMeActivity reads these user_* keys back.
                                ShareParam.putStringParam(context,"user_token",login.getData().getToken());
                                if (login.getData().getData()!=null)
                                {
                                    ShareParam.putStringParam(context,"user_phone",login.getData().getData().getPhone());
                                    ShareParam.putStringParam(context,"user_id",login.getData().getData().getId());
                                    ShareParam.putStringParam(context,"user_sex",login.getData().getData().getSex());
                                    ShareParam.putStringParam(context,"user_nickName",login.getData().getData().getNickName());
                                    ShareParam.putStringParam(context,"user_avatar",login.getData().getData().getHeadPic());
                                    ShareParam.putStringParam(context,"user_jjNumber",login.getData().getData().getJjNumber());
                                    ShareParam.putStringParam(context,"user_desc",login.getData().getData().getSignature());
                                    // Only a status that parses to 0 leads to the home page. With
                                    // any other status, or a null one, the data is saved but the
                                    // user stays here.
                                    if (login.getData().getData().getStatus()!=null&&Integer.parseInt(login.getData().getData().getStatus())==0)
                                    {
                                        ShareParam.putIntParam(context,"user_status",Integer.parseInt(login.getData().getData().getStatus()));//存储状态
                                        intent.setClass(LoginVerifyActivity.this, HomePageActivity.class);
                                        startActivity(intent);
                                        LoginVerifyActivity.this.finish();
                                    }
                                }
                            }
                        }else if (Integer.parseInt(login.getCode())==1)
                        {
                            //首次登录需要头像和昵称
                            intent.putExtra("phoneNumber",phoneNumber);
                            // This screen is not finished here, so leaving the setup screen
                            // returns to it.
                            intent.setClass(LoginVerifyActivity.this, RegisterHeadActivity.class);
                            startActivity(intent);
                        }else if (Integer.parseInt(login.getCode())==-1)
                        {
                            if (login.getMsg()!=null)
                            {
                                CustomToast.showToast(context,login.getMsg());
                                // The message is also written under the input, where it stays
                                // after the toast is gone.
                                login_phone_verify_error_text.setText(login.getMsg());
                            }
                        }else if (Integer.parseInt(login.getCode())==-2)
                        {
                            //登录异常
                            if (login.getMsg()!=null)
                            {
                                CustomToast.showToast(context,login.getMsg());
                            }
                            // Unlike the -1 case, which lets the user type the code again, this
                            // closes the screen.
                            LoginVerifyActivity.this.finish();
                        }
                    }
                    break;
            }
        }
    };

    //获取验证码
    private void smsCodeVerify(String phoneNumber)
    {
        //收回键盘
        hideKeyboard(login_phone_verify_edit);
        // The number is sent under the parameter name phone, and the reply returns to handler as a
        // SendSMS with what SEND_SMS.
        OkHttpUtil.getInstance().netWorkGet(APIUrl.SEND_SMS, handler, SendSMS.class,ConstantUtils.SEND_SMS,"phone",phoneNumber);
    }

    //验证码登录
    private void loginByPhoneSms(String phoneNumber,String msgCode)
    {
        // The code goes out under the name msmCode next to phone, and the reply reaches handler as
        // a Login with what LOGIN.
        OkHttpUtil.getInstance().login(APIUrl.USER_LOGIN, handler, Login.class,ConstantUtils.LOGIN,"phone","msmCode",phoneNumber,msgCode);
    }
}
