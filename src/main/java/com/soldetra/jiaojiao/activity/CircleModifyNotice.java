/*
 * Lets the user replace a circle's notice and returns the new text to the caller. The circle id,
 * name and current notice arrive as intent extras before the views are built. The save button
 * posts the id, the unchanged name and the edited text, and the reply comes back through the
 * handler. Only a reply with code 0 shows its message, sets result 100 with the text under
 * "noticeStr" and closes the screen.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldetra.jiaojiao.R;
import com.soldetra.jiaojiao.base.BaseActivity;
import com.soldetra.jiaojiao.bean.group.modify.GroupModify;
import com.soldetra.jiaojiao.net.ConstantUtils;
import com.soldetra.jiaojiao.net.OkHttpUtil;
import com.soldetra.jiaojiao.storage.ShareParam;
import com.soldetra.jiaojiao.util.CustomToast;
import com.soldetra.jiaojiao.util.LogJJ;

public class CircleModifyNotice extends BaseActivity {

    private ImageView mine_me_cancle; // 取消按钮

    private EditText mine_me_circle_name_edit; // 修改公告

    private TextView mine_me_circle_next_img;// 保存

    private Context context;

    /**
     * These three fields are read from the launching intent in dealLogicBeforeInitView; id and
     * groupTagName are sent back unchanged in the update request.
     */
    private String id;

    private String groupTagName;

    private String groupNotfiy;

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Intent intent = new Intent();
            GroupModify groupModify;
            switch (msg.what){
                case ConstantUtils.UPDATE_GROUP_TAG_BY_ID:
                    groupModify = (GroupModify) msg.obj;
                    // The reply code is parsed as an integer. Any other code, or a null reply,
                    // keeps the screen open with no result set.
                    if (groupModify != null && groupModify.getCode() != null && Integer.parseInt(groupModify.getCode()) == 0){
                        CustomToast.showToast(context,groupModify.getMsg());
                        // The text is read from the field when the reply arrives, not when the
                        // request was sent.
                        intent.putExtra("noticeStr",mine_me_circle_name_edit.getText().toString());
                        // The caller receives result code 100, not RESULT_OK.
                        setResult(100,intent);
                        finish();
                    }
                    break;
            }
        }
    };

    @Override
    public void setContentLayout(Bundle savedInstanceState) {
        setStatusBarStyle();
        setContentView(R.layout.activity_circle_modify_notice);
        context = this;
    }

    @Override
    public void dealLogicBeforeInitView() {
        id = getIntent().getStringExtra("id");
        groupTagName = getIntent().getStringExtra("groupTagName");
        groupNotfiy = getIntent().getStringExtra("groupNotfiy");
    }

    @Override
    public void initView() {
        mine_me_cancle = (ImageView) findViewById(R.id.mine_me_cancle);
        mine_me_circle_name_edit = (EditText) findViewById(R.id.mine_me_circle_name_edit);
        mine_me_circle_next_img = (TextView) findViewById(R.id.mine_me_circle_next_img);
    }

    @Override
    public void dealLogicAfterInitView() {

        mine_me_circle_name_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The save button switches to the selected background only while the field has
                // text. This changes only its look; the empty check that blocks saving is in
                // onClick.
                if (s.toString().length() > 0){
                    mine_me_circle_next_img.setBackground(getResources().getDrawable(R.drawable.go_use_selected_shape));
                }else {
                    mine_me_circle_next_img.setBackground(getResources().getDrawable(R.drawable.go_use_shape));
                }
            }
        });

        mine_me_cancle.setOnClickListener(this);
        mine_me_circle_next_img.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mine_me_cancle: // 取消按钮
                finish();
                break;
            case R.id.mine_me_circle_next_img: // 确定按钮
                // An empty notice is rejected with a toast and no request is sent.
                if (mine_me_circle_name_edit.getText().toString().length() == 0){
                    CustomToast.showToast(context,"请输入圈子公告!");
                    return;
                }
                modifyGroupNotice();
                break;
        }
    }

    /**
     * 修改圈子公告
     */
    private void modifyGroupNotice(){
        LogJJ.d(TAG,"id=" + id);
        LogJJ.d(TAG,"groupTagName=" + groupTagName);
        LogJJ.d(TAG,"groupNotfiy=" + groupNotfiy);
        // The three parameter names are followed by their values in the same order, so the edited
        // text is sent as groupNotfiy and the reply is handled under UPDATE_GROUP_TAG_BY_ID.
        OkHttpUtil.getInstance().netWorkPost(APIUrl.UPDATE_GROUP_TAG_BY_ID,handler, GroupModify.class,ConstantUtils.UPDATE_GROUP_TAG_BY_ID,
                ShareParam.getStringParam(context,"user_token"),"groupTagId","groupTagName","groupNotfiy",
                id,groupTagName,mine_me_circle_name_edit.getText().toString());
    }
}
