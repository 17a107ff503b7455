/*
 * Collects the name for a new circle as the first of two screens and hands it on to
 * CircleCreateDescActivity. The name field has a width-based filter that caps input at 12 units,
 * and text watchers switch the Next image between its active and inactive drawables. On a Next
 * click, the code rejects a name that is empty or that stringFilter would change; otherwise it
 * starts the second screen for a result. When that screen returns result code 100, this one sets
 * the same code and finishes, so both close together after a successful creation. Each instance
 * stays in the static circleCreateList from setContentLayout until onDestroy.
 */
package com.soldetra.jiaojiao.activity;

import com.soldetra.jiaojiao.net.APIUrl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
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
import com.soldetra.jiaojiao.bean.group.add.GroupCreate;
import com.soldetra.jiaojiao.net.ConstantUtils;
import com.soldetra.jiaojiao.net.OkHttpUtil;
import com.soldetra.jiaojiao.storage.ShareParam;
import com.soldetra.jiaojiao.util.CustomToast;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * 创建圈子页面
 */
public class CircleCreateActivity extends BaseActivity {
    private Context             context;
    private ImageView           mine_me_cancle;
    private EditText            mine_me_circle_name_edit;           // 圈子名称
    private EditText            mine_me_circle_notice_edit;         // 圈子简介
    private ImageView           mine_me_circle_next_img;            // 下一步
    /**
     * Character counts last recorded by the text watchers; the Next image uses the active drawable
     * only while both are above zero, and both start at 0.
     */
    private int                 recordNameLength   = 0;
    private int                 recordNoticeLength = 0;
    private RelativeLayout      me_circle_create_rel;
    /**
     * Shared with CircleCreateDescActivity, which also adds itself, so other code can reach each
     * open screen of this flow; this class removes only its own entry, in onDestroy.
     */
    public static List<Activity> circleCreateList = new ArrayList<>();

    @Override
    public void dealLogicBeforeInitView() {

    }

