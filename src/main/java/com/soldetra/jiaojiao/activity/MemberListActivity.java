/*
 * Shows one group's members as a paged list with pull-to-refresh and load-more, a lookup of a
 * single member by account number or phone, a pending-audit badge, and member removal through
 * swipe buttons or a confirmation popup. Each request goes through OkHttpUtil with the shared
 * handler and a reply code, and the reply comes back as a message whose what field selects a case
 * in handleMessage and whose obj holds the parsed bean. memberList, REQUEST_DATA_PAGE,
 * recordRemovePos and userID are shared between the listeners, the broadcast receivers and the
 * handler. The lifecycle overrides depend on each other in order: dealLogicBeforeInitView reads
 * the intent extras, initView finds the views, and dealLogicAfterInitView uses both.
 */
package com.soldetra.jiaojiao.activity;

import com.soldetra.jiaojiao.net.APIUrl;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bingoogolapple.androidcommon.adapter.BGAOnItemChildClickListener;

import com.bumptech.glide.Glide;
import com.soldetra.jiaojiao.R;
import com.soldetra.jiaojiao.activity.chat.ChatMsgListActivity;
import com.soldetra.jiaojiao.activity.chat.custom.CustomHeadView;
import com.soldetra.jiaojiao.adapter.MemberListAdapter;
import com.soldetra.jiaojiao.base.BaseActivity;
import com.soldetra.jiaojiao.bean.MsgCode;
import com.soldetra.jiaojiao.bean.MsgCodeData;
import com.soldetra.jiaojiao.bean.group.member.Member;
import com.soldetra.jiaojiao.bean.group.member.MemberData;
import com.soldetra.jiaojiao.bean.group.member.MemberSearch;
import com.soldetra.jiaojiao.custom.GlideCircleTransform;
import com.soldetra.jiaojiao.custom.xrefresh.XRefreshView;
import com.soldetra.jiaojiao.net.ConstantUtils;
import com.soldetra.jiaojiao.net.OkHttpUtil;
import com.soldetra.jiaojiao.storage.ShareParam;
import com.soldetra.jiaojiao.util.CustomToast;
import com.soldetra.jiaojiao.util.LogJJ;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 成员列表
 */

public class MemberListActivity extends BaseActivity implements BGAOnItemChildClickListener {

    private ListView msg_lv;
    /**
     * Holds the rows shown by the list and is passed to the adapter through setData after every
     * list reply. Positions from row taps, swipe buttons and recordRemovePos are used as indexes
     * into this list.
     */
    private List<MemberData> memberList = new ArrayList<>();
    private MemberListAdapter memberListAdapter;

    private XRefreshView xRefreshView;
    /**
     * PULL_REFRESH and MORE_REFRESH share one switch with the ConstantUtils reply codes, so they
     * must differ from all of them, or the duplicate case labels would not compile.
     */
    private final int PULL_REFRESH = 100;//下拉刷新
    private final int MORE_REFRESH = 101;//加载更多

    /**
     * One-based page number for the next list request. onRefresh resets it to 1 and onLoadMore
     * increments it before the request is sent.
     */
    private int REQUEST_DATA_PAGE = 1;
    /**
     * Page size, sent as the string "10" in the pageSize parameter.
     */
    private int REQUEST_DATA_NUM = 10;

    /**
     * Total member count from the last list reply. Load-more ends when memberList reaches exactly
     * this size. For example, with a total of 23 and pages of 10, the sizes go 10, 20, 23, and the
     * third page marks loading complete.
     */
    private int memberTotal;//获取所有成员数量

    private ImageView mine_me_cancle;
    private RelativeLayout check_new_member_ll;
    private EditText world_search_edit;
    private RelativeLayout member_search_include_rel;
    private ImageView member_search_avatar_image;
    private ImageView member_search_sex_image;
    private TextView member_search_nickname_text;
    private TextView group_manage_search_text;
    private TextView group_manage_check_text;
    private LinearLayout group_manage_check_ll;
    private ImageView member_no_data_image;
    private RelativeLayout member_no_data_rel;
    private RelativeLayout circle_member_rel;
    private RelativeLayout remove_member_pop;
    private TextView remove_member_name_text;
    private TextView remove_member_cancel_text;
    private TextView remove_member_confirm_text;

