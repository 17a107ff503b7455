/*
 * About screen that shows update state, opens the user agreement in a web view, and offers account
 * cancellation. On setup it fills pages with store package names and requests version info. The
 * GET_VERSION reply updates the stored "user_version", which is compared with the fixed string
 * "1.7.9" to set the update dot, label and tip overlay. Update actions open this app's store
 * details page in the first listed store that is installed. Account cancellation follows the same
 * pattern as logout: confirmation overlay, cancelByUser request, then on code 0 finish tracked
 * activities, clear stored user fields, cancel the web socket and open LoginActivity.
 */
package com.soldetra.jiaojiao.activity;

import com.soldetra.jiaojiao.net.APIUrl;
import com.soldetra.jiaojiao.net.ConstantUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldetra.jiaojiao.R;
import com.soldetra.jiaojiao.base.BaseActivity;
import com.soldetra.jiaojiao.base.BaseApplication;
import com.soldetra.jiaojiao.bean.MsgCode;
import com.soldetra.jiaojiao.bean.version.CurrentVersion;
import com.soldetra.jiaojiao.fragment.HomePageFragment;
import com.soldetra.jiaojiao.net.OkHttpUtil;
import com.soldetra.jiaojiao.storage.ShareParam;
import com.soldetra.jiaojiao.util.CustomToast;
import com.soldetra.jiaojiao.util.LogJJ;

import java.util.ArrayList;
import java.util.List;

/**
 * 关于
 */
public class SettingsAboutActivity extends BaseActivity {

	private Context context;
	private ImageView top_cancel;
	private TextView settings_update_text,settings_user_deal_text,settings_destroy_account_text,second_cancel_text,second_confirm_text,current_version_text;
	private RelativeLayout second_confirm_rel;
	private RelativeLayout update_tips_rel;
	private TextView update_tips_cancel,update_tips_confirm;
	private View update_point_view;
	/**
	 * Store package names in priority order; the update actions use the first one that is
	 * installed.
	 */
	private List<String> pages=new ArrayList<String>();

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			
			case ConstantUtils.CANCEL_BY_USER:// 用户注销账号
				MsgCode msgCode = (MsgCode) msg.obj;
				// Only a successful reply (code 0) is toasted, and only when it has a message.
				// Failure replies are ignored silently.
				if (msgCode!=null&&msgCode.getCode()!=null&&Integer.parseInt(msgCode.getCode())==0) {
					if (msgCode.getMsg()!=null) {
					   CustomToast.showToast(context, msgCode.getMsg());
					}
					if (BaseApplication.unDestroyActivityList != null && BaseApplication.unDestroyActivityList.size() > 0) {
						for (int i = 0; i < BaseApplication.unDestroyActivityList.size(); i++) {
							BaseApplication.unDestroyActivityList.get(i).finish();
						}
						// 清空存储的登录信息
						ShareParam.putStringParam(context, "user_token", "");
						ShareParam.putStringParam(context, "user_id", "");
						ShareParam.putStringParam(context, "user_phone", "");
						ShareParam.putStringParam(context, "user_sex", "");
						ShareParam.putStringParam(context, "user_nickName", "");
						ShareParam.putStringParam(context, "user_avatar", "");
						ShareParam.putStringParam(context, "user_jjNumber", "");
						ShareParam.putStringParam(context, "user_desc", "");

						// 取消webSocket链接
						HomePageFragment.mWebSocket.cancel();
						// 跳转到登录页面
						Intent intent =new Intent();
						intent.setClass(SettingsAboutActivity.this, LoginActivity.class);
						startActivity(intent);
						finish();
					}
				}
				break;
			
