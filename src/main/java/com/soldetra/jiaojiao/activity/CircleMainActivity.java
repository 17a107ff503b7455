/*
 * Shows the signed-in user's circles as tags in a flow layout and sends a tapped circle either to
 * a check screen or to its chat screen. Every network reply comes back through the one handler,
 * chosen by message code. The tag-list reply rebuilds mVals and groupNumList in matching order and
 * sets a new adapter. A tap searches the circle by its number; that reply stores the first match
 * in the group fields and asks whether the user is a member, and the membership reply opens the
 * next screen using those fields. Returning from circle creation or from the chat screen reloads
 * the list.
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.soldetra.jiaojiao.R;
import com.soldetra.jiaojiao.base.BaseActivity;
import com.soldetra.jiaojiao.base.BaseApplication;
import com.soldetra.jiaojiao.bean.MsgCode;
import com.soldetra.jiaojiao.bean.group.Group;
import com.soldetra.jiaojiao.bean.group.circle_main.CircleVals;
import com.soldetra.jiaojiao.bean.group.search.GroupSearch;
import com.soldetra.jiaojiao.bean.group.search.GroupSearchData;
import com.soldetra.jiaojiao.custom.GlideCircleTransform;
import com.soldetra.jiaojiao.net.ConstantUtils;
import com.soldetra.jiaojiao.net.OkHttpUtil;
import com.soldetra.jiaojiao.storage.ShareParam;
import com.soldetra.jiaojiao.util.LogJJ;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CircleMainActivity extends BaseActivity {

    private TextView group_create_text,group_join_text,is_have_group_text1;

    private TextView is_have_group_text2,is_have_group_text3;

    private ImageView mine_me_cancle;

    private TagFlowLayout mFlowLayout;

    private LayoutInflater mInflater;

    /**
     * mVals and groupNumList are index-aligned: entry i of both comes from entry i of the last
     * list reply, and the tag callbacks rely on this to map a tapped position to a circle number.
     */
    private List<CircleVals> mVals = new ArrayList<>();

    private List<String> groupNumList = new ArrayList<String>();

    private Context context;

    /**
     * The group fields below hold the circle from the most recent search reply. The membership
     * reply reads them later to fill the intent extras, so they must be set before
     * searchUserByGroupId is called.
     */
    private String groupNum; // 圈子编号

    private String groupID; // 圈子编号id

    private LinearLayout no_circle_data_notify_ll;

    /**
     * Marker view shown while the "is_first_guide" preference is false.
     */
    private View circle_create_point_view;

    private String groupTagName; // 圈子名称

    private String groupPhone; // 圈子电话号码

    private String groupNickName; // 圈子群头像名称

    private String groupNotfiy; // 圈子群公告

    private String groupCount; // 圈子未读消息个数


    @SuppressLint("HandlerLeak")
    Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Group group;
            GroupSearch groupSearch;
            MsgCode msgCode;
            switch (msg.what){
                case ConstantUtils.GET_GROUP_TAGLIST_BYUID:  // 获取当前用户的圈子群列表
                    // Both lists and the tag views are cleared before the null check. A null reply
                    // therefore leaves an empty layout and does not change the no-circle notice.
                    if (mVals != null && mVals.size() > 0){
                        mVals.clear();
                    }
                    if (groupNumList != null && groupNumList.size() > 0){
                        groupNumList.clear();
                    }
                    mFlowLayout.removeAllViews();
                    group = (Group) msg.obj;
                    if (group != null){
                        if (group.getData() != null && group.getData().size() > 0){
                            // 收集圈子编号
                            for (int i = 0; i < group.getData().size(); i++){
                                // onSelected uses positions in groupNumList to find the tapped
                                // circle's number, so every entry takes its slot, null where the
                                // entry or its number is missing.
                                groupNumList.add(group.getData().get(i) != null ? group.getData().get(i).getGroupNum() : null);
                            }
                            // The notice is hidden whenever the data list has at least one entry,
                            // even if every entry is null.
                            no_circle_data_notify_ll.setVisibility(View.GONE);
                            for (int i = 0; i < group.getData().size(); i++){
                                // A null entry still adds an empty CircleVals so positions stay
                                // aligned with groupNumList; fields missing in the reply are left
                                // unset.
                                CircleVals circleVals = new CircleVals();
                                if (group.getData().get(i) != null){
                                    if (group.getData().get(i).getGroupTagName() != null){
                                        circleVals.setGroupName(group.getData().get(i).getGroupTagName());
                                    }
                                    if (group.getData().get(i).getAdminInfo() != null && group.getData().get(i).getAdminInfo().getHeadPic() != null){
                                        circleVals.setHeadPic(group.getData().get(i).getAdminInfo().getHeadPic());

                                    }
                                    if (group.getData().get(i).getCount() != null){
                                        circleVals.setCount(group.getData().get(i).getCount());
                                    }
                                }
                                mVals.add(circleVals);
                            }
                            // A fresh adapter is set on each reply so the layout redraws from the
                            // rebuilt mVals.
                            initTagsData();
                        }else {
                            // An empty or null data list shows the notice instead of tags; the
                            // layout was already emptied above.
                            no_circle_data_notify_ll.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case ConstantUtils.SEARCH_GROUP_BYID: // 根据群编号查询群对象
                    groupSearch = (GroupSearch) msg.obj;
                    if (groupSearch != null){
                        groupSearch.getMsg();
                        if (groupSearch.getData() != null){
                            List<GroupSearchData> datas = groupSearch.getData();
                            // Only the first match is used. An empty list or a null first entry
                            // ends the chain here, so no screen opens.
                            if (datas != null && !datas.isEmpty() && datas.get(0) != null){
                                groupNum = datas.get(0).getGroupNum();
                                groupID = datas.get(0).getId();
                                groupTagName = datas.get(0).getGroupTagName();
                                groupPhone = datas.get(0).getPhone();
                                groupNickName = datas.get(0).getNickName();
                                groupNotfiy = datas.get(0).getGroupNotfiy();
                                groupCount = datas.get(0).getCount();
                                // The membership check is sent only after the fields are filled,
                                // because its reply builds the chat intent from them.
                                searchUserByGroupId(groupID);
                            }
                        }
                    }
                    break;
                case ConstantUtils.SEARCH_USER_BY_GROUP_ID: // 验证当前用户是否为圈子群成员
                    msgCode = (MsgCode) msg.obj;
                    if (msgCode != null && msgCode.getCode() != null){
                        Intent intent = new Intent();
                        // The code string is parsed as an integer; codes other than 0 and -1 open
                        // nothing.
                        if (Integer.parseInt(msgCode.getCode()) == 0){ // 不是成员直接进入到详情页
                            intent.putExtra("id",groupID);
                            intent.setClass(CircleMainActivity.this,CircleCheckActivity.class);
                            startActivity(intent);
                        }else if (Integer.parseInt(msgCode.getCode()) == -1){ // 已经是成员进入到圈子聊天界面
                            intent.putExtra("groupNum",groupNum);
                            intent.putExtra("id",groupID);
                            intent.putExtra("groupTagName",groupTagName);
                            intent.putExtra("phone",groupPhone);
                            intent.putExtra("nickName",groupNickName);
                            intent.putExtra("groupNotfiy",groupNotfiy);
                            intent.putExtra("count",groupCount);
                            intent.setClass(CircleMainActivity.this,CircleDetailActivity.class);
                            // Request code 102 makes onActivityResult reload the list when the
                            // chat screen returns.
                            startActivityForResult(intent,102);
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public void setContentLayout(Bundle savedInstanceState) {
        setStatusBarStyle();
        setContentView(R.layout.activity_circle_main);
        context = this;
    }

    @Override
    public void initView() {
        mFlowLayout = (TagFlowLayout) findViewById(R.id.id_flowlayout);
        group_create_text = (TextView) findViewById(R.id.group_create_text);
        group_join_text = (TextView) findViewById(R.id.group_join_text);
        is_have_group_text1 = (TextView) findViewById(R.id.is_have_group_text1);
        is_have_group_text2 = (TextView) findViewById(R.id.is_have_group_text2);
        is_have_group_text3 = (TextView) findViewById(R.id.is_have_group_text3);
        mine_me_cancle = (ImageView) findViewById(R.id.mine_me_cancle);
        no_circle_data_notify_ll = (LinearLayout) findViewById(R.id.no_circle_data_notify_ll);
        circle_create_point_view = (View)findViewById(R.id.circle_create_point_view);
    }

    @Override
    public void dealLogicBeforeInitView() {}

    @Override
    public void dealLogicAfterInitView() {
        // mInflater is assigned right after this request. The tag views inflated in getView need
        // it once the list reply is handled.
        getGroupTagListById();

        mInflater = LayoutInflater.from(context);

        group_create_text.setOnClickListener(this);
        group_join_text.setOnClickListener(this);
        mine_me_cancle.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The marker stays visible until the "is_first_guide" preference becomes true. This check
        // runs on every resume, and again when the create or chat screens return.
        boolean isFirstGuide = ShareParam.getBooleanParam(BaseApplication.mContext,"is_first_guide");
        if (!isFirstGuide){
            circle_create_point_view.setVisibility(View.VISIBLE);
        }else {
            circle_create_point_view.setVisibility(View.GONE);
        }
    }

    private void initTagsData(){
        mFlowLayout.setAdapter(new TagAdapter<CircleVals>(mVals){

            @Override
            public View getView(FlowLayout parent, int position, CircleVals circleVals) {
                // Each tag is inflated unattached and returned, for the flow layout to add itself.
                LinearLayout linearLayout = (LinearLayout) mInflater.inflate(R.layout.item_circle,mFlowLayout, false);
                TextView textView = (TextView) linearLayout.findViewById(R.id.item_tag_textview);
                textView.setText(circleVals.getGroupName());
                textView.setTextColor(getResources().getColor(R.color.white));
                linearLayout.setBackgroundResource(R.drawable.circle_textview_tianlan_bg_25);

                ImageView imageView = (ImageView) linearLayout.findViewById(R.id.item_tag_image);
                // headPic holds a JSON string whose "pic_path" value is the image URL. Any
                // exception while parsing it, such as a null or malformed value or a missing key,
                // is caught and the image is left unloaded.
                try {
                    JSONObject jsonObject = new JSONObject(circleVals.getHeadPic());
                    String url = jsonObject.getString("pic_path");
                    Glide.with(BaseApplication.mContext).load(url).centerCrop().transform(new GlideCircleTransform(context)).crossFade().into(imageView);
                }catch (Exception e){
                    e.printStackTrace();
                }

                View tag_view = (View) linearLayout.findViewById(R.id.item_tag_view);
                // The unread marker shows for a count above zero and hides for zero or less; a
                // null count leaves the layout's default visibility.
                if (mVals.get(position).getCount() != null){
                    if (Integer.parseInt(mVals.get(position).getCount()) > 0){
                        tag_view.setVisibility(View.VISIBLE);
                    }else {
                        tag_view.setVisibility(View.GONE);
                    }
                }
                return linearLayout;
            }

            @Override
            public void onSelected(int position, View view) {
                super.onSelected(position, view);
                // Background and text colour are reset to the same look in both callbacks, so
                // selection state never changes the tag's appearance.
                view.setBackgroundResource(R.drawable.circle_textview_tianlan_bg_25);
                TextView textView = (TextView) view.findViewById(R.id.item_tag_textview);
                textView.setTextColor(getResources().getColor(R.color.white));
                // Entries whose circle number is null are skipped, so a tap on them does nothing.
                if (groupNumList != null && groupNumList.size() > 0 && groupNumList.get(position) != null){
                    searchGroupTagByGroupNum(groupNumList.get(position));
                }
            }

            @Override
            public void unSelected(int position, View view) {
                super.unSelected(position, view);
                view.setBackgroundResource(R.drawable.circle_textview_tianlan_bg_25);
                TextView textView = (TextView) view.findViewById(R.id.item_tag_textview);
                textView.setTextColor(getResources().getColor(R.color.white));
                LogJJ.d(TAG,"circleID: " + groupNumList.get(position));
                if (groupNumList != null && groupNumList.size() > 0 && groupNumList.get(position) != null){
                    searchGroupTagByGroupNum(groupNumList.get(position));
                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only creation (100) and the chat screen (102) refresh the marker and the list. The join
        // screen's request code 101 matches no case, so nothing happens.
        switch (requestCode) {
            case 100: // 创建群
            case 102:
                boolean isFirstGuide = ShareParam.getBooleanParam(BaseApplication.mContext,"is_first_guide");
                if (!isFirstGuide){
                    circle_create_point_view.setVisibility(View.VISIBLE);
                }else {
                    circle_create_point_view.setVisibility(View.GONE);
                }
                getGroupTagListById();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.group_create_text: // 创建群聊
                intent.setClass(this,CircleCreateActivity.class);
                startActivityForResult(intent,100);
                break;
            case R.id.group_join_text: // 加入群聊
                intent.setClass(this,CircleJoinActivity.class);
                startActivityForResult(intent,101);
                break;
            case R.id.mine_me_cancle: // 返回按钮
                finish();
                break;
        }
    }

    /**
     * 获取当前用户所在群标签列表
     */
    private void getGroupTagListById(){
        // Parameter names follow the token, and their values come after them in the same order.
        // The reply arrives at handler under GET_GROUP_TAGLIST_BYUID.
        OkHttpUtil.getInstance().netWorkGet(APIUrl.GET_GROUP_TAGLIST_BYUID,handler, Group.class,ConstantUtils.GET_GROUP_TAGLIST_BYUID,
                ShareParam.getStringParam(context,"user_token"),"userId",ShareParam.getStringParam(context,"user_id"));
    }

    /**
     * 根据群编号查询群聊
     */
    private void searchGroupTagByGroupNum(String groupNum) {
        // Sends groupNum and userId; the reply is handled under SEARCH_GROUP_BYID, which continues
        // to the membership check.
        OkHttpUtil.getInstance().searchGroupTagByGroupNum(APIUrl.SEARCH_GROUP_BYID, handler, GroupSearch.class, ConstantUtils.SEARCH_GROUP_BYID,
                ShareParam.getStringParam(context,"user_token"),"groupNum","userId",groupNum,
                ShareParam.getStringParam(context,"user_id"));
    }

    /**
     * 根据群标签id验证当前用户是否属于该群成员
     * @param groupTagId 群标签id
     */
    private void searchUserByGroupId(String groupTagId){
        // Its reply under SEARCH_USER_BY_GROUP_ID decides, from code 0 or -1, which screen opens.
        OkHttpUtil.getInstance().netWorkGet(APIUrl.SEARCH_USER_BY_GROUP_ID,handler,MsgCode.class,ConstantUtils.SEARCH_USER_BY_GROUP_ID,
                ShareParam.getStringParam(context,"user_token"),"userId","groupTagId",ShareParam.getStringParam(context,"user_id"),groupTagId);
    }
}
