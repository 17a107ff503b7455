/*
 * Asks how many people a broadcast should reach and returns that number to the calling screen. The
 * number of people found comes in as the "peopleNum" extra, and today's remaining quota is fetched
 * once from the server into surplusCount. A text watcher switches the confirm icon between active
 * and inactive as the user types. Confirming checks the count against both limits and returns it
 * as the "people_num" string extra with result code 100.
 */
package com.soldetra.jiaojiao.activity;

import com.soldetra.jiaojiao.net.APIUrl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldetra.jiaojiao.R;
import com.soldetra.jiaojiao.base.BaseActivity;
import com.soldetra.jiaojiao.bean.surplus.Surplus;
import com.soldetra.jiaojiao.net.OkHttpUtil;
import com.soldetra.jiaojiao.storage.ShareParam;
import com.soldetra.jiaojiao.util.CustomToast;
import com.soldetra.jiaojiao.util.LogJJ;

public class GroupPeopleActivity extends BaseActivity {
    private EditText group_people_edit;
    private ImageView register_is_active_img;
    private ImageView group_cancel;
    /**
     * Number of people found, read from the intent; -1 when the extra is missing.
     */
    private int peopleNum;
    private Context context;
    private TextView group_people_balance_text;
    /**
     * Stays 0 until the quota reply arrives. Until then every positive count fails the quota check
     * in onClick.
     */
    private int surplusCount=0;
    private RelativeLayout activity_group_people_rel;
    private TextView accept_people_text;

    @Override
    public void setContentLayout(Bundle savedInstanceState) {
        setStatusBarStyle();
        setContentView(R.layout.activity_group_people);
        context=this;
    }

    @Override
    public void dealLogicBeforeInitView() {
        // The quota request starts before the views are looked up; the handler only writes to the
        // balance text when the reply arrives.
        getSurplusByUserId();
        peopleNum=getIntent().getIntExtra("peopleNum",-1);
        LogJJ.d(TAG,"peopleNum:"+peopleNum);
    }

    @Override
    public void initView() {
        group_people_edit=findViewById(R.id.group_people_edit);
        register_is_active_img=findViewById(R.id.register_is_active_img);
        group_cancel=findViewById(R.id.group_cancel);
        group_people_balance_text=findViewById(R.id.group_people_balance_text);
        activity_group_people_rel=findViewById(R.id.activity_group_people_rel);
        accept_people_text=findViewById(R.id.accept_people_text);
    }

    @Override
    public void dealLogicAfterInitView() {
        // The field is prefilled only for a positive count, so the -1 default leaves it empty.
        if(peopleNum>0){
            group_people_edit.setText(""+peopleNum);

        }
        group_people_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // The icon is active only for text that parses to a positive int. For example,
                    // "05" is active. Text that is not a number, or too large for an int, throws;
                    // the icon then keeps its previous image.
                    if (s.toString().length() > 0 && Integer.parseInt(s.toString()) > 0) {
                        register_is_active_img.setImageResource(R.drawable.register_head_active);
                    } else {
                        register_is_active_img.setImageResource(R.drawable.register_head_no_active);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This is an exact string match: "0" shows the hint, but "00" hides it while the
                // icon stays inactive.
                if(s.toString().equals("0")){
                    accept_people_text.setVisibility(View.VISIBLE);
                }else{
                    accept_people_text.setVisibility(View.INVISIBLE);
                }
            }
        });
        group_cancel.setOnClickListener(this);
        register_is_active_img.setOnClickListener(this);
        activity_group_people_rel.setOnClickListener(this);
    }

    @SuppressLint("HandlerLeak")
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message is treated as the quota reply; msg.what is not checked.
            Surplus surplus=(Surplus)msg.obj;
            if(surplus!=null&&surplus.getData()!=null&&surplus.getData().getSurplus()!=null){
                surplusCount=Integer.parseInt(surplus.getData().getSurplus());
                group_people_balance_text.setText("今日广播剩余额度: "+surplusCount+"人次");
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Created for every click, but only the confirm branch fills it in and returns it.
        Intent intent=new Intent();
        switch (v.getId()){
            case R.id.register_is_active_img:{
                try {
                    InputMethodManager imm = (InputMethodManager) group_people_edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(group_people_edit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    // The checks run in order: a positive count, then no more than the remaining
                    // quota, then no more than the people found. For example, with a quota of 20
                    // and 15 people found, entering 18 passes the quota check but fails the
                    // people-found check.
                    if(group_people_edit.getText().toString().length()>0&&Integer.parseInt(group_people_edit.getText().toString())>0){

                    }else {
                        CustomToast.showToast(context, "请输入要发送的人数!");
                        return;
                    }
                    if(Integer.parseInt(group_people_edit.getText().toString())>surplusCount){
                        CustomToast.showToast(context, "次数大于今日剩余人次");
                        return;
                    }
                    if(Integer.parseInt(group_people_edit.getText().toString())>peopleNum){
                        CustomToast.showToast(context,"不得大于找到的人数");
                        return;
                    }
                    intent.putExtra("people_num",group_people_edit.getText().toString());
                    // The count goes back as the text the user typed, under result code 100;
                    // cancel closes without setting a result.
                    setResult(100,intent);
                    finish();
                }catch(Exception e){
                    e.printStackTrace();
                }
                break;
            }
            case R.id.group_cancel:{
                finish();
                break;
            }
            case R.id.activity_group_people_rel:{
                try {
                    // Hides the keyboard when the background is tapped; if nothing has focus,
                    // getCurrentFocus() returns null and the resulting exception is only logged.
                    InputMethodManager imm = (InputMethodManager) group_people_edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                }catch(Exception e){
                    e.printStackTrace();
                }
                break;
            }
            default:break;
        }
    }

    private void getSurplusByUserId(){
        // Passes 108 as the reply's message code; the handler above accepts any code.
        OkHttpUtil.getInstance().netWorkGet(APIUrl.GET_SURPLUS_BY_USERID,handler,Surplus.class,108,ShareParam.getStringParam(context,"user_token"),
                "userId",ShareParam.getStringParam(context,"user_id"));
    }
}
