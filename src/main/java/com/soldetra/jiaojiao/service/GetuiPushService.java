/*
 * Handles callbacks from the push SDK. When a client id arrives, it stores the id in the static
 * cidValue, rebuilds the shared notification sound player, and, if a user token is saved, sends
 * the id to the server, with the reply posted to handler only to be logged. Pass-through payloads
 * are parsed as JSON, and their "cmd" value picks the action: a local chat broadcast, or opening
 * CircleCheckMemberActivity. When a notification arrives, startMP plays the sound using the same
 * static player, and the other callbacks only log.
 */
package com.soldetra.jiaojiao.service;

import com.soldetra.jiaojiao.net.APIUrl;
import com.soldetra.jiaojiao.net.ConstantUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import com.soldetra.jiaojiao.R;
import com.soldetra.jiaojiao.activity.CircleCheckMemberActivity;
import com.soldetra.jiaojiao.bean.MsgCode;
import com.soldetra.jiaojiao.net.OkHttpUtil;
import com.soldetra.jiaojiao.storage.ShareParam;
import com.soldetra.jiaojiao.util.LogJJ;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import org.json.JSONObject;

public class GetuiPushService extends GTIntentService {

	/**
	 * Static so it can be read without a service instance; it is overwritten on every client id
	 * callback, even when the id is null or empty.
	 */
	public static String cidValue;
	/**
	 * Holds the most recent pass-through payload as text, replaced by each new message.
	 */
	private String data;
	/**
	 * One player shared by onReceiveClientId and startMP across all instances; it is created
	 * lazily by either of them.
	 */
	private static MediaPlayer mpMediaPlayer;
	  
