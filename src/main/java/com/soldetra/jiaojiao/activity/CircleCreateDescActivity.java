/*
 * Second screen of circle creation: it receives the name chosen on the first screen through the
 * "circle_name" extra and collects a description. Next posts the name and description to the
 * server, but only when the description is non-empty. On a reply with code 0, handler broadcasts
 * requestTagList, shows a success overlay with the returned circle number, and sends itself a
 * delayed message. That message arrives 1.5 s later, sets result 100 and finishes, which
 * CircleCreateActivity takes as its signal to close as well.
 */
package com.soldetra.jiaojiao.activity;

import com.soldetra.jiaojiao.net.APIUrl;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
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
import com.soldetra.jiaojiao.bean.group.add.GroupCreate;
import com.soldetra.jiaojiao.custom.SpringInterpolator;
import com.soldetra.jiaojiao.net.ConstantUtils;
import com.soldetra.jiaojiao.net.OkHttpUtil;
import com.soldetra.jiaojiao.storage.ShareParam;
import com.soldetra.jiaojiao.util.CustomToast;

/**
 * 创建圈子页面
 */
public class CircleCreateDescActivity extends BaseActivity {
    private Context             context;
    private ImageView           mine_me_cancle;
    private EditText            mine_me_circle_notice_edit;         // 圈子简介
    private TextView            mine_me_circle_next_text;            // 下一步
    private RelativeLayout      me_circle_create_rel;
    private RelativeLayout      create_group_success_rel;
    private RelativeLayout      create_group_success_child_rel;
    private TextView            create_group_success_text;
    /**
     * Name passed in by CircleCreateActivity; it is null if the extra is absent and is sent to the
     * server as it stands.
     */
    private String              circle_name;
    /**
     * Code of the delayed self-message that closes the screen after the success overlay; as a case
     * in the same switch, it must differ from ConstantUtils.SAVE_GROUP_TAG_BY_UID.
     */
    private final int CREATE_GROUP_SUCCESS = 300;

    @Override
    public void dealLogicBeforeInitView() {
        //获取传过来的圈子名称
        circle_name = getIntent().getStringExtra("circle_name");
    }

    @Override
    public void setContentLayout(Bundle savedInstanceState) {
        setStatusBarStyle();
        setContentView(R.layout.activity_me_circle_create_desc);
        context = this;
        // Joins the list kept by CircleCreateActivity.
        CircleCreateActivity.circleCreateList.add(this);
    }

    @Override
    public void initView() {
        mine_me_cancle = (ImageView) findViewById(R.id.mine_me_cancle);
        mine_me_circle_notice_edit = (EditText) findViewById(R.id.mine_me_circle_notice_edit);
        mine_me_circle_next_text = (TextView) findViewById(R.id.mine_me_circle_next_text);
        me_circle_create_rel = (RelativeLayout) findViewById(R.id.me_circle_create_rel);
        create_group_success_rel = (RelativeLayout) findViewById(R.id.create_group_success_rel);
        create_group_success_child_rel = (RelativeLayout) findViewById(R.id.create_group_success_child_rel);
        create_group_success_text = (TextView) findViewById(R.id.create_group_success_text);
    }

    @Override
    public void dealLogicAfterInitView() {
        mine_me_circle_notice_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override
            public void afterTextChanged(Editable editable) {
                // Only the background changes; the button stays clickable while the field is
                // empty, and onClick checks the length again.
                if (editable.toString().length() > 0) {
                    mine_me_circle_next_text.setBackground(getResources().getDrawable(R.drawable
                            .go_use_selected_shape));
                } else {
                    mine_me_circle_next_text.setBackground(getResources().getDrawable(R.drawable
                            .go_use_shape));
                }
            }
        });
        mine_me_cancle.setOnClickListener(this);
        mine_me_circle_next_text.setOnClickListener(this);
        me_circle_create_rel.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.mine_me_cancle:
                finish();
                break;
            case R.id.mine_me_circle_next_text:
                // Only the description is checked here; the name was validated on the first
                // screen.
                if (mine_me_circle_notice_edit.getText().toString().length() > 0) {
                    createGroup();
                } else {
                    CustomToast.showToast(context, "请输入圈子简介");
                }
                break;
            case R.id.me_circle_create_rel:
                //隐藏键盘
                try {
                    ((InputMethodManager) mine_me_circle_notice_edit.getContext().getSystemService(Context
                            .INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                } catch (Exception e) {
                    // getCurrentFocus() may be null; the resulting NullPointerException is printed
                    // and ignored.
                    e.printStackTrace();
                }
                break;
            default:
        }
    }

    /**
     * 创建圈子
     */
    private void createGroup() {
        // Builds the same request as the first screen, with circle_name as the name value; the
        // reply is delivered to handler.
        OkHttpUtil.getInstance().netWorkPost(APIUrl.SAVE_GROUP_TAG_BY_UID,
                handler, GroupCreate.class, ConstantUtils.SAVE_GROUP_TAG_BY_UID, ShareParam.getStringParam(context,
                        "user_token"), "userId", "groupTagName", "groupNotfiy", ShareParam.getStringParam(context,
                        "user_id"), circle_name, mine_me_circle_notice_edit.getText().toString());
    }

    /**
     * Created during field initialisation on the thread constructing the activity, so its
     * messages, including the delayed one, run on that thread's looper.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ConstantUtils.SAVE_GROUP_TAG_BY_UID: {
                    GroupCreate groupCreate = (GroupCreate) msg.obj;
                    if (groupCreate != null) {
                        // The server message is shown for any reply with a body; on a non-zero
                        // code the screen stays open so the user can try again.
                        CustomToast.showToast(context, groupCreate.getMsg());
                        if (Integer.parseInt(groupCreate.getCode()) == 0) {
                            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent
                                    ("requestTagList"));
                            // Without a number, the overlay keeps whatever text the layout gives
                            // it.
                            if (groupCreate.getData().getNumber() != null) {
                                create_group_success_text.setText("创建成功, 圈子账号: " + groupCreate.getData()
                                        .getNumber());
                            }
                            popAnima("");
                            //隐藏键盘
                            try {
                                ((InputMethodManager) mine_me_circle_notice_edit.getContext().getSystemService(Context
                                        .INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                                        InputMethodManager.HIDE_NOT_ALWAYS);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The 1000 ms pop animation ends before this 1500 ms delay runs out,
                            // so the full-size overlay stays on screen for about half a second
                            // before the screen closes.
                            handler.sendEmptyMessageDelayed(CREATE_GROUP_SUCCESS, 1500);
                        }
                    }
                    break;
                }
                // Result 100 tells CircleCreateActivity to finish and pass 100 on to its own
                // caller.
                case CREATE_GROUP_SUCCESS:
                    Intent intent = new Intent();
                    setResult(100, intent);
                    finish();
                    break;
                default:
            }
        }
    };

    private void popAnima(String str) {
        // The overlay is made visible before the animator starts, so the scaling is seen from its
        // first frame.
        create_group_success_rel.setVisibility(View.VISIBLE);

        AnimatorSet animatorSet = new AnimatorSet();
        // Scales the inner panel from zero to full size on both axes at once; the spring
        // interpolator shapes the motion over the 1000 ms.
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(create_group_success_child_rel, "scaleX", 0f, 1f);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(create_group_success_child_rel, "scaleY", 0f, 1f);
        animatorSet.playTogether(scaleXAnimator, scaleYAnimator);
        animatorSet.setDuration(1000);
        animatorSet.setInterpolator(new SpringInterpolator(0.3f));
        animatorSet.start();
    }
}
