/*
 * Interest-tag step of registration: it fetches tags of type "1" and shows them in a TagFlowLayout
 * for multi-selection. On submit it forwards the phone number, nickname, sex and head picture it
 * received, plus the selected tags, to RegisterIdentityActivity. The adapter callbacks keep
 * checkedList in step with the selection and switch the submit image between active and inactive.
 * The handler turns the server reply into the list the adapter shows.
 */
package com.soldetra.jiaojiao.activity;

import com.soldetra.jiaojiao.net.APIUrl;
import com.soldetra.jiaojiao.net.ConstantUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldetra.jiaojiao.R;
import com.soldetra.jiaojiao.base.BaseActivity;
import com.soldetra.jiaojiao.bean.interest.Interest;
import com.soldetra.jiaojiao.net.OkHttpUtil;
import com.soldetra.jiaojiao.util.CustomToast;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户注册--选择兴趣标签界面
 */
public class RegisterInterestActivity extends BaseActivity {

    private Context context;

    private LayoutInflater mInflater;
    private String phoneNumber,register_name,register_head;
    private int register_sex;
    /**
     * Submit image; its drawable shows whether any tag is currently selected.
     */
    private ImageView register_interest_btn_img;

    private List<String> tagsList = new ArrayList<>();
    /**
     * Selected tag names, in the order they were picked.
     */
    private List<String> checkedList = new ArrayList<>();
    private TagFlowLayout mFlowLayout;

    @Override
    public void setContentLayout(Bundle savedInstanceState) {
        setStatusBarStyle();
        setContentView(R.layout.activity_register_interest);
        context = this;
        // Registered so the success branch of RegisterIdentityActivity can finish this screen too.
        LaunchActivity.activities.add(this);
    }

    @Override
    public void dealLogicBeforeInitView() {
        register_name = getIntent().getStringExtra("register_name");
        // Stays -1 when the extra is missing and is passed on unchanged.
        register_sex = getIntent().getIntExtra("register_sex",-1);
        register_head = getIntent().getStringExtra("register_head");
        phoneNumber = getIntent().getStringExtra("phoneNumber");
    }

    @Override
    public void initView() {

        mInflater = LayoutInflater.from(RegisterInterestActivity.this);

        mFlowLayout = (TagFlowLayout) findViewById(R.id.id_flowlayout);
        register_interest_btn_img = (ImageView) findViewById(R.id.register_interest_btn_img);

    }

    @Override
    public void dealLogicAfterInitView() {
        getInterestTags();
        register_interest_btn_img.setOnClickListener(this);

    }

    /**
     * 填充标签数据
     */
    private void initInterestTagsData(final List<String> mVals) {
        // Adapter positions index mVals, so onSelected and unSelected map a view back to its tag
        // name.
        mFlowLayout.setAdapter(new TagAdapter<String>(mVals) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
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
                // After this add the list is non-empty, so the image always switches to the active
                // drawable here.
                checkedList.add(mVals.get(position));
                if (checkedList.size() > 0){
                    register_interest_btn_img.setImageResource(R.drawable.register_head_active);
                }
            }

            @Override
            public void unSelected(int position, View view) {
                super.unSelected(position, view);
                view.setBackgroundResource(R.drawable.circle_textview_bg);
                TextView tv = (TextView) view.findViewById(R.id.item_tag_textview);
                tv.setTextColor(getResources().getColor(R.color.black));
                // Removes the first equal name; the image reverts only when nothing is left
                // selected.
                checkedList.remove(mVals.get(position));
                if (checkedList.size() == 0){
                    register_interest_btn_img.setImageResource(R.drawable.register_head_no_active);
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.register_interest_btn_img:
                // Blocks moving on until at least one interest tag is picked.
                if(checkedList.size()==0){
                    CustomToast.showToast(context,"请选择兴趣标签!");
                }else{
                    StringBuffer sb = new StringBuffer();
                    for (int i=0;i<checkedList.size();i++){
                        // Every name gets a trailing comma, e.g. ["music","travel"] gives
                        // "music,travel,". RegisterIdentityActivity appends its identity tags
                        // straight after it, forming one comma-separated list.
                        sb.append(checkedList.get(i)+",");
                    }
                    Intent intent = new Intent();
                    intent.putExtra("phoneNumber",phoneNumber);
                    intent.putExtra("register_name", register_name);
                    intent.putExtra("register_sex", register_sex);
                    intent.putExtra("register_head",register_head);
                    intent.putExtra("register_interest",sb.toString());
                    intent.setClass(this,RegisterIdentityActivity.class);
                    // This screen is not finished here; it stays open until the success branch of
                    // RegisterIdentityActivity finishes everything in LaunchActivity.activities.
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * 获取兴趣标签
     */
    private void getInterestTags() {
        // Requests tags of type "1"; the reply reaches the handler with msg.what GET_INTEREST_TAG.
        OkHttpUtil.getInstance().netWorkGet(APIUrl.GET_INTEREST_TAG,handler,Interest.class,ConstantUtils.GET_INTEREST_TAG,"type","1");
    }


    @SuppressLint("HandlerLeak")
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == ConstantUtils.GET_INTEREST_TAG){  //获取兴趣标签
                Interest interest = (Interest) msg.obj;
                if (interest != null){
                    if (interest.getData() != null){
                        for (int i=0;i<interest.getData().size();i++){
                            tagsList.add(interest.getData().get(i).getName());
                        }
                    }
                }
                // Called even for a null reply, which leaves the layout showing whatever tagsList
                // already holds.
                initInterestTagsData(tagsList);
            }

        }
    };
}
