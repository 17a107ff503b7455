/*
 * Lets the user type a new tag name, checks it, and sends it to the server for the stored user.
 * While typing, an InputFilter caps the name at 12 width units, counting ASCII characters as 1 and
 * others as 2. A TextWatcher swaps the submit icon between its active and inactive pictures as the
 * box fills or empties. Tapping that icon runs the length, space and character checks, then
 * saveTagByUid posts the name. The reply comes back to handler, which on code 0 broadcasts
 * "requestTagList", sets result 100 and closes, and on code -1 only shows the server message.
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
import com.soldetra.jiaojiao.bean.MsgCode;
import com.soldetra.jiaojiao.net.OkHttpUtil;
import com.soldetra.jiaojiao.storage.ShareParam;
import com.soldetra.jiaojiao.util.CustomToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * 添加标签
 */

public class TagsAddActivity extends BaseActivity {

    private ImageView tag_cancel;
    private EditText tags_name_edit;
    private ImageView tags_is_active_img;
    private RelativeLayout tags_add_rel;
    private Context context;
    /**
     * Width budget for the name: 12 ASCII characters, or 6 non-ASCII ones such as Chinese, since
     * each non-ASCII char counts 2.
     */
    private final int maxLen = 12;
    private InputFilter filter;
    /**
     * Name of the launching screen, taken from the "fromActivity" extra; it is null when the extra
     * is absent.
     */
    private String from;

    @Override
    public void setContentLayout(Bundle savedInstanceState) {
        setStatusBarStyle();
        setContentView(R.layout.activity_tags_add);
        context = this;
    }

    @Override
    public void dealLogicBeforeInitView() {
        from = getIntent().getStringExtra("fromActivity");
        // Setting the flag here is what hides the guide dot in TagsActivity when it checks again
        // on return.
        if (from != null && from.equals("TagsActivity"))
            ShareParam.putBooleanParam(context, "is_first_guide_tag", true);
    }

    @Override
    public void initView() {
        tag_cancel = findViewById(R.id.tag_cancel);
        tags_name_edit = findViewById(R.id.tags_name_edit);
        tags_is_active_img = findViewById(R.id.tags_is_active_img);
        tags_add_rel = findViewById(R.id.tags_add_rel);

    }

