/*
 * Shows the circles the user has joined, lets them search for one by number or phone, and opens
 * the chosen circle's detail screen. Three requests go out through OkHttpUtil, each with the
 * Handler, a response class and a ConstantUtils code. Replies arrive in handleMessage, which
 * switches on msg.what, casts msg.obj to the class sent with that request and fills one of two
 * lists. The joined list (join_lv) and the search list (join_search_lv) share the screen and are
 * shown in turn; whether the text field is empty decides which one a reply may replace. groupID
 * and groupNum are set by list taps and read again when Intents are built in the click and reply
 * paths.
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
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldetra.jiaojiao.R;
import com.soldetra.jiaojiao.adapter.JoinAdapter;
import com.soldetra.jiaojiao.adapter.JoinAdapterSearch;
import com.soldetra.jiaojiao.base.BaseActivity;
import com.soldetra.jiaojiao.bean.MsgCode;
import com.soldetra.jiaojiao.bean.group.search.GroupSearch;
import com.soldetra.jiaojiao.bean.group.search.GroupSearchData;
import com.soldetra.jiaojiao.bean.join.Join;
import com.soldetra.jiaojiao.bean.join.JoinData;
import com.soldetra.jiaojiao.net.ConstantUtils;
import com.soldetra.jiaojiao.net.OkHttpUtil;
import com.soldetra.jiaojiao.storage.ShareParam;
import com.soldetra.jiaojiao.util.CustomToast;
import com.soldetra.jiaojiao.util.LogJJ;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides the screen hooks for BaseActivity and is also the click listener for the cancel icon,
 * the search text, the root layout and the no-result panel, all handled in onClick below.
 */
public class CircleJoinActivity extends BaseActivity {

    private Context context;
    private ImageView mine_me_cancle;
    private EditText mine_me_circle_name_edit;
    private ListView join_lv,join_search_lv;
    private RelativeLayout no_data_rel,activity_me_circle_join_rel;
    private JoinAdapter joinAdapter;
    private JoinAdapterSearch joinAdapterSearch;
    /**
     * Backing lists for the two adapters, kept for the activity's life and cleared and refilled in
     * place on each reply, so list-view positions index straight into them.
     */
    private List<JoinData> joinDataList = new ArrayList<>();
    private List<GroupSearchData> groupSearchDataList = new ArrayList<>();
    /**
     * groupID and groupNum hold the circle last tapped in either list; they go into the detail
     * Intent and are read again by the user-by-group reply.
     */
    private String groupNum,groupID,groupNickName,groupPhone,groupTagName,groupNotfiy,groupCount;
    private TextView join_search_text;
    private View insignificance;

    @Override
    public void setContentLayout(Bundle savedInstanceState) {
        setStatusBarStyle();
        setContentView(R.layout.activity_me_circle_join);
        // Stored as a field because the listeners and requests below use it;
        // dealLogicBeforeInitView reads it, so it must be set before any hook that needs it.
        context = this;
    }

    @Override
    public void dealLogicBeforeInitView() {
        // Stores the first-login guide flag as true in shared preferences when this screen sets
        // up.
        ShareParam.putBooleanParam(context,"is_first_guide",true);//【首次登陆引导】
    }

    @Override
    public void initView() {
        mine_me_circle_name_edit = (EditText) findViewById(R.id.mine_me_circle_name_edit);
        mine_me_cancle = (ImageView) findViewById(R.id.mine_me_cancle);
        join_lv = (ListView) findViewById(R.id.join_lv);
        join_search_lv = (ListView) findViewById(R.id.join_search_lv);
        join_search_text = (TextView) findViewById(R.id.join_search_text);
        no_data_rel = (RelativeLayout) findViewById(R.id.no_data_rel);
        activity_me_circle_join_rel = (RelativeLayout) findViewById(R.id.activity_me_circle_join_rel);
        // insignificance is an overlay shown while the field is being edited; touching it
        // dismisses the keyboard.
        insignificance = (View) findViewById(R.id.insignificance);
    }