    private String groupID;
    private String socialCircle;
    private String detailUserID;
    private String userID;//选中成员的用户ID
    private String check_people_count;
    private String groupNum;

    private Context context;

    /**
     * Index into memberList of the member waiting to be removed, or -1 when there is none.
     * onItemChildClick and onMemberReceiver set it, and the delete reply checks its range before
     * removing the row.
     */
    private int recordRemovePos = -1;
    /**
     * Taken from the meGroupFlag extra, defaulting to -1. At -1 both removal paths do nothing at
     * all, not even a toast. At 0 a removal is allowed. Any other value only shows a toast.
     */
    private int meGroupFlag = -1;

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // The list is cleared before page 1 is fetched, so a pull-down replaces the rows
                // instead of appending to them.
                case PULL_REFRESH:
                    memberList.clear();
                    getUsersByGroupTagId(REQUEST_DATA_PAGE);
                    break;
                // onLoadMore has already advanced REQUEST_DATA_PAGE, so this asks for the next
                // page without clearing the current rows.
                case MORE_REFRESH:
                    getUsersByGroupTagId(REQUEST_DATA_PAGE);
                    break;
                // Reply code for getUsersByGroupTagId. Rows are appended to memberList, so the same
                // page fetched twice will list its members twice.
                case ConstantUtils.GET_USERS_BY_GROUP_TAG_ID://成员列表
                    Member memberInfo = (Member) msg.obj;
                    if (memberInfo != null) {
                        if (memberInfo.getTotal() != null) {
                            // The total is only updated when the reply carries one, so a reply
                            // without it keeps the previous value.
                            memberTotal = Integer.parseInt(memberInfo.getTotal());
                        }

                        if (memberInfo.getCode() != null) {
                            // A code of 0 means success. Any other code adds no rows, but the
                            // adapter is still refreshed below.
                            int code = Integer.parseInt(memberInfo.getCode());
                            if (code == 0) {
                                // Appends the page's members in server order after the rows
                                // already loaded.
                                for (int i = 0; memberInfo.getData() != null && i < memberInfo.getData().size(); i++) {
                                    if (memberInfo.getData() != null && memberInfo.getData().size() > 0) {
                                        memberList.add(memberInfo.getData().get(i));
                                    }
                                }
                            }
                        }
                    }
                    // Runs even when obj is null or the code is not 0, so the list redraws from
                    // whatever memberList currently holds.
                    memberListAdapter.setData(memberList);

