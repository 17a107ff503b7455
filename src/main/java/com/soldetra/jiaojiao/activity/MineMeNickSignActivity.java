/*
 * Edits the user's profile signature, under a title set in code. The current text arrives in the
 * "signStr" extra and fills the field. Saving sends it in the signature slot of the shared user
 * info update, with headPic, nickName and sex left empty. On code 0 the handler stores it as
 * user_desc, returns it under "signStr" with result 102, and finishes.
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
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldetra.jiaojiao.R;
import com.soldetra.jiaojiao.base.BaseActivity;
import com.soldetra.jiaojiao.bean.MsgCode;
import com.soldetra.jiaojiao.net.OkHttpUtil;
import com.soldetra.jiaojiao.storage.ShareParam;
import com.soldetra.jiaojiao.util.CustomToast;

/**
 *   jiaojiao  签名
*/
public class MineMeNickSignActivity  extends BaseActivity {

    private ImageView mine_me_cancle;
    private EditText mine_me_nickname_edit;
    private ImageView mine_me_nickname_img;
    private Context context;

    private String signStr;
    private RelativeLayout mine_sign_rel;
    private TextView group_people_count_text;

    @Override
    public void setContentLayout(Bundle savedInstanceState) {
        setStatusBarStyle();
        setContentView(R.layout.activity_me_mine_sign);
        context = this;
    }

    @Override
    public void dealLogicBeforeInitView() {
        signStr = getIntent().getStringExtra("signStr");
    }

    @Override
    public void initView() {
        mine_me_cancle = (ImageView) findViewById(R.id.mine_me_cancle);
        mine_me_nickname_edit = (EditText) findViewById(R.id.mine_me_nickname_edit);
        mine_me_nickname_img = (ImageView) findViewById(R.id.mine_me_nickname_img);
        group_people_count_text = (TextView) findViewById(R.id.group_people_count_text);

        mine_sign_rel = (RelativeLayout) findViewById(R.id.mine_sign_rel);
    }

    @Override
    public void dealLogicAfterInitView() {

        group_people_count_text.setText("个人简介");

        // A null or empty extra leaves the field blank; otherwise the cursor goes after the last
        // character.
        if (signStr != null && signStr.length() > 0) {
            mine_me_nickname_edit.setText(signStr);
            mine_me_nickname_edit.setSelection(signStr.length());
        }

        mine_me_nickname_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Only toggles the save icon's drawable; onClick still checks for empty text
                // before saving.
                if (s.toString().length() > 0) {

                    mine_me_nickname_img.setImageResource(R.drawable.register_head_active);

                } else {

                    mine_me_nickname_img.setImageResource(R.drawable.register_head_no_active);

                }

            }
        });

        mine_me_cancle.setOnClickListener(this);
        mine_me_nickname_img.setOnClickListener(this);
        // A tap on mine_sign_rel, the area around the field, reaches onClick and hides the
        // keyboard.
        mine_sign_rel.setOnClickListener(this);

    }


    //禁止EditText输入空格
    public void setEditTextInhibitInputSpace(EditText editText) {
        // Rejects an insertion only when it is exactly one space; a paste or suggestion with
        // spaces among other chars passes. Returning null keeps the input as typed, while "" drops
        // it. LengthFilter(20) then caps the field at 20 chars, and setFilters replaces any
        // filters already on the field.
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (source.equals(" "))
                    return "";
                return null;
            }
        };
        editText.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(20)});
    }

    /**
     * 点击事件监听处理
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.mine_me_cancle:   //返回

                finish();
                break;
            case R.id.mine_me_nickname_img:   //保存

                // Empty text gives a toast; only non-empty text is sent.
                if (mine_me_nickname_edit.getText().toString().length() > 0) {
                    updateSignature();
                } else {
                    CustomToast.showToast(context, "请输入个人简介!");
                }

                break;

            case R.id.mine_sign_rel:   //点击黑色区域 关闭键盘

                try {
                    InputMethodManager imm = (InputMethodManager) mine_me_nickname_edit.getContext().getSystemService(INPUT_METHOD_SERVICE);
                    // getCurrentFocus returns null when no view has focus; the exception that
                    // follows is caught and printed, so the tap does nothing.
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }


    /**
     * Handles only UPDATE_USER_INFO. Code "0" stores the field text as user_desc and returns it
     * under "signStr" with result 102 before finishing. Any server message is toasted.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {

                case ConstantUtils.UPDATE_USER_INFO:
                    MsgCode code = (MsgCode) msg.obj;
                    if (code != null) {
                        if (code.getCode() != null) {

                            if (Integer.parseInt(code.getCode()) == 0) {

                                Intent intent = new Intent();
                                intent.putExtra("signStr",mine_me_nickname_edit.getText().toString());

                                ShareParam.putStringParam(context, "user_desc", mine_me_nickname_edit.getText().toString());
                                setResult(102,intent);
                                finish();
                            }

                        }
                        if (code.getMsg() != null) {
                            CustomToast.showToast(context, code.getMsg());
                        }
                    }

                    break;
            }
        }
    };

    //更新个人简介
    private void updateSignature() {
        // Values pair with the key list by position: user_id, empty headPic, empty nickName, the
        // signature text, and empty sex. The user_token goes in ahead of the keys.
        OkHttpUtil.getInstance().updateHeadPic(APIUrl.UPDATE_USER_INFO, handler, MsgCode.class, ConstantUtils.UPDATE_USER_INFO,
                ShareParam.getStringParam(context, "user_token"), "userId", "headPic", "nickName", "signature", "sex",
                ShareParam.getStringParam(context, "user_id"), "","",mine_me_nickname_edit.getText().toString(), "");
    }


}
