package com.soldetra.jiaojiao.activity.chat;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.soldetra.jiaojiao.R;
import com.soldetra.jiaojiao.activity.chat.audio_manager.AudioRecorderButton;
import com.soldetra.jiaojiao.activity.chat.custom.KeyBoardObserver;
import com.soldetra.jiaojiao.activity.chat.custom.MeasureLinearLayout;
import com.soldetra.jiaojiao.base.BaseActivity;
import com.soldetra.jiaojiao.base.BaseApplication;
import com.soldetra.jiaojiao.chat.bean.ChatMessage;
import com.soldetra.jiaojiao.custom.ViewPagerFixed;
import com.soldetra.jiaojiao.custom.xrefresh.XRefreshView;
import com.soldetra.jiaojiao.util.LogJJ;
import java.util.ArrayList;
import java.util.List;

/**
 * Chat screen that shows one conversation's message list. It is also notified through
 * KeyBoardObserver.
 */
public class ChatMsgListActivity extends BaseActivity implements KeyBoardObserver {
	public static Activity chatActivity;
	
	/**
	 * Static and overwritten from the intent each time dealLogicBeforeInitView runs.
	 */
	public static String userId;
	
	private static Context context;
	
	
	private ImageView chat_voice;
	
	/**
	 * Static, so it keeps pointing at the EditText of the last instance that ran initView.
	 */
	private static EditText chat_edit;//编辑
	
	//empji
	private GridView emoji_dynamic_gridview;
	private ImageView chat_emoji_image;// 是否显示表情包的gw
	private LinearLayout chat_more_ll;// 显示更多表情的布局
	
	
	private AudioRecorderButton mAudioRecorderButton;
	
	private XRefreshView xRefreshView_chat;
	
	private RecyclerView  chat_lv;//聊天内容
	/**
	 * This is the same object held in BaseApplication.chatListHashMap, so anything added here is
	 * visible wherever that map entry is read.
	 */
	private List<ChatMessage> chatList;
	
	private ImageView chat_msg_cancel;//返回
	
	private ImageView chat_choice_pic_image;//家号
	private TextView chat_msg_title_text;//title
	private TextView chat_send_text;//发送
	
	
	private RelativeLayout group_dismiss_rel;// 群主解散群聊
	private RelativeLayout chat_pop_ll;
	private LinearLayout place_holder_image_ll;// 占位
	private ImageView chat_pop_block_image;//pop
	private TextView chat_pop_block_text;
	private TextView group_dismiss_text;
	private TextView chat_pop_quit_text;
	
	private TextView chat_pop_zan_text;//为他加油
	private TextView chat_pop_complaint_text;//投诉
	private LinearLayout chat_pop_complaint_text_ll,chat_pop_zan_text_ll,chat_pop_block_text_ll,chat_pop_quit_text_ll;
	
	private RelativeLayout second_confirm_rel;//退出二次确认
	private TextView second_cancel_text;//取消
	private TextView second_confirm_text;//确定
	
	private MeasureLinearLayout rootLayout; // 根布局


    private String title;
    private String toUserId;
    private String squareIdValue;
    /**
     * Holds the "chat_type" extra, which tells a single chat from a group chat.
     */
    private String chat_type;//单聊or群聊
	
	private ViewPagerFixed vp_guide;// 引导页
	private LinearLayout chat_bottom_rel;// 底部
	
	private String blockToUserId;//被拉黑的人的id
	private LinearLayout top_tips_content_ll;
	private TextView top_tips_content_text;
	
	
	
	private ImageView loadingDataImage;
	
	private RelativeLayout from_camera_rel;// 相机来源
	private TextView from_paizhao_text;// 拍照
	private TextView from_cancel_text;
	private TextView from_xiangce_text;// 相册
	
	private RelativeLayout emoji_dynamic_del_image;// 删除表情
	private RelativeLayout emoji_dynamic_del_image_true;// 删除表情
	
	public OnStopOtherVedioReceiver onStopOtherVedioReceiver;
	public OnHideCopyPopReceiver onHideCopyPopReceiver;
	public OnJumpToDowndReceiver onJumpToDowndReceiver;
	public OnPackUpReceiver onPackUpReceiver;
	public OnDismissPicReceiver onDismissPicReceiver;
	public OnLongClickTaReceiver onLongClickTaReceiver;
	public OnDissolveReceiver onDissolveReceiver;
	public OnMeClickItemReceiver onMeClickItemReceiver;
	public OnMessageReceiver onMessageReceiver;
	