                    if (memberList.size() == memberTotal) {
                        xRefreshView.setLoadComplete(true);
                        xRefreshView.setHideFooterWhenComplete(true);
                    }
                    break;
                // Reply to getUserByUserNumber. Both outcomes hide the list and the new-member
                // row: code 0 shows the result row, and any other code shows the no-data panel.
                case ConstantUtils.GET_USERS_BY_USERNUMBER://搜索框
                    MemberSearch memberSearch = (MemberSearch) msg.obj;
                    if (memberSearch != null) {
                        if (memberSearch.getCode() != null) {
                            int code = Integer.parseInt(memberSearch.getCode());
                            if (code == 0) {
                                member_search_include_rel.setVisibility(View.VISIBLE);
                                member_no_data_rel.setVisibility(View.GONE);
                                xRefreshView.setVisibility(View.GONE);
                                check_new_member_ll.setVisibility(View.GONE);
                            } else {
                                xRefreshView.setVisibility(View.GONE);
                                member_no_data_rel.setVisibility(View.VISIBLE);
                                member_search_include_rel.setVisibility(View.GONE);
                                check_new_member_ll.setVisibility(View.GONE);
                            }
                        }
                        // The result row is filled whenever data is present, whatever the code
                        // was.
                        if (memberSearch.getData() != null) {
                            String headPic = null;
                            try {
                                // The head picture field is itself a JSON string whose pic_path
                                // entry is the image address. If parsing fails, only the avatar
                                // load is skipped; sex, nickname and id are still applied.
                                JSONObject headPic_obj = new JSONObject(memberSearch.getData().getHeadPic());
                                headPic = headPic_obj.getString("pic_path");
                                Glide.with(context).load(headPic).centerCrop()
                                        .transform(new GlideCircleTransform(context))
                                        .into(member_search_avatar_image);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (memberSearch.getData().getSex() != null) {
                                // A sex value of 0 selects member_nan_new and any other number
                                // selects member_nv_new. A null value leaves the previous image in
                                // place.
                                int sex = Integer.parseInt(memberSearch.getData().getSex());
                                if (sex == 0) {
                                    member_search_sex_image.setImageResource(R.drawable.member_nan_new);
                                } else {
                                    member_search_sex_image.setImageResource(R.drawable.member_nv_new);
                                }
                            }
                            if (memberSearch.getData().getNickName() != null) {
                                member_search_nickname_text.setText(memberSearch.getData().getNickName());
                            }

                            if (memberSearch.getData().getId() != null) {
                                // Remembered so that tapping the result row opens this user's
                                // page.
                                userID = memberSearch.getData().getId();
                            }
                        }
                    }
                    break;
                // Reply to deleteGroupTagById. The row is removed only on code 0 and only while
                // recordRemovePos is still inside memberList. The open swipe item is closed first.
                case ConstantUtils.DELETE_GROUP_TAG_BY_ID://移除成员
                    MsgCode removeReply = (MsgCode) msg.obj;
                    if (removeReply != null) {
                        if (removeReply.getCode() != null) {
                            int code = Integer.parseInt(removeReply.getCode());
                            if (code == 0) {
                                if (recordRemovePos > -1 && recordRemovePos < memberList.size()) {
                                    memberListAdapter.closeOpenedSwipeItemLayout();
                                    memberListAdapter.removeItem(recordRemovePos);
                                }
                            }
                        }
                    }
                    break;
                // Reply to getNumberByGroupTagAudit. The new-member row becomes visible only when
                // the count is above 0 and socialCircle parses to 0. When socialCircle is null or
                // empty, visibility is left unchanged for a positive count.
                case ConstantUtils.GET_NUMBER_BY_GROUP_TAG_AUDIT://待审核人数
                    MsgCodeData auditCount = (MsgCodeData) msg.obj;
                    if (auditCount != null) {
                        if (auditCount.getCode() != null) {
                            int code = Integer.parseInt(auditCount.getCode());
                            if (code == 0) {
                                if (auditCount.getData() != null) {
                                    int num = Integer.parseInt(auditCount.getData());
                                    if (num > 0) {
                                        if (socialCircle != null && !socialCircle.equals("")) {
                                            int socialCircleFlag = Integer.parseInt(socialCircle);
                                            if (socialCircleFlag == 0) {
                                                group_manage_check_ll.setVisibility(View.VISIBLE);
                                            } else {
                                                group_manage_check_ll.setVisibility(View.GONE);
                                            }
                                        }
                                    } else {
                                        group_manage_check_ll.setVisibility(View.GONE);
                                    }
                                }

                            }
                        }
                    }

                    break;
            }
            LogJJ.d(TAG, "WTF   WTF   WTF");
            // Runs after every message, including PULL_REFRESH and MORE_REFRESH before their
            // replies arrive, so the header and footer animations stop both when a request is sent
            // and when its reply is handled.
            xRefreshView.stopLoadMore(true);
            xRefreshView.stopRefresh();

        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Asks for the pending-audit count each time the screen returns to the foreground, for
        // example after coming back from CircleCheckMemberActivity.
        getNumberByGroupTagAudit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Takes this screen out of the static list whose entries are finished together when a
        // searched member is opened.
        ChatMsgListActivity.chatActivityList.remove(this);
        // onMemberReceiver is unregistered only here, so it stays active until the activity is
        // destroyed.
        unregisterReceiver(onMemberReceiver);
        // The cancel button and the member search row unregister these two before finishing.
        try {
            unregisterReceiver(onDissKeyBoardReceiver);
            unregisterReceiver(onHideRemoveMemberReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setContentLayout(Bundle savedInstanceState) {
        setStatusBarStyle();
        setContentView(R.layout.activity_circle_member);
        context = this;
        // Because this screen is in chatActivityList, opening a searched member finishes it along
        // with the chat screens.
        ChatMsgListActivity.chatActivityList.add(this);

    }

    @Override
    public void dealLogicBeforeInitView() {
        IntentFilter memberfilter = new IntentFilter();
        memberfilter.addAction("member_remove_receiver");
        // Registered outside the try below, so a failure here is not swallowed. All three are
        // unregistered in onDestroy.
        registerReceiver(onMemberReceiver, memberfilter);

        // check_people_count is a numeric string shown on the new-member row. groupID and groupNum
        // identify the group in different requests, and detailUserID is compared with the stored
        // user_id to decide owner-only actions.
        check_people_count = getIntent().getStringExtra("check_people_count");
        groupID = getIntent().getStringExtra("groupID");
        meGroupFlag = getIntent().getIntExtra("meGroupFlag", -1);
        detailUserID = getIntent().getStringExtra("detailUserID");//判断是否为管理员
        groupNum = getIntent().getStringExtra("groupNum");

        try {
            //隐藏软键盘
            IntentFilter kbfilter = new IntentFilter();
            kbfilter.addAction("on_dismiss_kb");
            // Both receivers are registered in one try, so if the first registration throws, the
            // second is skipped as well.
            registerReceiver(onDissKeyBoardReceiver, kbfilter);

            //关闭侧滑按钮
            IntentFilter broadcastFilter = new IntentFilter();
            broadcastFilter.addAction("circle_member_broadcast");
            registerReceiver(onHideRemoveMemberReceiver, broadcastFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initView() {
        // Every view used by the listeners and the handler is looked up here, so this must run
        // before dealLogicAfterInitView.
        msg_lv = (ListView) findViewById(R.id.msg_lv);
        xRefreshView = (XRefreshView) findViewById(R.id.xRefreshView);
        mine_me_cancle = (ImageView) findViewById(R.id.mine_me_cancle);
        check_new_member_ll = (RelativeLayout) findViewById(R.id.check_new_member_ll);
        world_search_edit = (EditText) findViewById(R.id.world_search_edit);
        member_search_include_rel = (RelativeLayout) findViewById(R.id.member_search_include_rel);
        member_search_avatar_image = (ImageView) findViewById(R.id.member_search_avatar_image);
        member_search_sex_image = (ImageView) findViewById(R.id.member_search_sex_image);
        member_search_nickname_text = (TextView) findViewById(R.id.member_search_nickname_text);
        group_manage_search_text = (TextView) findViewById(R.id.group_manage_search_text);
        group_manage_check_text = (TextView) findViewById(R.id.group_manage_check_text);
        group_manage_check_ll = (LinearLayout) findViewById(R.id.group_manage_check_ll);//新成员
        member_no_data_image = (ImageView) findViewById(R.id.member_no_data_image);
        member_no_data_rel = (RelativeLayout) findViewById(R.id.member_no_data_rel);
        circle_member_rel = (RelativeLayout) findViewById(R.id.circle_member_rel);
        remove_member_pop = (RelativeLayout) findViewById(R.id.remove_member_pop);
        remove_member_name_text = (TextView) findViewById(R.id.remove_member_name_text);
        remove_member_cancel_text = (TextView) findViewById(R.id.remove_member_cancel_text);
        remove_member_confirm_text = (TextView) findViewById(R.id.remove_member_confirm_text);

    }

    @Override
    public void dealLogicAfterInitView() {

        // The new-member row is shown only to the user whose stored user_id equals detailUserID,
        // and only when check_people_count is above 0, for example "3" shows the row with the text
        // 3. If detailUserID is present but belongs to someone else, visibility is left as the
        // layout sets it.
        if (detailUserID != null && !detailUserID.equals("")) {
            if (detailUserID.equals(ShareParam.getStringParam(context, "user_id"))) {
                if (check_people_count != null && Integer.parseInt(check_people_count) > 0) {
                    group_manage_check_text.setText(check_people_count);
                    group_manage_check_ll.setVisibility(View.VISIBLE);
                } else {
                    group_manage_check_ll.setVisibility(View.GONE);
                }
            }
        } else {
            group_manage_check_ll.setVisibility(View.GONE);
        }
        // The handler is bound to the main looper, so a reply delivered through it is handled only
        // after this method returns, by which time memberListAdapter below has been created.
        getUsersByGroupTagId(REQUEST_DATA_PAGE);

        // Swipe-button clicks in the adapter's rows are routed to onItemChildClick through the
        // listener set below.
        memberListAdapter = new MemberListAdapter(context);
        msg_lv.setAdapter(memberListAdapter);
        memberListAdapter.setOnItemChildClickListener(this);

        CustomHeadView headerView = new CustomHeadView(context);
        xRefreshView.setCustomHeaderView(headerView); // 设置头部
        // 设置刷新完成以后，headerview固定的时间
        xRefreshView.setPinnedTime(0);

        // 设置上拉加载更多是否开启
        xRefreshView.setPullLoadEnable(true);
        //设置左右移动
        xRefreshView.setMoveForHorizontal(true);

        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {

            @Override
            public void onRefresh(boolean isPullDown) {
                LogJJ.d(TAG, "onRefresh isPullDown=" + isPullDown);
                // Clears the finished state left by an earlier last page, so the footer can load
                // again after a pull-down.
                xRefreshView.setLoadComplete(false);//将"加载完毕"设置为false
                REQUEST_DATA_PAGE = 1;
                // Routed through the handler, so clearing the rows and fetching page 1 happen on
                // the handler's thread in that order.
                handler.sendEmptyMessage(PULL_REFRESH);

            }

            @Override
            public void onLoadMore(boolean isSilence) {
                LogJJ.d(TAG, "onLoadMore isSilence=" + isSilence);
                // Advances the page before the request. For example, after pages 1 and 2 have
                // loaded, the next load-more asks for page 3.
                REQUEST_DATA_PAGE++;
                handler.sendEmptyMessage(MORE_REFRESH);
            }
        });

        msg_lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Closes any swiped-open row as soon as the user starts dragging the list.
                if (SCROLL_STATE_TOUCH_SCROLL == scrollState) {
                    memberListAdapter.closeOpenedSwipeItemLayoutWithAnim();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        msg_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //关闭侧滑按钮
                if (memberListAdapter != null) {
                    memberListAdapter.closeOpenedSwipeItemLayoutWithAnim();
                }
                //进入详情
                userID = memberList.get(position).getId();
                Intent intent = new Intent();
                intent.putExtra("userID", memberList.get(position).getId());
                intent.putExtra("fromWhere", "成员列表");
                intent.setClass(context, MinePageActivity.class);
                context.startActivity(intent);

            }
        });

        world_search_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Send, Done, or an Enter key-down starts the search. Empty text only shows a
                // toast and returns true, which consumes the event.
                if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE
                        || ((event != null) && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && KeyEvent.ACTION_DOWN == event.getAction())) {
                    if (world_search_edit.getText().toString().length() == 0) {
                        CustomToast.showToast(context, "请输入交交账号或手机号 !");
                        return true;
                    }

                    LogJJ.d(TAG, "按下回车键");
                    getUserByUserNumber();
                    //隐藏软键盘
                    try {
                        InputMethodManager imm = (InputMethodManager) world_search_edit.getContext().getSystemService(INPUT_METHOD_SERVICE);
                        // getCurrentFocus can return null. The resulting exception is caught, and
                        // the search has already been sent by then.
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Returning false lets the editor go on with its default handling of the
                    // action.
                    return false;
                }
                return false;
            }
        });
        world_search_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                LogJJ.d(TAG, "beforeTextChanged");
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                LogJJ.d(TAG, "onTextChanged");
            }

            @Override
            public void afterTextChanged(Editable editable) {
                LogJJ.d(TAG, "afterTextChanged");
                // Clearing the text returns to the member list and hides both search outcomes. The
                // search button is made INVISIBLE rather than GONE, so it keeps its space while
                // the text is empty.
                if (editable.toString().length() == 0) {
                    xRefreshView.setVisibility(View.VISIBLE);
                    member_search_include_rel.setVisibility(View.GONE);
                    member_no_data_rel.setVisibility(View.GONE);
                    check_new_member_ll.setVisibility(View.VISIBLE);

                    group_manage_search_text.setVisibility(View.INVISIBLE);

                } else {
                    group_manage_search_text.setVisibility(View.VISIBLE);
                }
            }
        });
        world_search_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                LogJJ.d(TAG, "onFocusChange");

                // Focusing the search box closes any swiped-open row.
                if (memberListAdapter != null) {
                    memberListAdapter.closeOpenedSwipeItemLayoutWithAnim();
                }
            }
        });

        // All these views, including the popup's buttons, are handled by the onClick switch below.
        mine_me_cancle.setOnClickListener(this);

        check_new_member_ll.setOnClickListener(this);
        group_manage_search_text.setOnClickListener(this);
        member_search_include_rel.setOnClickListener(this);
        circle_member_rel.setOnClickListener(this);
        member_no_data_rel.setOnClickListener(this);

        remove_member_confirm_text.setOnClickListener(this);
        remove_member_cancel_text.setOnClickListener(this);
        remove_member_pop.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        // Created for every click but used only by the cases that start another screen.
        Intent intent = new Intent();
        switch (view.getId()) {

            case R.id.check_new_member_ll:
                if (memberListAdapter != null) {
                    memberListAdapter.closeOpenedSwipeItemLayoutWithAnim();
                }
                // Only the owner, whose stored user_id equals detailUserID, opens the audit
                // screen. Others get a toast, and when detailUserID is missing nothing happens.
                if (detailUserID != null && !detailUserID.equals("")) {
                    if (detailUserID.equals(ShareParam.getStringParam(context, "user_id"))) {
                        intent.putExtra("groupID", groupID);
                        intent.setClass(this, CircleCheckMemberActivity.class);
                        startActivity(intent);
                    } else {
                        CustomToast.showToast(context, "只有圈子的创建人才可以审核新人");
                    }
                }
                break;
            case R.id.circle_member_rel:
            // Tapping the background or the no-data panel only hides the soft keyboard.
            case R.id.member_no_data_rel:
                try {
                    //隐藏软键盘
                    InputMethodManager imm = (InputMethodManager) world_search_edit.getContext().getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.group_manage_search_text:
                try {
                    //隐藏软键盘
                    InputMethodManager imm = (InputMethodManager) world_search_edit.getContext().getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Same empty-text check as the keyboard action: a toast and no request.
                if (world_search_edit.getText().toString().length() == 0) {
                    CustomToast.showToast(context, "请输入交交账号或手机号 !");
                    return;
                }
                getUserByUserNumber();
                break;
            case R.id.member_search_include_rel:
                //关闭侧滑按钮
                if (memberListAdapter != null) {
                    memberListAdapter.closeOpenedSwipeItemLayoutWithAnim();
                }
                // userID is the last value set by either a search reply or a list tap, so the page
                // opened here is whichever of those came last.
                intent.putExtra("userID", userID);
                intent.putExtra("fromWhere", "成员列表");
                intent.setClass(context, MinePageActivity.class);
                context.startActivity(intent);

                try {
                    unregisterReceiver(onDissKeyBoardReceiver);
                    unregisterReceiver(onHideRemoveMemberReceiver);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Finishes every activity in chatActivityList, which includes this screen, after
                // starting MinePageActivity.
                if (ChatMsgListActivity.chatActivityList != null && ChatMsgListActivity.chatActivityList.size() > 0) {
                    for (int i = 0; i < ChatMsgListActivity.chatActivityList.size(); i++) {
                        ChatMsgListActivity.chatActivityList.get(i).finish();//finish掉聊天界面
                    }
                }

                break;
            case R.id.mine_me_cancle:
                try {
                    unregisterReceiver(onDissKeyBoardReceiver);
                    unregisterReceiver(onHideRemoveMemberReceiver);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finish();
                break;
            // Falls through to the cancel case, so a tap outside the popup and the cancel button
            // both just hide it.
            case R.id.remove_member_pop://外部
                remove_member_pop.setVisibility(View.GONE);
            case R.id.remove_member_cancel_text://点击取消按钮
                remove_member_pop.setVisibility(View.GONE);
                break;
            // Confirmation for a removal requested through onMemberReceiver. It repeats the
            // onItemChildClick rules against recordRemovePos and refuses when that member's id is
            // the stored user_id.
            case R.id.remove_member_confirm_text:
                remove_member_pop.setVisibility(View.GONE);
                if (meGroupFlag > -1) {
                    if (meGroupFlag == 0) {
                        //判断是否为自己 或是圈主
                        if (memberList != null && recordRemovePos >= 0 && recordRemovePos < memberList.size()
                                && memberList.get(recordRemovePos).getId() != null) {
                            if (!memberList.get(recordRemovePos).getId().equals(ShareParam.getStringParam(context, "user_id"))) {
                                // Only the request is sent here. The row disappears when the
                                // DELETE_GROUP_TAG_BY_ID reply reports code 0.
                                deleteGroupTagById(2, memberList.get(recordRemovePos).getId());
                            } else {
                                CustomToast.showToast(context, "不能删除圈主");
                            }
                        }
                    } else {
                        CustomToast.showToast(context, "只有圈子的创建人才可以踢出成员");
                    }

                }
                break;
        }
    }

    //移除成员
    @Override
    public void onItemChildClick(ViewGroup parent, View childView, int position) {
        LogJJ.d(TAG, "position=" + position);
        // Recorded before the checks, so the delete reply knows which row to remove. This path
        // sends the request straight away, without showing the popup.
        this.recordRemovePos = position;
        if (meGroupFlag > -1) {
            if (meGroupFlag == 0) {
                //判断是否为自己 或是圈主
                if (memberList != null && memberList.get(position).getId() != null) {
                    if (!memberList.get(position).getId().equals(ShareParam.getStringParam(context, "user_id"))) {
                        deleteGroupTagById(2, memberList.get(position).getId());
                    } else {
                        CustomToast.showToast(context, "不能删除圈主");
                    }
                }
            } else {
                CustomToast.showToast(context, "只有圈子的创建人才可以踢出成员");
            }

        }
    }


    /**
     * The three parameter names are paired in order with toUserId, groupID and status, and status
     * is sent as text. The reply comes back to the handler under DELETE_GROUP_TAG_BY_ID.
     */
    private void deleteGroupTagById(int status, String toUserId) {
        OkHttpUtil.getInstance().deleteGroupTagById(APIUrl.DELETE_GROUP_TAG_BY_ID, handler,
                MsgCode.class, ConstantUtils.DELETE_GROUP_TAG_BY_ID, ShareParam.getStringParam(context, "user_token"), "toUserId", "groupTagId",
                "status", toUserId, groupID, status + "");
    }


    /**
     * 获取所有成员
     */
    public void getUsersByGroupTagId(int pageNum) {
        // The parameter names groupTagId, pageNum and pageSize are paired in order with groupID,
        // the given page number and the page size. The page number is passed as an int, while the
        // page size is passed as a string.
        OkHttpUtil.getInstance().getUsersByGroupTagId(APIUrl.GET_USERS_BY_GROUP_TAG_ID, handler,
                Member.class, ConstantUtils.GET_USERS_BY_GROUP_TAG_ID, ShareParam.getStringParam(context, "user_token"), "groupTagId", "pageNum", "pageSize", groupID, pageNum, REQUEST_DATA_NUM + "");
    }

    /**
     * 搜索成员
     */
    private void getUserByUserNumber() {
        // Looks up the text currently in the search box as userNumber within this group. The reply
        // is handled under GET_USERS_BY_USERNUMBER.
        OkHttpUtil.getInstance().getUserByUserNumber(APIUrl.GET_USERS_BY_USERNUMBER, handler,
                MemberSearch.class, ConstantUtils.GET_USERS_BY_USERNUMBER, ShareParam.getStringParam(context, "user_token"), "groupTagId", "userNumber", groupID, world_search_edit.getText().toString());
    }

    /**
     * 获取需要审核的成员
     */
    private void getNumberByGroupTagAudit() {
        // Uses groupNum from the intent, not groupID. The reply updates the new-member row under
        // GET_NUMBER_BY_GROUP_TAG_AUDIT.
        OkHttpUtil.getInstance().getNumberByGroupTagAudit(APIUrl.GET_NUMBER_BY_GROUP_TAG_AUDIT, handler,
                MsgCodeData.class, ConstantUtils.GET_NUMBER_BY_GROUP_TAG_AUDIT, ShareParam.getStringParam(context, "user_token"), "groupNum", groupNum);
    }

    /**
     * Reacts to the member_remove_receiver broadcast, which carries the position and member_name
     * extras. A missing or out-of-range position is ignored. Otherwise the confirmation popup is
     * shown, and the removal itself waits for the confirm button.
     */
    public OnMemberReceiver onMemberReceiver = new OnMemberReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            super.onReceive(context, intent);
            int removePos = intent.getIntExtra("position", -1);
            if (removePos < 0 || removePos >= memberList.size()) {
                return;
            }
            String member_name = intent.getStringExtra("member_name");
            //弹出移除成员确认框
            remove_member_name_text.setText("是否要将 " + member_name + " 移出圈子");
            remove_member_pop.setVisibility(View.VISIBLE);
            // Set only after the range check, so the confirm button always starts with an index
            // that was valid when the popup opened.
            recordRemovePos = removePos;
        }
    };
    /**
     * Reacts to circle_member_broadcast by closing any swiped-open row.
     */
    public OnHideRemoveMemberReceiver onHideRemoveMemberReceiver = new OnHideRemoveMemberReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            super.onReceive(context, intent);
            if (memberListAdapter != null) {
                memberListAdapter.closeOpenedSwipeItemLayoutWithAnim();
            }
        }
    };
    /**
     * Reacts to on_dismiss_kb by hiding the soft keyboard. A missing focused view throws inside
     * the try, and the exception is caught there.
     */
    public OnDissKeyBoardReceiver onDissKeyBoardReceiver = new OnDissKeyBoardReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            super.onReceive(context, intent);
            //隐藏软键盘
            try {
                InputMethodManager imm = (InputMethodManager) world_search_edit.getContext().getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Empty base receivers. The anonymous instances above override onReceive, and their super
     * calls do nothing. Being static, these classes hold no reference to the activity themselves.
     */
    public static class OnDissKeyBoardReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    public static class OnHideRemoveMemberReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    public static class OnMemberReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }
}
