/*
 * Runs a screen where the user types a group topic and sends a group-creation request to a chosen
 * number of people, after a short send animation. Intent extras supply the quota (surplusInt), the
 * number of matching people, up to four avatar JSON strings, tag names and group tag ids. The
 * default count is the smaller of the quota and the match count. GroupPeopleActivity can replace
 * it through onActivityResult, which sets peopleNum and isSaveFlag. Tapping create starts a
 * PLAY_GIF loop and posts SEND_BROAD_CAST 3 s later, and createTagSquare passes the handler to
 * OkHttpUtil. The handler's CREATE_TAG_SQUARE and ERROR_404 cases then finish the screen or show
 * an error.
 */
package com.soldetra.jiaojiao.activity;

import com.soldetra.jiaojiao.net.APIUrl;

import android.annotation.SuppressLint;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.soldetra.jiaojiao.R;
import com.soldetra.jiaojiao.base.BaseActivity;
import com.soldetra.jiaojiao.base.BaseApplication;
import com.soldetra.jiaojiao.bean.tagSquare.CreateTagSquare;
import com.soldetra.jiaojiao.custom.GlideCircleTransform;
import com.soldetra.jiaojiao.net.ConstantUtils;
import com.soldetra.jiaojiao.net.OkHttpUtil;
import com.soldetra.jiaojiao.storage.ShareParam;
import com.soldetra.jiaojiao.util.CustomToast;
import com.soldetra.jiaojiao.util.LogJJ;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Every message and delayed step runs on one Handler, so the animation, the request and the
 * closing of the screen all share the fields below.
 */
public class CreateGroupActivity extends BaseActivity {


    /**
     * Used both as a message code and as the result code that the caller receives through
     * setResult.
     */
    private final int JUMP_TO_HOMEPAGE = 300;
    private final int SEND_BROAD_CAST = 301; //发广播
    private final int PLAY_GIF = 302; //播放gif
    private LinearLayout set_people_ll;
    private RelativeLayout group_people_count_rel;
    private TextView group_limit_text;
    private EditText group_topic_edit;
    private TextView group_cancel;
    private TextView people_num_text;
    private TextView group_create;
    private ImageView gpc_ll_img1;
    private ImageView gpc_ll_img2;
    private ImageView gpc_ll_img3;
    private ImageView gpc_ll_img4;
    /**
     * Remaining quota from the caller; it caps the default recipient count but not a count picked
     * in GroupPeopleActivity.
     */
    private int surplusInt = 0;
    private String tagsName;
    private Context context;
    /**
     * Holds a real value only once onActivityResult has set isSaveFlag.
     */
    private int peopleNum; //记录选择广播人数
    /**
     * Each entry is a JSON string read for its "pic_path"; the intent extra replaces this list and
     * may leave it null.
     */
    private ArrayList<String> picList = new ArrayList<>(); //标签头像列表
    private int findPeopleCount;
    private ImageView send_broadcast_image;
    /**
     * True once a count came back from GroupPeopleActivity; createTagSquare then sends peopleNum
     * instead of the default.
     */
    private boolean isSaveFlag = false;
    private TextView broadcast_gif_text;
    /**
     * Chooses which count is handed to GroupPeopleActivity: the default before any pick, peopleNum
     * after one.
     */
    private boolean changeCount = false;
    private TextView broadcast_count_text;
    /**
     * Frame counter for PLAY_GIF; it advances before each load and resets at 4, so the loaded
     * frames repeat as 2, 3, 4.
     */
    private int gifCount = 1;
    private LinearLayout broadcast_gif_alert_text;
    private RelativeLayout push_broadcast_rel;
    private RelativeLayout broadcast_gif_rel;
    /**
     * Count actually sent in the last request, shown in the success text.
     */
    private int sentPeopleCount;
    /**
     * Set by createTagSquare so that PLAY_GIF stops re-posting itself once the request is under
     * way.
     */
    private boolean isPlay = false;
    /**
     * May be null, in which case an empty string is sent as groupTagIds.
     */
    private String groupIdsValue;

