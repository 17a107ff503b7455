/*
 * Shows one circle's details and lets the current user join, leave, disband, share or manage it.
 * Fields passed in the intent are shown at once, and replies from several asynchronous requests
 * then overwrite them. Every reply comes back through one Handler, which switches on the request's
 * code. The membership reply decides which buttons appear. The creator reply sets meGroupFlag and
 * the more-menu labels, and that flag later decides whether confirming disbands the circle or
 * quits it. onResume asks again for the details and the pending-audit count each time the screen
 * comes back to the front.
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
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.soldetra.jiaojiao.R;
import com.soldetra.jiaojiao.activity.chat.ChatMsgListActivity;
import com.soldetra.jiaojiao.base.BaseActivity;
import com.soldetra.jiaojiao.bean.MsgCode;
import com.soldetra.jiaojiao.bean.MsgCodeData;
import com.soldetra.jiaojiao.bean.group.detail.CircleDetail;
import com.soldetra.jiaojiao.bean.group.search.GroupSearch;
import com.soldetra.jiaojiao.custom.GlideCircleTransform;
import com.soldetra.jiaojiao.net.ConstantUtils;
import com.soldetra.jiaojiao.net.OkHttpUtil;
import com.soldetra.jiaojiao.share.WxShareUtils;
import com.soldetra.jiaojiao.storage.ShareParam;
import com.soldetra.jiaojiao.util.CustomToast;
import com.soldetra.jiaojiao.util.LogJJ;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for a single circle, identified by the "id" and "groupNum" intent extras. Every clickable
 * view registers this activity as its listener, so all taps go through onClick.
 */
public class CircleDetailActivity extends BaseActivity{


    private ImageView mine_me_cancle;
    private LinearLayout circle_detail_more_ll;                     //更多按钮
    private TextView circle_detail_title_text;                      //圈子名称
    private TextView circle_total_text;                             //圈子总人数

    private TextView circle_number_text;                            //圈子编号
    private TextView circle_create_people_text;                     //圈子创建人
    private TextView circle_notice_text;                            //圈子公告

    private RelativeLayout detail_pop_ll;                           //Pop外层
    private TextView detail_member_pop_ll;                          //圈子成员
    private TextView detail_notice_pop_ll;                          //修改圈子公告
    private TextView detail_destroy_pop_ll;                         //解散或退出圈子

    private LinearLayout check_count_ll;                            //审核人数
    private TextView check_count_text;                              //审核人数
    private LinearLayout circle_detail_wx_share_ll;                 //微信分享
    private TextView circle_detail_join_text;                       //加入圈子按钮

    private RelativeLayout second_confirm_rel;
    private TextView second_cancel_text;
    private TextView second_confirm_text;

    private TextView detail_msg_pop_ll;                               //群广播按钮
    private RelativeLayout activity_circle_rel;

    private ImageView circle_create_people_image;                       //创建人箭头图
    private ImageView circle_total_image;                               //查看成员箭头图
    private LinearLayout circle_create_people_ll;                       //创建人layout
    private LinearLayout circle_total_ll;                               //所有人员Layout

    //头像
    private ImageView detail_avatar1;
    private ImageView detail_avatar2;
    private ImageView detail_avatar3;
    private ImageView detail_avatar4;

    /**
     * Holds the picture paths parsed from the latest detail reply. It is cleared before each
     * refill so repeated onResume calls do not pile up entries; loadUserAvatar shows at most the
     * first four.
     */
    private List<String> headPicList = new ArrayList<>();               //头像列表


    private Context context;
    /**
     * Static handle to the running instance, set in setContentLayout. onDestroy clears it only if
     * it still points at the instance being destroyed, so a newer instance is not wiped out by an
     * older one's teardown.
     */
    public static Activity detailActivity;
    /**
     * Stays -1 until the creator-check reply arrives; while it is -1, tapping the confirm text
     * neither disbands nor quits.
     */
    private int meGroupFlag = -1;                                       //标记解散圈子或退出圈子：0自己圈子管理员,1别人圈子群员
    /**
     * Tracks whether detail_pop_ll is open. Each path that hides the menu resets it to false so
     * the next tap on more opens the menu instead of closing it.
     */
    private boolean circle_detail_more_flag = false;                    //更多按钮：false-收起，true-展开
    /**
     * Written only by the creator-check reply; it decides whether the group-broadcast entry opens
     * its screen or shows a toast.
     */
    private boolean isGroupCreater = false;                             //是否是群创建者：false-不是，true-是
    /**
     * Written only by the membership reply; while it is false, tapping the member-count row does
     * nothing.
     */
    private boolean isInGroup = false;                                  //是否在群内：false-不在群内，true-在群内

