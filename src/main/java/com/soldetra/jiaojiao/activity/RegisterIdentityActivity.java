/*
 * Final registration step: it loads identity tags from the server and lets the user pick one or
 * more, then posts the registration. The post carries the nickname, sex, head picture, phone
 * number and interest tags received in the Intent. Both network calls reply through the handler,
 * which dispatches on msg.what. A tag reply fills the TagFlowLayout. A registration reply saves
 * the returned user fields in ShareParam and shows an animated message; 1500 ms later it opens
 * HomePageActivity and finishes every activity in LaunchActivity.activities. checkedList, kept by
 * the adapter callbacks, links the tag selection to the submit button.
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
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldetra.jiaojiao.R;
import com.soldetra.jiaojiao.base.BaseActivity;
import com.soldetra.jiaojiao.bean.MsgCodeData;
import com.soldetra.jiaojiao.bean.interest.Interest;
import com.soldetra.jiaojiao.bean.login.Login;
import com.soldetra.jiaojiao.custom.SpringInterpolator;
import com.soldetra.jiaojiao.net.OkHttpUtil;
import com.soldetra.jiaojiao.storage.ShareParam;
import com.soldetra.jiaojiao.util.CustomToast;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 用户注册--选择身份信息界面
 */
public class RegisterIdentityActivity extends BaseActivity {

    /**
     * Set in setContentLayout; the handler uses it for toasts and for ShareParam writes.
     */
    private Context context;

    private LayoutInflater mInflater;
    /**
     * Values handed on by the earlier registration screens; when sent by RegisterInterestActivity,
     * register_interest already ends with a comma.
     */
    private String phoneNumber,register_name,register_interest,register_head;
    /**
     * Stays -1 when the extra is missing, and is then posted as "-1".
     */
    private int register_sex;
    private TextView register_identity_btn_img;
    /**
     * Comma-joined identity tags, built only when the user submits.
     */
    private String register_identity;
    private RelativeLayout register_success_rel;
    private TextView register_success_text;
    /**
     * Serves both as a delayed message code for the handler and as the result code that triggers a
     * tag reload in onActivityResult.
     */
    private final int REGISTER_SUCCESS = 100;          //注册成功

    /**
     * Tag names from the server, in the order the layout shows them.
     */
    private List<String> tagsList = new ArrayList<>();
    /**
     * Names currently selected, in the order they were picked.
     */
    private List<String> checkedList = new ArrayList<>();
    private TagFlowLayout mFlowLayout;

    @Override
    public void setContentLayout(Bundle savedInstanceState) {
        setStatusBarStyle();
        setContentView(R.layout.activity_register_identity);
        context = this;
        // Registered so the REGISTER_SUCCESS branch can finish this screen along with the earlier
        // registration screens.
        LaunchActivity.activities.add(this);
    }

    @Override
    public void dealLogicBeforeInitView() {
        register_name = getIntent().getStringExtra("register_name");
        register_sex = getIntent().getIntExtra("register_sex",-1);
        register_head = getIntent().getStringExtra("register_head");
        register_interest = getIntent().getStringExtra("register_interest");
        phoneNumber = getIntent().getStringExtra("phoneNumber");
    }

    @Override
    public void initView() {

        mInflater = LayoutInflater.from(context);

        mFlowLayout = (TagFlowLayout) findViewById(R.id.id_flowlayout);
        register_identity_btn_img = (TextView) findViewById(R.id.register_identity_btn_img);
        register_success_rel = (RelativeLayout) findViewById(R.id.register_success_rel);
        register_success_text = (TextView) findViewById(R.id.register_success_text);

    }

    @Override
    public void dealLogicAfterInitView() {
        // Asynchronous; the tag layout stays empty until the handler receives the reply.
        getIdentityTags();
        register_identity_btn_img.setOnClickListener(this);

    }