	/**
	 * Passed to OkHttpUtil.saveUserGTToken together with the SAVE_USER_GT_TOKEN code.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only a message with the SAVE_USER_GT_TOKEN code is logged; any other what value is
			// ignored.
			if (msg.what == ConstantUtils.SAVE_USER_GT_TOKEN) {
				LogJJ.d("GTIntentService", "push cid 绑定成功！");
			}
		}
	};

	@Override
	public void onReceiveServicePid(Context context, int pid) {
		
	}

	@Override
	public void onReceiveClientId(Context context, String clientId) {
		LogJJ.d("GTIntentService", "接收 cid:" + clientId);
		cidValue = clientId;
		// The previous player is released before the reference is replaced, so a second client id
		// does not leave the old player holding its resources.
		if (mpMediaPlayer != null) mpMediaPlayer.release();
		mpMediaPlayer = MediaPlayer.create(context,  R.raw.notify_voice);
		// A null or empty id is not sent to the server.
		if (clientId != null && clientId.length() > 0) {
			saveUserGTToken(context, cidValue);
		}
	}

	@Override
	public void onReceiveMessageData(Context context, GTTransmitMessage gtTransmitMessage) {
		LogJJ.d("GTIntentService", "处理透传消息 getMessageId:" + gtTransmitMessage.getMessageId());
        LogJJ.d("GTIntentService", "处理透传消息 getPayloadId:" + gtTransmitMessage.getPayloadId());
        LogJJ.d("GTIntentService", "处理透传消息 getPayload:" + gtTransmitMessage.getPayload());
        LogJJ.d("GTIntentService", "处理透传消息 getTaskId:" + gtTransmitMessage.getTaskId());
        byte[] payload = gtTransmitMessage.getPayload();
        // Decoded with the platform default charset; every field below is read from this text.
        data = new String(payload);
        LogJJ.d("GTIntentService", "receiver payload = " + data);
        try {
        	String user = null;
        	String squareId = null;
        	String title = null;
        	String chatType = null;
        	String cmd = null;
        	String groupID = null;
        	if (data != null) {
				// A malformed payload throws JSONException here, which is caught below and
				// dropped. For example, {"cmd":"groupTagAudit","groupTagId":"7"} leaves user,
				// squareId, title and chatType null, sets cmd to "groupTagAudit" and groupID to
				// "7", and then opens CircleCheckMemberActivity with groupID "7".
				JSONObject jsonObject = new JSONObject(data);
				// Each key is read only if it is present and not JSON null, so absent fields stay
				// null instead of throwing.
				if (!jsonObject.isNull("userId")) {
					user = jsonObject.getString("userId");
				}
				if (!jsonObject.isNull("squareId")) {
					squareId = jsonObject.getString("squareId");
				}
				if (!jsonObject.isNull("title")) {
					title = jsonObject.getString("title");
				}
				if (!jsonObject.isNull("chatType")) {
					chatType = jsonObject.getString("chatType");
				}
				if (!jsonObject.isNull("cmd")) {
					cmd = jsonObject.getString("cmd");
				}
				if (!jsonObject.isNull("groupTagId")) {
					groupID = jsonObject.getString("groupTagId");
				}
			}
        	LogJJ.d("GTIntentService", "推送 推送 推送");
        	if (cmd != null) {
        		LogJJ.d("GTIntentService", "推送 推送 推送 cmd: " + cmd);
        		if (cmd.equals("GREATESQUARE")) {// 社群聊天
        			LogJJ.d("GTIntentService", "推送 推送 推送 Share user_id: " + ShareParam.getStringParam(context, "user_id"));
        			// A missing user_id comes back as "" rather than null, so this test is what
        			// blocks the broadcast for a device with no stored user.
        			if (!ShareParam.getStringParam(context, "user_id").equals("")) {
        				LogJJ.d("GTIntentService", "推送 推送 推送 userId: " + user);
        				LogJJ.d("GTIntentService", "推送 推送 推送 squareId: " + squareId);
        				if (user != null && squareId != null) {
        					Intent chatIntent = new Intent();
        					chatIntent.putExtra("userId", user);
        					chatIntent.putExtra("id", squareId);
        					chatIntent.putExtra("title", title);
        					chatIntent.putExtra("chat_type", chatType);
        					// The receiver must register this exact action string, spelling
        					// included; title and chat_type may be null extras.
        					chatIntent.setAction("notifyToChatRomm");
        					LogJJ.d("GTIntentService", "111 推送 推送 推送");
        					LocalBroadcastManager.getInstance(context).sendBroadcast(chatIntent);
        				}
        			}
				} else if (cmd.equals("groupTagAudit")) { // Tag 审核
					Intent checkIntent = new Intent();
					checkIntent.putExtra("groupID", groupID);
					checkIntent.setClass(context, CircleCheckMemberActivity.class);
					// Required because the activity is started from a service, which has no task
					// of its own.
					checkIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(checkIntent);
				} else if (cmd.equals("groupTagAuditPass")) { // Tag 审核 通过
					Intent checkIntent = new Intent();
					checkIntent.putExtra("groupID", groupID);
					checkIntent.setClass(context, CircleCheckMemberActivity.class);
					checkIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(checkIntent);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onReceiveOnlineState(Context context, boolean online) {
		LogJJ.d("GTIntentService", "cid 离线上线通知:" + online);
	}

	@Override
	public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
		LogJJ.d("GTIntentService", "各种事件处理回执:" + cmdMessage.getAction());
	}

	@Override
	public void onNotificationMessageArrived(Context context, GTNotificationMessage msg) {
		LogJJ.d("GTIntentService", "通知到达，只有个推通道下发的通知会回调此方法 getContent: " + msg.getContent());
		LogJJ.d("GTIntentService", "通知到达，只有个推通道下发的通知会回调此方法 getMessageId: " + msg.getMessageId());
		LogJJ.d("GTIntentService", "通知到达，只有个推通道下发的通知会回调此方法 getTaskId: " + msg.getTaskId());
		LogJJ.d("GTIntentService", "通知到达，只有个推通道下发的通知会回调此方法 getTitle: " + msg.getTitle());
		// Every arriving notification triggers the sound; there is no check on the message
		// content.
		startMP(context);
	}

	@Override
	public void onNotificationMessageClicked(Context context, GTNotificationMessage msg) {
		LogJJ.d("GTIntentService", "通知点击，只有个推通道下发的通知会回调此方法 getTitle: " + msg.getTitle());
		LogJJ.d("GTIntentService", "通知点击，只有个推通道下发的通知会回调此方法 getTaskId: " + msg.getTaskId());
		LogJJ.d("GTIntentService", "通知点击，只有个推通道下发的通知会回调此方法 getMessageId: " + msg.getMessageId());
		LogJJ.d("GTIntentService", "通知点击，只有个推通道下发的通知会回调此方法 getContent: " + msg.getContent());
	}

	private void saveUserGTToken(Context context, String cidval) {
		// The null test never fires, because getStringParam returns "" for a missing key, so the
		// empty test is what skips the upload. The field names "userId" and "gtToken" are paired
		// in order with the stored user_id and the client id.
		if (ShareParam.getStringParam(context, "user_token") != null && !ShareParam.getStringParam(context, "user_token").equals("")) {
			OkHttpUtil.getInstance().saveUserGTToken(APIUrl.SAVE_USER_GT_TOKEN, handler, MsgCode.class, ConstantUtils.SAVE_USER_GT_TOKEN, ShareParam.getStringParam(context, "user_token"),
					"userId", "gtToken", ShareParam.getStringParam(context, "user_id"), cidval);
		}
	}
	
	public static void startMP(Context context) {
	        System.out.println("play");
	        // No client id yet means no player yet: make it here instead of failing.
	        if (mpMediaPlayer == null) mpMediaPlayer = MediaPlayer.create(context, R.raw.notify_voice);
	        // MediaPlayer.create returns null when it cannot build the player; in that case
	        // nothing plays.
	        if (mpMediaPlayer == null) return;
	        try {
	        	// While the sound is already playing, a second notification does not restart it;
	        	// an IllegalStateException from a player in a bad state is printed and ignored.
	        	if (!mpMediaPlayer.isPlaying()) {
	        		mpMediaPlayer.start();
				}
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
	        
	        mpMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {

                }
            });
	    }
}