	private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener;
	
//	设置activity的状态栏样式
	@Override
        public void setContentLayout(Bundle savedInstanceState) {
            // Window.setStatusBarColor exists only from Lollipop, so older devices keep the
            // default status bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                // The translucent flag has to be cleared and DRAWS_SYSTEM_BAR_BACKGROUNDS set, or
                // setStatusBarColor has no visible effect.
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(getResources().getColor(R.color.chat_room_bg));
                setAndroidNativeLightStatusBar(this, true);
            }
			// The layout must be set before initView runs findViewById, or every lookup returns
			// null.
			setContentView(R.layout.activity_chat_msg_list);
			// These statics always point to the most recently created instance, so a second chat
			// screen overwrites the first one's references.
			context = this;
			chatActivity = this;
			// This registers whatever mGlobalLayoutListener holds right now. Assigning the field
			// after this line does not register the new listener.
			getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);
			
			
		}
	
	
		/**
		 * 设置android native低版本状态栏字体颜色
		 * @param activity	 尽量用当前activity
		 * @param dark		黑色/白色
		 */
		@SuppressLint("InlinedApi")
		public static void setAndroidNativeLightStatusBar(Activity activity, boolean dark) {
			View decor = activity.getWindow().getDecorView();
			if (dark) {
				decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
			} else {
				decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			}
		}
		
		
			
		
		/**
		 * Saves only what the base class saves. The message list is not stored in the bundle and
		 * is looked up again from the application map by id.
		 */
		@Override
			protected void onSaveInstanceState(Bundle outState) {
	
				super.onSaveInstanceState(outState);
			}
		/**
		 * Reads the intent extras, then binds the shared message list and registers the broadcast
		 * receivers before any view exists.
		 */
		@Override
			public void dealLogicBeforeInitView() {
				userId=getIntent().getStringExtra("userId");
				squareIdValue = getIntent().getStringExtra("id");//广场圈子消息的id另外一个集合
				
				
	            // The message list is shared through BaseApplication.chatListHashMap under the
	            // "id" extra, so reopening the same chat reuses the same list instance instead of
	            // starting empty. The new list is put in the map before use, so later lookups
	            // return this exact instance.
	            if (BaseApplication.chatListHashMap.get(squareIdValue)==null) {
	            	chatList=new ArrayList<ChatMessage>();
	            	BaseApplication.chatListHashMap.put(squareIdValue, chatList);
				}else {
					chatList=BaseApplication.chatListHashMap.get(squareIdValue);
				}
	            title=getIntent().getStringExtra("title");
				chat_type = getIntent().getStringExtra("chat_type");
				toUserId = getIntent().getStringExtra("toUserId");
				// Starts as the same value as toUserId, taken from the same "toUserId" extra.
				blockToUserId = getIntent().getStringExtra("toUserId");
				LogJJ.d("ChatMsgListActivity", "111 toUserId: "+toUserId);
				
				if (squareIdValue!=null) {
					LogJJ.d("ChatMsgListActivity", "squareIdValue: "+squareIdValue);
				}
					

				//注册接听消息接收器
				try {
					IntentFilter filter = new IntentFilter();
					filter.addAction("chat_onMessage");
					registerReceiver(onMessageReceiver, filter);
					IntentFilter filter1 = new IntentFilter();
					filter1.addAction("chat_click_me_item");
					registerReceiver(onMeClickItemReceiver, filter1);
					IntentFilter filter2 = new IntentFilter();
					filter2.addAction("chat_click_width_pic");
					registerReceiver(onClickWidthPicReceiver, filter2);
					IntentFilter filter3 = new IntentFilter();
					filter3.addAction("chat_click_height_pic");
					registerReceiver(onClickHegitPicReceiver, filter3);
					IntentFilter filter4 = new IntentFilter();
					filter4.addAction("chat_click_width_height_pic");
					registerReceiver(onClickWidthHeightPicReceiver, filter4);
					IntentFilter filter5 = new IntentFilter();
					filter5.addAction("chat_dissolve");
					registerReceiver(onDissolveReceiver, filter5);
					IntentFilter filter6 = new IntentFilter();
					filter6.addAction("chat_long_ta");
					registerReceiver(onLongClickTaReceiver, filter6);
					
					IntentFilter filter7 = new IntentFilter();
					filter7.addAction("dismiss_image");
					registerReceiver(onDismissPicReceiver, filter7);
					
					IntentFilter filter8 = new IntentFilter();
					filter8.addAction("pack_up");
					registerReceiver(onPackUpReceiver, filter8);
					
					IntentFilter filter9 = new IntentFilter();
					filter9.addAction("jump_to_download");
					registerReceiver(onJumpToDowndReceiver, filter9);
					
					IntentFilter filter10 = new IntentFilter();
					filter10.addAction("copy_broadcast");
					registerReceiver(onHideCopyPopReceiver, filter10);
					
					IntentFilter filter11 = new IntentFilter();
					filter11.addAction("stop_video");
					registerReceiver(onStopOtherVedioReceiver, filter11);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		/**
		 * Binds views only. Each cast must match the element type in activity_chat_msg_list, or it
		 * throws ClassCastException at startup.
		 */
		@Override
			public void initView() {
				chat_voice = (ImageView) findViewById(R.id.chat_voice);
				
				mAudioRecorderButton = (AudioRecorderButton) findViewById(R.id.id_recorder_button);
				place_holder_image_ll = (LinearLayout) findViewById(R.id.place_holder_image_ll);
				
				chat_pop_block_image = (ImageView) findViewById(R.id.chat_pop_block_image);
				chat_pop_complaint_text_ll = (LinearLayout) findViewById(R.id.chat_pop_complaint_text_ll);
				chat_pop_zan_text_ll = (LinearLayout) findViewById(R.id.chat_pop_zan_text_ll);
				chat_pop_block_text_ll = (LinearLayout) findViewById(R.id.chat_pop_block_text_ll);
				chat_pop_quit_text_ll = (LinearLayout) findViewById(R.id.chat_pop_quit_text_ll);
				rootLayout = (MeasureLinearLayout) findViewById(R.id.rootLayout);
				chat_pop_block_text = (TextView) findViewById(R.id.chat_pop_block_text);
				
				group_dismiss_text = (TextView) findViewById(R.id.group_dismiss_text);
				group_dismiss_rel = (RelativeLayout) findViewById(R.id.group_dismiss_rel);
				
				vp_guide = (ViewPagerFixed) findViewById(R.id.vp_guide);
				
				chat_pop_zan_text = (TextView) findViewById(R.id.chat_pop_zan_text);
				chat_pop_complaint_text = (TextView) findViewById(R.id.chat_pop_complaint_text);
				chat_msg_cancel = (ImageView) findViewById(R.id.chat_msg_cancel);
				chat_edit = (EditText) findViewById(R.id.chat_edit);
				
				
				chat_lv = (RecyclerView) findViewById(R.id.chat_lv);//聊天
				
				chat_send_text = (TextView) findViewById(R.id.chat_send_text);
				
				chat_more_ll = (LinearLayout) findViewById(R.id.chat_more_ll);
				
				emoji_dynamic_gridview = (GridView) findViewById(R.id.emoji_dynamic_gridview);
				chat_emoji_image = (ImageView) findViewById(R.id.chat_emoji_image);
				
				xRefreshView_chat = (XRefreshView) findViewById(R.id.xRefreshView_chat);
				chat_choice_pic_image = (ImageView) findViewById(R.id.chat_choice_pic_image);
				chat_msg_title_text = (TextView) findViewById(R.id.chat_msg_title_text);
				chat_pop_ll = (RelativeLayout) findViewById(R.id.chat_pop_ll);
				chat_pop_quit_text = (TextView) findViewById(R.id.chat_pop_quit_text);
				second_confirm_rel = (RelativeLayout) findViewById(R.id.second_confirm_rel);
				second_cancel_text = (TextView) findViewById(R.id.second_cancel_text);
				second_confirm_text = (TextView) findViewById(R.id.second_confirm_text);
				chat_bottom_rel = (LinearLayout) findViewById(R.id.chat_bottom_rel);
				top_tips_content_text = (TextView) findViewById(R.id.top_tips_content_text);
				top_tips_content_ll = (LinearLayout) findViewById(R.id.top_tips_content_ll);
				
				//正在加载数据图片
				loadingDataImage = (ImageView) findViewById(R.id.loadingDataImage);
				
				//相机来源
				from_camera_rel = (RelativeLayout) findViewById(R.id.from_camera_rel);
				from_paizhao_text = (TextView) findViewById(R.id.from_paizhao_text);
				from_cancel_text = (TextView) findViewById(R.id.from_cancel_text);
				from_xiangce_text = (TextView) findViewById(R.id.from_xiangce_text);
				
				//删除表情
				emoji_dynamic_del_image = (RelativeLayout) findViewById(R.id.emoji_dynamic_del_image);
				emoji_dynamic_del_image_true = (RelativeLayout) findViewById(R.id.emoji_dynamic_del_image_true);
			}
	
	

}
