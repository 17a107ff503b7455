/*
 * Shows another user's profile, with the send-chat, complaint/praise and image-viewer actions. On
 * setup it registers the "dismiss_image" receiver and fires three requests: balance, profile and
 * the current user's square list. Each response comes back to the one Handler as a Message whose
 * what is the request code and whose obj is the parsed bean. A send tap requests the profile
 * again, and that response reads the block flag, fromWhere and the stored balance to decide
 * whether to create a one-to-one square and open the chat list screen. Each path that calls
 * finish() on this activity first tries to unregister the receiver.
 */
package com.soldetra.jiaojiao.activity;

import com.soldetra.jiaojiao.net.APIUrl;
import com.soldetra.jiaojiao.net.ConstantUtils;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.soldetra.jiaojiao.R;
import com.soldetra.jiaojiao.activity.chat.ChatMsgListActivity;
import com.soldetra.jiaojiao.activity.chat.ChatViewPagerAdapter;
import com.soldetra.jiaojiao.base.BaseActivity;
import com.soldetra.jiaojiao.base.BaseApplication;
import com.soldetra.jiaojiao.bean.MsgCode;
import com.soldetra.jiaojiao.bean.mine_page.MineHomePage;
import com.soldetra.jiaojiao.bean.mine_page.MinePageData;
import com.soldetra.jiaojiao.bean.mine_page.Vals;
import com.soldetra.jiaojiao.bean.page.MinePage;
import com.soldetra.jiaojiao.bean.page.MinePageDataGroupTags;
import com.soldetra.jiaojiao.bean.surplus.Surplus;
import com.soldetra.jiaojiao.bean.tagSquare.CreateTagSquare;
import com.soldetra.jiaojiao.custom.GlideCircleTransform;
import com.soldetra.jiaojiao.custom.SpringInterpolator;
import com.soldetra.jiaojiao.custom.ViewPagerFixed;
import com.soldetra.jiaojiao.net.OkHttpUtil;
import com.soldetra.jiaojiao.storage.ShareParam;
import com.soldetra.jiaojiao.util.CustomToast;
import com.soldetra.jiaojiao.util.LogJJ;
import com.github.chrisbanes.photoview.PhotoView;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 个人主页
 */
public class MinePageActivity extends BaseActivity {
    /**
     * These view fields are assigned only in initView, and the Handler and click code use them
     * without null checks, so they need initView to have run first.
     */
    private ImageView mine_page_top_image, mine_page_cancle, mine_page_avatar, mine_page_cancle_vp, mine_page_sex_img;
    private ImageView img_save;//保存
    private TextView mine_page_nickname_text, mine_page_account_text, mine_page_credit_text, mine_page_content_text;//描述
    private TextView chat_pop_mine_complaint_text, chat_pop_mine_zan_text;//投诉,点赞
    private TextView group_dismiss_text;//群解散
    private LinearLayout mine_page_more_ll, mine_page_send_ll;//更多,发送
    private RelativeLayout chat_pop_ll, group_dismiss_rel, mine_page_top_rel, mine_page_quanzi_rel;//弹窗,群解散的布局,最上面的图片,群组布局

    /**
     * These are compile-time constants used as case labels next to the ConstantUtils request codes
     * in the same switch, so a value equal to one of those codes would fail to compile with a
     * duplicate label.
     */
    private final int FINISH_THIS_ACTIVITY = 300;//关闭当前界面
    private final int DISMISS_POP = 301;//关闭popup

    private LayoutInflater mInflater;//弹出群组信息
    /**
     * The profile response refills mVals and mGroupTags together and skips null entries in both,
     * so index i in one always pairs with index i in the other.
     */
    private List<Vals> mVals = new ArrayList<>();//群组名称 VALS
    private List<MinePageDataGroupTags> mGroupTags = new ArrayList<>();//群组数据, 与 mVals 同序
    private List<String> mTags = new ArrayList<>();//标签名称列表
    /**
     * These fields are overwritten on every circle tap and are read only to fill the Intent that
     * opens the circle detail screen.
     */
    private String groupNum, groupTagName, groupPhone, groupNickName, groupNotfiy, groupCount, groupID, socialCircle;//标签星球信息需要传递的值
    private TagFlowLayout id_flowlayout_quanzi, id_flowlayout_tags;//群组, 标签

    private String ta_nickName, user_avatar;//TA 昵称, TA 头像

    private String tagID;//标签 id
    private String toUserId;//用户 id
    private Context context;

    /**
     * minePageDataList is replaced by each square-list response. hasToUserIdList is only appended
     * to, so a second response would add its entries after the first.
     */
    private List<MinePageData> minePageDataList = new ArrayList<>();
    private List<MinePageData> hasToUserIdList = new ArrayList<>();
    private String squareID = "";//广场 ID

    /**
     * fromWhere comes from an Intent extra and is null when the caller sets none. Null sends the
     * send tap down the create-square path, and any other value makes the send tap just finish
     * this screen.
     */
    private String fromWhere = "", userID = "";//来自哪里, 用户 id
    /**
     * This stays 0 until the balance response arrives, so a send tap before then takes the
     * out-of-balance popup branch.
     */
    private int surplusInt;//余额
    /**
     * -1 until a complaint or praise tap. 0 means complaint and 1 means praise, and the success
     * response uses it to pick the popup text.
     */
    private int zanOrTousu = -1;//赞 或 投诉
    /**
     * True while the complaint/praise popup was opened from the more button. Each path that hides
     * the popup resets it, so the next more tap opens it again.
     */
    private boolean more_ll_status = false;

