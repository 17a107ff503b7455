/*
 * Settings screen with links to the about page and the block list, plus a logout flow. Tapping
 * logout shows a confirmation overlay. Confirming hides the overlay and sends a logout request
 * with the stored token and user id. The result returns to the handler as a
 * SAVE_LOGINOUT_BY_USERID message carrying a MsgCode. On code 0 the handler finishes every tracked
 * activity, blanks the stored user fields, cancels HomePageFragment's web socket and opens
 * LoginActivity.
 */
package com.soldetra.jiaojiao.activity;

import com.soldetra.jiaojiao.net.APIUrl;
import com.soldetra.jiaojiao.net.ConstantUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldetra.jiaojiao.R;
import com.soldetra.jiaojiao.base.BaseActivity;
import com.soldetra.jiaojiao.base.BaseApplication;
import com.soldetra.jiaojiao.bean.MsgCode;
import com.soldetra.jiaojiao.fragment.HomePageFragment;
import com.soldetra.jiaojiao.net.OkHttpUtil;
import com.soldetra.jiaojiao.storage.ShareParam;
import com.soldetra.jiaojiao.util.CustomToast;

public class SettingActivity extends BaseActivity {

	private Context context;
	private ImageView top_cancel;
	private RelativeLayout settings_about_rel,settings_loginout_rel,second_confirm_rel,settings_block_rel;
	private TextView second_cancel_text,second_confirm_text;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ConstantUtils.SAVE_LOGINOUT_BY_USERID:// 保存用户账号注销信息
				   MsgCode msgCode= (MsgCode) msg.obj;
                   // The server message is toasted for any reply that has a code, whether or not
                   // it succeeded. Only a code that parses to 0 leads to logout.
                   if (msgCode!=null&&msgCode.getCode()!=null) {
					   CustomToast.showToast(context, msgCode.getMsg());
					  if (Integer.parseInt(msgCode.getCode())==0) {
						  // All cleanup is inside this check. If the tracked list is null or
						  // empty, nothing is cleared, the socket stays open and no navigation
						  // happens.
						  if (BaseApplication.unDestroyActivityList != null && BaseApplication.unDestroyActivityList.size() > 0){
								for (int i = 0; i < BaseApplication.unDestroyActivityList.size(); i++) {
									// Each activity the application tracks is finished by index,
									// not only this one.
									BaseApplication.unDestroyActivityList.get(i).finish();
								}
								// 清空存储的登录信息
								ShareParam.putStringParam(context, "user_token", "");
								// Each stored user field is overwritten with "" rather than
								// removed, so later reads of these keys get an empty string.
								ShareParam.putStringParam(context, "user_phone", "");
								ShareParam.putStringParam(context, "user_id", "");
								ShareParam.putStringParam(context, "user_sex", "");
								ShareParam.putStringParam(context, "user_nickName", "");
								ShareParam.putStringParam(context, "user_avatar", "");
								ShareParam.putStringParam(context, "user_jjNumber", "");
								ShareParam.putStringParam(context, "user_desc", "");
								// 取消webSocket链接
								HomePageFragment.mWebSocket.cancel();
								// 跳转到登录页面
								Intent intent =new Intent();
								intent.setClass(SettingActivity.this, LoginActivity.class);
								startActivity(intent);
								// After starting the login screen, this activity also finishes
								// itself, in case it is not in the tracked list.
								finish();
							}
						}
				}
				break;

			default:
				break;
			}
			
		};
	};

	@Override
	public void setContentLayout(Bundle savedInstanceState) {
		// 设置沉浸式状态栏
		setStatusBarStyle();
		setContentView(R.layout.activity_settings);
		context=this;
	}

	@Override
	public void dealLogicBeforeInitView() {
		
	}

	@Override
	public void initView() {
		top_cancel=findViewById(R.id.top_cancel);
		settings_about_rel=findViewById(R.id.settings_about_rel);
		settings_loginout_rel=findViewById(R.id.settings_loginout_rel);
		second_confirm_rel=findViewById(R.id.second_confirm_rel);
		second_cancel_text=findViewById(R.id.second_cancel_text);
		second_confirm_text=findViewById(R.id.second_confirm_text);
		settings_block_rel=findViewById(R.id.settings_block_rel);
	}

	@Override
	public void dealLogicAfterInitView() {
		second_confirm_text.setText("确认退出登录");
		top_cancel.setOnClickListener(this);
		settings_about_rel.setOnClickListener(this);
		settings_loginout_rel.setOnClickListener(this);
		second_cancel_text.setOnClickListener(this);
		second_confirm_text.setOnClickListener(this);
		second_confirm_rel.setOnClickListener(this);
		settings_block_rel.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// One Intent is built per click; only the about and block cases use it.
		Intent intent=new Intent();
		switch (v.getId()) {
		case R.id.top_cancel:
			this.finish();
			break;
		case R.id.settings_about_rel:// 关于
			intent.setClass(SettingActivity.this, SettingsAboutActivity.class);
			startActivity(intent);
			break;
		case R.id.settings_loginout_rel:// 退出登录
			// second_confirm_rel is the confirmation overlay. It can be closed by the cancel text
			// or by tapping the overlay itself.
			second_confirm_rel.setVisibility(View.VISIBLE);
			break;
		case R.id.second_cancel_text:// 取消
			second_confirm_rel.setVisibility(View.GONE);
			break;
		case R.id.second_confirm_text:// 确认退出登录
			// The overlay is hidden before the request goes out, so a second tap cannot send it
			// again from the same dialog.
			second_confirm_rel.setVisibility(View.GONE);
			// 保存用户的账号注销信息
			saveloginOutByUserId();
			break;
		case R.id.second_confirm_rel:// 隐藏注销界面
			second_confirm_rel.setVisibility(View.GONE);
			break;
		case R.id.settings_block_rel:// 查看屏蔽信息
			intent.setClass(SettingActivity.this, BlockActivity.class);
			startActivity(intent);
			break;
		}
	}
	/**
	 * 保存用户的账号注销信息
	 */
	private void saveloginOutByUserId() {
		// The request carries the stored token and a "userId" key/value pair. MsgCode is the reply
		// type, and the SAVE_LOGINOUT_BY_USERID constant routes the reply to the matching handler
		// case.
		OkHttpUtil.getInstance().saveloginOutByUserId(APIUrl.SAVE_LOGINOUT_BY_USERID, handler, MsgCode.class, ConstantUtils.SAVE_LOGINOUT_BY_USERID,
				ShareParam.getStringParam(context, "user_token"), "userId", ShareParam.getStringParam(context, "user_id"));

	}
}
