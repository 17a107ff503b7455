/*
 * Shows the profile menu: five rows open their screens, and two dots stay visible until their
 * guide flags read true. On creation it asks the server for the user's credit, and on every resume
 * for the group tag list. Both replies come back to one handler, told apart by ConstantUtils
 * codes. The credit reply sets the static creditScore and creditScoreEnd pair. The tag reply shows
 * item_tag_view when any group the user administers has a count above 0.
 */
package com.soldetra.jiaojiao.fragment;

import com.soldetra.jiaojiao.net.APIUrl;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.soldetra.jiaojiao.R;
import com.soldetra.jiaojiao.activity.CircleMainActivity;
import com.soldetra.jiaojiao.activity.CreditMainActivity;
import com.soldetra.jiaojiao.activity.MineMeActivity;
import com.soldetra.jiaojiao.activity.SettingActivity;
import com.soldetra.jiaojiao.activity.TagsActivity;
import com.soldetra.jiaojiao.base.BaseApplication;
import com.soldetra.jiaojiao.base.BaseFragment;
import com.soldetra.jiaojiao.bean.credit.Credit;
import com.soldetra.jiaojiao.bean.group.Group;
import com.soldetra.jiaojiao.net.ConstantUtils;
import com.soldetra.jiaojiao.net.OkHttpUtil;
import com.soldetra.jiaojiao.storage.ShareParam;

public class MeFragment extends BaseFragment {
    private LinearLayout me_mine_ll;
    private LinearLayout me_circle_ll;
    private LinearLayout me_tag_ll;
    private LinearLayout me_xyf_ll;
    private LinearLayout me_setting_ll;