    @Override
    public void dealLogicAfterInitView() {
        //不超过6个汉字，12个字符
        filter = new InputFilter() {
            // Whatever this returns replaces the typed text. The current text is weighed, less
            // the range [dstart, dend) about to be replaced. Then source chars are admitted
            // while the total stays at or under maxLen.
            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {
                int dindex = 0;
                int count = 0;
                // dindex is already one past the char being read, so the test below skips chars at
                // indices dstart to dend-1; the loop stops early once count passes maxLen.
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
                if (count > maxLen) {
                    // Reached only when the kept text alone is over 12; the value returned is the
                    // first dindex-1 chars of dest, not of source.
                    return dest.subSequence(0, dindex - 1);
                }
                int sindex = 0;
                // Each source char is counted after it is taken, so the loop ends one char past
                // the point of overflow. Example: with 11 ASCII chars kept and "xy" pasted, x
                // makes 12 and y makes 13, leaving sindex at 2.
                while (count <= maxLen && sindex < source.length()) {
                    char c = source.charAt(sindex++);
                    if (c < 128) {
                        count = count + 1;
                    } else {
                        count = count + 2;
                    }
                }
                if (count > maxLen) {
                    // Steps back over the char that went past the limit, so in the example above
                    // sindex becomes 1 and only "x" is inserted. With 10 ASCII chars kept, one
                    // Chinese char makes 12 and is admitted; a second makes 14 and is dropped.
                    sindex--;
                }
                // Half of a surrogate pair (an emoji) is not kept alone.
                if (sindex > 0 && Character.isHighSurrogate(source.charAt(sindex - 1))) {
                    sindex--;
                }
                return source.subSequence(0, sindex);
            }
        };

        // setFilters replaces any filters set in the layout, so this is the only filter on the
        // box.
        tags_name_edit.setFilters(new InputFilter[]{filter});

        tags_name_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The icon doubles as the submit button; its picture only shows whether any text
                // is present, and onClick runs its own checks either way.
                if (s.toString().length() > 0) {
                    tags_is_active_img.setImageResource(R.drawable.register_head_active);
                } else {
                    tags_is_active_img.setImageResource(R.drawable.register_head_no_active);
                }
            }
        });

        tag_cancel.setOnClickListener(this);
        tags_is_active_img.setOnClickListener(this);
        tags_add_rel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tag_cancel:
                finish();
                break;
            case R.id.tags_is_active_img:
                if (tags_name_edit.getText().toString().length() == 0) {
                    CustomToast.showToast(context, "请输入标签名称");
                    return;
                }
                // length() counts UTF-16 chars, so one Chinese char fails and two pass; a single
                // emoji is two chars and passes here, but stringFilter below rejects it.
                if (tags_name_edit.getText().toString().length() < 2) {
                    CustomToast.showToast(context, "标签名称最少2个字");
                    return;
                }
                if (tags_name_edit.getText().toString().contains(" ")) {
                    CustomToast.showToast(context, "标签不能包含空格");
                    return;
                }
                String str = tags_name_edit.getText().toString();
                // If stringFilter removed anything, the strings differ and the name is refused.
                // Example: "ab#1" becomes "ab1", so it is rejected.
                if (!str.equals(stringFilter(str))) {
                    CustomToast.showToast(context, "不能输入非法字符");
                    return;
                }

                saveTagByUid();
                break;
            case R.id.tags_add_rel:
                try {
                    InputMethodManager imm = (InputMethodManager) tags_name_edit.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    // getCurrentFocus() is null when no view holds focus; the catch absorbs the
                    // resulting exception along with any other.
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /*
    * 过滤非法字符
    * */
    public String stringFilter(String str) throws PatternSyntaxException {
        // The class matches every char that is not an ASCII letter, an ASCII digit or a CJK
        // ideograph from U+4E00 to U+9FA5, and replaceAll deletes each match.
        String regEx = "[^a-zA-Z0-9\u4E00-\u9FA5]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("").trim();
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ConstantUtils.SAVE_TAG_BY_UID:
                    MsgCode msgCode = (MsgCode) msg.obj;
                    // Both code and message must be present; code is parsed as an integer, and
                    // codes other than 0 and -1 produce no feedback.
                    if (msgCode != null && msgCode.getCode() != null) {
                        if (Integer.parseInt(msgCode.getCode()) == 0 && msgCode.getMsg() != null) {
                            // Sends a local "requestTagList" broadcast for any registered
                            // receiver. The setResult(100) that follows returns control to
                            // TagsActivity, which reloads on its request code alone.
                            LocalBroadcastManager.getInstance(context).
                                    sendBroadcast(new Intent("requestTagList"));
                            CustomToast.showToast(context, msgCode.getMsg());
                            setResult(100);
                            finish();
                        }
                        if (Integer.parseInt(msgCode.getCode()) == -1 && msgCode.getMsg() != null)
                            CustomToast.showToast(context, msgCode.getMsg());
                    }
            }
        }
    };

    /*
    * 添加标签
    * */
    private void saveTagByUid() {
        // The raw box text is sent, already checked in onClick. The key names "userId" and
        // "tagName" are passed before the user id and the name, and the reply is handled under
        // SAVE_TAG_BY_UID as a MsgCode.
        OkHttpUtil.getInstance().saveTagByUid(APIUrl.SAVE_TAG_BY_UID, handler,
                MsgCode.class, ConstantUtils.SAVE_TAG_BY_UID, ShareParam.getStringParam(context, "user_token"),
                "userId", "tagName", ShareParam.getStringParam(context, "user_id"),
                tags_name_edit.getText().toString());
    }
}
