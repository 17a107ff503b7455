/*
 * Edits the user's nickname. The current name arrives in the "nickNameStr" extra and fills the
 * field, whose input passes through a weighted length filter; the save icon looks active while the
 * field has text. Saving sends the name in the nickName slot of the shared user info update. When
 * the handler gets code 0, it stores the name as user_nickName, returns it under "nickNameStr"
 * with result 100, and finishes.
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

import com.soldetra.jiaojiao.R;
import com.soldetra.jiaojiao.base.BaseActivity;
import com.soldetra.jiaojiao.bean.MsgCode;
import com.soldetra.jiaojiao.net.OkHttpUtil;
import com.soldetra.jiaojiao.storage.ShareParam;
import com.soldetra.jiaojiao.util.CustomToast;

public class MineMeNickNameActivity extends BaseActivity {

    private ImageView mine_me_cancle;
    private EditText mine_me_nickname_edit;
    private ImageView mine_me_nickname_img;
    private Context context;

    private String nickNameStr;
    private RelativeLayout setting_nickname_rel;

    @Override
    public void setContentLayout(Bundle savedInstanceState) {
        setStatusBarStyle();
        setContentView(R.layout.activity_me_mine_nickname);
        context = this;
    }

    @Override
    public void dealLogicBeforeInitView() {
        nickNameStr = getIntent().getStringExtra("nickNameStr");
    }

    @Override
    public void initView() {
        mine_me_cancle = (ImageView) findViewById(R.id.mine_me_cancle);
        mine_me_nickname_edit = (EditText) findViewById(R.id.mine_me_nickname_edit);
        mine_me_nickname_img = (ImageView) findViewById(R.id.mine_me_nickname_img);

        setting_nickname_rel = (RelativeLayout) findViewById(R.id.setting_nickname_rel);
    }

    @Override
    public void dealLogicAfterInitView() {

        // The filter is set before setText below, so TextView applies it to the name from the
        // caller too and cuts a long name to the limit.
        mine_me_nickname_edit.setFilters(new InputFilter[]{filter}); //最大能输入的字符数量，中文和英文

        // A null or empty extra leaves the field blank; otherwise the cursor goes after the last
        // character.
        if (nickNameStr != null && nickNameStr.length() > 0){
            mine_me_nickname_edit.setText(nickNameStr);
            mine_me_nickname_edit.setSelection(nickNameStr.length());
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

                // Only swaps the save icon's drawable; the icon stays clickable either way, so
                // onClick checks the length again.
                if(s.toString().length() > 0){

                    mine_me_nickname_img.setImageResource(R.drawable.register_head_active);

                }else{

                    mine_me_nickname_img.setImageResource(R.drawable.register_head_no_active);

                }

            }
        });

        mine_me_cancle.setOnClickListener(this);
        mine_me_nickname_img.setOnClickListener(this);
        setting_nickname_rel.setOnClickListener(this);

    }

    //监听输入字符长度
    private final int maxLen = 10;

    /**
     * Weighs text against maxLen: a char below 128 counts 1, any other char counts 2, so ten ASCII
     * letters or five Chinese characters fit. Example: the field holds "abcdefgh" (weight 8) and
     * "中文" is typed at the end. 中 brings the count to 10 and 文 to 12. The loop stops with sindex
     * 2, the overflow step lowers it to 1, and only "中" is inserted.
     */
    private InputFilter filter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            int dindex = 0;
            int count = 0;

            // First weighs the text already in the field, less the range [dstart, dend) that the
            // input replaces. The loop stops as soon as the total passes maxLen.
            while (count <= maxLen && dindex < dest.length()) {
                char c = dest.charAt(dindex++);
                if (dindex > dstart && dindex <= dend) {
                    continue;
                }
                if (c < 128) {
                    count = count + 1;
                } else {
                    count = count + 2;
                }
            }

            // When the kept text alone already passes maxLen, the returned value is dest's first
            // dindex-1 chars, and the typed input is not used.
            if (count > maxLen) {
                return dest.subSequence(0, dindex - 1);
            }

            int sindex = 0;
            while (count <= maxLen && sindex < source.length()) {
                char c = source.charAt(sindex++);
                if (c < 128) {
                    count = count + 1;
                } else {
                    count = count + 2;
                }
            }

            // Only the last counted char can push the total past maxLen, because the loop stops
            // right after it, so stepping back one char is enough.
            if (count > maxLen) {
                sindex--;
            }
            // Half of a surrogate pair (an emoji) is not kept alone.
            if (sindex > 0 && Character.isHighSurrogate(source.charAt(sindex - 1))) {
                sindex--;
            }

            return source.subSequence(0, sindex);
        }
    };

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

                // An empty field gives a toast instead of a request.
                if (mine_me_nickname_edit.getText().toString().length() > 0) {

                    updateNickName();

                } else {
                    CustomToast.showToast(context, "请输入昵称!");
                }

                break;

            case R.id.setting_nickname_rel:   //点击黑色区域 关闭键盘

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
     * Created on the main thread, so the reply is handled there. Only UPDATE_USER_INFO is handled.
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

                            // Code "0" means saved: the field's current text is stored as
                            // user_nickName and returned under "nickNameStr" with result 100. A
                            // server message is toasted whenever present, on success or not.
                            if (Integer.parseInt(code.getCode()) == 0) {

                                Intent intent = new Intent();
                                intent.putExtra("nickNameStr",mine_me_nickname_edit.getText().toString());

                                ShareParam.putStringParam(context, "user_nickName", mine_me_nickname_edit.getText().toString());
                                setResult(100,intent);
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

    //更新昵称
    private void updateNickName() {
        // This sends only the nickname, in the nickName slot. headPic,
        // signature and sex go as empty strings, paired by position with the key list.
        OkHttpUtil.getInstance().updateHeadPic(APIUrl.UPDATE_USER_INFO, handler, MsgCode.class, ConstantUtils.UPDATE_USER_INFO,
                ShareParam.getStringParam(context, "user_token"), "userId", "headPic", "nickName", "signature", "sex",
                ShareParam.getStringParam(context, "user_id"), "",
                mine_me_nickname_edit.getText().toString(), "", "");
    }


}
