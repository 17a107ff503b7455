/*
 * Shows the user's credit score and today's broadcast quota. On setup a single request with the
 * stored user token and user id asks for the credit data. The reply comes back to the handler,
 * which plays the score as an animated number, picks a label and a ring image from it, and fills
 * in today's total and remaining quota. Only the back button is wired; it closes the screen.
 */
package com.soldetra.jiaojiao.activity;

import com.soldetra.jiaojiao.net.APIUrl;
import com.soldetra.jiaojiao.net.ConstantUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldetra.jiaojiao.R;
import com.soldetra.jiaojiao.base.BaseActivity;
import com.soldetra.jiaojiao.bean.credit.Credit;
import com.soldetra.jiaojiao.custom.anim_textview.RunningTextView;
import com.soldetra.jiaojiao.net.OkHttpUtil;
import com.soldetra.jiaojiao.storage.ShareParam;

public class CreditMainActivity extends BaseActivity {
    private ImageView tag_cancel;
    private Context context;
    private RunningTextView credit_text;
    private TextView credit_today_count_text;
    private TextView credit_today_yue_text;
    private TextView credit_appraise_text;
    private ImageView credit_text_circle_image;

    @Override
    public void setContentLayout(Bundle savedInstanceState) {
        setStatusBarStyle();
        setContentView(R.layout.activity_credit);
        context=this;
    }

    @Override
    public void dealLogicBeforeInitView() {

    }

    @Override
    public void initView() {
        tag_cancel=findViewById(R.id.tag_cancel);
        credit_text=findViewById(R.id.credit_text);
        credit_today_count_text=findViewById(R.id.credit_today_count_text);
        credit_today_yue_text=findViewById(R.id.credit_today_yue_text);
        credit_appraise_text=findViewById(R.id.credit_appraise_text);
        credit_text_circle_image=findViewById(R.id.credit_text_circle_image);
    }

    @Override
    public void dealLogicAfterInitView() {
        // Sends the request before wiring the click listener; the reply is delivered later through
        // the handler, so the order has no effect on the result.
        getSurplusByUserId();
        tag_cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tag_cancel:{
                finish();
                break;
            }
            default:break;
        }
    }

    @SuppressLint("HandlerLeak")
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                // credit and today's quota of the user
                case ConstantUtils.GET_SURPLUS_BY_USERID:{
                    Credit credit=(Credit)msg.obj;
                    // The credit must be present, because it is parsed to an int; a non-numeric
                    // value would throw from parseInt.
                    if(credit!=null&&credit.getData()!=null&&credit.getData().getCredit()!=null){
                        credit_text.playNumber(Integer.parseInt(credit.getData().getCredit()));
                        credit_text.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_in_credit));
                        // The threshold is inclusive. A score of 65 gets the poor-record label and
                        // credit_55 image; 66 gets the good-record label and credit_60.
                        if(Integer.parseInt(credit.getData().getCredit())<=65){
                            credit_appraise_text.setText("你的信用记录较差");
                            credit_text_circle_image.setImageResource(R.drawable.credit_55);

                        }else{
                            credit_appraise_text.setText("你的信用记录良好");
                            credit_text_circle_image.setImageResource(R.drawable.credit_60);
                        }

                        // Total and surplus are each shown only when present; a missing one keeps
                        // whatever the layout shows for that field.
                        if(credit.getData().getTotal()!=null){
                            credit_today_count_text.setText("今日额度："+credit.getData().getTotal()+"人次");
                        }
                        if(credit.getData().getSurplus()!=null){
                            credit_today_yue_text.setText("今日余额："+credit.getData().getSurplus()+"人次");
                        }

                    }
                    break;
                }
                // Any other message code is ignored.
                default:break;
            }
        }
    };

    private void getSurplusByUserId(){
        OkHttpUtil.getInstance().getSurplusByUserId(APIUrl.GET_SURPLUS_BY_USERID,handler,Credit.class,ConstantUtils.GET_SURPLUS_BY_USERID,ShareParam.getStringParam(context,"user_token"),
                "userId",ShareParam.getStringParam(context,"user_id"));
    }
}