		    // 更新本地版本信息
			case ConstantUtils.GET_VERSION:
				CurrentVersion currentVersion = (CurrentVersion) msg.obj;
				if (currentVersion != null && currentVersion.getCode() != null) {
					// 判断请求结果
					if (Integer.parseInt(currentVersion.getCode()) == 0) {
						if (currentVersion.getData() != null && currentVersion.getData().getVersion() != null) {
							// On first run the stored version is empty, so it is seeded with the
							// server value. The comparison that follows then finds them equal, and
							// no tip is shown. Example: stored "" and server "1.8.0" become stored
							// "1.8.0" with no tip.
							if (ShareParam.getStringParam(context, "user_version").equals("")) {
								ShareParam.putStringParam(context, "user_version", currentVersion.getData().getVersion());
							}
							// When the stored and server versions differ, the tip overlay is shown
							// and the stored value is updated. The tip therefore appears once per
							// server version change. Example: stored "1.7.9" and server "1.8.0"
							// shows the tip, and the stored value becomes "1.8.0".
							if (!ShareParam.getStringParam(context, "user_version").equals(currentVersion.getData().getVersion())) {
								update_tips_confirm.setVisibility(View.VISIBLE);
								update_tips_rel.setVisibility(View.VISIBLE);
								ShareParam.putStringParam(context, "user_version", currentVersion.getData().getVersion());
							} 
							
							// The shown and compared version is this literal string;
							// getVersionName is not consulted here.
							String versionName="1.7.9";
							current_version_text.setText("当前版本："+"V"+versionName);
							try {
								String serviceVersion=ShareParam.getStringParam(context, "user_version");//服务器版本
								LogJJ.d(TAG, "currentVersion: "+versionName);
								LogJJ.d(TAG, "serviceVersion: "+serviceVersion);
								// serviceVersion now always equals the server version. Exact
								// string comparison decides the label: server "1.8.0" shows the
								// dot and the update text, while server "1.7.9" hides the dot.
								if (!versionName.equals(serviceVersion)) {
									update_point_view.setVisibility(View.VISIBLE);
									settings_update_text.setText("有新版本待更新");
								}else {
									update_point_view.setVisibility(View.GONE);
									settings_update_text.setText("已是最新版本");
								}

							} catch (Exception e) {
								e.printStackTrace();
							}
						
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
		setContentView(R.layout.activity_settings_about);
		context=this;
	}

	@Override
	public void dealLogicBeforeInitView() {
		
	}

	@Override
	public void initView() {
		top_cancel=findViewById(R.id.top_cancel);
		settings_update_text=findViewById(R.id.settings_update_text);
		settings_user_deal_text=findViewById(R.id.settings_user_deal_text);
		settings_destroy_account_text=findViewById(R.id.settings_destroy_account_text);
		second_confirm_rel=findViewById(R.id.second_confirm_rel);
		second_cancel_text=findViewById(R.id.second_cancel_text);
		second_confirm_text=findViewById(R.id.second_confirm_text);
		current_version_text=findViewById(R.id.current_version_text);
		update_tips_rel=findViewById(R.id.update_tips_rel);
		update_tips_cancel=findViewById(R.id.update_tips_cancel);
		update_tips_confirm=findViewById(R.id.update_tips_confirm);
		update_point_view=findViewById(R.id.update_point_view);
	}

	@Override
	public void dealLogicAfterInitView() {
		second_confirm_text.setText("确认注销账户");
		//主流的商店包名
		pages.add("com.tencent.android.qqdownloader");
		pages.add("com.qihoo.appstore");
		pages.add("com.baidu.appsearch");
		pages.add("com.xiaomi.market");
		pages.add("com.huawei.appmarket");
		pages.add("com.wandoujia.phoenix2");
		pages.add("com.dragon.android.pandaspace");
		pages.add("com.hiapk.marketpho");
		pages.add("com.yingyonghui.market");
		pages.add("com.tencent.qqpimsecure");
		pages.add("com.mappn.gfan");
		pages.add("com.pp.assistant");
		pages.add("com.oppo.market");
		pages.add("cn.goapk.market");
		pages.add("zte.com.market");
		pages.add("com.yulong.android.coolmart");
		pages.add("com.lenovo.leos.appstore");
		pages.add("com.coolapk.market");
		pages.add("com.bbk.appstore");
		pages.add("com.taobao.appcenter");

		// The version request goes out before the listeners are set. Its reply arrives later
		// through the handler and sets the label that the update click checks.
		getVersion();
		top_cancel.setOnClickListener(this);
		settings_update_text.setOnClickListener(this);
		settings_user_deal_text.setOnClickListener(this);
		settings_destroy_account_text.setOnClickListener(this);
		second_cancel_text.setOnClickListener(this);
		second_confirm_text.setOnClickListener(this);
		update_tips_rel.setOnClickListener(this);
		update_tips_cancel.setOnClickListener(this);
		update_tips_confirm.setOnClickListener(this);
		second_confirm_rel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent=new Intent();
		switch (v.getId()) {
		case R.id.top_cancel:// 关闭当前界面
			this.finish();
			break;
		case R.id.settings_update_text:// 更新相关应用
			// Acts only when the label holds the update text set by the GET_VERSION reply; before
			// that reply, or when up to date, the click does nothing. If no listed store is
			// installed, nothing opens either.
			if (settings_update_text.getText().toString().equals("有新版本待更新")) {
				for (int i=0;i<pages.size();i++){
					if (isAvilible(context,pages.get(i))){
						// Always opens this app's own package page, in the first installed store
						// from pages.
						launchAppDetail(context,"com.soldetra.jiaojiao",pages.get(i));
						break;
					}
				}
			}
			break;
		case R.id.settings_user_deal_text:// 用户协议
			intent.setClass(SettingsAboutActivity.this, WebViewActivity.class);
			intent.putExtra("url", APIUrl.USER_DEAL_WEBPAGE);
			startActivity(intent);
			break;
		case R.id.settings_destroy_account_text:// 注销账户
			second_confirm_rel.setVisibility(View.VISIBLE);
			break;
		case R.id.second_cancel_text:// 取消
			second_confirm_rel.setVisibility(View.GONE);
			break;
		case R.id.second_confirm_rel:
			second_confirm_rel.setVisibility(View.GONE);
			break;
		case R.id.second_confirm_text:
			second_confirm_rel.setVisibility(View.GONE);
			// The overlay is closed first, then the cancel request is sent; the reply is handled
			// in the CANCEL_BY_USER case.
			cancelByUser();
			break;
		case R.id.update_tips_rel:// 隐藏更新提示
			update_tips_rel.setVisibility(View.GONE);
			break;

		case R.id.update_tips_cancel:
			update_tips_rel.setVisibility(View.GONE);
			break;
		case R.id.update_tips_confirm:
			// Same store search as the update label, but without checking the label, since the tip
			// is shown only when a newer version was found.
			update_tips_rel.setVisibility(View.GONE);
			for (int i=0;i<pages.size();i++){
				if (isAvilible(context,pages.get(i))){
					launchAppDetail(context,"com.soldetra.jiaojiao",pages.get(i));
					break;
				}
			}
			break;
		}
	}


	/**
	 * 获取当前版本信息
	 */
	public static synchronized String getVersionName(Context context) {
		try {
			// Returns the installed versionName, or null if the package lookup throws.
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return pi.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * 跳转到该包名应用的详情
	 *
	 * @param pkgName 要打开详情的应用包名
	 * @param appPkg  应用商店包名，为空时不指定商店
	 */
	public static void launchAppDetail(Context context, String pkgName, String appPkg) {
		try {
			if (TextUtils.isEmpty(pkgName)) return;
			Uri uri = Uri.parse("market://details?id=" + pkgName);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			if (!TextUtils.isEmpty(appPkg))
				intent.setPackage(appPkg);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean isAvilible(Context context,String packageName) {
		PackageManager pm = context.getPackageManager();
		// Each call fetches the full installed package list and checks membership by exact name.
		// The store loop can repeat this up to 20 times, once per entry in pages.
		List<PackageInfo> packageInfos = pm.getInstalledPackages(0);
		List<String> packageNames = new ArrayList<>();

		if (packageInfos != null) {
			for (int i = 0; i < packageInfos.size(); i++) {
				packageNames.add(packageInfos.get(i).packageName);
		}
	}
		return packageNames.contains(packageName);
	}
	/**
	 * 用户注销账号
	 */
	private void cancelByUser(){
		// Sends the stored token and a "userId" pair; the MsgCode reply is routed to the
		// CANCEL_BY_USER case.
		OkHttpUtil.getInstance().cancelByUser(APIUrl.CANCEL_BY_USER, handler, MsgCode.class,ConstantUtils.CANCEL_BY_USER,
				ShareParam.getStringParam(context, "user_token"), "userId", ShareParam.getStringParam(context, "user_id"));
	}
	/**
	 * 更新本地版本信息
	 */
	private void getVersion(){
		// Uses the same token and userId parameters; the reply is parsed as CurrentVersion and
		// routed to the GET_VERSION case.
		OkHttpUtil.getInstance().getVersion(APIUrl.GET_VERSION, handler, CurrentVersion.class,ConstantUtils.GET_VERSION,
				ShareParam.getStringParam(context, "user_token"), "userId", ShareParam.getStringParam(context, "user_id"));
	}

}