    @Override
    public void setContentLayout(Bundle savedInstanceState) {
        setStatusBarStyle();
        setContentView(R.layout.activity_me_circle_create);
        context = this;
        circleCreateList.add(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        circleCreateList.remove(this);
    }

    @Override
    public void initView() {
        mine_me_cancle = (ImageView) findViewById(R.id.mine_me_cancle);
        mine_me_circle_name_edit = (EditText) findViewById(R.id.mine_me_circle_name_edit);
        mine_me_circle_notice_edit = (EditText) findViewById(R.id.mine_me_circle_notice_edit);
        mine_me_circle_next_img = (ImageView) findViewById(R.id.mine_me_circle_next_img);
        me_circle_create_rel = (RelativeLayout) findViewById(R.id.me_circle_create_rel);
    }

    @Override
    public void dealLogicAfterInitView() {
        // setFilters replaces the whole filter array, so any maxLength set in the layout no longer
        // applies and the 12-unit filter below is the only length limit.
        mine_me_circle_name_edit.setFilters(new InputFilter[]{filter});
        mine_me_circle_name_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override
            public void afterTextChanged(Editable editable) {
                recordNameLength = editable.toString().length();
                if (recordNameLength > 0 && recordNoticeLength > 0) {
                    mine_me_circle_next_img.setImageResource(R.drawable.register_head_active);
                } else {
                    mine_me_circle_next_img.setImageResource(R.drawable.register_head_no_active);
                }
            }
        });
        mine_me_circle_name_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }
            @Override
            public void afterTextChanged(Editable editable) {
                recordNoticeLength = editable.toString().length();
                if (recordNameLength > 0 && recordNoticeLength > 0) {
                    mine_me_circle_next_img.setImageResource(R.drawable.register_head_active);
                } else {
                    mine_me_circle_next_img.setImageResource(R.drawable.register_head_no_active);
                }
            }
        });
        // The activity itself handles all three clicks; onClick dispatches on the view id.
        mine_me_cancle.setOnClickListener(this);
        mine_me_circle_next_img.setOnClickListener(this);
        me_circle_create_rel.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Built on every click but filled and used only on the Next branch.
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.mine_me_cancle:
                finish();
                break;
            case R.id.mine_me_circle_next_img:
                // An empty name stops here with a toast; the button is clickable even while its
                // image shows the inactive drawable.
                if (mine_me_circle_name_edit.getText().toString().length() == 0) {
                    CustomToast.showToast(context, "请填写圈子名称!");
                    return;
                }
                String name = mine_me_circle_name_edit.getText().toString();
                // stringFilter strips everything but ASCII letters, digits and CJK ideographs, so
                // any other char makes the result differ: "ab c" filters to "abc" and is rejected.
                if (!name.equals(stringFilter(name))) {
                    CustomToast.showToast(context, "不能输入非法字符");
                    return;
                }
                //隐藏键盘
                try {
                    ((InputMethodManager) mine_me_circle_notice_edit.getContext().getSystemService(Context
                            .INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                } catch (Exception e) {
                    // getCurrentFocus() returns null when no view holds focus; the resulting
                    // NullPointerException lands here and the flow still goes on to the next
                    // screen.
                    e.printStackTrace();
                }
                intent.putExtra("circle_name", mine_me_circle_name_edit.getText().toString());
                intent.setClass(this, CircleCreateDescActivity.class);
                // The request code is not checked on return; onActivityResult reacts to result
                // code 100 only.
                startActivityForResult(intent, 100);
                break;
            case R.id.me_circle_create_rel:
                //隐藏键盘
                try {
                    ((InputMethodManager) mine_me_circle_name_edit.getContext().getSystemService(Context
                            .INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                } catch (Exception e) {
                    // Same null-focus case as above; tapping the background only hides the
                    // keyboard.
                    e.printStackTrace();
                }
                break;
            default:
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // CircleCreateDescActivity sets 100 after the server accepts the circle; its cancel button
        // finishes with no result, which arrives as RESULT_CANCELED and leaves this screen open.
        if (resultCode == 100) {
            Intent intent = new Intent();
            // Passes 100 up to whatever started this screen for a result, then closes, so both
            // screens leave the stack.
            setResult(100, intent);
            finish();
        }
    }
    //设置输入框不能输入空格，并限制长度
    public void setEditTextInhibitInputSpace(EditText editText, int maxLen) {
        // Only a source equal to exactly one space is dropped, which covers typing a single space;
        // pasted text such as "a b" passes through, and returning null keeps the source as typed.
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int
                    dstart, int dend) {
                if (source.equals(" ")) {
                    return "";
                }

                return null;
            }
        };
        // The space filter runs first, then LengthFilter caps the plain char count at maxLen.
        editText.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(maxLen)});

    }
    //判断是否是非法字符
    public String stringFilter(String s) throws PatternSyntaxException {
        // 只允许字母、数字和汉字，清除掉所有特殊字符
        String regEx = "[^a-zA-Z0-9\u4E00-\u9FA5]";
        // Compiled on each call; replaceAll removes every disallowed char, then trim.
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(s);
        return m.replaceAll("").trim();
    }

    /**
     * Weighs each char below 128 as 1 unit and any other char as 2, keeping the field within 12
     * units, e.g. 12 ASCII letters or 6 Chinese chars.
     */
    private InputFilter filter = new InputFilter() {

        private final int maxLen = 12;

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                   int dstart, int dend) {
            int destCuont = 0;// 总字数，中文2字节，英文1字节
            int destIndex = 0;
            int sourceCount = 0;
            // Counts the text that will remain: chars in [dstart, dend) are being replaced, so
            // they add no units, but destIndex still counts them.
            for (int i = 0; destCuont <= maxLen && i < dest.length(); i++) {
                char temp = dest.charAt(i);
                if (i >= dstart && i < dend) {
                    // replaced by the source, so it takes no room
                } else if (temp < 128) {
                    destCuont += 1;
                } else {
                    destCuont += 2;
                }
                destIndex += 1;
            }
            // Reached only when the text already present exceeds 12 units on its own.
            if (destCuont > maxLen) {
                return dest.subSequence(0, destIndex - 1);
            }

            // Adds the incoming chars until the total passes 12; the loop stops right after the
            // char that overflows, so sourceCount includes it.
            for (int i = 0; destCuont <= maxLen && i < source.length(); i++) {
                char temp = source.charAt(i);
                if (temp < 128) {
                    destCuont += 1;
                } else {
                    destCuont += 2;
                }
                sourceCount += 1;
            }
            if (destCuont > maxLen) {
                // Drops that overflowing char and keeps the rest. With 10 ASCII chars present,
                // typing "中文" counts 12 and then 14; sourceCount is 2, so only "中" is inserted.
                // With 11 present, typing "中" reaches 13 and nothing is inserted.
                return source.subSequence(0, sourceCount - 1);
            }

            // The whole source fits, and returning it unchanged has the same effect as accepting
            // the edit.
            return source.subSequence(0, sourceCount);
        }
    };

    /**
     * 创建圈子
     */
    private void createGroup() {
        // Posts with the stored user token. The three field-name strings are followed by values in
        // the same order: stored user id, name text, notice text. The reply reaches handler under
        // ConstantUtils.SAVE_GROUP_TAG_BY_UID.
        OkHttpUtil.getInstance().netWorkPost(APIUrl.SAVE_GROUP_TAG_BY_UID,
                handler, GroupCreate.class, ConstantUtils.SAVE_GROUP_TAG_BY_UID, ShareParam.getStringParam(context,
            "user_token"), "userId", "groupTagName", "groupNotfiy", ShareParam.getStringParam(context,
            "user_id"), mine_me_circle_name_edit.getText().toString(), mine_me_circle_notice_edit.getText().toString());
    }

    /**
     * Created during field initialisation, so it is bound to the looper of the thread constructing
     * the activity, which for an activity is the main thread.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Shows the server message whatever the code. Only code "0" sends the local
                // requestTagList broadcast and closes with result 100. A code that is not an
                // integer makes parseInt throw NumberFormatException.
                case ConstantUtils.SAVE_GROUP_TAG_BY_UID:
                    GroupCreate groupCreate = (GroupCreate) msg.obj;
                    if (groupCreate != null) {
                        CustomToast.showToast(context, groupCreate.getMsg());
                        if (Integer.parseInt(groupCreate.getCode()) == 0) {
                            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent
                                    ("requestTagList"));
                            Intent intent = new Intent();
                            setResult(100, intent);
                            finish();
                        }
                    }
                    break;
            }
        }
    };
}
