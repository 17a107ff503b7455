/*
 * Registration step that records the user's sex and forwards the data gathered in earlier steps.
 * The head, name and phone extras are read from the launching intent. Tapping either sex row sets
 * selectedSex to 0 or 1 and swaps which side's indicator and checked image are shown. The next
 * button refuses to proceed until a row has been tapped, then starts RegisterInterestActivity with
 * the same extras plus register_sex. dealLogicAfterInitView uses the views found in initView, so
 * it must run after it.
 */
package com.soldetra.jiaojiao.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.soldetra.jiaojiao.R;
import com.soldetra.jiaojiao.base.BaseActivity;
import com.soldetra.jiaojiao.util.CustomToast;

/**
 * 注册用户性别
 */
public class ResiterSexActivity extends BaseActivity {

	private Context context;
	private LinearLayout register_sex_nan_ll,register_sex_nv_ll;
	private ImageView register_sex_btn_img,register_sex_nv_img,register_sex_nan_image,
			register_sex_nv_img_checked,register_sex_nan_image_checked;
	private View register_sex_nan_view,register_sex_nv_view;

	// 0 代表男 1代表女
	private int selectedSex=-1;
	/**
	 * These three values come unchanged from the launching intent and are passed on unchanged;
	 * each is null if the previous step did not supply that extra.
	 */
	private String register_head;
	private String register_name;
	private String phoneNumber;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		};
	};

	@Override
	public void setContentLayout(Bundle savedInstanceState) {
		// 设置沉浸式状态栏
		setStatusBarStyle();
		setContentView(R.layout.activity_register_sex);
		context=this;
		// Adds this screen to the activity list held by LaunchActivity.
		LaunchActivity.activities.add(this);
	}

	@Override
	public void dealLogicBeforeInitView() {
		register_head=getIntent().getStringExtra("register_head");
		register_name=getIntent().getStringExtra("register_name");
		phoneNumber=getIntent().getStringExtra("phoneNumber");
	}

	@Override
	public void initView() {
		register_sex_nan_ll=findViewById(R.id.register_sex_nan_ll);
		register_sex_nan_image=findViewById(R.id.register_sex_nan_image);
		register_sex_nan_view=findViewById(R.id.register_sex_nan_view);
		register_sex_nv_ll=findViewById(R.id.register_sex_nv_ll);
		register_sex_nv_img=findViewById(R.id.register_sex_nv_img);
		register_sex_nv_view=findViewById(R.id.register_sex_nv_view);
		register_sex_nv_img_checked=findViewById(R.id.register_sex_nv_img_checked);
		register_sex_nan_image_checked=findViewById(R.id.register_sex_nan_image_checked);
		register_sex_btn_img=findViewById(R.id.register_sex_btn_img);
		
	}

	@Override
	public void dealLogicAfterInitView() {
		register_sex_btn_img.setOnClickListener(this);
		register_sex_nv_ll.setOnClickListener(this);
		register_sex_nan_ll.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_sex_btn_img:// 下一步
			// 选择相关性别操作
			if (selectedSex==-1) {
				// selectedSex keeps its initial -1 until a row is tapped, so this toast and early
				// return block moving on without a choice.
				CustomToast.showToast(context, "请选择性别！");
				return;
			}
			Intent intent=new Intent();
			intent.putExtra("register_head", register_head);
			intent.putExtra("register_name", register_name);
			// Sent as an int extra (0 or 1), so the receiving screen must read it as an int, not a
			// string.
			intent.putExtra("register_sex", selectedSex);
			intent.putExtra("phoneNumber", phoneNumber);
			intent.setClass(ResiterSexActivity.this, RegisterInterestActivity.class);
			startActivity(intent);
			break;
		case R.id.register_sex_nan_ll:// 男
			// The next button switches to its active image on the first choice; nothing switches
			// it back, because a choice can change but never be cleared.
			register_sex_btn_img.setImageResource(R.drawable.register_head_active);
			selectedSex=0;
			// The two rows mirror each other: the chosen side shows its indicator view and checked
			// image, and the other side hides its indicator (INVISIBLE keeps its space) and shows
			// its plain image. Plain and checked images swap with GONE, so only one of each pair
			// takes space.
			register_sex_nan_view.setVisibility(View.VISIBLE);
			register_sex_nv_view.setVisibility(View.INVISIBLE);
			register_sex_nan_image_checked.setVisibility(View.VISIBLE);
			register_sex_nan_image.setVisibility(View.GONE);
			register_sex_nv_img.setVisibility(View.VISIBLE);
			register_sex_nv_img_checked.setVisibility(View.GONE);
			break;
		case R.id.register_sex_nv_ll:// 女
			register_sex_btn_img.setImageResource(R.drawable.register_head_active);
			selectedSex=1;
			register_sex_nan_view.setVisibility(View.INVISIBLE);
			register_sex_nv_view.setVisibility(View.VISIBLE);
			register_sex_nv_img_checked.setVisibility(View.VISIBLE);
			register_sex_nv_img.setVisibility(View.GONE);
			register_sex_nan_image.setVisibility(View.VISIBLE);
			register_sex_nan_image_checked.setVisibility(View.GONE);
			break;
		}
	}
	
}