    /**
     * 填充标签数据
     */
    private void initInterestTagsData(final List<String> mVals) {
        // Adapter positions index mVals, so the selection callbacks can map a tapped view back to
        // its tag name.
        mFlowLayout.setAdapter(new TagAdapter<String>(mVals) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                // attachToRoot is false: the view only takes layout params from mFlowLayout and is
                // returned for the adapter to place.
                TextView textView = (TextView) mInflater.inflate(R.layout.item_textview, mFlowLayout, false);
                textView.setText(s);
                textView.setBackgroundResource(R.drawable.circle_textview_bg);
                return textView;
            }

            @Override
            public void onSelected(int position, View view) {
                super.onSelected(position, view);
                view.setBackgroundResource(R.drawable.circle_textview_tianlan_bg_20);
                TextView tv = (TextView) view.findViewById(R.id.item_tag_textview);
                tv.setTextColor(getResources().getColor(R.color.white));
                // After this add the list is non-empty, so the submit button always switches to
                // its active background here.
                checkedList.add(mVals.get(position));
                if (checkedList.size() > 0){
                    register_identity_btn_img.setBackground(getResources().getDrawable(R.drawable.go_use_selected_shape));
                }
            }

            @Override
            public void unSelected(int position, View view) {
                super.unSelected(position, view);
                view.setBackgroundResource(R.drawable.circle_textview_bg);
                TextView tv = (TextView) view.findViewById(R.id.item_tag_textview);
                tv.setTextColor(getResources().getColor(R.color.black));
                // remove(Object) drops the first equal string, so removal goes by name, not
                // position; the button reverts only once nothing is selected.
                checkedList.remove(mVals.get(position));
                if (checkedList.size() == 0){
                    register_identity_btn_img.setBackground(getResources().getDrawable(R.drawable.go_use_shape));
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.register_identity_btn_img:
                // Blocks submission until at least one identity tag is chosen.
                if(checkedList.size()==0){
                    CustomToast.showToast(context,"请选择身份标签!");
                }else{
                    StringBuffer sb = new StringBuffer();
                    for (int i=0;i<checkedList.size();i++){
                        sb.append(checkedList.get(i)+",");
                    }
                    // Drops the trailing comma, e.g. ["student","teacher"] gives
                    // "student,teacher," and then "student,teacher". sb cannot be empty here
                    // because checkedList has at least one item.
                    register_identity = sb.toString().substring(0,sb.length()-1);
                    userRegister();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads the tags only when the returned result code equals REGISTER_SUCCESS (100).
        if (resultCode == REGISTER_SUCCESS){
            getIdentityTags();
        }
    }
    /**
     * 获取身份标签
     */
    private void getIdentityTags() {
        // Requests tags of type "2"; the parsed Interest reaches the handler with msg.what
        // GET_INTEREST_TAG.
        OkHttpUtil.getInstance().netWorkGet(APIUrl.GET_INTEREST_TAG,handler,Interest.class,ConstantUtils.GET_INTEREST_TAG,"type","2");
    }

    /**
     * 创建用户(注册)
     */
    private void userRegister(){
        try {
            // headPic is sent as a JSON string holding the image path and a fixed 150 by 150 size.
            JSONObject obj = new JSONObject();
            obj.put("pic_path",register_head);
            obj.put("pic_width","150");
            obj.put("pic_height","150");
            // The five field names come first and the five values follow in the same order.
            // tagNames joins the comma-terminated interest string with the identity string:
            // "music,travel," + "student" gives "music,travel,student". register_sex+"" turns the
            // int into text.
            OkHttpUtil.getInstance().netWorkPost(APIUrl.USER_REGISTER,handler,Login.class,ConstantUtils.USER_REGISTER,
                    "phone", "headPic", "tagNames", "nickName","sex", phoneNumber,obj.toString(),register_interest + register_identity,register_name,register_sex+"");
        } catch (Exception e) {
            // If building the JSON fails, only a stack trace is printed: no request is sent and
            // the screen stays as it is.
            e.printStackTrace();
        }
    }



    @SuppressLint("HandlerLeak")
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case ConstantUtils.USER_REGISTER:  //用户注册
                    Login register = (Login) msg.obj;
                    if (register != null){
                        // The server's message is shown before the user fields are saved.
                        popAnima(register.getMsg());
                        ShareParam.putStringParam(context,"user_token",register.getData().getToken());

                        ShareParam.putStringParam(context,"user_phone",register.getData().getData().getPhone());
                        ShareParam.putStringParam(context,"user_id",register.getData().getData().getId());
                        ShareParam.putStringParam(context,"user_sex",register.getData().getData().getSex());
                        ShareParam.putStringParam(context,"user_nickName",register.getData().getData().getNickName());
                        ShareParam.putStringParam(context,"user_avatar",register.getData().getData().getHeadPic());
                        ShareParam.putStringParam(context,"user_jjNumber",register.getData().getData().getJjNumber());
                        ShareParam.putStringParam(context,"user_desc",register.getData().getData().getSignature());
                        // Status arrives as a string; parseInt throws NumberFormatException if it
                        // is not a decimal integer, and the delayed navigation below is then never
                        // scheduled.
                        ShareParam.putIntParam(context,"user_status",Integer.parseInt(register.getData().getData().getStatus()));
                        // The 1500 ms delay is longer than the 1000 ms popup animation, so the
                        // message is fully shown before navigation.
                        handler.sendEmptyMessageDelayed(REGISTER_SUCCESS,1500);
                    }
                    break;
                case ConstantUtils.GET_INTEREST_TAG:  //获取身份标签
                    Interest interest = (Interest) msg.obj;
                    if (interest != null){
                        if (interest.getData() != null){
                            for (int i=0;i<interest.getData().size();i++){
                                tagsList.add(interest.getData().get(i).getName());
                            }
                        }
                    }
                    // Runs even when the reply is null or has no data, so the layout shows
                    // whatever tagsList already holds.
                    initInterestTagsData(tagsList);
                    break;
                case ConstantUtils.ERROR_MSG:
                    MsgCodeData msgCodeData = (MsgCodeData) msg.obj;
                    if(msgCodeData != null){
                        // ERROR_MSG carries a MsgCodeData, and its message is shown as a toast.
                        CustomToast.showToast(context,msgCodeData.getMsg());
                    }
                    break;
                case REGISTER_SUCCESS:
                    Intent intent = new Intent();
                    intent.setClass(context, HomePageActivity.class);
                    startActivity(intent);
                    // Finishes every activity the registration screens added to
                    // LaunchActivity.activities, this one included, once HomePageActivity has been
                    // started.
                    for (int i=0;i<LaunchActivity.activities.size();i++){
                        LaunchActivity.activities.get(i).finish();
                    }
                    break;
            }
        }
    };

    private void popAnima(String msg){
        // Reveals the overlay, then grows the text from zero to full size on both axes at once
        // over 1000 ms, eased by a SpringInterpolator.
        register_success_rel.setVisibility(View.VISIBLE);
        register_success_text.setText(msg);
        AnimatorSet as =new AnimatorSet();
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(register_success_text, "scaleX", 0, 1);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(register_success_text, "scaleY", 0, 1);
        as.playTogether(scaleX,scaleY);
        as.setDuration(1000);
        as.setInterpolator(new SpringInterpolator(0.3f));
        as.start();
    }
}