    @Override
    public void dealLogicAfterInitView() {
        // Requests the joined circles; the reply fills joinAdapter through handleMessage.
        getGroupTagAllByUserId();
        joinAdapter = new JoinAdapter(context);
        join_lv.setAdapter(joinAdapter);
        joinAdapterSearch = new JoinAdapterSearch(context);
        join_search_lv.setAdapter(joinAdapterSearch);

        join_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // If no view has focus, getCurrentFocus() returns null; the resulting exception is
                // caught and only printed, so the tap still goes on (the same holds for each
                // keyboard-hiding block below).
                try {//关闭软键盘
                    InputMethodManager imm = (InputMethodManager) mine_me_circle_name_edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Reads the tapped row. If the row has a tag name, it is put into the field with
                // the cursor at its end, and a search by the field text is sent; with no tag name,
                // whatever was typed is searched.
                if (joinDataList != null){
                    groupID = joinDataList.get(position).getId();
                    groupNum = joinDataList.get(position).getGroupNum();
                    if (joinDataList.get(position).getGroupTagName() != null){
                        String tagName = joinDataList.get(position).getGroupTagName();
                        mine_me_circle_name_edit.setText(tagName);
                        mine_me_circle_name_edit.setSelection(tagName.length());
                    }
                    searchGroupTagByGroupNum();
                }

                // The detail screen opens at once with groupNum and id, without waiting for the
                // search reply.
                Intent intent = new Intent();
                intent.putExtra("groupNum",groupNum);
                intent.putExtra("id",groupID);
                intent.setClass(CircleJoinActivity.this,CircleDetailActivity.class);
                startActivity(intent);
                // Clearing the field fires afterTextChanged, which hides the search text and
                // reloads the joined list; the next line asks for the joined list as well.
                mine_me_circle_name_edit.setText("");
                getGroupTagAllByUserId();
            }
        });

        join_search_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {//关闭软键盘
                    InputMethodManager imm = (InputMethodManager) mine_me_circle_name_edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Same flow as the joined list, but the field is not cleared afterwards, so the
                // results stay on screen and the re-sent search refreshes them when its reply
                // arrives.
                if (groupSearchDataList != null){
                    if (groupSearchDataList.get(position).getGroupTagName() != null){
                        String tagName = groupSearchDataList.get(position).getGroupTagName();
                        mine_me_circle_name_edit.setText(tagName);
                        mine_me_circle_name_edit.setSelection(tagName.length());
                    }
                    groupID = groupSearchDataList.get(position).getId();
                    groupNum = groupSearchDataList.get(position).getGroupNum();
                    searchGroupTagByGroupNum();
                }

                Intent intent = new Intent();
                intent.putExtra("groupNum",groupNum);
                intent.putExtra("id",groupID);
                intent.setClass(CircleJoinActivity.this,CircleDetailActivity.class);
                startActivity(intent);
            }
        });

        // Focus or a click on the field shows the overlay; the click listener covers taps when the
        // field already has focus, since no focus change fires then.
        mine_me_circle_name_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    LogJJ.d(TAG,"onFocusChange");
                    insignificance.setVisibility(View.VISIBLE);
                }
            }
        });

        mine_me_circle_name_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogJJ.d(TAG,"onClick");
                insignificance.setVisibility(View.VISIBLE);
            }
        });

        mine_me_circle_name_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts the Send, Done and Search IME actions and a hardware Enter key-down;
                // event may be null, so it is checked before use.
                if( (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEARCH)
                        ||  (null != event && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && KeyEvent.ACTION_DOWN == event.getAction()) ){
                    // An empty field shows a toast and still returns true, so the action is
                    // consumed and no request is sent.
                    if (mine_me_circle_name_edit.getText().toString().length() == 0){
                        CustomToast.showToast(context,"请输入内容 !");
                        return true;
                    }
                    LogJJ.d(TAG,"按下搜索键");
                    searchGroupTagByGroupNum();
                    try {//关闭软键盘
                        InputMethodManager imm = (InputMethodManager) mine_me_circle_name_edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Handled: the editor sends no Enter key of its own, which would search again.
                    return true;
                }
                // Any other action returns false, leaving it to the editor's default handling.
                return false;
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
                // An empty field means the user has left search: the no-result panel is hidden,
                // the joined list is requested again (its reply shows join_lv and hides
                // join_search_lv), and the search text becomes INVISIBLE, which keeps its layout
                // space unlike GONE.
                if (editable.toString().length() == 0){
                    no_data_rel.setVisibility(View.GONE);
                    getGroupTagAllByUserId();
                    join_search_text.setVisibility(View.INVISIBLE);
                }else {
                    join_search_text.setVisibility(View.VISIBLE);
                }
            }
        });

        // These four views route their clicks to onClick below.
        mine_me_cancle.setOnClickListener(this);
        join_search_text.setOnClickListener(this);
        activity_me_circle_join_rel.setOnClickListener(this);
        no_data_rel.setOnClickListener(this);

        insignificance.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN is acted on: the overlay hides itself and the keyboard.
                // Returning false leaves the event unconsumed by this listener.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    insignificance.setVisibility(View.GONE);
                    try {//关闭软键盘
                        InputMethodManager imm = (InputMethodManager) mine_me_circle_name_edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return false;
            }
        });
    }

    //接口回调
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        // The no-argument Handler is bound to the Looper of the thread that builds the activity,
        // the main thread, so views are changed directly here. One Intent is built up front; only
        // the user-by-group case uses it.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Intent intent = new Intent();
            switch (msg.what) {
                case ConstantUtils.GET_GROUP_TAG_ALL_BY_USERID:
                    // The list is cleared before refilling; if the reply or its data is null, the
                    // list stays empty and neither list view's visibility changes.
                    if (joinDataList != null && joinDataList.size() > 0){
                        joinDataList.clear();
                    }
                    Join join = (Join) msg.obj;
                    if (join != null && join.getData() != null){
                        // Example: a reply with three circles becomes rows 0 to 2 of joinDataList,
                        // and a later tap at position 1 reads the second one.
                        for (int i = 0; i < join.getData().size(); i++) {
                            joinDataList.add(join.getData().get(i));
                        }
                        join_lv.setVisibility(View.VISIBLE);
                        join_search_lv.setVisibility(View.GONE);
                        joinAdapter.setData(joinDataList);
                    }
                    break;
                case ConstantUtils.SEARCH_GROUP_BYID:
                    // A search whose field has been cleared since (a joined circle was tapped) is
                    // not shown over the joined list.
                    if (mine_me_circle_name_edit.getText().length() == 0){
                        break;
                    }
                    // Earlier results are cleared first. A reply whose data is null shows the
                    // no-result panel and hides both lists, while a null reply leaves the views as
                    // they were.
                    if (groupSearchDataList != null && groupSearchDataList.size() > 0){
                        groupSearchDataList.clear();
                    }
                    GroupSearch search = (GroupSearch) msg.obj;
                    if (search != null ){
                        search.getMsg();
                        if (search.getData() != null){
                            for (int i = 0; i < search.getData().size(); i++) {
                                groupSearchDataList.add(search.getData().get(i));
                            }
                            join_lv.setVisibility(View.GONE);
                            join_search_lv.setVisibility(View.VISIBLE);
                            joinAdapterSearch.setData(groupSearchDataList);
                            no_data_rel.setVisibility(View.GONE);
                        }else {
                            no_data_rel.setVisibility(View.VISIBLE);
                            join_lv.setVisibility(View.GONE);
                            join_search_lv.setVisibility(View.GONE);
                        }
                    }
                    break;
                case ConstantUtils.SEARCH_USER_BY_GROUP_ID:
                    MsgCode msgCode = (MsgCode) msg.obj;
                    // The code arrives as a string and is parsed to an int. 0 opens the check
                    // screen with only the id, and -1 opens the detail screen with both number and
                    // id. Any other code opens nothing.
                    if (msgCode != null && msgCode.getCode() != null){
                        if (Integer.parseInt(msgCode.getCode()) == 0){
                            intent.putExtra("id",groupID);
                            intent.setClass(CircleJoinActivity.this,CircleCheckActivity.class);
                            startActivity(intent);
                        }else if (Integer.parseInt(msgCode.getCode()) == -1){
                            intent.putExtra("groupNum",groupNum);
                            intent.putExtra("id",groupID);
                            intent.setClass(CircleJoinActivity.this,CircleDetailActivity.class);
                            startActivity(intent);
                        }
                    }
                    break;
            }
        }
    };

    //获取我加入的交交
    private void getGroupTagAllByUserId(){
        // Sends the stored token and, under the key userId, the stored user id; the reply returns
        // as a Join with what set to GET_GROUP_TAG_ALL_BY_USERID.
        OkHttpUtil.getInstance().getGroupTagAllByUserId(
                APIUrl.GET_GROUP_TAG_ALL_BY_USERID,
                handler,
                Join.class,
                ConstantUtils.GET_GROUP_TAG_ALL_BY_USERID,
                ShareParam.getStringParam(context,"user_token"),
                "userId",ShareParam.getStringParam(context,"user_id")
        );
    }

    //关键字获取交交
    private void searchGroupTagByGroupNum(){
        // Keys and values are passed in two runs in matching order: groupNum takes the field text
        // and userId the stored id. With 8802 typed, that sends groupNum=8802 and the saved user
        // id. The field is read at call time, so any text set just before the call is what gets
        // searched.
        OkHttpUtil.getInstance().searchGroupTagByGroupNum(
                APIUrl.SEARCH_GROUP_BYID,
                handler,
                GroupSearch.class,
                ConstantUtils.SEARCH_GROUP_BYID,
                ShareParam.getStringParam(context,"user_token"),
                "groupNum","userId",
                mine_me_circle_name_edit.getText().toString(),ShareParam.getStringParam(context,"user_id")
        );
    }

    //按交交ID查询用户
    private void searchUserByGroupId(String id){
        // Sends userId and groupTagId=id; the MsgCode reply decides in handleMessage which screen
        // opens.
        OkHttpUtil.getInstance().netWorkGet(
                APIUrl.SEARCH_USER_BY_GROUP_ID,
                handler,
                MsgCode.class,
                ConstantUtils.SEARCH_USER_BY_GROUP_ID,
                ShareParam.getStringParam(context,"user_token"),
                "userId",
                "groupTagId",
                ShareParam.getStringParam(context,"user_id"),
                id
        );
    }

    @Override
    public void onClick(View v) {
        // Clicks registered in dealLogicAfterInitView land here, told apart by view id.
        switch (v.getId()){
            case R.id.join_search_text:
                try {//关闭软键盘
                    InputMethodManager imm = (InputMethodManager) mine_me_circle_name_edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The search text is only visible while the field has content, yet the length is
                // checked again here; an empty field shows a toast asking for a circle number or
                // phone.
                if (mine_me_circle_name_edit.getText().toString().length() > 0){
                    searchGroupTagByGroupNum();
                }else {
                    CustomToast.showToast(context,"请输入交交号/手机号");
                }
                break;
            case R.id.mine_me_cancle:
                // Closes this screen and returns to whatever started it.
                finish();
                break;
            // Taps on the background or the no-result panel only hide the keyboard.
            case R.id.activity_me_circle_join_rel:
            case R.id.no_data_rel:
                try {//关闭软键盘
                    InputMethodManager imm = (InputMethodManager) mine_me_circle_name_edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
