/*
 * Lets the user pick tags from a cloud of group tags and plain tags, or type tags into two edit
 * boxes, and searches for users who match those picks. Each pick becomes a chip in a horizontal
 * bar and is recorded in shared lists: recordVals holds tapped plain tags, tagStrByUser holds
 * typed text, groupIds holds group ids, and pickedTags is used to restore selection. After any
 * change, searchTAG joins those lists into a request. The handler's SEARCH_TAG case then updates
 * the result count and avatar row, rebuilds mVals from groupWorldTags and the returned names,
 * reapplies pickedTags and refreshes the flow layout. logic starts the flow by requesting the tag
 * list, the balance and a delayed empty search; the go icon requests the balance, and its reply
 * opens CreateGroupActivity when users were found. A local "requestTagList" broadcast clears every
 * pick and reloads the cloud.
 */
package com.soldetra.jiaojiao.fragment;

import com.soldetra.jiaojiao.net.APIUrl;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.soldetra.jiaojiao.R;
import com.soldetra.jiaojiao.activity.CreateGroupActivity;
import com.soldetra.jiaojiao.activity.MinePageActivity;
import com.soldetra.jiaojiao.base.BaseApplication;
import com.soldetra.jiaojiao.base.BaseFragment;
import com.soldetra.jiaojiao.bean.search.SearchTag;
import com.soldetra.jiaojiao.bean.surplus.Surplus;
import com.soldetra.jiaojiao.bean.world.WorldDelay;
import com.soldetra.jiaojiao.bean.world.WorldTag;
import com.soldetra.jiaojiao.bean.world.WorldTagName;
import com.soldetra.jiaojiao.bean.world.worldNew.WorldNewTag;
import com.soldetra.jiaojiao.bean.world.worldNew.WorldNewTagDataGroupTag;
import com.soldetra.jiaojiao.custom.GlideCircleTransform;
import com.soldetra.jiaojiao.custom.SpringInterpolator;
import com.soldetra.jiaojiao.custom.StrokeTextView;
import com.soldetra.jiaojiao.net.ConstantUtils;
import com.soldetra.jiaojiao.net.OkHttpUtil;
import com.soldetra.jiaojiao.storage.ShareParam;
import com.soldetra.jiaojiao.util.CustomToast;
import com.soldetra.jiaojiao.util.LogJJ;
import com.wang.avi.AVLoadingIndicatorView;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * One fragment instance owns all the pick lists below, and every listener and handler case reads
 * and writes them directly. Changing one list without the others leaves the chips, the cloud
 * selection and the search string out of step.
 */
public class WorldFragment extends BaseFragment {
    /**
     * View references assigned by init from the inflated layout. The listeners and handler cases
     * use them without null checks, so nothing may touch them before onCreateView has run init.
     */
    private RelativeLayout fragment_world_rel;
    private TagFlowLayout mFlowLayout;
    private LayoutInflater mInflater;
    private ImageView world_sousuo_icon,top_bottom_image;
    private EditText world_search_edit;
    private RelativeLayout find_result_ll;//查询到多少个线人
    private StrokeTextView find_result_text,find_result_online_text;
    private HorizontalScrollView horizontalScrollview,horizontalScrollview_avatar;//跟随输入布局，横向滚动条
    private LinearLayout hsv_ll,hsv_ll_avatar;//hsv_ll 已选标签，hsv_ll_avatar 搜索结果头像
    private RelativeLayout addtext_edittext_rel;//手动输入标签布局
    private TextView add_text;
    private EditText add_edit;
    private RelativeLayout world_translate_rel;
    private RelativeLayout group_dismiss_rel;
    private RelativeLayout find_result_online_ll;
    private TextView group_dismiss_text;
    private View world_bg_view;
    private View temp_view;
    private AVLoadingIndicatorView world_avloading,current_online_count_loading,current_online_count_online_loading;
    private ImageView world_search_go_icon;
    private ScrollView tags_scrollv;

    /**
     * Every value stored here is the same hsvHashTxt map object. hsvHash.get(i).get(i) therefore
     * resolves to hsvHashTxt.get(i); a null outer lookup just means no chip was ever registered
     * under index i.
     */
    private HashMap<Integer, HashMap<Integer,LinearLayout>> hsvHash = new HashMap<Integer,HashMap<Integer,LinearLayout>>();//小输入框添加的view
    /**
     * A chip registered later under the same index replaces the earlier one, so only the newest
     * chip for an index can be found through this map.
     */
    private HashMap<Integer,LinearLayout> hsvHashTxt = new HashMap<Integer,LinearLayout>();//输入框添加的标签的view与下标
    /**
     * Turns a chip's text back into the mVals index it was registered under. When one text matches
     * several items, the last matching index wins. For example, a group "a" at index 0 and a plain
     * "a" at index 3 both get the chip, but "a" maps to 3.
     */
    private HashMap<String,Integer> chipIndexByText = new HashMap<>();//辅助hashmap
    /**
     * Index into mVals of the item picked most recently. Because every reply rebuilds mVals, the
     * SEARCH_TAG case checks clickPos against mVals.size() before reading it.
     */
    private int clickPos;//什么位置的subitem被点击
    /**
     * Items shown in the flow layout, with groups first and then plain tags. initTagsData hands
     * this list to the TagAdapter. Later code clears and refills it in place and then calls
     * notifyDataChanged, so this field must keep pointing at the same list object.
     */
    private List<WorldTag> mVals = new ArrayList<>();
    /**
     * Group items from the last tag list reply. SEARCH_TAG replies copy them back to the front of
     * mVals before appending the returned plain tag names, which is how groups survive a rebuild.
     */
    private List<WorldTag> groupWorldTags = new ArrayList<>();//组标签列表
    /**
     * Head picture strings of at most the first four users in the last search reply. It is passed
     * to CreateGroupActivity as "picList".
     */
    private ArrayList<String> imageList = new ArrayList<String>();//查询后返回的头像list arraylist
    /**
     * Plain tags the user tapped in the cloud. Group picks are tracked through groupIds instead.
     * In searchTAG their texts come before the typed texts in the joined tag string.
     */
    private List<WorldTag> recordVals = new ArrayList<>();//记录当前需要进行搜素的标签list
    /**
     * Comma-joined names from recordVals, then tagStrByUser, with no trailing comma; the empty
     * string means nothing was picked. It is sent as "tagsName" to CreateGroupActivity.
     */
    private String sb_value;
    /**
     * Comma-joined groupIds, or null when none are picked. searchTags picks its request branch on
     * null, and the value is also passed on as "groupTagIds".
     */
    private String groupIdsValue;
    /**
     * Holds the most recent SearchTag reply, which may be null.
     */
    private SearchTag lastSearchReply;//记录搜索的标签对象
    /**
     * Remaining balance parsed from the GET_SURPLUS_BY_USERID reply. Zero stops the jump to
     * CreateGroupActivity.
     */
    private int surplusInt;
    private boolean onlyOneAddFlag = false;
    /**
     * Filled when a group item with a non-empty id is selected. List.remove(Object) on deselection
     * drops only the first equal id.
     */
    private List<String> groupIds = new ArrayList<>();//已选组标签的id
    /**
     * Set to 1 by the go icon so that a zero balance shows a message only for a request the user
     * started. The reply resets it to 0; the request sent from logic leaves it at 0, so a zero
     * balance is silent there.
     */
    private int surplusIntFlag;
    private int typedTagIndex;//记录被点击的WorldTag标签添加的位置  mVals 位置
    //输入框的List，用于记录需要进行搜索的标签类
    private List<TextView> listTagByUser = new ArrayList<>();//存储输入框的标签对象
    /**
     * Texts typed into either box and turned into chips. The small box path refuses text that is
     * already here or in recordVals.
     */
    private List<String> tagStrByUser = new ArrayList<>();//存储输入框的标签string
    /**
     * Raw group entries from the last tag list reply, null entries included. It is cleared and
     * refilled on each reply.
     */
    private List<WorldNewTagDataGroupTag> groupTagList = new ArrayList<>();//组标签
    /**
     * Each entry keeps a name and a group-or-tag flag. Both must match an mVals item when the
     * SEARCH_TAG case restores selection, so the flag has to be set to the item's real type.
     */
    private List<WorldTagName> pickedTags = new ArrayList<>();//保存点击的标签
    /**
     * findPeopleCount is the user count from the last search that had picks. It is 0 when nothing
     * is picked, and the balance reply opens CreateGroupActivity only when it is above 0.
     */
    private int editType = -1,findPeopleCount = 0;//-1 无输入，1 小输入框有输入，0 大输入框有输入; 满足条件的用户数量
    /**
     * The shake animation started on the go icon when a search with picks returns. It is cancelled
     * when the count is zero or the selection is empty.
     */
    private Animation animationDou;
    /**
     * Set by tapping the overlay. Once true, a reply to an empty selection shows the online count
     * panel instead of leaving it hidden.
     */
    private boolean isShowOnline = false;//是否显示当前在线人数背景
    /**
     * Rebuilt from scratch on each searchTAG call, so no text from an earlier search remains.
     */
    private StringBuffer sb,groupIdsSB;
    /**
     * Reset before each duplicate check in the small box paths; any match in recordVals or
     * tagStrByUser stops the chip from being made.
     */
    private boolean repetition_flag = false;//标签已被添加
    /**
     * Used both as the request code for CreateGroupActivity and as the result code
     * onActivityResult compares against.
     */
    public static final int RESULET_FOR_CREATE_GROUP = 300;
    /**
     * msg.what codes handled by handler beside the ConstantUtils codes. An equal value would be a
     * duplicate case label in its switch.
     */
    public static final int SYNC_LOAD_AVATAR = 301;
    public static final int DISMISS_POP_ANIM = 302;
    public static final int EXCUTE_SEARCH_TAGS = 303;
    public static final int HIDE_SHADOW_TOP_BOTTOM_BG = 304;