    //圈子信息
    private String count;                   //人数
    /**
     * Member count as a string from the detail reply. It stays null until that reply arrives, and
     * while it is null the under-two check for group broadcast is skipped.
     */
    private String circleCount;
    /**
     * id is the circle id sent to most requests, groupNum keys the creator search and the audit
     * count, and detailUserID is the creator's user id, taken from the detail reply and forwarded
     * to the profile and member-list screens.
     */
    private String id, groupNum, groupTagName, nickName,detailUserID;
    private String phone, groupNotfiy,socialCircle;
    /**
     * Set only when the audit reply reports a positive count while the viewer is the creator;
     * otherwise it keeps its earlier value, null at first, and is passed on unchanged to the
     * member list.
     */
    private String check_people_count;                          //审核人数


    /**
     * Created on the thread that builds the activity, so it uses that thread's looper and every
     * reply handled here runs there and may touch views directly.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        // msg.obj arrives already parsed into the class given when the request was made; each case
        // returns early when the reply or its needed field is null, leaving the screen as it was.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                //获取圈子信息
                case ConstantUtils.GET_GROUP_TAG_INFO_BY_ID:
                    // Each field overwrites the extra-based text only when the reply carries it,
                    // so a missing field keeps whatever the intent supplied.
                    CircleDetail circleDetail = (CircleDetail) msg.obj;
                    if (circleDetail == null || circleDetail.getData()==null) return;

                    if (circleDetail.getData().getUserId() != null) {
                        detailUserID =  circleDetail.getData().getUserId();
                        LogJJ.d(TAG, "222 detailUserID: " + detailUserID);
                    }
                    if(circleDetail.getData().getNickName() != null){
                        circle_create_people_text.setText(circleDetail.getData().getNickName());
                    }
                    if(circleDetail.getData().getGroupTagName() != null){
                        circle_detail_title_text.setText(circleDetail.getData().getGroupTagName());
                    }
                    if(circleDetail.getData().getGroupNum() != null){
                        circle_number_text.setText(circleDetail.getData().getGroupNum());
                    }
                    if(circleDetail.getData().getCount() != null){
                        // The count is shown with the same "人" suffix that dealLogicAfterInitView
                        // uses, and the raw string is also kept in circleCount for the broadcast
                        // check.
                        circle_total_text.setText(circleDetail.getData().getCount() + "人");
                        circleCount = circleDetail.getData().getCount();
                    }
                    if(circleDetail.getData().getGroupNotfiy() != null){
                        circle_notice_text.setText(circleDetail.getData().getGroupNotfiy());
                    }
                    if(headPicList!=null&&headPicList.size()>0){
                        headPicList.clear();
                    }
                    // Each head-picture entry is itself a JSON string, and only its "pic_path"
                    // value is kept. An entry that fails to parse is skipped, so five entries with
                    // one malformed give four paths.
                    if(circleDetail.getData().getHeadPics() != null){
                        for(int j = 0; j < circleDetail.getData().getHeadPics().size(); j ++){
                            String str = circleDetail.getData().getHeadPics().get(j);
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(str);
                                headPicList.add(jsonObject.getString("pic_path"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        for(int j = 0; j < headPicList.size(); j ++){
                            LogJJ.d(TAG,"头像: " + headPicList.get(j));
                        }
                    }
                    // Called even when the reply had no pictures; with an empty list
                    // loadUserAvatar changes nothing, so avatars shown earlier stay visible.
                    loadUserAvatar();

                    break;



                //判断是否在圈子内
                case ConstantUtils.SEARCH_USER_BY_GROUP_ID:
                    // Answers whether the current user belongs to this circle and switches between
                    // the visitor layout and the member layout.
                    MsgCode membership = (MsgCode) msg.obj;
                    if (membership == null || membership.getCode() == null) return;
                    // The reply code is parsed as an integer: 0 means not a member, so only the
                    // join button and the creator arrow show; -1 means a member, so share, more
                    // and the member-list arrow appear. Any other code leaves the views untouched.
                    if (Integer.parseInt(membership.getCode()) == 0) {
                        isInGroup = false;
                        circle_detail_join_text.setVisibility(View.VISIBLE);
                        circle_detail_wx_share_ll.setVisibility(View.GONE);
                        circle_detail_more_ll.setVisibility(View.GONE);
                        circle_total_image.setVisibility(View.GONE);                            //隐藏查看成员箭头
                        circle_create_people_image.setVisibility(View.VISIBLE);                 //显示查看个人箭头
                        circle_create_people_text.setTextColor(getResources().getColor(R.color.circle_tianlan_color));
                        circle_total_text.setTextColor(getResources().getColor(R.color.black_text_color));
                    } else if (Integer.parseInt(membership.getCode()) == -1) {
                        isInGroup = true;
                        circle_detail_join_text.setVisibility(View.GONE);                       //隐藏加入圈子Text
                        circle_detail_wx_share_ll.setVisibility(View.VISIBLE);                  //显示邀请好友到圈子
                        circle_detail_more_ll.setVisibility(View.VISIBLE);                      //显示更多
                        circle_total_image.setVisibility(View.VISIBLE);                         //显示查看成员箭头
                        circle_create_people_image.setVisibility(View.VISIBLE);                 //显示查看个人箭头
                        circle_create_people_text.setTextColor(getResources().getColor(R.color.circle_tianlan_color));
                        circle_total_text.setTextColor(getResources().getColor(R.color.circle_tianlan_color));
                    }
                    break;

                //待审核人数
                case ConstantUtils.GET_NUMBER_BY_GROUP_TAG_AUDIT:
                    // Count of join requests waiting for review, shown only to the creator.
                    MsgCodeData auditCount = (MsgCodeData) msg.obj;
                    if(auditCount == null || auditCount.getCode() == null)return;

                    if (Integer.parseInt(auditCount.getCode()) == 0) {
                        if (auditCount.getData() != null) {
                            int count = Integer.parseInt(auditCount.getData());
                            if (count > 0) {
                                // The destroy label is the only sign here that the viewer is the
                                // creator, because the creator-check reply sets it. onResume also
                                // makes this request, so a reply that lands before that label is
                                // set is judged by whatever text the view holds then; the
                                // creator-check case asks again once the label is known.
                                if (detail_destroy_pop_ll.getText().equals("解散圈子")) {
                                    check_count_ll.setVisibility(View.VISIBLE);
                                    LogJJ.d(TAG,"mcd.getData(): " + auditCount.getData());
                                    check_count_text.setText(auditCount.getData());
                                    check_people_count = auditCount.getData();
                                } else {
                                    check_count_ll.setVisibility(View.GONE);
                                }
                            } else {
                                check_count_ll.setVisibility(View.GONE);
                            }
                        }
                    }
                    break;
                //解散群
                case ConstantUtils.DISBAND_GROUP_TAG_BY_ID:
                    // A successful disband needs code 0 and a non-null message; code -1 shows the
                    // server message as a toast instead.
                    MsgCode disbandReply = (MsgCode) msg.obj;
                    if (disbandReply == null || disbandReply.getCode() == null)return;

                    if (Integer.parseInt(disbandReply.getCode()) == 0) {
                        if (disbandReply.getMsg() != null) {
                            // The local broadcast asks any registered receivers to reload the
                            // circle list, and result 102 tells the caller that the circle is gone
                            // before this screen closes.
                            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("requestTagList"));
                            setResult(102);
                            finish();
                        }
                    }else if((Integer.parseInt(disbandReply.getCode())) == -1){
                        CustomToast.showToast(context,disbandReply.getMsg());
                    }
                    break;
                //退出群
                case ConstantUtils.DELETE_GROUP_TAG_BY_ID:
                    // Same handling as disband: on success the list-refresh broadcast goes out,
                    // result 102 is set and the screen closes; code -1 shows a toast.
                    MsgCode quitReply = (MsgCode) msg.obj;
                    if (quitReply == null || quitReply.getCode() == null)return;

                    if (Integer.parseInt(quitReply.getCode()) == 0) {
                        if (quitReply.getMsg() != null) {
                            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("requestTagList"));
                            setResult(102);
                            finish();
                        }
                    }else if((Integer.parseInt(quitReply.getCode())) == -1){
                        CustomToast.showToast(context,quitReply.getMsg());
                    }
                    break;
                //判断是否是圈子创建者
                case ConstantUtils.SEARCH_GROUP_BYID:
                    // Decides whether the current user created this circle by looking only at the
                    // first search result.
                    GroupSearch group_search = (GroupSearch) msg.obj;
                    if (group_search == null || group_search.getData() == null || group_search.getData().isEmpty()) return;

                    if (group_search.getData().get(0).getUserId() != null) {
                        // A match against the stored "user_id" makes the viewer the creator and
                        // shows the member and notice entries. Otherwise those entries are hidden
                        // and the destroy entry and its confirm text switch to quitting.
                        if (group_search.getData().get(0).getUserId().equals(ShareParam.getStringParam(context, "user_id"))) {
                            isGroupCreater = true;
                            detail_member_pop_ll.setVisibility(View.VISIBLE);
                            detail_notice_pop_ll.setVisibility(View.VISIBLE);
                            detail_destroy_pop_ll.setText("解散圈子");
                            meGroupFlag = 0;
                            second_confirm_text.setText("确认解散圈子");
                        } else {
                            isGroupCreater = false;
                            detail_member_pop_ll.setVisibility(View.GONE);
                            detail_notice_pop_ll.setVisibility(View.GONE);
                            detail_destroy_pop_ll.setText("退出圈子");
                            meGroupFlag = 1;
                            second_confirm_text.setText("确认退出圈子");
                        }
                        // The audit count is requested again here because its display depends on
                        // the label just set above.
                        getNumberByGroupTagAudit();
                    }
                    break;
            }
        }
    };

    @Override
    public void setContentLayout(Bundle savedInstanceState) {
        // Stores context and the static instance handle, which later steps such as
        // dealLogicBeforeInitView and every request read.
        setStatusBarStyle();
        setContentView(R.layout.activity_circle_detail);
        context = CircleDetailActivity.this;
        detailActivity = CircleDetailActivity.this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration dealLogicBeforeInitView performs when the screen was opened from
        // "MinePage".
        ChatMsgListActivity.chatActivityList.remove(this);
        if (detailActivity == this) {
            detailActivity = null;
        }
    }

    @Override
    public void dealLogicBeforeInitView() {

        // When opened from "MinePage", the instance stored in setContentLayout is added to
        // ChatMsgListActivity's list and removed again in onDestroy.
        String fromWhere = getIntent().getStringExtra("fromWhere");
        if(fromWhere != null && fromWhere.equals("MinePage")){
            ChatMsgListActivity.chatActivityList.add(detailActivity);
        }


        // Every circle field arrives as a string extra; an absent extra leaves its field null.
        socialCircle = getIntent().getStringExtra("socialCircle");
        id = getIntent().getStringExtra("id");
        groupNum = getIntent().getStringExtra("groupNum");
        groupTagName = getIntent().getStringExtra("groupTagName");
        phone = getIntent().getStringExtra("phone");
        nickName = getIntent().getStringExtra("nickName");
        groupNotfiy = getIntent().getStringExtra("groupNotfiy");
        count = getIntent().getStringExtra("count");

        LogJJ.d(TAG, "圈子ID: " + id);
        // The membership request starts here, but its reply is handled later on the handler, where
        // it changes the views found in initView.
        searchUserByGroupId(id);


        if(socialCircle != null && socialCircle.length() > 0){
            Integer.parseInt(socialCircle);
        }

    }

    @Override
    public void initView() {
        mine_me_cancle = (ImageView) findViewById(R.id.mine_me_cancle);
        circle_detail_more_ll = (LinearLayout) findViewById(R.id.circle_detail_more_ll);
        circle_detail_title_text = (TextView) findViewById(R.id.circle_detail_title_text);

        circle_number_text = (TextView) findViewById(R.id.circle_number_text);
        circle_create_people_text = (TextView) findViewById(R.id.circle_create_people_text);
        circle_total_text = (TextView) findViewById(R.id.circle_total_text);
        circle_notice_text = (TextView) findViewById(R.id.circle_notice_text);

        detail_pop_ll = (RelativeLayout) findViewById(R.id.detail_pop_ll);
        detail_member_pop_ll = (TextView) findViewById(R.id.detail_member_pop_ll);
        detail_notice_pop_ll = (TextView) findViewById(R.id.detail_notice_pop_ll);
        detail_destroy_pop_ll = (TextView) findViewById(R.id.detail_destroy_pop_ll);

        check_count_ll = (LinearLayout) findViewById(R.id.check_count_ll);
        check_count_text = (TextView) findViewById(R.id.check_count_text);
        circle_detail_wx_share_ll = (LinearLayout) findViewById(R.id.circle_detail_wx_share_ll);
        circle_detail_join_text = (TextView) findViewById(R.id.circle_detail_join_text);

        second_confirm_rel = (RelativeLayout) findViewById(R.id.second_confirm_rel);
        second_cancel_text = (TextView) findViewById(R.id.second_cancel_text);
        second_confirm_text = (TextView) findViewById(R.id.second_confirm_text);

        detail_msg_pop_ll = (TextView) findViewById(R.id.detail_msg_pop_ll);
        activity_circle_rel = (RelativeLayout) findViewById(R.id.activity_circle_rel);


        circle_create_people_image = (ImageView) findViewById(R.id.circle_create_people_image);
        circle_total_image = (ImageView) findViewById(R.id.circle_total_image);
        circle_create_people_ll = (LinearLayout) findViewById(R.id.circle_create_people_ll);
        circle_total_ll = (LinearLayout) findViewById(R.id.circle_total_ll);

        detail_avatar1 = (ImageView) findViewById(R.id.detail_avatar1);
        detail_avatar2 = (ImageView) findViewById(R.id.detail_avatar2);
        detail_avatar3 = (ImageView) findViewById(R.id.detail_avatar3);
        detail_avatar4 = (ImageView) findViewById(R.id.detail_avatar4);
    }

    @Override
    public void dealLogicAfterInitView() {
        // Lets a long notice scroll inside its own TextView instead of growing the layout.
        circle_notice_text.setMovementMethod(ScrollingMovementMethod.getInstance());

        //根据圈子编号查询圈子
        searchGroupTagByGroupNum();

        //圈子基本信息
        circle_detail_title_text.setText(groupTagName);
        // Provisional values from the extras. The number field shows the "phone" extra until the
        // detail reply writes the circle number.
        circle_number_text.setText(phone);
        circle_create_people_text.setText(nickName);
        circle_total_text.setText(count  + "人");
        circle_notice_text.setText(groupNotfiy);

        // Passing this compiles only because BaseActivity is a View.OnClickListener, and every tap
        // below is handled in onClick.
        mine_me_cancle.setOnClickListener(this);
        circle_detail_more_ll.setOnClickListener(this);
        detail_member_pop_ll.setOnClickListener(this);
        detail_notice_pop_ll.setOnClickListener(this);
        detail_destroy_pop_ll.setOnClickListener(this);
        check_count_ll.setOnClickListener(this);
        circle_detail_wx_share_ll.setOnClickListener(this);
        second_cancel_text.setOnClickListener(this);
        second_confirm_text.setOnClickListener(this);
        detail_msg_pop_ll.setOnClickListener(this);
        circle_total_text.setOnClickListener(this);
        circle_detail_join_text.setOnClickListener(this);
        activity_circle_rel.setOnClickListener(this);
        second_confirm_rel.setOnClickListener(this);
        circle_create_people_ll.setOnClickListener(this);
        circle_total_ll.setOnClickListener(this);
        detail_pop_ll.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        // Runs on first display and again after returning from any screen opened here, so changes
        // made there, such as reviewed members, show up in the details and the audit count.
        super.onResume();

            //请求圈子详情(人员及标签等相关信息)
            getGroupTagInfoById();
            getNumberByGroupTagAudit();

    }

    @Override
    public void onClick(View v) {
        Animation animation_out_chat = AnimationUtils.loadAnimation(context, R.anim.fade_out_chat);
        Intent intent;

        // Most branches first close the more-menu with the hide animation and reset
        // circle_detail_more_flag before doing their own work.
        switch (v.getId()) {
            case R.id.mine_me_cancle:
                finish();
                break;
            case R.id.circle_create_people_ll:
                // Opening the creator's profile closes the menu first if it is open; detailUserID
                // stays null until the detail reply has arrived.
                if (detail_pop_ll.getVisibility() == View.VISIBLE){
                    circle_detail_more_flag = false;
                    Animation pop_hide = AnimationUtils.loadAnimation(context, R.anim.pop_add_hide);
                    detail_pop_ll.startAnimation(pop_hide);
                    detail_pop_ll.setVisibility(View.GONE);
                }

                intent = new Intent();
                intent.putExtra("userID",detailUserID);
                intent.setClass(context, MinePageActivity.class);
                startActivity(intent);
                break;
            case R.id.circle_total_ll:
                // The member list opens only for members; for visitors this row ignores taps.
                if (isInGroup) {
                    if (detail_pop_ll.getVisibility() == View.VISIBLE){
                        Animation pop_hide = AnimationUtils.loadAnimation(context, R.anim.pop_add_hide);
                        detail_pop_ll.startAnimation(pop_hide);
                        detail_pop_ll.setVisibility(View.GONE);
                    }

                    circle_detail_more_flag = false;
                    intent = new Intent();
                    intent.putExtra("groupID", id);
                    intent.putExtra("meGroupFlag", meGroupFlag);
                    intent.putExtra("check_people_count", check_people_count);
                    intent.putExtra("detailUserID", detailUserID);
                    intent.putExtra("groupNum", groupNum);
                    intent.putExtra("socialCircle",socialCircle);
                    intent.setClass(CircleDetailActivity.this, MemberListActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.circle_detail_more_ll:
                // Flips the flag, then shows or hides the menu according to its new value: closed
                // to open plays the show animation, open to closed plays the hide animation.
                if (circle_detail_more_flag == false) {
                    circle_detail_more_flag = true;
                } else {
                    circle_detail_more_flag = false;
                }
                if (circle_detail_more_flag) {
                    detail_pop_ll.setVisibility(View.VISIBLE);
                    Animation pop_show = AnimationUtils.loadAnimation(context, R.anim.pop_add_show);
                    detail_pop_ll.startAnimation(pop_show);
                } else {
                    circle_detail_more_flag = false;
                    Animation pop_hide = AnimationUtils.loadAnimation(context, R.anim.pop_add_hide);
                    detail_pop_ll.startAnimation(pop_hide);
                    detail_pop_ll.setVisibility(View.GONE);
                }
                break;

            case R.id.circle_detail_join_text:                          //加入圈子
                // Only the circle id is passed on to the join screen.
                intent = new Intent();
                intent.putExtra("id", id);
                intent.setClass(CircleDetailActivity.this, CircleCheckActivity.class);
                startActivity(intent);
                break;
            case R.id.circle_detail_wx_share_ll:                        //分享微信
                // Shares a fixed web page with a fixed title and description through the share
                // helper, using the app id from string resources.
                WxShareUtils.shareWeb(context,
                        getString(R.string.wx_share_appid),
                        "https://a.app.qq.com/o/simple.jsp?pkgname=com.soldetra.jiaojiao",
                        "交交",
                        "一个彼此共享身份信息的社群APP",
                        null);
                break;
            case R.id.second_cancel_text:                               //取消
            // Both the cancel text and a tap on the dialog's backdrop just hide the confirm
            // dialog.
            case R.id.second_confirm_rel:
                second_confirm_rel.setVisibility(View.GONE);
                break;
            case R.id.second_confirm_text:                              //确认
                circle_detail_more_flag = false;
                if (detail_pop_ll.getVisibility() == View.VISIBLE) {
                    Animation pop_hide = AnimationUtils.loadAnimation(context, R.anim.pop_add_hide);
                    detail_pop_ll.startAnimation(pop_hide);
                    detail_pop_ll.setVisibility(View.GONE);
                }
                // The flag from the creator-check reply picks the action: 0 disbands, 1 quits, and
                // -1 (no reply yet) does nothing.
                if (meGroupFlag == 0) {               //解散圈子
                    disbandGroupTagByUid();
                } else if (meGroupFlag == 1) {        //退出圈子
                    // Quitting sends type 1 with the viewer's own stored user id as the user to
                    // remove.
                    deleteGroupTagById(1, ShareParam.getStringParam(context, "user_id"));
                }
                break;
            case R.id.check_count_ll:
                // Opens the review list for this circle's pending join requests.
                intent = new Intent();
                intent.putExtra("groupID",id);
                intent.setClass(CircleDetailActivity.this, CircleCheckMemberActivity.class);
                startActivity(intent);
                break;
            case R.id.detail_member_pop_ll:
                // This entry is shown only to the creator, so no membership check is repeated
                // before opening the member list.
                circle_detail_more_flag = false;
                Animation pop_hide_ = AnimationUtils.loadAnimation(context, R.anim.pop_add_hide);
                detail_pop_ll.startAnimation(pop_hide_);
                detail_pop_ll.setVisibility(View.GONE);

                intent = new Intent();
                intent.putExtra("groupID", id);
                intent.putExtra("meGroupFlag", meGroupFlag);
                intent.putExtra("check_people_count", check_people_count);
                intent.putExtra("detailUserID", detailUserID);
                intent.putExtra("groupNum", groupNum);
                intent.putExtra("socialCircle",socialCircle);
                intent.setClass(CircleDetailActivity.this, MemberListActivity.class);
                startActivity(intent);
                break;
            case R.id.detail_destroy_pop_ll:
                // Shows the confirm dialog instead of acting at once; its text was already set by
                // the creator-check reply.
                second_confirm_rel.setVisibility(View.VISIBLE);
                circle_detail_more_flag = false;
                Animation pop_hide = AnimationUtils.loadAnimation(context, R.anim.pop_add_hide);
                detail_pop_ll.startAnimation(pop_hide);
                detail_pop_ll.setVisibility(View.GONE);
                break;
            case R.id.detail_msg_pop_ll:

                //当圈子里只有自己时，不可发送群广播
                if(circleCount!=null){
                    if(Integer.parseInt(circleCount) < 2){
                        CustomToast.showToast(context,"未找到圈子成员");
                        return;
                    }
                }

                circle_detail_more_flag = false;
                Animation pop_hide_msg = AnimationUtils.loadAnimation(context, R.anim.pop_add_hide);
                detail_pop_ll.startAnimation(pop_hide_msg);
                detail_pop_ll.setVisibility(View.GONE);

                // Only the creator can open the broadcast screen; other users get a toast after
                // the menu closes.
                if (isGroupCreater) {
                    intent = new Intent();
                    intent.putExtra("groupID", id);
                    intent.putExtra("circleCount",circleCount);
                    intent.setClass(CircleDetailActivity.this, CreateGroupByCircleActivity.class);
                    startActivity(intent);
                } else {
                    CustomToast.showToast(context, "只有圈子的创建人才可以发送群广播");
                }
                break;
            case R.id.detail_notice_pop_ll:
                circle_detail_more_flag = false;
                Animation pop_hide_notice = AnimationUtils.loadAnimation(context, R.anim.pop_add_hide);
                detail_pop_ll.startAnimation(pop_hide_notice);
                detail_pop_ll.setVisibility(View.GONE);

                intent = new Intent();
                intent.putExtra("id", id);
                intent.putExtra("groupTagName", groupTagName);
                intent.putExtra("groupNotfiy", groupNotfiy);
                intent.setClass(CircleDetailActivity.this, CircleModifyNotice.class);
                // Request code 100 is the one onActivityResult watches for the edited notice.
                startActivityForResult(intent, 100);
                break;

            // Tapping the page background or the menu's own outer layout closes the menu.
            case R.id.activity_circle_rel:
                circle_detail_more_flag = false;
                Animation pop_hide_rel = AnimationUtils.loadAnimation(context, R.anim.pop_add_hide);
                detail_pop_ll.startAnimation(pop_hide_rel);
                detail_pop_ll.setVisibility(View.GONE);
                break;
            case R.id.detail_pop_ll:
                circle_detail_more_flag = false;
                Animation pop_hide_ll = AnimationUtils.loadAnimation(context, R.anim.pop_add_hide);
                detail_pop_ll.startAnimation(pop_hide_ll);
                detail_pop_ll.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-null result for request 100 replaces the notice text with its "noticeStr" extra,
        // whatever the result code.
        if (data != null) {
            if (requestCode == 100) {
                String notice = data.getStringExtra("noticeStr");
                circle_notice_text.setText(notice);
            }
        }
    }

    /**
     * 加载头像
     */
    private void loadUserAvatar() {
        // Each threshold block reloads the earlier slots and sets visibility again, so the last
        // block that runs decides the final state. For example, three paths run the first three
        // blocks and end with avatars one to three visible and the fourth hidden; an empty list
        // changes nothing.
        if (null != headPicList) {
            if(headPicList.size() > 0){
                Glide.with(context).load(headPicList.get(0)).centerCrop().transform(new GlideCircleTransform(context)).into(detail_avatar1);
                detail_avatar1.setVisibility(View.VISIBLE);
                detail_avatar2.setVisibility(View.GONE);
                detail_avatar3.setVisibility(View.GONE);
                detail_avatar4.setVisibility(View.GONE);
            }
            if(headPicList.size() > 1){
                Glide.with(context).load(headPicList.get(0)).centerCrop().transform(new GlideCircleTransform(context)).into(detail_avatar1);
                Glide.with(context).load(headPicList.get(1)).centerCrop().transform(new GlideCircleTransform(context)).into(detail_avatar2);
                detail_avatar1.setVisibility(View.VISIBLE);
                detail_avatar2.setVisibility(View.VISIBLE);
                detail_avatar3.setVisibility(View.GONE);
                detail_avatar4.setVisibility(View.GONE);
            }
            if(headPicList.size() > 2){
                Glide.with(context).load(headPicList.get(0)).centerCrop().transform(new GlideCircleTransform(context)).into(detail_avatar1);
                Glide.with(context).load(headPicList.get(1)).centerCrop().transform(new GlideCircleTransform(context)).into(detail_avatar2);
                Glide.with(context).load(headPicList.get(2)).centerCrop().transform(new GlideCircleTransform(context)).into(detail_avatar3);
                detail_avatar1.setVisibility(View.VISIBLE);
                detail_avatar2.setVisibility(View.VISIBLE);
                detail_avatar3.setVisibility(View.VISIBLE);
                detail_avatar4.setVisibility(View.GONE);
            }
            if(headPicList.size() > 3){
                Glide.with(context).load(headPicList.get(0)).centerCrop().transform(new GlideCircleTransform(context)).into(detail_avatar1);
                Glide.with(context).load(headPicList.get(1)).centerCrop().transform(new GlideCircleTransform(context)).into(detail_avatar2);
                Glide.with(context).load(headPicList.get(2)).centerCrop().transform(new GlideCircleTransform(context)).into(detail_avatar3);
                Glide.with(context).load(headPicList.get(3)).centerCrop().transform(new GlideCircleTransform(context)).into(detail_avatar4);
                detail_avatar1.setVisibility(View.VISIBLE);
                detail_avatar2.setVisibility(View.VISIBLE);
                detail_avatar3.setVisibility(View.VISIBLE);
                detail_avatar4.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 退出圈子
     */
    private void deleteGroupTagById(int type, String userId) {
        // The three parameter names are followed by their three values in the same order, with
        // type sent as a string; the reply comes back to the handler as a MsgCode under the delete
        // code.
        OkHttpUtil.getInstance().deleteGroupTagById(APIUrl.DELETE_GROUP_TAG_BY_ID, handler, MsgCode.class, ConstantUtils.DELETE_GROUP_TAG_BY_ID,
                ShareParam.getStringParam(context, "user_token"), "toUserId", "groupTagId", "status", userId, id, type + "");
    }

    /**
     * 解散圈子
     */
    private void disbandGroupTagByUid() {
        // Sends the viewer's stored user id and this circle's id, and the reply is handled as the
        // disband case.
        OkHttpUtil.getInstance().disbandGroupTagByUid(APIUrl.DISBAND_GROUP_TAG_BY_ID, handler, MsgCode.class, ConstantUtils.DISBAND_GROUP_TAG_BY_ID,
                ShareParam.getStringParam(context, "user_token"), "userId", "groupTagId", ShareParam.getStringParam(context, "user_id"), id);
    }

    /**
     * 根据圈子编号查询圈子，判断是否是创建者
     */
    private void searchGroupTagByGroupNum() {
        // Looks up the circle by its number together with the viewer's id, and the reply drives
        // the creator check.
        OkHttpUtil.getInstance().netWorkGet(APIUrl.SEARCH_GROUP_BYID, handler, GroupSearch.class, ConstantUtils.SEARCH_GROUP_BYID,
                ShareParam.getStringParam(context, "user_token"), "groupNum", "userId", groupNum, ShareParam.getStringParam(context, "user_id"));
    }

    /**
     * 获取圈子的待审核人员总数
     */
    private void getNumberByGroupTagAudit(){
        // Keyed by the circle number rather than the id, and its reply carries the count as a
        // string in its data field.
        OkHttpUtil.getInstance().getNumberByGroupTagAudit(APIUrl.GET_NUMBER_BY_GROUP_TAG_AUDIT, handler, MsgCodeData.class, ConstantUtils.GET_NUMBER_BY_GROUP_TAG_AUDIT,
                ShareParam.getStringParam(context, "user_token"), "groupNum", groupNum);
    }

    /**
     * 查询圈子里的成员信息并判断是否在群内
     */
    private void searchUserByGroupId(final String group_id) {
        // group_id is the circle id from the intent, and the reply code tells the handler whether
        // the viewer belongs to the circle.
        OkHttpUtil.getInstance().netWorkGet(APIUrl.SEARCH_USER_BY_GROUP_ID, handler, MsgCode.class, ConstantUtils.SEARCH_USER_BY_GROUP_ID,
                ShareParam.getStringParam(context, "user_token"), "userId", "groupTagId", ShareParam.getStringParam(context, "user_id"), group_id);
    }

    /**
     * 获取圈子详情(包含人员及标签等相关信息)
     */
    private void getGroupTagInfoById() {
        // Fetches the full detail, including the head-picture list, for this circle id and the
        // viewer's id; onResume calls it again each time the screen returns.
        OkHttpUtil.getInstance().getGroupTagInfoById(APIUrl.GET_GROUP_TAG_INFO_BY_ID, handler, CircleDetail.class, ConstantUtils.GET_GROUP_TAG_INFO_BY_ID,
                ShareParam.getStringParam(context, "user_token"), "groupTagId", "userId", id, ShareParam.getStringParam(context, "user_id"));
    }
}