    private View item_tag_view;
    private View me_tag_point_view;
    private View me_circle_point_view;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View mView = inflater.inflate(R.layout.fragment_me, container, false);
        init(mView);
        logic();
        return mView;
    }

    private void init(View v) {
        me_mine_ll = (LinearLayout) v.findViewById(R.id.me_mine_ll);
        me_circle_ll = (LinearLayout) v.findViewById(R.id.me_circle_ll);
        me_tag_ll = (LinearLayout) v.findViewById(R.id.me_tag_ll);
        me_xyf_ll = (LinearLayout) v.findViewById(R.id.me_xyf_ll);
        me_setting_ll = (LinearLayout) v.findViewById(R.id.me_setting_ll);


        item_tag_view = v.findViewById(R.id.item_tag_view);
        me_tag_point_view = v.findViewById(R.id.me_tag_point_view);
        me_circle_point_view = v.findViewById(R.id.me_circle_point_view);
    }

    private void logic() {
        getSurplusByUserId();
        // The fragment itself is the click listener for all five rows; onClick tells them apart by
        // view id.
        me_mine_ll.setOnClickListener(this);
        me_circle_ll.setOnClickListener(this);
        me_tag_ll.setOnClickListener(this);
        me_xyf_ll.setOnClickListener(this);
        me_setting_ll.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The tag list is refreshed on every resume, while credit is fetched only when the view is
        // created.
        getGroupTagListById();
        // The circle dot shows while is_first_guide reads false and hides once it reads true; the
        // tag dot below follows is_first_guide_tag the same way.
        if (!ShareParam.getBooleanParam(BaseApplication.mContext, "is_first_guide")) {
            me_circle_point_view.setVisibility(View.VISIBLE);
        } else {
            me_circle_point_view.setVisibility(View.GONE);
        }
        if (!ShareParam.getBooleanParam(BaseApplication.mContext, "is_first_guide_tag")) {
            me_tag_point_view.setVisibility(View.VISIBLE);
        } else {
            me_tag_point_view.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // One intent is reused, and each case only sets its target class; clicks on other ids
        // start nothing.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.me_mine_ll://跳转到我个人信息
                intent.setClass(BaseApplication.mContext, MineMeActivity.class);
                startActivity(intent);
                break;

            case R.id.me_circle_ll://跳转到圈子界面
                intent.setClass(BaseApplication.mContext, CircleMainActivity.class);
                startActivity(intent);
                break;

            case R.id.me_tag_ll://跳转到标签界面
                intent.setClass(BaseApplication.mContext, TagsActivity.class);
                startActivity(intent);
                break;
            case R.id.me_xyf_ll://跳转到信用信息界面
                intent.setClass(BaseApplication.mContext, CreditMainActivity.class);
                startActivity(intent);
                break;
            case R.id.me_setting_ll://跳转到系统设置界面
                intent.setClass(BaseApplication.mContext, SettingActivity.class);
                startActivity(intent);
                break;


        }


    }

    private void getSurplusByUserId() {
        // The reply arrives in handler under ConstantUtils.GET_SURPLUS_BY_USERID, sent with the
        // stored user_token and user_id.
        OkHttpUtil.getInstance().getSurplusByUserId(APIUrl.GET_SURPLUS_BY_USERID, handler, Credit.class, ConstantUtils.GET_SURPLUS_BY_USERID, ShareParam.getStringParam(BaseApplication.mContext, "user_token"), "userId", ShareParam.getStringParam(BaseApplication.mContext, "user_id"));
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ConstantUtils.GET_SURPLUS_BY_USERID: // credit response
                    Credit credit = (Credit) msg.obj;
                    if (credit != null && credit.getData() != null && credit.getData().getCredit() != null) {
                        // Example: credit "70" parses to 70, which is 65 or more, so the pair
                        // becomes -35 and 320; "40" gives -15 and 290. The parsed value is not
                        // kept, and a non-numeric credit throws.
                        creditScore = Integer.parseInt(credit.getData().getCredit());
                        if (creditScore >= 65) {
                            creditScore = -35;
                            creditScoreEnd = 320;
                        } else {
                            creditScore = -15;
                            creditScoreEnd = 290;
                        }
                    }
                    break;

                case ConstantUtils.GET_GROUP_TAGLIST_BYUID: // group tag list response

                    int tagAggregateCount = 0;

                    Group group = (Group) msg.obj;
                    // Only code 0 with data present is used; otherwise item_tag_view keeps its
                    // current visibility.
                    if (group != null && group.getCode() != null && Integer.parseInt(group.getCode()) == 0 && group.getData() != null) {
                        for (int i = 0; i < group.getData().size(); i++) {
                            // Only groups whose admin id equals the stored user_id count, adding
                            // one for each such group with a count above 0. Example: counts "2",
                            // "0" and null give 1, so the view shows.
                            if (group.getData().get(i).getAdminInfo().getId().equals(ShareParam.getStringParam(BaseApplication.mContext, "user_id"))) {
                                if (group.getData().get(i).getCount() != null && Integer.parseInt(group.getData().get(i).getCount()) > 0) {
                                    tagAggregateCount++;
                                }
                            }
                        }

                        if (tagAggregateCount > 0) {
                            item_tag_view.setVisibility(View.VISIBLE);
                        } else {
                            item_tag_view.setVisibility(View.GONE);
                        }


                    }
                    break;


            }
        }
    };
    /**
     * Public static, so the pair is shared across instances; both stay 0 until a credit reply with
     * a value arrives.
     */
    public static int creditScore = 0;
    public static int creditScoreEnd = 0;

    private void getGroupTagListById() {
        // The reply arrives in handler under ConstantUtils.GET_GROUP_TAGLIST_BYUID.
        OkHttpUtil.getInstance().netWorkGet(APIUrl.GET_GROUP_TAGLIST_BYUID, handler, Group.class, ConstantUtils.GET_GROUP_TAGLIST_BYUID, ShareParam.getStringParam(BaseApplication.mContext, "user_token"), "userId", ShareParam.getStringParam(BaseApplication.mContext, "user_id"));
    }
}