    /**
     * An empty public constructor lets the framework recreate the fragment by reflection.
     */
    public WorldFragment() {
    }

    /**
     * Builds the view, then runs init before logic, because logic sets up listeners and requests
     * on the views that init looks up.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_world, container, false);
        /**
         * 初始化UI
         */
        init(rootView);
        /**
         * 填充数据
         */
        logic();
        return rootView;
    }

    /**
     * Only looks up views. No listener or state is set here, so logic must follow.
     */
    private void init(View v) {
        tags_scrollv= (ScrollView) v.findViewById(R.id.tags_scrollv);
        group_dismiss_text = (TextView) v.findViewById(R.id.group_dismiss_text);
        group_dismiss_rel = (RelativeLayout) v.findViewById(R.id.group_dismiss_rel);
        mFlowLayout = (TagFlowLayout) v.findViewById(R.id.id_flowlayout);
        world_sousuo_icon = (ImageView) v.findViewById(R.id.world_sousuo_icon);
        world_search_go_icon = (ImageView) v.findViewById(R.id.world_search_go_icon);
        world_search_edit = (EditText) v.findViewById(R.id.world_search_edit);
        find_result_ll = (RelativeLayout) v.findViewById(R.id.find_result_ll);
        find_result_text = (StrokeTextView) v.findViewById(R.id.find_result_text);
        horizontalScrollview = (HorizontalScrollView) v.findViewById(R.id.horizontalScrollview);
        horizontalScrollview_avatar = (HorizontalScrollView) v.findViewById(R.id.horizontalScrollview_avatar);
        hsv_ll= (LinearLayout) v.findViewById(R.id.hsv_ll);
        hsv_ll_avatar= (LinearLayout) v.findViewById(R.id.hsv_ll_avatar);
        addtext_edittext_rel = (RelativeLayout) v.findViewById(R.id.addtext_edittext_rel);
        add_text = (TextView) v.findViewById(R.id.add_text);
        add_edit = (EditText) v.findViewById(R.id.add_edit);
        world_bg_view = v.findViewById(R.id.world_bg_view);
        world_translate_rel = (RelativeLayout) v.findViewById(R.id.world_translate_rel);
        temp_view = v.findViewById(R.id.temp_view);
        world_avloading =(AVLoadingIndicatorView) v.findViewById(R.id.world_avloading);
        find_result_online_ll = (RelativeLayout) v.findViewById(R.id.find_result_online_ll);
        current_online_count_online_loading = (AVLoadingIndicatorView) v.findViewById(R.id.current_online_count_online_loading);
        current_online_count_loading = (AVLoadingIndicatorView) v.findViewById(R.id.current_online_count_loading);
        find_result_online_text = (StrokeTextView) v.findViewById(R.id.find_result_online_text);
        fragment_world_rel= (RelativeLayout) v.findViewById(R.id.fragment_world_rel);
        top_bottom_image = (ImageView) v.findViewById(R.id.top_bottom_image);
    }

    /**
     * Styles the views, registers the receiver, sends the first requests and attaches every
     * listener. Replies reach the fragment only as handler messages, so the listeners below are in
     * place before any reply is handled.
     */
    private void logic() {
        world_bg_view.setAlpha(0.8F);
        top_bottom_image.setAlpha(0.8F);
        world_avloading.setIndicator("LineScalePulseOutIndicator");
        world_avloading.setIndicatorColor(BaseApplication.mContext.getResources().getColor(R.color.world_text_color));

        current_online_count_online_loading.setIndicator("LineScalePulseOutIndicator");
        current_online_count_online_loading.setIndicatorColor(BaseApplication.mContext.getResources().getColor(R.color.world_text_color));

        current_online_count_loading.setIndicator("LineScalePulseOutIndicator");
        current_online_count_loading.setIndicatorColor(BaseApplication.mContext.getResources().getColor(R.color.world_text_color));

        // Registered on each onCreateView and unregistered in onDestroyView, so each view has one
        // live registration.
        try{
            LocalBroadcastManager.getInstance(BaseApplication.mContext).registerReceiver(localReceiver,new IntentFilter("requestTagList"));
        }catch (Exception e){
            e.printStackTrace();
        }

        // The tag list reply builds the adapter; the balance reply from this call is silent at
        // zero, and opens nothing at start because findPeopleCount is still 0.
        getAllListByTags();
        getSurplusByUserId();
        // One second later an empty search fills the count and avatars even before the user picks
        // anything.
        handler.sendEmptyMessageDelayed(WorldFragment.EXCUTE_SEARCH_TAGS, 1000);

        // The fragment itself is the click listener; onClick dispatches on the view id.
        world_search_edit.setOnClickListener(this);
        world_search_go_icon.setOnClickListener(this);
        add_text.setOnClickListener(this);
        world_bg_view.setOnClickListener(this);
        world_translate_rel.setOnClickListener(this);
        temp_view.setOnClickListener(this);
        fragment_world_rel.setOnClickListener(this);
        hsv_ll_avatar.setOnClickListener(this);
        mFlowLayout.setOnClickListener(this);

        // Used by the adapter's getView, which is set up only when the tag list reply is handled.
        mInflater=LayoutInflater.from(BaseApplication.mContext);

        /**
         * 小输入框 输入监听
         */
        add_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND || actionId==EditorInfo.IME_ACTION_DONE
                        || (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && KeyEvent.ACTION_DOWN == event.getAction())
                        ) {
                    // Empty text is refused and the action consumed, so the box stays open.
                    if(add_edit.getText().toString().length()==0){
                        CustomToast.showToast(BaseApplication.mContext,"请输入标签 !");
                        return true;
                    }

                    LogJJ.d(TAG, "small Edittext 按下回车键");
                    /**
                     * 需要对所有的标签进行判断
                     */
                    repetition_flag= false;
                    if(recordVals!=null && recordVals.size()>0){
                        for (int i = 0; i < recordVals.size(); i++) {
                            if(add_edit.getText().toString().equals(recordVals.get(i).getTagValues())){
                                popAnima("已有该标签,请勿重复操作");
                                repetition_flag =true;
                            }
                        }
                    }
                    if(tagStrByUser.contains(add_edit.getText().toString())){
                        popAnima("已有该标签,请勿重复操作");
                        repetition_flag =true;
                    }

                    if(!repetition_flag){

                        // The chip is a LinearLayout wrapping a TextView. Its view tag is the
                        // text, which the removal listener uses to find matching entries.
                        final LinearLayout tags_ll =new LinearLayout(BaseApplication.mContext);

                        LinearLayout.LayoutParams layoutParams_linear = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        layoutParams_linear.setMargins(15, 0, 0, 0);

                        final TextView textView=new TextView(BaseApplication.mContext);
                        textView.setMaxLines(1);
                        textView.setSingleLine();
                        textView.setText(add_edit.getText().toString());
                        textView.setTextColor(BaseApplication.mContext.getResources().getColor(R.color.white));
                        textView.setBackgroundResource(R.drawable.circle_textview_tianlan_bg_20);
                        textView.setPadding(15, 10, 25, 10);
                        textView.setLayoutParams(layoutParams_linear);

                        tags_ll.setTag(textView.getText().toString());
                        tags_ll.setBackground(BaseApplication.mContext.getResources().getDrawable(R.drawable.circle_textview_tianlan_bg_20));
                        tags_ll.setLayoutParams(layoutParams_linear);
                        tags_ll.addView(textView);


                        popAnima(textView.getText().toString(),tags_ll,textView);
                        hsv_ll.setBackgroundColor(BaseApplication.mContext.getResources().getColor(R.color.transparent));
                        hsv_ll.addView(tags_ll);
                        /**
                         * 以mvals为基准来判断写入hash的
                         */
                        for (int i = 0; i < mVals.size(); i++) {
                            if(mVals.get(i).getTagValues().equals(textView.getText().toString())){
                                hsvHashTxt.put(i,tags_ll);
                                chipIndexByText.put(textView.getText().toString(),i);
                                hsvHash.put(i, hsvHashTxt);
                            }
                        }

                        // When no groups are picked, the text is appended once. When groups are
                        // picked and groupTagList has entries, a non-null id that differs from the
                        // first groupTagList entry appends the text once and stops the loop; with
                        // groupIds ["12"] the text is added once. When groupIds is non-empty and
                        // groupTagList is empty, nothing is appended.
                        if(mVals!=null){
                            if(groupIds.size()>0){
                                if(groupTagList.size()>0){
                                    for (int i = 0; i < groupIds.size(); i++) {
                                        if(groupIds.get(i)!=null){
                                            if(groupIds.get(i).equals(groupTagList.get(0))){
                                                tagStrByUser.add(add_edit.getText().toString());
                                            }else{
                                                tagStrByUser.add(add_edit.getText().toString());
                                                break;
                                            }
                                        }else{
                                            tagStrByUser.add(add_edit.getText().toString());
                                        }
                                    }
                                }
                            }else{
                                tagStrByUser.add(add_edit.getText().toString());
                            }
                        }

                        listTagByUser.add(textView);

                        // Clicking the chip removes it from the bar, drops its text from
                        // tagStrByUser and pickedTags, closes the small box and searches again
                        // with what is left.
                        tags_ll.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                listTagByUser.remove(v);
                                hsv_ll.removeView(v);

                                // getTag returns Object, so List.remove(Object) runs and removes
                                // the first equal string, not an index.
                                tagStrByUser.remove(tags_ll.getTag());

                                for (int i = 0; i < pickedTags.size(); i++) {
                                    if(textView.getText().toString().equals(pickedTags.get(i).getName())){
                                        pickedTags.remove(i);
                                    }
                                }

                                LogJJ.d(TAG, "小输入框创建的View进行删除");

                                // With no tapped and no typed picks left, the big search box is
                                // shown again.
                                if(tagStrByUser.size()==0 && recordVals.size()==0){
                                    world_search_edit.setVisibility(View.VISIBLE);
                                }

                                /**
                                 * 判断其中有没有多少组标签需要删除
                                 */
                                String groupTagIds = null;
                                if(groupTagList!=null && groupTagList.size()>0){
                                    for (int i = 0; i < groupTagList.size(); i++) {
                                        if(groupTagList.get(i)!=null){
                                            if(tags_ll.getTag().equals(groupTagList.get(i).getGroupTagName())){
                                                groupTagIds= groupTagList.get(i).getId();
                                            }
                                        }

                                    }
                                }

                                if(groupTagIds!=null && groupIds!=null){
                                    groupIds.size();
                                }

                                add_edit.setVisibility(View.GONE);
                                add_text.setVisibility(View.VISIBLE);
                                searchTAG();
                            }
                        });


                        // A typed text matching a flow item is recorded as a plain tag in
                        // pickedTags, so the next 107 reply shows that item selected. Only the
                        // first match is used.
                        for (int i = 0; i < mVals.size(); i++) {
                            if(textView.getText().toString().equals(mVals.get(i).getTagValues())) {
                                clickPos = i;

                                WorldTagName worldTagName = new WorldTagName();
                                worldTagName.setName(mVals.get(i).getTagValues());
                                worldTagName.setGroupOrTag(false);
                                pickedTags.add(worldTagName);

                                typedTagIndex = i;
                                break;
                            }
                        }

                        // Clears and hides the small box, closes the keyboard and searches with
                        // the new chip. The big box's window token is used because both boxes sit
                        // in the same window.
                        add_edit.setText("");
                        add_edit.setVisibility(View.GONE);
                        add_text.setVisibility(View.VISIBLE);

                        try {
                            InputMethodManager imm = (InputMethodManager)BaseApplication.mContext.getSystemService(BaseApplication.mContext.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(world_search_edit.getWindowToken(), 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        searchTAG();
                    }
                }

                // After a handled action this returns false, so the editor's default handling
                // still runs; only the empty-text case consumes the event.
                return false;
            }
        });

        //检测编辑框输入的text信息
        world_search_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(editable.toString().length()>0){
                    editType = 0;
                }else{
                    editType = -1;
                }
            }
        });

        add_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(editable.toString().length()>0){
                    editType = 1;
                }else{
                    editType = -1;
                }
            }
        });


        // Commits the big box text as a typed chip on Send, Done or Enter key-down. Unlike the
        // small box, this box is then set INVISIBLE, which keeps its space in the layout.
        world_search_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND || actionId==EditorInfo.IME_ACTION_DONE
                        || (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && KeyEvent.ACTION_DOWN==event.getAction())
                        ) {
                    LogJJ.d(TAG, "按下回车键");
                    if(world_search_edit.getText().toString().length()==0){
                        CustomToast.showToast(BaseApplication.mContext,"请输入标签 !");
                        return true;
                    }

                    final LinearLayout.LayoutParams layoutParams_linear = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams_linear.setMargins(15, 0, 0, 0);


                    final TextView textView=new TextView(BaseApplication.mContext);
                    textView.setMaxLines(1);
                    textView.setSingleLine();
                    textView.setText(world_search_edit.getText().toString());
                    textView.setTextColor(BaseApplication.mContext.getResources().getColor(R.color.white));
                    textView.setBackgroundResource(R.drawable.circle_textview_tianlan_bg_20);
                    textView.setPadding(25, 10, 25, 10);

                    // As in the small box path, the chip's view tag is its text, which the removal
                    // listener matches against tagStrByUser.
                    final LinearLayout tags_ll =new LinearLayout(BaseApplication.mContext);
                    tags_ll.setTag(textView.getText().toString());
                    tags_ll.setBackground(BaseApplication.mContext.getResources().getDrawable(R.drawable.circle_textview_tianlan_bg_20));
                    tags_ll.setLayoutParams(layoutParams_linear);
                    tags_ll.addView(textView);

                    popAnima(textView.getText().toString(),tags_ll,textView);
                    hsv_ll.setBackgroundColor(BaseApplication.mContext.getResources().getColor(R.color.transparent));
                    hsv_ll.addView(tags_ll);

                    // Registers the chip under each mVals index with the same text, so a later
                    // deselect in the cloud can remove it.
                    for (int i = 0; i < mVals.size(); i++) {
                        if(mVals.get(i).getTagValues().equals(textView.getText().toString())){
                            //将标签view加入hashmap中，之后用于移除
                            hsvHashTxt.put(i,tags_ll);
                            chipIndexByText.put(textView.getText().toString(),i);
                            hsvHash.put(i, hsvHashTxt);
                        }
                    }

                    // Appends the text to tagStrByUser under the same rules as the small box path.
                    if(mVals!=null){
                        if(groupIds.size()>0){
                            if(groupTagList.size()>0){
                                if(groupTagList.size()>0){
                                    for (int i = 0; i < groupIds.size(); i++) {
                                        if(groupIds.get(i)!=null){
                                            if(groupIds.get(i).equals(groupTagList.get(0))){
                                                tagStrByUser.add(world_search_edit.getText().toString());
                                            }else{
                                                tagStrByUser.add(world_search_edit.getText().toString());
                                                break;
                                            }
                                        }else{
                                            tagStrByUser.add(world_search_edit.getText().toString());
                                        }
                                    }
                                }
                            }
                        }else{
                            tagStrByUser.add(world_search_edit.getText().toString());
                        }
                    }

                    listTagByUser.add(textView);

                    // Removes this typed chip and its text, then searches again. It also sends an
                    // extra empty search when listTagByUser is empty.
                    tags_ll.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listTagByUser.remove(v);
                            hsv_ll.removeView(v);

                            tagStrByUser.remove(tags_ll.getTag());

                            // Drops the pick made by this chip's text, if any.
                            for (int i = 0; i < pickedTags.size(); i++) {
                                if(textView.getText().toString().equals(pickedTags.get(i).getName())){
                                    pickedTags.remove(i);
                                    break;
                                }
                            }

                            if(tagStrByUser.size()==0 && recordVals.size()==0){
                                world_search_edit.setVisibility(View.VISIBLE);
                            }

                            if(groupIds!=null){
                                groupIds.size();
                            }

                            searchTAG();

                            if(listTagByUser!=null && listTagByUser.size()==0){
                                searchTags("");
                            }

                        }
                    });

                    // A typed text that matches a cloud item is recorded in pickedTags as a plain
                    // tag, so the next reply shows that item selected; only the first match is
                    // used.
                    for (int i = 0; i < mVals.size(); i++) {
                        if(textView.getText().toString().equals(mVals.get(i).getTagValues())) {
                            clickPos = i;

                            WorldTagName worldTagName = new WorldTagName();
                            worldTagName.setName(mVals.get(i).getTagValues());
                            worldTagName.setGroupOrTag(false);
                            pickedTags.add(worldTagName);

                            typedTagIndex = i;
                            break;
                        }
                    }

                    // Clears and hides the box and searches before closing the keyboard.
                    world_search_edit.setText("");
                    world_search_edit.setVisibility(View.INVISIBLE);
                    searchTAG();

                    try {
                        InputMethodManager imm = (InputMethodManager)BaseApplication.mContext.getSystemService(BaseApplication.mContext.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(world_search_edit.getWindowToken(), 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return false;
            }
        });

        // Both boxes get the same filters, so every typed tag is at most 8 characters and contains
        // no typed space.
        setEditTextInhibitInputSpace(add_edit);
        setEditTextInhibitInputSpace(world_search_edit);

    }

    /**
     * setFilters replaces any filters already on the view, including a length limit set in XML.
     * The space filter drops an insertion only when the whole inserted text is exactly one space,
     * so a pasted "a b" passes unchanged. The LengthFilter then trims input beyond 8 characters.
     */
    public void setEditTextInhibitInputSpace(EditText editText){
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Returning "" drops the inserted text, while returning null keeps the source as
                // typed.
                if (source.equals(" ")){
                    return "";//设置不接受空格
                }
                return null;
            }
        };

        editText.setFilters(new InputFilter[]{filter, new InputFilter.LengthFilter(8)});
    }

    /**
     * 初始化标签
     */
    private void initTagsData(){

        mFlowLayout.setAdapter(new TagAdapter<WorldTag>(mVals)
        {
            @Override
            public View getView(FlowLayout parent, int i, WorldTag t)
            {
                // Inflated against mFlowLayout with attachToRoot false, so the item gets the flow
                // layout's params and the adapter returns it unattached.
                RelativeLayout topicItemView= (RelativeLayout) mInflater.inflate(R.layout.item_world,
                        mFlowLayout, false);
                ((TextView)topicItemView.findViewById(R.id.item_tag_textview)).setText(t.getTagValues());
                ((TextView)topicItemView.findViewById(R.id.item_tag_textview)).setTextColor(BaseApplication.mContext.getResources().getColor(R.color.circle_tianlan_color));

                // A group item shows an avatar whose headPic is a JSON string with a "pic_path"
                // key. If parsing fails or the key is missing, the exception is logged and the
                // image keeps whatever the item layout shows.
                if(mVals.get(i).isGroupOrTag()){//图片是否显示，是否使用glide加载图片
                    topicItemView.findViewById(R.id.item_tag_image).setVisibility(View.VISIBLE);
                    try{
                        JSONObject object=new JSONObject(mVals.get(i).getHeadPic());
                        String inPicPath= object.getString("pic_path");
                        Glide.with(BaseApplication.mContext).load(inPicPath).centerCrop().transform(new GlideCircleTransform(BaseApplication.mContext)).into(((ImageView)topicItemView.findViewById(R.id.item_tag_image)));
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }else{
                    topicItemView.findViewById(R.id.item_tag_image).setVisibility(View.GONE);
                }
                // The selected look follows isTagSelected, which pickedTags restores after every
                // search reply.
                if(mVals.get(i).isTagSelected()){
                    topicItemView.setBackgroundResource(R.drawable.circle_textview_tianlan_bg_20);
                    ((TextView)topicItemView.findViewById(R.id.item_tag_textview)).setTextColor(BaseApplication.mContext.getResources().getColor(R.color.white));
                    LogJJ.d(TAG, "更换选中的状态");
                }else{
                    topicItemView.setBackgroundResource(R.drawable.world_search_biankuang_shape_20);
                    ((TextView)topicItemView.findViewById(R.id.item_tag_textview)).setTextColor(BaseApplication.mContext.getResources().getColor(R.color.circle_tianlan_color));
                }
                return topicItemView;
            }

            @Override
            @SuppressLint("ClickableViewAccessibility")
            public void onSelected(int position, View view) {
                super.onSelected(position, view);
                LogJJ.d(TAG, "zxczxc onSelected");

                // Adding a pick: mark the item selected, record the pick with its real type in
                // pickedTags, store a group id if present, and build a chip for the bar.
                if(!mVals.get(position).isTagSelected()){
                    mVals.get(position).setTagSelected(true);
                    clickPos = position;

                    WorldTagName worldTagName = new WorldTagName();
                    worldTagName.setName(mVals.get(clickPos).getTagValues());
                    worldTagName.setGroupOrTag(mVals.get(clickPos).isGroupOrTag());
                    pickedTags.add(worldTagName);

                    world_translate_rel.setVisibility(View.GONE);
                    LogJJ.d(TAG, "流式布局 111 groupTagsIds");
                    // A group's id goes into groupIds only when it is non-null and non-empty;
                    // plain items have no group id.
                    if(mVals.get(position).getGroupTagIds()!=null){
                        if(mVals.get(position).getGroupTagIds().length()>0){
                            groupIds.add(mVals.get(position).getGroupTagIds());
                        }
                    }

                    final LinearLayout.LayoutParams layoutParams_linear = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams_linear.setMargins(15, 0, 0, 0);


                    final TextView textView=new TextView(BaseApplication.mContext);
                    textView.setText(mVals.get(position).getTagValues()); //如果是组, imageview set visibility(VISIBLE),并设置标签图片
                    textView.setTextColor(BaseApplication.mContext.getResources().getColor(R.color.white));
                    textView.setBackgroundResource(R.drawable.circle_textview_tianlan_bg_20);
                    textView.setPadding(25, 10, 25, 10);


                    final LinearLayout tags_ll =new LinearLayout(BaseApplication.mContext);
                    // The 40 by 40 size is in pixels, because LayoutParams takes pixel values.
                    LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    lparams.width = 40;
                    lparams.height = 40;
                    lparams.gravity = Gravity.CENTER;
                    lparams.setMargins(20, 0, 0, 0);

                    // The chip shows the group avatar when the item is a group, and the image is
                    // hidden for plain tags.
                    ImageView imageView=new ImageView(BaseApplication.mContext);
                    if(mVals.get(position).isGroupOrTag()){
                        imageView.setVisibility(View.VISIBLE);
                        try{
                            JSONObject object=new JSONObject(mVals.get(position).getHeadPic());
                            String inPicPath= object.getString("pic_path");

                            Glide.with(BaseApplication.mContext).load(inPicPath).centerCrop().transform(new GlideCircleTransform(BaseApplication.mContext)).into(imageView);

                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }else{
                        imageView.setVisibility(View.GONE);
                    }
                    imageView.setLayoutParams(lparams);
                    imageView.setImageResource(R.drawable.jj_logo);

                    tags_ll.setBackground(BaseApplication.mContext.getResources().getDrawable(R.drawable.circle_textview_tianlan_bg_20));
                    tags_ll.setLayoutParams(layoutParams_linear);
                    tags_ll.addView(imageView);
                    // The chip's tag is its text, which the removal code below matches against
                    // recordVals, mVals and pickedTags.
                    tags_ll.setTag(textView.getText().toString());
                    tags_ll.addView(textView);

                    hsv_ll.setBackgroundColor(BaseApplication.mContext.getResources().getColor(R.color.transparent));
                    hsv_ll.addView(tags_ll);

                    popAnima(textView.getText().toString(),tags_ll,textView);
                    // Registers the chip under this position and its text, so the deselect branch
                    // below can find and remove it.
                    hsvHashTxt.put(position,tags_ll);
                    chipIndexByText.put(mVals.get(position).getTagValues(),position);
                    hsvHash.put(position, hsvHashTxt);

                    // Only plain tags go into recordVals; a group takes part in the search only
                    // through groupIds.
                    if(!mVals.get(position).isGroupOrTag()){
                        recordVals.add(mVals.get(position));
                    }

                    // Clicking the chip undoes the pick: it removes the group id, the chip, the
                    // matching recordVals and pickedTags entries, and clears the selected flag on
                    // matching mVals items, then searches again.
                    tags_ll.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            world_translate_rel.setVisibility(View.GONE);

                            // position was captured when the chip was made, and mVals may have
                            // been rebuilt since, so it is bounds-checked before use.
                            if (position < mVals.size()) {
                                if (mVals.get(position).getGroupTagIds() != null) {
                                    if (mVals.get(position).getGroupTagIds().length() > 0) {
                                            if (groupIds != null && groupIds.size() > 0) {
                                                groupIds.remove(mVals.get(position).getGroupTagIds());
                                        }
                                    }
                                }
                            }


                            hsv_ll.removeView(tags_ll);

                            //移除recordVals中标签的对象

                            for (int i = 0; i < recordVals.size(); i++) {
                                if(tags_ll.getTag().equals(recordVals.get(i).getTagValues())){
                                    recordVals.remove(i);
                                }
                            }

                            // Clears the selected flag on every mVals item with the chip's text.
                            // clickPos ends at the last such index.
                            for (int i = 0; i < mVals.size(); i++) {
                                if(tags_ll.getTag().equals(mVals.get(i).getTagValues())){
                                    mVals.get(i).setTagSelected(false);
                                    clickPos = i;
                                }
                            }

                            for (int i = 0; i < pickedTags.size(); i++) {
                                if(tags_ll.getTag().equals(pickedTags.get(i).getName())){
                                    pickedTags.remove(i);
                                }
                            }


                            if(recordVals.size()==0 && tagStrByUser.size()==0){
                                world_search_edit.setVisibility(View.VISIBLE);
                            }


                            searchTAG();

                            if(recordVals.size()==0 && tagStrByUser.size()==0){
                                world_search_edit.setVisibility(View.VISIBLE);
                            }
                        }
                    });

                    /**
                     * 标签被使用后 在搜索输入框和小输入框中 都会隐蔽
                     */
                    add_edit.setText("");
                    add_edit.setVisibility(View.GONE);
                    add_text.setVisibility(View.VISIBLE);
                    world_search_edit.setVisibility(View.INVISIBLE);
                    world_search_edit.setText("");

                    try {
                        InputMethodManager imm = (InputMethodManager)BaseApplication.mContext.getSystemService(BaseApplication.mContext.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(world_search_edit.getWindowToken(), 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    searchTAG();

                }else{
                    // Deselecting: the pick is dropped from pickedTags, groupIds, the chip bar,
                    // tagStrByUser and recordVals, then the search is sent again.
                    mVals.get(position).setTagSelected(false);
                    clickPos = position;
                    //添加时有取消选中的、需要对Poslist 进行删除
                    for (int i = 0; i < pickedTags.size(); i++) {
                        if(mVals.get(position).getTagValues().equals(pickedTags.get(i).getName())){
                            pickedTags.remove(i);
                        }
                    }

                    world_translate_rel.setVisibility(View.GONE);

                    if (mVals.get(position).getGroupTagIds() != null) {
                        if (mVals.get(position).getGroupTagIds().length() > 0) {
                            if (groupIds != null && groupIds.size() > 0) {
                                groupIds.remove(mVals.get(position).getGroupTagIds());
                            }
                        }
                    }


                    // The chip is found in two steps: chipIndexByText turns the tag text into the
                    // index it was stored under, then hsvHash and its inner map turn that index
                    // into the chip. If the text was never registered, the first lookup yields
                    // null, hsvHash.get(null) yields null, and nothing is removed.
                    if(hsvHash.get(chipIndexByText.get(mVals.get(position).getTagValues()))!=null){
                        try{
                            hsv_ll.removeView(hsvHash.get(chipIndexByText.get(mVals.get(position).getTagValues())).get(chipIndexByText.get(mVals.get(position).getTagValues())));//移除视图
                        }catch (Exception e){
                            e.printStackTrace();
                        }


                        // The typed text with this name is removed only when a chip was found, so
                        // a tapped pick without a typed twin leaves tagStrByUser unchanged.
                        tagStrByUser.remove(mVals.get(position).getTagValues());
                    }

                    // Drops the tapped plain tag with this name from recordVals so it leaves the
                    // search string.
                    for (int i = 0; i < recordVals.size(); i++) {
                        if(recordVals.get(i).getTagValues().equals(mVals.get(position).getTagValues())){
                            recordVals.remove(i);
                        }
                    }
                    // With no picks of either kind left, the big search box comes back.
                    if(recordVals.size()==0 && tagStrByUser.size()==0){
                        world_search_edit.setVisibility(View.VISIBLE);
                    }

                    searchTAG();
                }

            }

            @Override
            public void unSelected(int position, View view) {
                super.unSelected(position, view);
                LogJJ.d(TAG, "zxczxc unSelected");
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Unregisters localReceiver, which logic registered for this view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(BaseApplication.mContext).unregisterReceiver(localReceiver);
    }

    /**对世界进行搜索 World Search
     *
     */
    private void searchTAG() {
        find_result_ll.setVisibility(View.VISIBLE);
        find_result_online_ll.setVisibility(View.INVISIBLE);

        // Scrolls the chip bar to its right end so the newest chip is visible.
        toLastPosition();

        LogJJ.d(TAG, "搜索的值 recordVals.size: " + recordVals.size());
        LogJJ.d(TAG, "搜索的值 tagStrByUser.size: " + tagStrByUser.size());
        for (int i = 0; i < recordVals.size(); i++) {
            LogJJ.d(TAG, "recordVals: " + recordVals.get(i).getTagValues());
        }
        /**
         * 拼接标签
         */
        sb = new StringBuffer();

        for (int i = 0; i <recordVals.size(); i++) {
            LogJJ.d(TAG, "搜索的值 recordVals: " + String.valueOf(recordVals.get(i)));
            sb.append(recordVals.get(i).getTagValues()+",");
        }

        for (int i = 0; i < tagStrByUser.size(); i++) {
            LogJJ.d(TAG, "搜索的值 tagStrByUser: " + String.valueOf(tagStrByUser.get(i)));
            sb.append(tagStrByUser.get(i)+",");
        }

        // Cuts off the trailing comma; with no names, sb is empty and the value becomes "".
        if(sb.toString().length()>0){
            sb_value = sb.toString().substring(0,sb.toString().length()-1);
        }else{
            sb_value = "";
        }


        groupIdsSB = new StringBuffer();
        // An empty groupIds gives null, so searchTags sends the request without group ids.
        if(groupIds!=null){
            if(groupIds.size()>0){
                for (int i = 0; i < groupIds.size(); i++) {
                    groupIdsSB.append(groupIds.get(i)+",");
                }
                groupIdsValue = groupIdsSB.substring(0,groupIdsSB.toString().length()-1);
            }else{
                groupIdsValue = null;
            }

        }

        // Names are sent when present; otherwise an empty name string is sent, with or without
        // group ids through groupIdsValue.
        if(sb_value!=null && sb_value.length()>0){
            searchTags(sb_value);
        }else if(groupIds.size()>0){
            searchTags("");
        }else{
            searchTags("");
        }

    }

    /**
     * Dispatches the clicks registered in logic by view id.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {

            // Opens the small box with the keyboard and hides the big box, so only one box takes
            // input at a time.
            case R.id.add_text:
                add_edit.setHint("输入标签");
                add_edit.setVisibility(View.VISIBLE);
                add_edit.setFocusable(true);
                add_edit.requestFocus();
                InputMethodManager imm = (InputMethodManager)BaseApplication.mContext.getSystemService(BaseApplication.mContext.INPUT_METHOD_SERVICE);
                imm.showSoftInput(add_edit, InputMethodManager.SHOW_IMPLICIT);
                add_text.setVisibility(View.GONE);
                world_search_edit.setVisibility(View.INVISIBLE);
                add_edit.setBackground(getResources().getDrawable(R.drawable.world_search_biankuang_white_shape_20));

                toLastPosition(); //使其显示最后一个标签的位置
                break;
            // The search itself is not re-run here. The balance reply checks surplusInt and
            // findPeopleCount and then opens CreateGroupActivity.
            case R.id.world_search_go_icon://这里进入搜索 对应结果
                surplusIntFlag = 1;
                getSurplusByUserId();
                break;
            // Tapping the background closes the small box and discards its text without making a
            // chip.
            case R.id.world_bg_view:
                add_edit.setText("");
                add_edit.setVisibility(View.GONE);
                add_text.setVisibility(View.VISIBLE);

                try {
                    InputMethodManager imm2 = (InputMethodManager)BaseApplication.mContext.getSystemService(BaseApplication.mContext.INPUT_METHOD_SERVICE);
                    imm2.hideSoftInputFromWindow(world_search_edit.getWindowToken(), 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // Tapping the overlay reveals the avatar row, cloud, background and online count with
            // a fade-in. isShowOnline then lets an empty-selection reply show the online count.
            case R.id.world_translate_rel:
            case R.id.temp_view:
                temp_view.setVisibility(View.GONE);
                isShowOnline = true;
                world_translate_rel.setVisibility(View.GONE);

                horizontalScrollview_avatar.setVisibility(View.VISIBLE);
                mFlowLayout.setVisibility(View.VISIBLE);
                world_bg_view.setVisibility(View.VISIBLE);
                find_result_online_ll.setVisibility(View.VISIBLE);

                Animation animation = AnimationUtils.loadAnimation(BaseApplication.mContext, R.anim.fade_in);

                horizontalScrollview_avatar.startAnimation(animation);
                mFlowLayout.startAnimation(animation);
                world_bg_view.startAnimation(animation);
                find_result_online_ll.startAnimation(animation);

                break;
            // Tapping the big box swaps the magnifier for the go icon, stops its shake and opens
            // the keyboard.
            case R.id.world_search_edit:
                world_search_edit.setVisibility(View.VISIBLE);
                world_sousuo_icon.setVisibility(View.GONE);
                world_search_go_icon.setVisibility(View.VISIBLE);
                if(animationDou!=null){
                    animationDou.cancel();
                }
                world_search_go_icon.setImageResource(R.drawable.search_go_unselected);

                try {
                    InputMethodManager inputManager = (InputMethodManager)BaseApplication.mContext.getSystemService(BaseApplication.mContext.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(world_search_edit, InputMethodManager.SHOW_IMPLICIT);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Tapping outside the boxes commits the focused box's text as a chip, the same way
            // pressing Enter does. The keyboard is then closed whether or not anything was
            // committed.
            case R.id.fragment_world_rel:
            case R.id.id_flowlayout:
                // Same steps as the big box's editor action, but run only when the box has focus
                // and text.
                if(world_search_edit.hasFocus()){

                    if(world_search_edit.getText().toString().length()>0){
                        final LinearLayout.LayoutParams layoutParams_linear = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        layoutParams_linear.setMargins(15, 0, 0, 0);


                        final TextView textView=new TextView(BaseApplication.mContext);
                        textView.setMaxLines(1);
                        textView.setSingleLine();
                        textView.setText(world_search_edit.getText().toString());
                        textView.setTextColor(BaseApplication.mContext.getResources().getColor(R.color.white));
                        textView.setBackgroundResource(R.drawable.circle_textview_tianlan_bg_20);
                        textView.setPadding(25, 10, 25, 10);

                        final LinearLayout tags_ll =new LinearLayout(BaseApplication.mContext);
                        tags_ll.setTag(textView.getText().toString());
                        tags_ll.setBackground(BaseApplication.mContext.getResources().getDrawable(R.drawable.circle_textview_tianlan_bg_20));
                        tags_ll.setLayoutParams(layoutParams_linear);
                        tags_ll.addView(textView);

                        popAnima(textView.getText().toString(),tags_ll,textView);
                        hsv_ll.setBackgroundColor(BaseApplication.mContext.getResources().getColor(R.color.transparent));
                        hsv_ll.addView(tags_ll);

                        /**
                         * 以mvals为基准来判断写入hash的
                         */
                        for (int i = 0; i < mVals.size(); i++) {
                            if(mVals.get(i).getTagValues().equals(textView.getText().toString())){
                                //将标签view加入hashmap中，之后用于移除
                                hsvHashTxt.put(i,tags_ll);
                                chipIndexByText.put(textView.getText().toString(),i);
                                hsvHash.put(i, hsvHashTxt);
                            }
                        }

                        if(mVals!=null){
                            if(groupIds.size()>0){
                                if(groupTagList.size()>0){
                                    if(groupTagList.size()>0){
                                        for (int i = 0; i < groupIds.size(); i++) {
                                            if(groupIds.get(i)!=null){
                                                if(groupIds.get(i).equals(groupTagList.get(0))){
                                                    tagStrByUser.add(world_search_edit.getText().toString());
                                                }else{
                                                    tagStrByUser.add(world_search_edit.getText().toString());
                                                    break;
                                                }
                                            }else{
                                                tagStrByUser.add(world_search_edit.getText().toString());
                                            }
                                        }
                                    }

                                }
                            }else{
                                tagStrByUser.add(world_search_edit.getText().toString());
                            }
                        }

                        listTagByUser.add(textView);

                        tags_ll.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                listTagByUser.remove(v);
                                hsv_ll.removeView(v);

                                tagStrByUser.remove(tags_ll.getTag());

                                for (int i = 0; i < pickedTags.size(); i++) {
                                    if(textView.getText().toString().equals(pickedTags.get(i).getName())){
                                        pickedTags.remove(i);
                                        break;
                                    }
                                }

                                if(tagStrByUser.size()==0 && recordVals.size()==0){
                                    world_search_edit.setVisibility(View.VISIBLE);
                                }

                                if(groupIds!=null){
                                    groupIds.size();
                                }

                                searchTAG();

                                if(listTagByUser!=null && listTagByUser.size()==0){
                                    searchTags("");
                                }
                            }
                        });

                        for (int i = 0; i < mVals.size(); i++) {
                            if(textView.getText().toString().equals(mVals.get(i).getTagValues())) {
                                clickPos = i;

                                WorldTagName worldTagName = new WorldTagName();
                                worldTagName.setName(mVals.get(i).getTagValues());
                                worldTagName.setGroupOrTag(false);
                                pickedTags.add(worldTagName);

                                typedTagIndex = i;
                                break;
                            }
                        }

                        world_search_edit.setText("");
                        world_search_edit.setVisibility(View.INVISIBLE);
                        searchTAG();
                    }

                }

                // Same steps as the small box's editor action, including the duplicate check.
                if(add_edit.hasFocus()){

                    if(add_edit.getText().toString().length()>0){
                        repetition_flag= false;
                        if(recordVals!=null && recordVals.size()>0){
                            for (int i = 0; i < recordVals.size(); i++) {
                                if(add_edit.getText().toString().equals(recordVals.get(i).getTagValues())){
                                    popAnima("已有该标签,请勿重复操作");
                                    repetition_flag =true;
                                }
                            }
                        }

                        if(tagStrByUser.contains(add_edit.getText().toString())){
                            popAnima("已有该标签,请勿重复操作");
                            repetition_flag =true;
                        }

                        if(!repetition_flag){
                            final LinearLayout tags_ll =new LinearLayout(BaseApplication.mContext);
                            LinearLayout.LayoutParams layoutParams_linear = new LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                            layoutParams_linear.setMargins(15, 0, 0, 0);


                            final TextView textView=new TextView(BaseApplication.mContext);
                            textView.setMaxLines(1);
                            textView.setSingleLine();
                            textView.setText(add_edit.getText().toString());
                            textView.setTextColor(BaseApplication.mContext.getResources().getColor(R.color.white));
                            textView.setBackgroundResource(R.drawable.circle_textview_tianlan_bg_20);
                            textView.setPadding(15, 10, 25, 10);
                            textView.setLayoutParams(layoutParams_linear);

                            tags_ll.setTag(textView.getText().toString());
                            tags_ll.setBackground(BaseApplication.mContext.getResources().getDrawable(R.drawable.circle_textview_tianlan_bg_20));
                            tags_ll.setLayoutParams(layoutParams_linear);
                            tags_ll.addView(textView);

                            popAnima(textView.getText().toString(),tags_ll,textView);
                            hsv_ll.setBackgroundColor(BaseApplication.mContext.getResources().getColor(R.color.transparent));
                            hsv_ll.addView(tags_ll);
                            /**
                             * 以mvals为基准来判断写入hash的
                             */
                            for (int i = 0; i < mVals.size(); i++) {
                                if(mVals.get(i).getTagValues().equals(textView.getText().toString())){
                                    hsvHashTxt.put(i,tags_ll);
                                    chipIndexByText.put(textView.getText().toString(),i);
                                    hsvHash.put(i, hsvHashTxt);
                                }
                            }

                            if(mVals!=null){
                                if(groupIds.size()>0){
                                    if(groupTagList.size()>0){
                                        for (int i = 0; i < groupIds.size(); i++) {
                                            if(groupIds.get(i)!=null){
                                                if(groupIds.get(i).equals(groupTagList.get(0))){
                                                    tagStrByUser.add(add_edit.getText().toString());
                                                }else{
                                                    tagStrByUser.add(add_edit.getText().toString());
                                                    break;
                                                }
                                            }else{
                                                tagStrByUser.add(add_edit.getText().toString());
                                            }
                                        }
                                    }
                                }else{
                                    tagStrByUser.add(add_edit.getText().toString());
                                }
                            }

                            listTagByUser.add(textView);

                            tags_ll.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    listTagByUser.remove(v);
                                    hsv_ll.removeView(v);

                                    tagStrByUser.remove(tags_ll.getTag());

                                    for (int i = 0; i < pickedTags.size(); i++) {
                                        if(textView.getText().toString().equals(pickedTags.get(i).getName())){
                                            pickedTags.remove(i);
                                        }
                                    }

                                    LogJJ.d(TAG, "小输入框创建的View进行删除");

                                    if(tagStrByUser.size()==0 && recordVals.size()==0){
                                        world_search_edit.setVisibility(View.VISIBLE);
                                    }

                                    /**
                                     * 判断其中有没有多少组标签需要删除
                                     */
                                    String groupTagIds = null;
                                    if(groupTagList!=null && groupTagList.size()>0){
                                        for (int i = 0; i < groupTagList.size(); i++) {
                                            if(groupTagList.get(i)!=null){
                                                if(tags_ll.getTag().equals(groupTagList.get(i).getGroupTagName())){
                                                    groupTagIds= groupTagList.get(i).getId();
                                                }
                                            }

                                        }
                                    }

                                    if(groupTagIds!=null && groupIds!=null){
                                        groupIds.size();
                                    }


                                    add_edit.setVisibility(View.GONE);
                                    add_text.setVisibility(View.VISIBLE);
                                    searchTAG();

                                }
                            });

                            for (int i = 0; i < mVals.size(); i++) {
                                if(textView.getText().toString().equals(mVals.get(i).getTagValues())) {
                                    clickPos = i;

                                    WorldTagName worldTagName = new WorldTagName();
                                    worldTagName.setName(mVals.get(i).getTagValues());
                                    worldTagName.setGroupOrTag(false);
                                    pickedTags.add(worldTagName);

                                    typedTagIndex = i;
                                    break;
                                }
                            }

                            add_edit.setText("");
                            add_edit.setVisibility(View.GONE);
                            add_text.setVisibility(View.VISIBLE);

                            try {
                                InputMethodManager imm2 = (InputMethodManager)BaseApplication.mContext.getSystemService(BaseApplication.mContext.INPUT_METHOD_SERVICE);
                                imm2.hideSoftInputFromWindow(world_search_edit.getWindowToken(), 0);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            searchTAG();
                        }
                    }
                }
                try {
                    InputMethodManager imm2 = (InputMethodManager)BaseApplication.mContext.getSystemService(BaseApplication.mContext.INPUT_METHOD_SERVICE);
                    imm2.hideSoftInputFromWindow(world_search_edit.getWindowToken(), 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }


                break;


        }
    }

    /**
     * Handles the "requestTagList" broadcast by dropping every pick and chip and reloading the
     * cloud.
     */
    public class LocalReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            LogJJ.d(TAG, "应用内广播LocalReceiver");

            // The big search box is shown again whatever was picked.
            if(recordVals.size()==0){
                world_search_edit.setVisibility(View.VISIBLE);
            }

            //刷新标签列表的值:  mVals
            if(mVals!=null && mVals.size()>0){
                mVals.clear();
            }

            if(recordVals!=null && recordVals.size()>0){
                recordVals.clear();
            }

            if(tagStrByUser!=null && tagStrByUser.size()>0){
                tagStrByUser.clear();
            }

            if(listTagByUser!=null && listTagByUser.size()>0){
                listTagByUser.clear();
            }

            if(groupIds!=null && groupIds.size()>0){
                groupIds.clear();
            }

            if(pickedTags!=null && pickedTags.size()>0){
                pickedTags.clear();
            }

            if(groupIds!=null && groupIds.size()>0){
                groupIds.clear();
            }

            // groupIdsValue is nulled before the search below, so that request carries no group
            // ids.
            groupIdsValue = null;

            // recordVals has just been cleared, so this sends the empty search whenever the list
            // exists.
            if(recordVals!=null && recordVals.size()==0){
                searchTags("");
            }

            // Removes all chips from the bar; the mVals cleared above is refilled by the tag list
            // reply.
            hsv_ll.removeAllViews();

            world_search_edit.setVisibility(View.VISIBLE);

            getAllListByTags();
        }




    }

    /**
     * Waits 100 ms so the bar can lay out a newly added chip before it is scrolled to the right
     * end. The Timer runs on its own thread, so the scroll is posted back to the UI thread.
     */
    private void toLastPosition() {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        horizontalScrollview.fullScroll(View.FOCUS_RIGHT);
                    }
                });
            }
        }, 100);

    }

    /**
     * When CreateGroupActivity returns with this result code, a "resultForChatList" local
     * broadcast is sent so other screens can react.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode==RESULET_FOR_CREATE_GROUP){
            LocalBroadcastManager.getInstance(BaseApplication.mContext).sendBroadcast(new Intent("resultForChatList"));
        }
    }

    /**
     * Shows a message that springs from scale 0 to 1 over 1000 ms, and queues a DISMISS_POP_ANIM
     * message for 1000 ms later that hides it.
     */
    private void popAnima(String str) {
            group_dismiss_rel.setVisibility(View.VISIBLE);
            group_dismiss_text.setText(str);

            AnimatorSet list_anima = new AnimatorSet();
            list_anima
                    .playTogether(
                            ObjectAnimator.ofFloat(group_dismiss_text, "scaleX", 0.0f, 1.0f),
                            ObjectAnimator.ofFloat(group_dismiss_text, "scaleY", 0.0f, 1.0f)
                    );
            list_anima.setDuration(1000);
            list_anima.setInterpolator(new SpringInterpolator(0.3f));
            list_anima.start();
            handler.sendEmptyMessageDelayed(DISMISS_POP_ANIM, 1000);
    }

    private void popAnima(String str,LinearLayout linearLayout,TextView textView) {
    }

    /**
     * 按标签和组标签id搜索用户
     * @param tags
     */
    private void searchTags(String tags){

        LogJJ.d(TAG,"searchTags groupIdsValue: " + groupIdsValue);


            if(groupIdsValue==null){
                LogJJ.d(TAG,"searchTags 111");
                OkHttpUtil.getInstance().searchTag(APIUrl.SEARCH_TAG, handler, SearchTag.class,
                        ConstantUtils.SEARCH_TAG, ShareParam.getStringParam(BaseApplication.mContext, "user_token"),"userId","groupTagIds","tagNames",ShareParam.getStringParam(BaseApplication.mContext, "user_id"),null,tags);
            }else{
                LogJJ.d(TAG,"searchTags 222");
                OkHttpUtil.getInstance().searchTag(APIUrl.SEARCH_TAG, handler, SearchTag.class,
                        ConstantUtils.SEARCH_TAG, ShareParam.getStringParam(BaseApplication.mContext, "user_token"),"userId","groupTagIds","tagNames",ShareParam.getStringParam(BaseApplication.mContext, "user_id"),groupIdsValue,tags);
            }


    }
    /**
     * The reply arrives in the handler's GET_SURPLUS_BY_USERID case; what happens next depends on
     * surplusIntFlag and findPeopleCount.
     */
    private void getSurplusByUserId() {
        //1.调用网络请求
        OkHttpUtil.getInstance().netWorkGet(APIUrl.GET_SURPLUS_BY_USERID, handler, Surplus.class,
                ConstantUtils.GET_SURPLUS_BY_USERID, ShareParam.getStringParam(BaseApplication.mContext, "user_token"),"userId",ShareParam.getStringParam(BaseApplication.mContext, "user_id"));
    }
    /**
     * groupWorldTags is cleared so the 106 reply refills it with the current groups; later search
     * replies rebuild mVals from it.
     */
    private void getAllListByTags(){
        onlyOneAddFlag = false;
        if(groupWorldTags!=null && groupWorldTags.size()>0){
            groupWorldTags.clear();
        }
        OkHttpUtil.getInstance().getAllListByTags(APIUrl.GET_ALL_TAG_LIST, handler, WorldNewTag.class,
                ConstantUtils.GET_ALL_TAG_LIST, ShareParam.getStringParam(BaseApplication.mContext, "user_token"),"userId",ShareParam.getStringParam(BaseApplication.mContext, "user_id"));
    }

    /**
     * Receives every network reply and delayed message, so all UI updates below happen on the
     * thread whose looper the handler was created on.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // One message per user in a search reply, sent 100 ms after it. Each adds a 120 px
                // circular avatar to the avatar row and tags it with the user's index for the
                // click listener.
                case SYNC_LOAD_AVATAR: {
                    final SearchTag searchReply = ((WorldDelay)msg.obj).getSearchTag();
                    int imageListPosition = ((WorldDelay)msg.obj).getPosition();

                    RelativeLayout.LayoutParams params_image_view = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    params_image_view.height = 120;
                    params_image_view.width = 120;

                    final ImageView image = new ImageView(BaseApplication.mContext);
                    image.setPadding(5, 5, 5, 5);
                    image.setScaleType(ImageView.ScaleType.FIT_XY);

                    // headPic may be a plain URL or a JSON string. indexOf must be above 0, so
                    // '{"pic_path":"u"}', where the key starts at index 2, is parsed. A JSON
                    // failure leaves an empty path.
                    String inPicPath = searchReply.getData().getData().get(imageListPosition).getHeadPic();
                    if(inPicPath!=null){
                        if(inPicPath.indexOf("pic_path")>0){
                            try{
                                JSONObject object=new JSONObject(inPicPath);
                                inPicPath= object.getString("pic_path");
                            }catch (Exception e){
                                e.printStackTrace();
                                inPicPath = "";
                            }
                        }
                        // A processing query string is appended to the URL. The bitmap is wrapped
                        // in a circular RoundedBitmapDrawable before it is shown.
                        Glide.with(BaseApplication.mContext).load(inPicPath+"?x-oss-process=image/resize,p_50").asBitmap().centerCrop().into(new BitmapImageViewTarget(image) {
                            @Override
                            protected void setResource(Bitmap resource) {
                                RoundedBitmapDrawable circularBitmapDrawable =
                                        RoundedBitmapDrawableFactory.create(BaseApplication.mContext.getResources(), resource);
                                circularBitmapDrawable.setCircular(true);
                                image.setImageDrawable(circularBitmapDrawable);
                            }

                        });

                        // Only users with a non-null headPic get an avatar, so the row can hold
                        // fewer images than the reply has users.
                        image.setLayoutParams(params_image_view);
                        image.setTag(imageListPosition);
                        hsv_ll_avatar.addView(image);
                        image.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                LogJJ.d(TAG, "image click:" + v.getTag());
                                // lastSearchReply is set by every 107 reply, so the profile opens only
                                // after at least one search reply.
                                if(lastSearchReply!=null){
                                    // Uses the reply captured for this message rather than
                                    // lastSearchReply, so the index always refers to the list it
                                    // came from.
                                    String userID = searchReply.getData().getData().get((int)v.getTag()).getId();
                                    Intent intent = new Intent();
                                    intent.putExtra("userID",userID);
                                    intent.setClass(BaseApplication.mContext, MinePageActivity.class);
                                    startActivity(intent);
                                }
                            }
                        });
                    }


                    break;
                }
                //查询用户返回
                case ConstantUtils.SEARCH_TAG: {

                    // Handles the reply to searchTags, sent back as msg.what 107. The steps run in
                    // this order: update the result count and icons, rebuild mVals from
                    // groupWorldTags plus the returned tag names, restore selection from
                    // pickedTags, then refresh the adapter. Changing this order shows stale
                    // selection.
                    SearchTag searchReply = (SearchTag)msg.obj;
                    lastSearchReply = searchReply;//记录搜索的标签对象
                    if(searchReply!=null){

                        if(searchReply.getData()!=null){
                            LogJJ.d(TAG, "SEARCH_TAG tagStrByUser: " + tagStrByUser.size());
                            LogJJ.d(TAG, "SEARCH_TAG recordVals: " + recordVals.size());
                            LogJJ.d(TAG, "SEARCH_TAG groupIds: " + groupIds.size());
                            /**
                             * 未选择任何标签时
                             */
                            if(tagStrByUser.size()==0  && recordVals.size()==0 && groupIds.size()==0){
                                LogJJ.d(TAG, "SEARCH_TAG 111");
                                findPeopleCount = 0;

                                find_result_ll.setVisibility(View.INVISIBLE);
                                if(isShowOnline){
                                    find_result_online_ll.setVisibility(View.VISIBLE);
                                }
                                if(animationDou!=null){
                                    animationDou.cancel();
                                }

                                world_search_go_icon.setImageResource(R.drawable.search_go_unselected);
                                world_sousuo_icon.setVisibility(View.VISIBLE);
                                addtext_edittext_rel.setVisibility(View.GONE);

                                // mVals is rebuilt from groupWorldTags only when it already holds
                                // items, so returned tag names are appended to an empty list when
                                // the tag list has not arrived yet.
                                if(mVals!=null && mVals.size()>0){
                                    mVals.clear();
                                    for (int i = 0; i < groupWorldTags.size(); i++) {
                                        mVals.add(groupWorldTags.get(i));
                                    }
                                }

                                if(searchReply.getData()!=null && searchReply.getData().getTagNames()!=null){
                                    for (int i = 0; i < searchReply.getData().getTagNames().size(); i++) {
                                        WorldTag worldTag = new WorldTag();
                                        worldTag.setTagValues(searchReply.getData().getTagNames().get(i));
                                        worldTag.setTagSelected(false);
                                        worldTag.setGroupOrTag(false);
                                        worldTag.setHeadPic("");
                                        mVals.add(worldTag);
                                    }
                                }


                            }else{
                                LogJJ.d(TAG, "SEARCH_TAG 222");
                                find_result_ll.setVisibility(View.VISIBLE);
                                find_result_online_ll.setVisibility(View.INVISIBLE);
                                //判断为用户个数
                                findPeopleCount =  Integer.parseInt(searchReply.getData().getCount());
                                find_result_text.setText(searchReply.getData().getCount());

                                animationDou = AnimationUtils.loadAnimation(BaseApplication.mContext, R.anim.dou);
                                world_search_go_icon.startAnimation(animationDou);
                                world_search_go_icon.setImageResource(R.drawable.search_go_selected);

                                world_search_go_icon.setVisibility(View.VISIBLE);
                                world_sousuo_icon.setVisibility(View.GONE);

                                addtext_edittext_rel.setVisibility(View.VISIBLE);


                            }

                            // A zero count stops the shake and resets the go icon, even when picks
                            // exist.
                            if(Integer.parseInt(searchReply.getData().getCount())==0){
                                if(animationDou!=null){
                                    animationDou.cancel();
                                }
                                world_search_go_icon.setImageResource(R.drawable.search_go_unselected);
                            }

                            if(Integer.parseInt(searchReply.getData().getCount())>0){
                                find_result_text.setText(searchReply.getData().getCount());
                            }

                            // Clears the old avatars before the new ones are scheduled.
                            if(imageList!=null && imageList.size()>0){
                                imageList.clear();
                                hsv_ll_avatar.removeAllViews();
                            }

                            if(searchReply.getData().getData()!=null){
                                // Every non-null user gets a delayed avatar message, but only the
                                // first four head pictures go into imageList.
                                for (int i = 0; i < searchReply.getData().getData().size(); i++) {
                                    if(searchReply.getData().getData().get(i)!=null){
                                        if(i<4){
                                            imageList.add(searchReply.getData().getData().get(i).getHeadPic());
                                        }
                                        WorldDelay worldDelay = new WorldDelay();
                                        worldDelay.setSearchTag(searchReply);
                                        worldDelay.setPosition(i);
                                        Message message = new Message();
                                        message.obj = worldDelay;
                                        message.what = WorldFragment.SYNC_LOAD_AVATAR;
                                        handler.sendMessageDelayed(message,100);
                                    }
                                }
                            }
                        }else{
                            LogJJ.d(TAG, "SEARCH_TAG 333");
                            findPeopleCount = 0;
                            find_result_text.setText("0");
                            hsv_ll_avatar.removeAllViews();
                            world_sousuo_icon.setVisibility(View.GONE);
                        }

                        // When the last picked item is a selected group and group ids are set,
                        // mVals is rebuilt from groupWorldTags plus the returned tag names. When
                        // that group is no longer selected, the same rebuild runs only if mVals
                        // already has items.
                        if(clickPos < mVals.size() && mVals.get(clickPos).isGroupOrTag()){
                            if(mVals.get(clickPos).isTagSelected()){
                                LogJJ.d(TAG, "excute this if if if");
                                if(groupIdsValue!=null){
                                    if(mVals!=null && mVals.size()>0){
                                        mVals.clear();
                                    }

                                    for (int i = 0; i < groupWorldTags.size(); i++) {
                                        mVals.add(groupWorldTags.get(i));
                                    }

                                    if(searchReply.getData()!=null){
                                        for (int i = 0; i < searchReply.getData().getTagNames().size(); i++) {
                                            WorldTag worldTag = new WorldTag();
                                            worldTag.setTagValues(searchReply.getData().getTagNames().get(i));
                                            worldTag.setTagSelected(false);
                                            worldTag.setGroupOrTag(false);
                                            worldTag.setHeadPic("");
                                            mVals.add(worldTag);
                                        }
                                    }
                                }

                            }else{
                                LogJJ.d(TAG, "excute this else else else");
                                if(mVals!=null && mVals.size()>0){
                                    mVals.clear();
                                    for (int i = 0; i < groupWorldTags.size(); i++) {
                                        mVals.add(groupWorldTags.get(i));
                                    }
                                }
                                if( searchReply.getData()!=null && searchReply.getData().getTagNames()!=null){
                                    for (int i = 0; i < searchReply.getData().getTagNames().size(); i++) {
                                        WorldTag worldTag = new WorldTag();
                                        worldTag.setTagValues(searchReply.getData().getTagNames().get(i));
                                        worldTag.setTagSelected(false);
                                        worldTag.setGroupOrTag(false);
                                        worldTag.setHeadPic("");
                                        mVals.add(worldTag);
                                    }
                                }


                            }
                        }else if(typedTagIndex < mVals.size()){
                            mVals.get(typedTagIndex).isGroupOrTag();
                        }




                        // Each 107 reply rebuilds mVals with fresh WorldTag objects, so every item
                        // starts unselected. Selection is then restored from pickedTags,
                        // matching both name and group-or-tag type. For example, with a group "x"
                        // and a plain tag "x" in mVals and pickedTags holding ("x", group), only
                        // the group item is reselected.
                        if(pickedTags!=null && pickedTags.size()>0){
                            /**
                             * 先取消全部选中，再按pickedTags恢复选中状态
                             */
                            for (int i = 0; i < mVals.size(); i++) {
                                mVals.get(i).setTagSelected(false);
                            }

                            for (int i = 0; i < pickedTags.size(); i++) {
                                LogJJ.d(TAG, "cnm: " + pickedTags.get(i).getName());
                                LogJJ.d(TAG, "cnm 标签 or 圈子: " + pickedTags.get(i).isGroupOrTag());
                                if(pickedTags.get(i).isGroupOrTag()){//匹配tag or group
                                    for (int j = 0; j < mVals.size(); j++) {
                                        if(mVals.get(j).getTagValues().equals(pickedTags.get(i).getName())){
                                            if(mVals.get(j).isGroupOrTag()){//匹配名称以及类型
                                                mVals.get(j).setTagSelected(true);
                                            }
                                        }
                                    }
                                }else{
                                    for (int j = 0; j < mVals.size(); j++) {
                                        if(mVals.get(j).getTagValues().equals(pickedTags.get(i).getName())){
                                            if(!mVals.get(j).isGroupOrTag()){//匹配名称以及类型
                                                mVals.get(j).setTagSelected(true);
                                            }
                                        }
                                    }
                                }

                            }
                        }

                        // Redraws the cloud from mVals once the rebuild and selection restore are
                        // done.
                        if(mFlowLayout!=null && mFlowLayout.getAdapter()!=null){
                            LogJJ.d(TAG, "mFlowLayout.getAdapter().notifyDataChanged()");
                            mFlowLayout.getAdapter().notifyDataChanged();
                        }
                    }


                    break;
                }
                // A zero balance returns early, showing a message only after a go icon tap.
                // Otherwise the current search is packed into extras. For example, surplus "3"
                // with findPeopleCount 12 opens CreateGroupActivity, while a count of 0 opens
                // nothing.
                case ConstantUtils.GET_SURPLUS_BY_USERID: {
                    Surplus surplus = (Surplus) msg.obj;
                    if(surplus!=null && surplus.getData()!=null && surplus.getData().getSurplus()!=null){
                        surplusInt = Integer.parseInt(surplus.getData().getSurplus());
                        if(surplusInt==0){
                            if(surplusIntFlag==1){
                                popAnima("今日余额已用完");
                                surplusIntFlag = 0;
                            }

                            return;
                        }
                        Intent intent = new Intent();
                        intent.putExtra("findPeopleCount",findPeopleCount);
                        intent.putExtra("surplusInt",surplusInt);
                        intent.putExtra("tagsName",sb_value);
                        intent.putExtra("groupTagIds",groupIdsValue);
                        intent.putStringArrayListExtra("picList",imageList);
                        intent.setClass(BaseApplication.mContext, CreateGroupActivity.class);
                        if(findPeopleCount>0) {
                            WorldFragment.this.startActivityForResult(intent, RESULET_FOR_CREATE_GROUP);
                        }

                    }
                    break;
                }
                // Only a reply whose code parses to 0 and that carries data replaces the cloud;
                // any other reply leaves mVals untouched.
                case ConstantUtils.GET_ALL_TAG_LIST: {
                    WorldNewTag worldNewTag = (WorldNewTag) msg.obj;
                    if(worldNewTag!=null && worldNewTag.getCode()!=null && Integer.parseInt(worldNewTag.getCode())==0 && worldNewTag.getData()!=null){
                        if(worldNewTag.getData().getUserNum()!=null){
                            // The online user count shown in the online panel comes from this
                            // reply.
                            find_result_online_text.setText(worldNewTag.getData().getUserNum());
                        }

                        // The reply is the whole cloud, so it replaces what an earlier search
                        // reply may have put in mVals.
                        mVals.clear();
                        groupTagList.clear();
                        if(worldNewTag.getData().getGroupTag()!=null){
                            // Group tags are added to mVals before plain tags, so groups always
                            // come first in the flow layout.
                            for (int i = 0; i < worldNewTag.getData().getGroupTag().size(); i++) {
                                // groupTagList receives every entry, including null ones, while
                                // mVals and groupWorldTags receive only non-null groups.
                                groupTagList.add(worldNewTag.getData().getGroupTag().get(i));

                                if(worldNewTag.getData().getGroupTag().get(i)!=null){
                                    WorldTag groupWorldTag = new WorldTag();
                                    groupWorldTag.setTagValues(worldNewTag.getData().getGroupTag().get(i).getGroupTagName());
                                    groupWorldTag.setTagSelected(false);
                                    groupWorldTag.setGroupOrTag(true);
                                    groupWorldTag.setHeadPic(worldNewTag.getData().getGroupTag().get(i).getHeadPic());
                                    groupWorldTag.setGroupTagIds(worldNewTag.getData().getGroupTag().get(i).getId());
                                    mVals.add(groupWorldTag);
                                    groupWorldTags.add(groupWorldTag);
                                }

                            }
                        }

                        // Plain tags are appended after the groups, unselected and with no
                        // picture.
                        if(worldNewTag.getData().getTag()!=null){
                            for (int i = 0; i < worldNewTag.getData().getTag().size(); i++) {
                                WorldTag worldTag = new WorldTag();
                                worldTag.setTagValues(worldNewTag.getData().getTag().get(i));
                                worldTag.setTagSelected(false);
                                worldTag.setGroupOrTag(false);
                                worldTag.setHeadPic("");
                                mVals.add(worldTag);
                            }
                        }

                        // A new adapter is built over the refilled mVals, and each item's selected
                        // flag decides how it is drawn.
                        initTagsData();

                    }
                    break;
                }
                // Hides the message that popAnima shows.
                case DISMISS_POP_ANIM:
                    group_dismiss_rel.setVisibility(View.GONE);
                    break;

                case HIDE_SHADOW_TOP_BOTTOM_BG:
                    top_bottom_image.setVisibility(View.GONE);
                    break;
                // The delayed empty search scheduled in logic.
                case EXCUTE_SEARCH_TAGS:
                    searchTags("");
                    break;


            }

        };
    };

    /**
     * Made once with the fragment, so the same instance is registered in logic and unregistered in
     * onDestroyView, which unregisterReceiver needs.
     */
    LocalReceiver localReceiver = new LocalReceiver();

}