    private PhotoView avatar_photoview;//点击头像查看大图
    private MinePage minePage;//个人主页列表数据
    private String minePageID;//投诉 点赞 对象 id

    /**
     * 多图查看
     */
    private static ViewPagerFixed vp_guide;
    private static ChatViewPagerAdapter chatViewPagerAdapter;
    private List<String> picPathList = new ArrayList<>();

    /**
     * Any nonzero value parsed from the profile's blacklist field blocks the send action.
     */
    private int blockFlag = 0;//0 否 1是 拉黑

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * handleMessage runs on the main thread and can touch views directly.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Posted 1500 ms after a dismissed (-1) profile response, so the dismissal
                // animation finishes before the screen closes.
                case FINISH_THIS_ACTIVITY:
                    //任务栈, 关闭广播接收器
                    try {
                        unregisterReceiver(onDismissPicReceiver);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    finish();
                    break;
                case ConstantUtils.CREATE_TAG_SQUARE:
                    //创建广场
                    CreateTagSquare createTagSquare = (CreateTagSquare) msg.obj;
                    if (createTagSquare != null && createTagSquare.getCode() != null) {
                        // A code that is not a decimal integer makes Integer.parseInt throw
                        // NumberFormatException out of handleMessage. The other response cases
                        // parse their codes the same way.
                        if (Integer.parseInt(createTagSquare.getCode()) == 0 && createTagSquare.getData() != null) {
                            LogJJ.d(TAG, "*** excute CREATE_TAG_SQUARE ***");

                            //任务栈, 关闭广播接收器
                            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("refreshChat"));
                            try {
                                unregisterReceiver(onDismissPicReceiver);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // finish() only schedules the close, so the startActivity call below
                            // still launches from this context.
                            finish();

                            //跳转聊天详情
                            Intent intent = new Intent();
                            intent.putExtra("userId", ShareParam.getStringParam(context, "user_id"));
                            intent.putExtra("id", createTagSquare.getData().getId());
                            intent.putExtra("title", ta_nickName);
                            intent.putExtra("chat_type", "1");
                            // chat_type "1" matches the type sent by createTagSquareSelf. The new
                            // square's id and the viewed user's id let the chat screen open that
                            // square.
                            intent.putExtra("toUserId", userID);
                            intent.setClass(context, ChatMsgListActivity.class);
                            startActivity(intent);
                        }
                    }
                    break;
                case DISMISS_POP:
                    //关闭popup
                    group_dismiss_rel.setVisibility(View.GONE);

                    //是否开放发送
                    mine_page_send_ll.setEnabled(true);
                    break;
                // Case 126 runs once on open and again on every send tap, so everything below has
                // to tolerate repeated responses. minePage is kept even when the code is not 0;
                // the circle tag listeners read group data from mGroupTags, built with mVals.
                case ConstantUtils.GET_HOMEPAGE_BY_USER_ID:
                    //个人主页
                    MinePage response = (MinePage) msg.obj;
                    if (response != null) {
                        minePage = response;
                        if (response.getCode() != null) {
                            if (Integer.parseInt(response.getCode()) == 0) {
                                if (response.getData() != null) {
                                    //自己的更改头像时用
                                    if (response.getData().getHeadPic() != null) {
                                        // headPic holds JSON whose "pic_path" is the image URL. If
                                        // parsing fails or the key is missing, the old avatar and
                                        // user_avatar stay unchanged, so user_avatar can still be
                                        // null when the avatar is tapped.
                                        try {
                                            String jsonString = response.getData().getHeadPic();
                                            JSONObject jsonObject = new JSONObject(jsonString);
                                            String headPic = jsonObject.getString("pic_path");
                                            user_avatar = headPic;
                                            Glide.with(context).load(headPic).
                                                    centerCrop().
                                                    transform(new GlideCircleTransform(context)).
                                                    into(mine_page_avatar);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    // The send decision below runs only when the blacklist field
                                    // is present. If it is absent, isClickSendFlag stays true, and
                                    // the send button, disabled by the tap, is not re-enabled by
                                    // this case.
                                    if (response.getData().getBlackList() != null) {
                                        blockFlag = Integer.parseInt(response.getData().getBlackList());
                                        LogJJ.d(TAG, "isClickSendFlag: " + isClickSendFlag);
                                        LogJJ.d(TAG, "blockFlag: " + blockFlag);
                                        LogJJ.d(TAG, "fromWhere: " + fromWhere);
                                        LogJJ.d(TAG, "surplusInt: " + surplusInt);

                                        // Worked cases for a send tap. blockFlag 0, fromWhere null
                                        // and surplusInt 3 lead to createTagSquareSelf. The same
                                        // with surplusInt 0 shows the balance popup. blockFlag 0
                                        // with fromWhere "ChatRoom" just finishes. blockFlag 1
                                        // shows the blocked popup whatever the other values are.
                                        if (isClickSendFlag) {
                                            if (blockFlag == 0) {
                                                if (fromWhere == null) {
                                                    if (surplusInt > 0) {
                                                        createTagSquareSelf();
                                                    } else {
                                                        popAnima("\u4eca\u65e5\u4f59\u989d\u5df2\u7528\u5b8c");
                                                    }
                                                } else {
                                                    //任务栈, 关闭广播接收器
                                                    try {
                                                        unregisterReceiver(onDismissPicReceiver);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    finish();
                                                }
                                            } else {
                                                popAnima("\u62c9\u9ed1\u4e2d, \u65e0\u6cd5\u7ee7\u7eed\u804a\u5929");
                                            }
                                            // Cleared after one decision, so the profile
                                            // response's own repeat requests don't run the send
                                            // logic again until the next tap sets the flag.
                                            isClickSendFlag = false;
                                        }
                                    }

                                    //自己的更改名称时用
                                    if (response.getData().getNickName() != null) {
                                        ta_nickName = response.getData().getNickName();
                                        mine_page_nickname_text.setText(response.getData().getNickName());
                                    }

                                    //自己的更改性别时用
                                    if (response.getData().getSex() != null) {
                                        // "0" selects one drawable and every other number selects
                                        // the other. A non-numeric sex value throws
                                        // NumberFormatException here.
                                        if (Integer.parseInt(response.getData().getSex()) == 0) {
                                            mine_page_sex_img.setImageResource(R.drawable.mine_page_nan);
                                        } else {
                                            mine_page_sex_img.setImageResource(R.drawable.mine_page_nv);
                                        }
                                    }

                                    //发送聊天
                                    if (response.getData().getId() != null) {
                                        minePageID = response.getData().getId();
                                        // When the viewed id equals the stored user_id, this is
                                        // the user's own page, so both send and more are hidden.
                                        if (response.getData().getId().equals(ShareParam.getStringParam(context, "user_id"))) {
                                            mine_page_send_ll.setVisibility(View.GONE);
                                            mine_page_more_ll.setVisibility(View.GONE);
                                        } else {
                                            mine_page_send_ll.setVisibility(View.VISIBLE);
                                            //投诉 点赞 布局
                                            if (fromWhere != null) {
                                                if (fromWhere.equals("ChatRoom")) {
                                                    mine_page_more_ll.setVisibility(View.VISIBLE);
                                                }
                                            }
                                        }
                                    }

                                    //交交
                                    if (response.getData().getJjNumber() != null) {
                                        mine_page_account_text.setText("\u4ea4\u4ea4\u53f7\uff1a" + response.getData().getJjNumber());
                                    }

                                    //信用
                                    if (response.getData().getCredit() != null) {
                                        mine_page_credit_text.setText("\u4fe1\u7528\u5206\uff1a" + response.getData().getCredit() + "\u5206");
                                    }

                                    //自己的更改签名时用
                                    if (response.getData().getSignature() != null) {
                                        // Both an empty string and a missing signature show the
                                        // same placeholder text after the prefix.
                                        if (response.getData().getSignature().length() == 0) {
                                            mine_page_content_text.setText("\u4e2a\u4eba\u7b80\u4ecb: \u6682\u65e0\u7b80\u4ecb");
                                        } else {
                                            mine_page_content_text.setText("\u4e2a\u4eba\u7b80\u4ecb: " + response.getData().getSignature());
                                        }
                                    } else {
                                        mine_page_content_text.setText("\u4e2a\u4eba\u7b80\u4ecb: \u6682\u65e0\u7b80\u4ecb");
                                    }

                                    //获取标签群组
                                    if (response.getData().getGroupTags() != null) {
                                        // Both lists are cleared in the same step, which keeps
                                        // their indexes paired across repeated profile responses.
                                        if (mVals != null && mVals.size() > 0) {
                                            mVals.clear();
                                            mGroupTags.clear();
                                        }
                                        // Null entries are skipped in both lists together. For
                                        // example, [A, null, B] gives mVals [A', B'] and
                                        // mGroupTags [A, B], so positions 0 and 1 still match.
                                        for (int i = 0; i < response.getData().getGroupTags().size(); i++) {
                                            if (response.getData().getGroupTags().get(i) != null) {
                                                Vals vals = new Vals();
                                                String headPic = "";
                                                //头像
                                                if (response.getData().getHeadPic() != null) {
                                                    try {
                                                        String jsonString = response.getData().getGroupTags().get(i).getHeadPic();
                                                        JSONObject jsonObject = new JSONObject(jsonString);
                                                        headPic = jsonObject.getString("pic_path");
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                                vals.setGroupPic(headPic);
                                                vals.setGroupName(response.getData().getGroupTags().get(i).getGroupTagName());
                                                mVals.add(vals);
                                                mGroupTags.add(response.getData().getGroupTags().get(i));
                                            }
                                        }

                                        // A present but empty group list hides the circle section.
                                        // A missing list leaves the section's visibility as it
                                        // was.
                                        if (mVals.size() > 0) {
                                            initQuanzi(mVals);
                                            //群组布局
                                            mine_page_quanzi_rel.setVisibility(View.VISIBLE);
                                        } else {
                                            mine_page_quanzi_rel.setVisibility(View.GONE);
                                        }
                                    }

                                    // mTags is emptied on every profile response. It is refilled
                                    // only when the group-tag list is present and tagNames is
                                    // non-empty.
                                    if (mTags != null && mTags.size() > 0) {
                                        mTags.clear();
                                    }
                                    //标签
                                    if (response.getData().getGroupTags() != null) {
                                        String tags = response.getData().getTagNames();
                                        //标签
                                        if (tags != null && tags.length() > 0) {
                                            // For example, "travel,food" gives two tags.
                                            // String.split drops trailing empty strings but keeps
                                            // inner ones, so "a,,b" gives three entries with an
                                            // empty middle tag.
                                            String[] tagsTempList = tags.split(",");
                                            for (int j = 0; j < tagsTempList.length; j++) {
                                                System.out.println("tags:" + tagsTempList[j]);
                                                mTags.add(tagsTempList[j]);
                                            }

                                            // One tagID covers the whole list, so each tag tap
                                            // sends the same tagID along with that tag's own name.
                                            if (response.getData().getTagId() != null) {
                                                tagID = response.getData().getTagId();
                                            }

                                            if (mTags.size() > 0) {
                                                initTags(mTags);
                                            }
                                        }
                                    }
                                }
                            } else if (Integer.parseInt(response.getCode()) == -1) {
                                // destroyFlag makes a later send tap close the chat screen instead
                                // of requesting the profile again.
                                destroyFlag = true;//已解散

                                //解散
                                group_dismiss_rel.setVisibility(View.VISIBLE);
                                // The text scales from 0 to 1 with a spring interpolator over 1500
                                // ms, matching the delay of the finish message below.
                                AnimatorSet animatorSet = new AnimatorSet();
                                animatorSet.playTogether(
                                        ObjectAnimator.ofFloat(group_dismiss_text, "scaleX", 0f, 1f),
                                        ObjectAnimator.ofFloat(group_dismiss_text, "scaleY", 0f, 1f)
                                );
                                animatorSet.setDuration(1500);
                                animatorSet.setInterpolator(new SpringInterpolator(0.3f));
                                animatorSet.start();
                                handler.sendEmptyMessageDelayed(FINISH_THIS_ACTIVITY, 1500);
                            }
                        }
                    }
                    break;
                case ConstantUtils.GET_SQUARE_LIST_BY_UID_ALL:
                    //我创建的星球列表
                    MineHomePage homePage = (MineHomePage) msg.obj;
                    // Keeps the squares that have a toUserId. squareID ends as the id of the last
                    // one whose toUserId equals userID, and stays "" when none matches.
                    if (homePage != null && homePage.getCode() != null) {
                        if (Integer.parseInt(homePage.getCode()) == 0 && homePage.getData() != null) {
                            minePageDataList = homePage.getData();
                            for (int i = 0; i < minePageDataList.size(); i++) {
                                if (minePageDataList.get(i).getToUserId() != null) {
                                    hasToUserIdList.add(minePageDataList.get(i));
                                }
                            }

                            if (hasToUserIdList != null && hasToUserIdList.size() > 0) {
                                for (int i = 0; i < hasToUserIdList.size(); i++) {
                                    if (userID != null && hasToUserIdList.get(i) != null) {
                                        if (userID.equals(hasToUserIdList.get(i).getToUserId())) {
                                            squareID = hasToUserIdList.get(i).getId();
                                        }
                                    }
                                }
                            }
                        }
                    }
                    break;
                case ConstantUtils.PRAISE_AND_COMPLAINT:
                    //赞 或 投诉
                    MsgCode msgCode = (MsgCode) msg.obj;
                    // Only a success code shows a popup. A failure or a null body leaves the
                    // screen as it is.
                    if (msgCode != null && msgCode.getCode() != null) {
                        if (Integer.parseInt(msgCode.getCode()) == 0) {
                            if (zanOrTousu != -1) {
                                if (zanOrTousu == 0) {
                                    popAnima("\u4f60\u4e3e\u62a5\u4e86\u5bf9\u65b9!");
                                    // popAnima already posts DISMISS_POP after 1000 ms, so two
                                    // such messages arrive together, and the second sets the same
                                    // hidden/enabled state again.
                                    handler.sendEmptyMessageDelayed(DISMISS_POP, 1000);
                                } else if (zanOrTousu == 1) {
                                    popAnima("\u4f60\u8d5e\u4e86\u5bf9\u65b9!");
                                    handler.sendEmptyMessageDelayed(DISMISS_POP, 1000);
                                }
                            }
                        }
                    }
                    break;
                case ConstantUtils.GET_SURPLUS_BY_USERID:
                    //余额
                    Surplus surplus = (Surplus) msg.obj;
                    // Any missing level of the response leaves surplusInt unchanged. A non-numeric
                    // value throws NumberFormatException from parseInt.
                    if (surplus != null) {
                        if (surplus.getData() != null) {
                            if (surplus.getData().getSurplus() != null) {
                                surplusInt = Integer.parseInt(surplus.getData().getSurplus());
                                if (surplusInt == 0) {
                                    return;
                                }
                            }
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Shows the overlay with the given text, scales it in over 1000 ms, and posts DISMISS_POP
     * after 1000 ms. That message hides the overlay and re-enables the send button that the send
     * tap disabled.
     */
    private void popAnima(String popString) {
        //不能再点击发送按钮
        group_dismiss_rel.setVisibility(View.VISIBLE);
        group_dismiss_text.setText(popString);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(group_dismiss_text, "scaleX", 0f, 1f),
                ObjectAnimator.ofFloat(group_dismiss_text, "scaleY", 0f, 1f)
        );
        animatorSet.setDuration(1000);
        animatorSet.setInterpolator(new SpringInterpolator(0.3f));
        animatorSet.start();
        handler.sendEmptyMessageDelayed(DISMISS_POP, 1000);
    }

    /**
     * The base onReceive is empty, so the behavior comes entirely from the anonymous subclass in
     * onDismissPicReceiver.
     */
    public static class OnDismissPicReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    //关闭大图查看
    public OnDismissPicReceiver onDismissPicReceiver = new OnDismissPicReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            super.onReceive(context, intent);
            Animation fadeOutAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_out);
            vp_guide.startAnimation(fadeOutAnimation);
            fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    vp_guide.setVisibility(View.GONE);
                    mine_page_cancle_vp.setVisibility(View.GONE);
                    img_save.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    };

    /**
     * destroyFlag is set only by a -1 profile response. isClickSendFlag is true from a send tap
     * until a profile response that carries the blacklist field.
     */
    private boolean destroyFlag = false;
    private boolean isClickSendFlag = false;

    private int surplusFlag = -1;//0 开始返回

    @Override
    public void setContentLayout(Bundle savedInstanceState) {
        setStatusBarStyle();
        setContentView(R.layout.activity_mine_me_info);
        context = this;
        ChatMsgListActivity.chatActivityList.add(this);
    }

    @Override
    public void dealLogicBeforeInitView() {
        userID = getIntent().getStringExtra("userID");
        fromWhere = getIntent().getStringExtra("fromWhere");

        LogJJ.d(TAG, "\u4e2a\u4eba\u4e3b\u9875 userID: " + userID);
        toUserId = userID;

        //启动广播过滤器
        try {
            IntentFilter dismiss_filter = new IntentFilter();
            dismiss_filter.addAction("dismiss_image");
            registerReceiver(onDismissPicReceiver, dismiss_filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initView() {
        // Each lookup assumes the matching id exists in activity_mine_me_info, since the casts and
        // later calls don't check for null.
        mine_page_top_image = (ImageView) findViewById(R.id.mine_page_top_image);
        group_dismiss_text = (TextView) findViewById(R.id.group_dismiss_text);
        group_dismiss_rel = (RelativeLayout) findViewById(R.id.group_dismiss_rel);
        mine_page_cancle = (ImageView) findViewById(R.id.mine_page_cancle);
        mine_page_more_ll = (LinearLayout) findViewById(R.id.mine_page_more_ll);
        mine_page_avatar = (ImageView) findViewById(R.id.mine_page_avatar);
        mine_page_nickname_text = (TextView) findViewById(R.id.mine_page_nickname_text);
        mine_page_sex_img = (ImageView) findViewById(R.id.mine_page_sex_img);
        mine_page_send_ll = (LinearLayout) findViewById(R.id.mine_page_send_ll);
        mine_page_account_text = (TextView) findViewById(R.id.mine_page_account_text);
        mine_page_credit_text = (TextView) findViewById(R.id.mine_page_credit_text);
        mine_page_content_text = (TextView) findViewById(R.id.mine_page_content_text);
        id_flowlayout_quanzi = (TagFlowLayout) findViewById(R.id.id_flowlayout_quanzi);
        id_flowlayout_tags = (TagFlowLayout) findViewById(R.id.id_flowlayout_tags);
        chat_pop_ll = (RelativeLayout) findViewById(R.id.chat_pop_ll);
        chat_pop_mine_complaint_text = (TextView) findViewById(R.id.chat_pop_mine_complaint_text);
        chat_pop_mine_zan_text = (TextView) findViewById(R.id.chat_pop_mine_zan_text);
        mine_page_top_rel = (RelativeLayout) findViewById(R.id.mine_page_top_rel);
        mine_page_quanzi_rel = (RelativeLayout) findViewById(R.id.mine_page_quanzi_rel);
        avatar_photoview = (PhotoView) findViewById(R.id.avatar_photoview);
        vp_guide = (ViewPagerFixed) findViewById(R.id.vp_guide);
        mine_page_cancle_vp = (ImageView) findViewById(R.id.mine_page_cancle_vp);
        img_save = (ImageView) findViewById(R.id.img_save);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void dealLogicAfterInitView() {
        //发送是否可用
        mine_page_send_ll.setEnabled(true);

        // Starts from "ChatRoom"-only visibility for the more button. The profile response can
        // hide it again when the page is the user's own.
        if (fromWhere != null) {
            if (fromWhere.equals("ChatRoom")) {
                mine_page_more_ll.setVisibility(View.VISIBLE);
            } else {
                mine_page_more_ll.setVisibility(View.GONE);
            }
        } else {
            mine_page_more_ll.setVisibility(View.GONE);
        }

        //余额
        getSurplusByUserId();

        mInflater = LayoutInflater.from(context);

        //个人主页
        getHomePageByUserId(ShareParam.getStringParam(context, "user_id"), userID);

        //我创建的星球列表
        getSquareListByUid();

        // Every listener is this activity, so onClick dispatches on the view id.
        mine_page_cancle.setOnClickListener(this);
        mine_page_more_ll.setOnClickListener(this);
        mine_page_send_ll.setOnClickListener(this);
        chat_pop_mine_complaint_text.setOnClickListener(this);
        chat_pop_mine_zan_text.setOnClickListener(this);
        mine_page_top_rel.setOnClickListener(this);
        mine_page_avatar.setOnClickListener(this);
        mine_page_cancle_vp.setOnClickListener(this);
        img_save.setOnClickListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With the viewer open, back hides the viewer and its buttons and keeps this screen.
        // Otherwise back unregisters the receiver, finishes and consumes the event. Other keys go
        // to the default handling.
        if (vp_guide.getVisibility() == View.VISIBLE) {
            //返回键
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                //关闭大图
                vp_guide.setVisibility(View.GONE);
                mine_page_cancle_vp.setVisibility(View.GONE);
                img_save.setVisibility(View.GONE);

                return false;
            }
        } else {
            //返回键
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                //任务栈, 关闭广播接收器
                try {
                    unregisterReceiver(onDismissPicReceiver);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finish();

                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        //尝试初始化动画
        Animation animation_in = AnimationUtils.loadAnimation(context, R.anim.fade_out_chat);

        switch (v.getId()) {
            case R.id.avatar_photoview:
                avatar_photoview.setVisibility(View.GONE);
                break;
            case R.id.chat_pop_mine_complaint_text:
                //投诉
                zanOrTousu = 0;
                if (chat_pop_ll.getVisibility() == View.VISIBLE) {
                    Animation animation = AnimationUtils.loadAnimation(context, R.anim.pop_add_hide);
                    chat_pop_ll.startAnimation(animation);
                    chat_pop_ll.setVisibility(View.GONE);
                }
                more_ll_status = false;

                //投诉
                praiseAndComplaint(minePageID, "0");

                break;
            case R.id.chat_pop_mine_zan_text:
                //点赞
                zanOrTousu = 1;
                if (chat_pop_ll.getVisibility() == View.VISIBLE) {
                    Animation animation = AnimationUtils.loadAnimation(context, R.anim.pop_add_hide);
                    chat_pop_ll.startAnimation(animation);
                    chat_pop_ll.setVisibility(View.GONE);
                }
                more_ll_status = false;

                //投诉 点赞
                praiseAndComplaint(minePageID, "1");

                break;
            case R.id.img_save:
                //保存图片
                // skipMemoryCache(true) makes Glide load a bitmap for saving instead of reusing a
                // cached one.
                Glide.with(BaseApplication.mContext).load(picPathList.get(0)).asBitmap().
                        skipMemoryCache(true).
                        into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                //将bitmap保存本地
                                saveImage(resource);
                            }
                        });
                break;
            case R.id.mine_page_avatar:
                // The viewer gets exactly one path, the current avatar, and opens at position 0.
                if (picPathList != null && picPathList.size() > 0) {
                    picPathList.clear();
                }
                picPathList.add(user_avatar);
                seeExperienceBigImage(0);
                break;
            case R.id.mine_page_cancle:
                //任务栈, 关闭广播接收器
                try {
                    unregisterReceiver(onDismissPicReceiver);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finish();
                break;
            case R.id.mine_page_cancle_vp:
                //关闭大图
                vp_guide.setVisibility(View.GONE);
                mine_page_cancle_vp.setVisibility(View.GONE);
                img_save.setVisibility(View.GONE);
                break;
            case R.id.mine_page_more_ll:
                if (!more_ll_status) {
                    //投诉 点赞
                    if (fromWhere != null) {
                        if (fromWhere.equals("ChatRoom")) {
                            chat_pop_ll.setVisibility(View.VISIBLE);
                            Animation animation = AnimationUtils.loadAnimation(context, R.anim.pop_add_show);
                            chat_pop_ll.startAnimation(animation);
                            more_ll_status = true;
                        }
                    }
                } else {
                    more_ll_status = false;
                    if (chat_pop_ll.getVisibility() == View.VISIBLE) {
                        Animation animation = AnimationUtils.loadAnimation(context, R.anim.pop_add_hide);
                        chat_pop_ll.startAnimation(animation);
                        chat_pop_ll.setVisibility(View.GONE);
                    }
                }
                break;
            case R.id.mine_page_send_ll:
                //防止过度点击
                surplusFlag = 0;
                mine_page_send_ll.setEnabled(false);
                isClickSendFlag = true;

                //已解散时关闭聊天页
                if (destroyFlag) {
                    if (ChatMsgListActivity.chatActivity != null) {
                        ChatMsgListActivity.chatActivity.finish();
                    }
                } else {
                    //黑名单判断及聊天
                    getHomePageByUserId(ShareParam.getStringParam(context, "user_id"), userID);
                }
                break;
            case R.id.mine_page_top_rel:
                if (chat_pop_ll.getVisibility() == View.VISIBLE) {
                    Animation animation = AnimationUtils.loadAnimation(context, R.anim.pop_add_hide);
                    chat_pop_ll.startAnimation(animation);
                    chat_pop_ll.setVisibility(View.GONE);
                }
                more_ll_status = false;
                break;
        }
    }

    /**
     * Shows the pager and its buttons, then builds one page per path in picPathList. Pages are
     * built only on the first pass of the outer loop, so one path gives exactly one page. The
     * adapter is set before setCurrentItem(position) so the index refers to the new pages.
     */
    private void seeExperienceBigImage(final int position) {
        vp_guide.setVisibility(View.VISIBLE);
        mine_page_cancle_vp.setVisibility(View.VISIBLE);
        img_save.setVisibility(View.VISIBLE);

        List<View> views = new ArrayList<>();
        try {
            if (picPathList != null) {
                int[] layouts = new int[picPathList.size()];
                for (int i = 0; i < layouts.length; ++i) {
                    layouts[i] = R.layout.item_preview;
                }

                for (int i = 0; i < layouts.length; ++i) {
                    if (i == 0) {
                        for (int q = 0; q < picPathList.size(); q++) {
                            View view = LayoutInflater.from(BaseApplication.mContext).inflate(layouts[i], null);
                            com.soldetra.jiaojiao.activity.chat.custom.PhotoView img = (com.soldetra.jiaojiao.activity.chat.custom.PhotoView) view.findViewById(R.id.img);
                            img.setScaleType(ImageView.ScaleType.FIT_CENTER);

                            LogJJ.d(TAG, "picPathList.get(q): " + picPathList.get(q));
                            Glide.with(BaseApplication.mContext).load(picPathList.get(q)).crossFade().into(img);
                            views.add(view);
                        }
                    }
                }

                chatViewPagerAdapter = new ChatViewPagerAdapter(views);
                vp_guide.setAdapter(chatViewPagerAdapter);
                vp_guide.setCurrentItem(position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes a full-quality JPEG into a "test" folder under the public Pictures directory. If the
     * folder can't be created, nothing is written and no toast appears. A write exception returns
     * before the scanner broadcast and the toast.
     */
    private static void saveImage(Bitmap bitmap) {
        // The time in milliseconds names the file, so a later save keeps the earlier ones.
        String fileName = "JPEG_" + "down" + System.currentTimeMillis() + ".jpg";
        File savedFileDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + "test");
        //检查目录
        boolean Avaible = false;
        if (!savedFileDir.exists()) {
            Avaible = savedFileDir.mkdirs();
        } else {
            Avaible = true;
        }

        if (Avaible) {
            FileOutputStream fos;
            //创建画廊需要的文件路径和文件名称
            File picFile = new File(savedFileDir, fileName);
            String path = picFile.getAbsolutePath();
            try {
                fos = new FileOutputStream(picFile);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            //创建到画廊（add to gallery）
            galleryAddPic(path);
            CustomToast.showToast(BaseApplication.mContext, "\u4fdd\u5b58\u6210\u529f");
        }
    }

    /**
     * The media-scanner broadcast asks the system to index the new file so it appears in gallery
     * apps.
     */
    private static void galleryAddPic(String path) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(Uri.fromFile(new File(path)));
        BaseApplication.mContext.sendBroadcast(mediaScanIntent);
    }

    /**
     * Each call installs a new adapter over the given list, replacing the items from the previous
     * profile response.
     */
    private void initQuanzi(List<Vals> vals) {
        id_flowlayout_quanzi.setAdapter(new TagAdapter<Vals>(vals) {
            @Override
            public View getView(FlowLayout parent, int position, Vals bean) {
                // Inflating with a parent but attachToRoot false gives the item the flow layout's
                // layout params without adding it, and the adapter adds it.
                LinearLayout ll_tag = (LinearLayout) mInflater.inflate(R.layout.item_circle_page, id_flowlayout_quanzi, false);
                TextView tag = (TextView) ll_tag.findViewById(R.id.item_tag_textview);
                tag.setText(bean.getGroupName());
                tag.setTextColor(MinePageActivity.this.getResources().getColor(R.color.black));
                ImageView tag_image = (ImageView) ll_tag.findViewById(R.id.item_tag_image);
                //头像
                try {
                    Glide.with(context).load(bean.getGroupPic()).
                            centerCrop().
                            transform(new GlideCircleTransform(context)).
                            into(tag_image);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return ll_tag;
            }

            @Override
            public void onSelected(int position, View view) {
                super.onSelected(position, view);

                // The position indexes mVals, and mGroupTags holds the same entries in order.
                MinePageDataGroupTags data = mGroupTags.get(position);

                groupNum = data.getGroupNum();
                groupTagName = data.getGroupTagName();
                // Without admin info, groupPhone and groupNickName keep the values from an earlier
                // circle tap, and that earlier data goes into this Intent.
                if (data.getAdminInfo() != null) {
                    groupPhone = data.getAdminInfo().getPhone();
                    groupNickName = data.getAdminInfo().getNickName();
                }
                groupNotfiy = data.getGroupNotfiy();
                groupCount = data.getCount();
                groupID = data.getId();

                socialCircle = data.getSocialCircle();

                // A circle detail screen that is already open is finished first, so only the newly
                // started one remains.
                if (CircleDetailActivity.detailActivity != null) {
                    CircleDetailActivity.detailActivity.finish();
                }
                Intent intent = new Intent();
                intent.putExtra("groupNum", groupNum);
                intent.putExtra("socialCircle", socialCircle);
                intent.putExtra("id", groupID);
                intent.putExtra("groupTagName", groupTagName);
                intent.putExtra("phone", groupPhone);
                intent.putExtra("nickName", groupNickName);
                intent.putExtra("groupNotfiy", groupNotfiy);
                intent.putExtra("count", groupCount);
                intent.putExtra("fromWhere", "MinePage");
                intent.setClass(MinePageActivity.this, CircleDetailActivity.class);
                startActivity(intent);
                //任务栈, 关闭广播接收器
                try {
                    unregisterReceiver(onDismissPicReceiver);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void unSelected(int position, View view) {
                // Deselecting runs the same steps as selecting, so tapping an item that is already
                // selected also opens the circle detail screen.
                super.unSelected(position, view);

                MinePageDataGroupTags data = mGroupTags.get(position);

                groupNum = data.getGroupNum();
                groupTagName = data.getGroupTagName();
                if (data.getAdminInfo() != null) {
                    groupPhone = data.getAdminInfo().getPhone();
                    groupNickName = data.getAdminInfo().getNickName();
                }
                groupNotfiy = data.getGroupNotfiy();
                groupCount = data.getCount();
                groupID = data.getId();

                socialCircle = data.getSocialCircle();

                if (CircleDetailActivity.detailActivity != null) {
                    CircleDetailActivity.detailActivity.finish();
                }
                Intent intent = new Intent();
                intent.putExtra("groupNum", groupNum);
                intent.putExtra("socialCircle", socialCircle);
                intent.putExtra("id", groupID);
                intent.putExtra("groupTagName", groupTagName);
                intent.putExtra("phone", groupPhone);
                intent.putExtra("nickName", groupNickName);
                intent.putExtra("groupNotfiy", groupNotfiy);
                intent.putExtra("count", groupCount);
                intent.putExtra("fromWhere", "MinePage");
                intent.setClass(MinePageActivity.this, CircleDetailActivity.class);
                startActivity(intent);
                //任务栈, 关闭广播接收器
                try {
                    unregisterReceiver(onDismissPicReceiver);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initTags(final List<String> tags) {
        id_flowlayout_tags.setAdapter(new TagAdapter<String>(tags) {
            @Override
            public View getView(FlowLayout parent, int position, String tagText) {
                LinearLayout ll_tag = (LinearLayout) mInflater.inflate(R.layout.item_circle_page_tags, id_flowlayout_quanzi, false);
                TextView tag = (TextView) ll_tag.findViewById(R.id.item_tag_textview);
                tag.setText(tagText);
                tag.setTextColor(MinePageActivity.this.getResources().getColor(R.color.black));
                return ll_tag;
            }

            @Override
            public void onSelected(int position, View view) {
                super.onSelected(position, view);
                LogJJ.d(TAG, "tagID:" + tagID);

                Intent intent = new Intent();
                intent.putExtra("formWho", "MinePageActivity");
                intent.putExtra("tagName", tags.get(position));
                intent.putExtra("tagID", tagID);
                intent.putExtra("toUserId", toUserId);
                intent.setClass(MinePageActivity.this, TagsZoneActivity.class);
                startActivity(intent);
            }

            @Override
            public void unSelected(int position, View view) {
                super.unSelected(position, view);
                LogJJ.d(TAG, "tagID:" + tagID);

                Intent intent = new Intent();
                intent.putExtra("formWho", "MinePageActivity");
                intent.putExtra("tagName", tags.get(position));
                intent.putExtra("tagID", tagID);
                intent.putExtra("toUserId", toUserId);
                intent.setClass(MinePageActivity.this, TagsZoneActivity.class);
                startActivity(intent);
            }
        });
    }

    //个人主页显示(userID的个人主页 | 自己发现攻略)
    private void getHomePageByUserId(String searchid, String userID) {
        // The response is posted to the Handler under GET_HOMEPAGE_BY_USER_ID and parsed as
        // MinePage. Both the initial load and the send tap end up in that same case.
        OkHttpUtil.getInstance().getHomePageByUserId(APIUrl.GET_HOMEPAGE_BY_USER_ID, handler, MinePage.class, ConstantUtils.GET_HOMEPAGE_BY_USER_ID,
                ShareParam.getStringParam(context, "user_token"), "userId", "search_userId", searchid, userID);
    }

    //获取用户创建的话题标签列表
    private void getSquareListByUid() {
        // Lists the squares of the current user, not the viewed one. The Handler then searches
        // them for one whose toUserId is the viewed user.
        OkHttpUtil.getInstance().getSquareListByUid(APIUrl.GET_SQUARE_LIST_BY_UID_ALL, handler, MineHomePage.class, ConstantUtils.GET_SQUARE_LIST_BY_UID_ALL,
                ShareParam.getStringParam(context, "user_token"), "userId", ShareParam.getStringParam(context, "user_id"));
    }

    //创建自己的广场
    private void createTagSquareSelf() {
        // The title is ta_nickName, which is still null if no profile response has carried a
        // nickname.
        String type = "1";//1: 1对1
        OkHttpUtil.getInstance().createTagSquareSelf(APIUrl.CREATE_TAG_SQUARE, handler, CreateTagSquare.class, ConstantUtils.CREATE_TAG_SQUARE,
                ShareParam.getStringParam(context, "user_token"), "userId", "title", "type", "toUserId",
                ShareParam.getStringParam(context, "user_id"), ta_nickName, type, userID);
    }

    //投诉 点赞
    private void praiseAndComplaint(String toUid, String type) {
        LogJJ.d(TAG, "toUid: " + toUid);
        // fromUid is the current user, toUid the target, and type "0" or "1" as set by the two
        // popup buttons.
        OkHttpUtil.getInstance().praiseAndComplaint(APIUrl.PRAISE_AND_COMPLAINT, handler, MsgCode.class, ConstantUtils.PRAISE_AND_COMPLAINT,
                ShareParam.getStringParam(context, "user_token"), "fromUid", "toUid", "type", ShareParam.getStringParam(context, "user_id"), toUid, type);
    }

    //获取余额
    private void getSurplusByUserId() {
        // Uses the application context for the preferences, so the same stored token and user id
        // are read as from the activity context.
        OkHttpUtil.getInstance().netWorkGet(APIUrl.GET_SURPLUS_BY_USERID, handler, Surplus.class, ConstantUtils.GET_SURPLUS_BY_USERID,
                ShareParam.getStringParam(BaseApplication.mContext, "user_token"), "userId", ShareParam.getStringParam(BaseApplication.mContext, "user_id"));
    }
}