    @Override
    protected void onResume() {
        super.onResume();
        // isSaveFlag is not cleared here: onActivityResult runs just before onResume, so clearing
        // it would drop the count picked in GroupPeopleActivity.
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A create tapped less than 3 s before leaving sends nothing, and the animation stops.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void setContentLayout(Bundle savedInstanceState) {  //设置页面样式
        setStatusBarStyle();
        setContentView(R.layout.activity_create_group);
        // Kept for Glide, toasts and ShareParam calls made later from the handler and listeners.
        context = this;
    }

    @Override
    public void dealLogicBeforeInitView() {
        Intent intent = getIntent();
        // Missing int extras fall back to 0, which later blocks creation through the
        // findPeopleCount < 1 check.
        surplusInt = intent.getIntExtra("surplusInt",0);
        findPeopleCount = intent.getIntExtra("findPeopleCount",0);
        picList = intent.getStringArrayListExtra("picList"); //列表中的图片集合
        tagsName =intent.getStringExtra("tagsName");
        groupIdsValue = intent.getStringExtra("groupTagIds");
    }

    @Override
    public void initView() {
        group_limit_text = (TextView)findViewById(R.id.group_limit_text);
        group_topic_edit = (EditText)findViewById(R.id.group_topic_edit);
        group_cancel = (TextView)findViewById(R.id.group_cancel);
        group_people_count_rel = (RelativeLayout)findViewById(R.id.group_people_count_rel);
        people_num_text = (TextView)findViewById(R.id.people_num_text);
        group_create = (TextView)findViewById(R.id.group_create);
        gpc_ll_img1 = (ImageView)findViewById(R.id.gpc_ll_img1);
        gpc_ll_img2 = (ImageView)findViewById(R.id.gpc_ll_img2);
        gpc_ll_img3 = (ImageView)findViewById(R.id.gpc_ll_img3);
        gpc_ll_img4 = (ImageView)findViewById(R.id.gpc_ll_img4);
        set_people_ll = (LinearLayout)findViewById(R.id.set_people_ll);
        send_broadcast_image = (ImageView) findViewById(R.id.send_broadcast_image);
        broadcast_gif_text = (TextView)findViewById(R.id.broadcast_gif_text);
        broadcast_gif_alert_text = (LinearLayout)findViewById(R.id.broadcast_gif_alert_text);
        broadcast_gif_rel = (RelativeLayout)findViewById(R.id.broadcast_gif_rel);
        broadcast_count_text = (TextView)findViewById(R.id.broadcast_count_text);
        push_broadcast_rel = (RelativeLayout)findViewById(R.id.push_broadcast_rel);
    }

    @Override
    public void dealLogicAfterInitView() {
        // Limits the topic by weighted length (see filter) rather than by character count.
        group_topic_edit.setFilters(new InputFilter[]{filter});


        // Shows the smaller of quota and match count; with surplusInt 5 and findPeopleCount 8 the
        // text reads 5, with 10 and 8 it reads 8.
        if(surplusInt > findPeopleCount){
            people_num_text.setText("广播给 "+ findPeopleCount +" 人");
        }else if(surplusInt <= findPeopleCount){
            people_num_text.setText("广播给 "+ surplusInt +" 人");
        }
        for(int i=0; picList!=null && i<picList.size(); i++){
            LogJJ.d(TAG,"picList i="+picList.get(i));

        }

        // The four blocks run in order, and each later block resets all visibilities. The result
        // matches the list size, capped at four. For example, three entries show images 1–3 and
        // hide image 4. An entry whose JSON fails to parse leaves its image visible but empty.
        if(picList!=null && picList.size()>0){
            gpc_ll_img1.setVisibility(View.VISIBLE);
            gpc_ll_img2.setVisibility(View.GONE);
            gpc_ll_img3.setVisibility(View.GONE);
            gpc_ll_img4.setVisibility(View.GONE);
            try {
                JSONObject jsonObject = new JSONObject(picList.get(0));
                String pic_path = jsonObject.getString("pic_path");
                Glide.with(context).load(pic_path).centerCrop().transform(new GlideCircleTransform(context)).into((gpc_ll_img1));
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        if(picList!=null && picList.size()>1){
            gpc_ll_img1.setVisibility(View.VISIBLE);
            gpc_ll_img2.setVisibility(View.VISIBLE);
            gpc_ll_img3.setVisibility(View.GONE);
            gpc_ll_img4.setVisibility(View.GONE);
            try {
                JSONObject jsonObject = new JSONObject(picList.get(1));
                String pic_path = jsonObject.getString("pic_path");
                Glide.with(context).load(pic_path).centerCrop().transform(new GlideCircleTransform(context)).into((gpc_ll_img2));
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        if(picList!=null && picList.size()>2){
            gpc_ll_img1.setVisibility(View.VISIBLE);
            gpc_ll_img2.setVisibility(View.VISIBLE);
            gpc_ll_img3.setVisibility(View.VISIBLE);
            gpc_ll_img4.setVisibility(View.GONE);
            try {
                JSONObject jsonObject = new JSONObject(picList.get(2));
                String pic_path = jsonObject.getString("pic_path");
                Glide.with(context).load(pic_path).centerCrop().transform(new GlideCircleTransform(context)).into((gpc_ll_img3));
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        if(picList!=null && picList.size()>3){
            gpc_ll_img1.setVisibility(View.VISIBLE);
            gpc_ll_img2.setVisibility(View.VISIBLE);
            gpc_ll_img3.setVisibility(View.VISIBLE);
            gpc_ll_img4.setVisibility(View.VISIBLE);
            try {
                JSONObject jsonObject = new JSONObject(picList.get(3));
                String pic_path = jsonObject.getString("pic_path");
                Glide.with(context).load(pic_path).centerCrop().transform(new GlideCircleTransform(context)).into((gpc_ll_img4));
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        // All these views route to onClick, which tells them apart by view id.
        group_cancel.setOnClickListener(this);
        group_people_count_rel.setOnClickListener(this);
        group_create.setOnClickListener(this);
        set_people_ll.setOnClickListener(this);
        people_num_text.setOnClickListener(this);
        push_broadcast_rel.setOnClickListener(this);

        group_topic_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }


    /**
     * Created with no Looper argument during field initialisation, so it runs on the thread that
     * builds the activity, and onDestroy clears its queue.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case JUMP_TO_HOMEPAGE:
                    // Hides the animation views before returning result 300 to the caller and
                    // closing.
                    send_broadcast_image.setVisibility(View.GONE);
                    broadcast_gif_rel.setVisibility(View.GONE);
                    setResult(JUMP_TO_HOMEPAGE);
                    finish();
                    break;
                case SEND_BROAD_CAST: //创建广播
                    createTagSquare();
                    break;
                case PLAY_GIF:
                        // With gifCount at 1, the next message loads frame 2, then 3, then 4; at 4
                        // the counter resets to 1, so the following message loads 2 again.
                        gifCount++;
                        // 动画帧图片资源 id 连续，按序号切换
                        Glide.with(context).load(gifCount + 2131231128)
                                .placeholder(R.drawable.send_broadcast_static1)
                                .into(send_broadcast_image);
                        if(gifCount == 4){
                            gifCount = 1;
                        }
                    // Re-posts every 500 ms until createTagSquare sets isPlay; the frame already
                    // shown stays on screen afterwards.
                    if(!isPlay){
                        handler.sendEmptyMessageDelayed(PLAY_GIF,500);
                    }
                    break;
                case ConstantUtils.CREATE_TAG_SQUARE: // 创建群聊请求的返回
                    CreateTagSquare square = (CreateTagSquare) msg.obj;
                    LogJJ.d(TAG,"square:"+square);
                    if(square != null){
                        String message = square.getMsg();
                        String code = square.getCode();

                        // Only code "0" counts as success. Any other code hides the sending
                        // views and shows the server's message.
                        if(code!=null && Integer.parseInt(code) == 0){
                            // Notifies local receivers registered for these two actions that a new
                            // group chat exists.
                            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("refreshChat"));
                            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("resultForChatList"));
                            // sentPeopleCount was fixed by createTagSquare when the request was
                            // built.
                            broadcast_count_text.setText(" "+sentPeopleCount+" ");
                            broadcast_gif_text.setVisibility(View.GONE);
                            broadcast_gif_alert_text.setVisibility(View.VISIBLE);
                            // Leaves the success text visible for 2 s before JUMP_TO_HOMEPAGE
                            // closes the screen.
                            handler.sendEmptyMessageDelayed(JUMP_TO_HOMEPAGE,2000);

                        }else {
                            send_broadcast_image.setVisibility(View.GONE);
                            broadcast_gif_rel.setVisibility(View.GONE);
                            CustomToast.showToast(context,message);
                        }
                    }
                    break;
                case ConstantUtils.ERROR_404: // 请求失败
                    // Network failure hides the animation and leaves the topic and count in place
                    // so the user can tap create again.
                    send_broadcast_image.setVisibility(View.GONE);
                    broadcast_gif_rel.setVisibility(View.GONE);
                    CustomToast.showToast(context,"发送失败,请重试");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Counted in weighted units: 24 ASCII characters, or 12 non-ASCII characters, or any mix where
     * each non-ASCII character counts 2.
     */
    private final int maxLen = 24;//最大字符数


    /**
     * 长度控制逻辑
     */
    private InputFilter filter = new InputFilter() {

        // Returns the part of source that still fits. For example, with existing text worth 22
        // units and source "你好", the first character brings the total to 24, the second to 26, and
        // the loop exits with j = 2. Since 26 > 24, only "你" is returned.
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {

            // 1.累计长度：ASCII字符计1，其他字符计2
            int destLenght = 0;

            // 2.计算输入框已有内容的长度
            int i = 0;
            while (destLenght <= maxLen && i < dest.length()) {
                char dc = dest.charAt(i++);
                // i has already been advanced, so this skips the characters at indices dstart up
                // to dend - 1, the range the input replaces.
                if (i > dstart && i <= dend) {// 被输入替换的字符不计
                } else if (dc < 0x00080) {// 2.1 ASCII字符
                    destLenght++;
                } else {// 2.2 非ASCII字符
                    destLenght += 2;
                }
            }
            // The loop stops once the limit is crossed, so i - 1 is the length of the prefix of
            // existing text before the character that crossed it.
            if (destLenght > maxLen) {// 2.3 已有内容的长度超过限制
                return dest.subSequence(0, i - 1);
            }

            // 3、计算输入字符串的长度
            int j = 0;
            // Stops as soon as the total passes maxLen, so j ends one character past the last
            // character that fits.
            while (destLenght <= maxLen && j < source.length()) {
                char sc = source.charAt(j++);

                if (sc < 0x00080) {// 3.1 ASCII字符
                    destLenght++;
                } else {// 3.2 非ASCII字符
                    destLenght += 2;
                }
            }

            // 4、判断是否超长
            if (destLenght > maxLen) // 4.1大于了最大长度
                return source.subSequence(0, j - 1);
            return source.subSequence(0, j);// 4.2小于或等于最大长度
        }
    };

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()){
            // All three views open the count picker with request code 100.
            case R.id.group_people_count_rel:
            case R.id.set_people_ll:
            case R.id.people_num_text:
                // Before any pick, the picker receives min(surplusInt, findPeopleCount); after a
                // pick, it receives the picked peopleNum.
                if(!changeCount){
                    if(surplusInt > findPeopleCount){
                        intent.putExtra("peopleNum",findPeopleCount);
                    }else {
                        intent.putExtra("peopleNum",surplusInt);
                    }
                    changeCount =false;
                }else {
                    intent.putExtra("peopleNum",peopleNum);
                }
                intent.setClass(this, GroupPeopleActivity.class);
                startActivityForResult(intent,100);
                break;
            case R.id.group_cancel:
                this.finish();
                break;
            case R.id.group_create:

                // Checks run in order, and the first failure shows a toast and stops the create.
                if(group_topic_edit.getText().toString().length() == 0){
                    CustomToast.showToast(context,"请输入群话题！");
                    return;
                }
                if(people_num_text.getText()!=null && people_num_text.getText().toString().length()==0){
                    CustomToast.showToast(context,"请输入群发人数！");
                    return;
                }
                // Checks the match count from the caller, not a count picked in
                // GroupPeopleActivity.
                if(findPeopleCount<1){
                    CustomToast.showToast(context,"人数必须大于0才可以创建群聊");
                    return;
                }

                // Shows the first static frame at once; PLAY_GIF takes over 500 ms later.
                send_broadcast_image.setVisibility(View.VISIBLE);
                Glide.with(context).load(R.drawable.send_broadcast_static1).placeholder(R.drawable.send_broadcast_static1)
                        .into(send_broadcast_image);   //开始的静态图
                handler.sendEmptyMessageDelayed(PLAY_GIF,500);

                broadcast_gif_rel.setVisibility(View.VISIBLE);
                broadcast_gif_text.setVisibility(View.VISIBLE);
                broadcast_gif_alert_text.setVisibility(View.GONE);

                // The request itself waits 3 s so the animation plays; onDestroy removes this
                // message if the user leaves first.
                handler.sendEmptyMessageDelayed(SEND_BROAD_CAST,3000);
                try {
                    InputMethodManager imm = (InputMethodManager) group_topic_edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // getCurrentFocus() can return null; the resulting exception is caught and
                    // logged, and the create still goes ahead.
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Tapping the surrounding layout only hides the keyboard, using the topic field's
            // window token.
            case R.id.push_broadcast_rel:
                try {
                    InputMethodManager imm = (InputMethodManager) BaseApplication.mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(group_topic_edit.getWindowToken(), 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Tests the result code 100 set by the picker, not the request code.
        if(resultCode == 100){
            if(data != null){
                String people_num = data.getStringExtra("people_num");
                peopleNum = Integer.parseInt(people_num);
                // From here on, createTagSquare sends peopleNum and the picker is reopened with
                // it.
                isSaveFlag = true;
                people_num_text.setText("广播给 "+ peopleNum +" 人");
                changeCount = true;
            }
        }

    }

    private void createTagSquare() {
        // Stops further editing of the topic once sending begins, so the sent text matches what
        // was shown.
        group_topic_edit.setFocusable(false);

        int people = 0;
        if(isSaveFlag){
            people = peopleNum;
        }else {
            people = findPeopleCount;
        }
        // The default count is capped at surplusInt when findPeopleCount exceeds it; a picked
        // count was already checked against the quota by GroupPeopleActivity.
        if(!isSaveFlag && findPeopleCount > surplusInt){
            people = surplusInt;
        }
        // Example: with no pick, findPeopleCount 8 and surplusInt 5, people becomes 5, and 5 is
        // shown after success.
        sentPeopleCount = people;
        isPlay = true;
        // A count of 0 or less sends no request, so neither reply case of the handler runs.
        if(people > 0){
            if(groupIdsValue != null){
                // Keys and values pair up by position. The topic is sent as both publication and
                // title, type is 0, and number is the chosen count.
                OkHttpUtil.getInstance().createTagSquare(APIUrl.CREATE_TAG_SQUARE,
                        handler, CreateTagSquare.class, ConstantUtils.CREATE_TAG_SQUARE,ShareParam.getStringParam(context,"user_token"),
                        "userId","groupTagIds", "tagNames","publication", "title", "type", "number",
                        ShareParam.getStringParam(context, "user_id"),
                        groupIdsValue, tagsName, group_topic_edit.getText().toString(),group_topic_edit.getText().toString(), 0, people);
            }else {
                // Same request, but it sends an empty groupTagIds when the caller gave no tag ids.
                OkHttpUtil.getInstance().createTagSquare(APIUrl.CREATE_TAG_SQUARE,
                        handler, CreateTagSquare.class, ConstantUtils.CREATE_TAG_SQUARE,ShareParam.getStringParam(context,"user_token"),
                        "userId","groupTagIds", "tagNames", "publication","title", "type", "number",
                        ShareParam.getStringParam(context, "user_id"),
                        "", tagsName, group_topic_edit.getText().toString(),group_topic_edit.getText().toString(), 0, people);
            }

        }

        // Hides the keyboard again in case the field regained focus during the 3 s wait; a null
        // focus is caught as above.
        try {
            InputMethodManager imm = (InputMethodManager) group_topic_edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
