/*
 * Nickname step of registration. An InputFilter caps the text at 10 units, counting characters
 * below 128 as one and all others as two. A TextWatcher switches the next-step image between
 * active and inactive. onClick accepts the name only if it is non-empty and contains nothing but
 * ASCII letters, digits and the CJK range the regex names. An accepted name goes to
 * ResiterSexActivity together with the head picture and phone number this screen received.
 */
package com.soldetra.jiaojiao.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.soldetra.jiaojiao.R;
import com.soldetra.jiaojiao.base.BaseActivity;
import com.soldetra.jiaojiao.util.CustomToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * 用户注册--填写名称界面
 */
public class RegisterNameActivity extends BaseActivity {


    private Context context;

    private EditText register_name_edit;
    private ImageView register_name_is_active_img;
    private String register_head;
    private String phoneNumber;
    private RelativeLayout activity_register_name_rel;

    @Override
    public void setContentLayout(Bundle savedInstanceState) {
        setStatusBarStyle();
        setContentView(R.layout.activity_register_name);
        context = this;
        // Registered so the final registration step can finish this screen.
        LaunchActivity.activities.add(this);
    }

    @Override
    public void dealLogicBeforeInitView() {
        register_head = getIntent().getStringExtra("register_head");
        phoneNumber = getIntent().getStringExtra("phoneNumber");
    }

    @Override
    public void initView() {
        register_name_edit = (EditText) findViewById(R.id.register_name_edit);
        register_name_is_active_img = (ImageView) findViewById(R.id.register_name_is_active_img);
        activity_register_name_rel = (RelativeLayout) findViewById(R.id.activity_register_name_rel);
    }

    @Override
    public void dealLogicAfterInitView() {
        // The length cap applies to typed and pasted text alike.
        register_name_edit.setFilters(new InputFilter[]{filter});
        register_name_edit.setFocusable(true);
        // Puts the cursor in the name field as soon as the screen opens.
        register_name_edit.requestFocus();
        register_name_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The image shows the active state whenever the field holds any text.
                if (s.toString().length() > 0){
                    register_name_is_active_img.setImageResource(R.drawable.register_head_active);
                }else{
                    register_name_is_active_img.setImageResource(R.drawable.register_head_no_active);
                }
            }
        });

        register_name_is_active_img.setOnClickListener(this);
        // Tapping the surrounding layout hides the keyboard.
        activity_register_name_rel.setOnClickListener(this);

    }

    /**
     * 过滤特殊字符
     */
    public String stringFilter(String str) throws PatternSyntaxException {
        // 清除掉所有特殊字符
        String regEx="[^a-zA-Z0-9\u4E00-\u9FA5]";
        // Removes every character outside a-z, A-Z, 0-9 and U+4E00 to U+9FA5, then trims; e.g.
        // "小明!" becomes "小明".
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("").trim();
    }

    /**
     * Limit in units: ten characters below 128, or five characters at or above it.
     */
    private final int maxLen = 10;

    private InputFilter filter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            //获取已经存在的字节长度
            int destCount = 0;
            int index = 0;
            // Counts the units of the text that will stay, stopping early once the count passes
            // maxLen.
            while (index < dest.length() && destCount <= maxLen) {
                char c = dest.charAt(index++);
                // index has already been advanced, so this tests whether the character at index-1
                // lies in [dstart, dend), the span being replaced.
                if (index > dstart && index <= dend) {
                    continue; // the replaced range does not stay
                }
                if (c < 128) {
                    destCount = destCount + 1;
                } else {
                    destCount = destCount + 2;
                }
            }
            // Reached only when the kept text alone already counts above maxLen.
            if (destCount > maxLen)// 如果已经达到最大字节数,不在接受新的字符
            {
                int keep = index - 1;
                return dest.subSequence(0, keep);
            } else           // 如果已经达到最大字节数的一半但字符在继续输入进程出现拷贝
            {
                index = 0;
                int copyCount = 0;
                // Adds source characters until the total would pass maxLen.
                while (index < source.length() && copyCount + destCount <= maxLen) {
                    char c = source.charAt(index++);
                    if (c < 128) {
                        copyCount = copyCount + 1;
                    } else {
                        copyCount = copyCount + 2;
                    }
                }
                // Example: "abcdefgh" (8 units) plus "中" (2 units) gives exactly 10, so all of "中"
                // is kept.
                if (copyCount + destCount <= maxLen)  //不到最大值
                {
                    return source.subSequence(0, index);
                } else                    //字符达到最大值
                {
                    // The last counted character pushed the total over the limit, so it is
                    // dropped. Pasting "abc" after 8 ASCII characters counts 9, 10, 11 and returns
                    // "ab". Typing "中" after 9 ASCII characters returns "", so nothing is
                    // inserted.
                    index--; //不要第index个字符
                    return source.subSequence(0, index);
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.activity_register_name_rel:
                hideKeyboard(register_name_edit);
                break;
            case R.id.register_name_is_active_img:
                // An empty name is rejected with a toast before any character check.
                if (register_name_edit.getText().toString().length() == 0){
                    CustomToast.showToast(context,"请输入名称！");
                }else{
                    // The name is accepted only if filtering leaves it unchanged. Any space,
                    // punctuation mark or character outside the allowed ranges makes the two
                    // strings differ.
                    if (register_name_edit.getText().toString().equals(stringFilter(register_name_edit.getText().toString()))){
                        Intent intent = new Intent();
                        intent.putExtra("register_head",register_head);
                        intent.putExtra("register_name", register_name_edit.getText().toString());
                        intent.putExtra("phoneNumber",phoneNumber);
                        // Sex is not known yet; only the head picture, the name and the phone
                        // number are passed on.
                        intent.setClass(this,ResiterSexActivity.class);
                        startActivity(intent);
                    }else{
                        CustomToast.showToast(context,"不能输入非法字符");
                    }

                }
                break;
        }
    }
}
