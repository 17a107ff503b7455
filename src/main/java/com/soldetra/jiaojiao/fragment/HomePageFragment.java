/*
 * Keeps the home list of chat squares for the logged-in user, plus a live WebSocket that updates
 * it. OkHttpUtil fetches the list with no paging and replies to the handler with what 137. The
 * handler refills chatHomeDataList in reversed order and hands it to the adapter. The socket sends
 * a heartbeat every 20 s and rebroadcasts each text frame app-wide. It also raises the unread
 * count of the matching square and reloads the list on GREATESQUARE. Two local broadcasts reload
 * the list, drop a square or lower its count; count edits are redrawn through UPDATE_COUNT.
 */
package com.soldetra.jiaojiao.fragment;

import com.soldetra.jiaojiao.net.APIUrl;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;

import com.soldetra.jiaojiao.R;
import com.soldetra.jiaojiao.activity.chat.ChatMsgListActivity;
import com.soldetra.jiaojiao.activity.chat.custom.CustomFooterView;
import com.soldetra.jiaojiao.activity.chat.custom.CustomHeadView;
import com.soldetra.jiaojiao.adapter.ChatListAdapter;
import com.soldetra.jiaojiao.base.BaseApplication;
import com.soldetra.jiaojiao.base.BaseFragment;
import com.soldetra.jiaojiao.chat.bean.ChatHome;
import com.soldetra.jiaojiao.chat.bean.ChatHomeData;
import com.soldetra.jiaojiao.chat.bean.ChatMessage;
import com.soldetra.jiaojiao.net.OkHttpUtil;
import com.soldetra.jiaojiao.storage.ShareParam;
import com.soldetra.jiaojiao.util.LogJJ;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.json.JSONObject;

public class HomePageFragment extends BaseFragment implements ChatListAdapter.ItemChatClickListener {
    /**
     * Request code for opening a chat room, and also the result code that makes onActivityResult
     * reload the list when a room returns it.
     */
    public static final int CHAT_ROOM_DESTROY = 300;

    private RecyclerView chat_msg_lv;

    private ChatListAdapter adapter;

    private CustomHeadView headView;
    private CustomFooterView footerView;

    /**
     * Handler code that only redraws the adapter from chatHomeDataList; it is posted 500 ms after
     * a count changes.
     */
    private final int UPDATE_COUNT = 111;
    /**
     * Shared list the adapter draws from. The handler refills it, socket frames and
     * UpdateMsgCountReceiver edit counts in place, and LocalChatReceiver removes items. Its
     * positions are what itemChatClickListener reads.
     */
    private List<ChatHomeData> chatHomeDataList = new ArrayList<>();
    private List<ChatHomeData> tempChatHomeDataList = new ArrayList<>();

    private int PAGE_NUM = 1;
    private int PAGE_SIZE = 10;
    /**
     * Total from the last list reply; it changes only when a reply carries one.
     */
    private int dataTotal = 0;


    /**
     * Ids of voice messages (msgType 8) that arrive outside the chat room. Each new id is merged
     * with the list stored under "integerList", which the chat room reads to mark them unplayed;
     * duplicates are dropped, and the result is stored back.
     */
    private List<String> unplayedVoiceIds = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View mView = inflater.inflate(R.layout.fragment_homepage, container, false);
        // init must run first, because logic() configures the chat_msg_lv found there.
        init(mView);
        logic();
        return mView;
    }



    /**
     * Reloads the list or removes one square on a local "refreshChat" broadcast; registered in
     * logic() and unregistered in onDestroyView.
     */
    LocalChatReceiver localChatReceiver = new LocalChatReceiver();

    /**
     * Lowers one square's unread count on a local "updateMsgCount" broadcast; registered and
     * unregistered with the receiver above.
     */
    UpdateMsgCountReceiver updateMsgCountReceiver = new UpdateMsgCountReceiver();

    private void init(View v) {
        chat_msg_lv = (RecyclerView) v.findViewById(R.id.chat_msg_lv);

    }

    private void logic() {

        // Opens the socket before the first list fetch; frames that arrive before the list is
        // filled match no square and only trigger a redraw.
        initChat();
        getSquareListByUid();
        adapter = new ChatListAdapter(BaseApplication.mContext, this);
        chat_msg_lv.setAdapter(adapter);
        //制定主页recycleView的属性--start
        chat_msg_lv.setHasFixedSize(true);
        chat_msg_lv.setLayoutManager(new LinearLayoutManager(BaseApplication.mContext));
        //制定主页recycleView的属性--end
        try {
            // Both receivers go through LocalBroadcastManager, so only broadcasts sent through it
            // reach them; each registration here is paired with an unregister in onDestroyView.
            LocalBroadcastManager.getInstance(BaseApplication.mContext).registerReceiver(localChatReceiver, new IntentFilter("refreshChat"));
            LocalBroadcastManager.getInstance(BaseApplication.mContext).registerReceiver(updateMsgCountReceiver, new IntentFilter("updateMsgCount"));
        } catch (Exception e) {
            // A failed registration is only logged; the list and socket still work, but the
            // broadcasts are not received.
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Releases what onCreateView set up: the two receivers and this view's socket, so a new view
     * registers and connects again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(BaseApplication.mContext).unregisterReceiver(localChatReceiver);
        LocalBroadcastManager.getInstance(BaseApplication.mContext).unregisterReceiver(updateMsgCountReceiver);
        if (chatSocket != null) {
            chatSocket.cancel();
            chatSocket = null;
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any activity finishing with this result reloads the whole list from the server.
        if (resultCode == CHAT_ROOM_DESTROY) {
            getSquareListByUid();
        }
    }

    @Override
    public void itemChatClickListener(View itemView) {

        // The item's tag must be an Integer index into chatHomeDataList, or the cast throws.
        int pos = (int) itemView.getTag();

        Intent intent = new Intent();
        intent.putExtra("userId", chatHomeDataList.get(pos).getUserId());
        intent.putExtra("id", chatHomeDataList.get(pos).getId());
        intent.putExtra("title", chatHomeDataList.get(pos).getTitle());
        intent.putExtra("chat_type", chatHomeDataList.get(pos).getType());

        // toUserId is added only when present, so squares without one send no such extra.
        if (chatHomeDataList.get(pos).getToUserId() != null) {
            intent.putExtra("toUserId", chatHomeDataList.get(pos).getToUserId());
        }


        intent.setClass(BaseApplication.mContext, ChatMsgListActivity.class);
        // Started for result with CHAT_ROOM_DESTROY, so the room's returned result code can
        // trigger the reload in onActivityResult.
        startActivityForResult(intent, CHAT_ROOM_DESTROY);


    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                // List reply. Example: data [A, null, C] becomes [C, A], because nulls are skipped
                // and the order is reversed. The old rows are cleared only when code is 0 and data
                // is present, so an error reply leaves them shown.
                case 137: // chat list response
                    ChatHome chatHome = (ChatHome) msg.obj;
                    if (chatHome != null) {
                        if (chatHome.getTotal() != null) {
                            // total is parsed even when code is not 0; a non-numeric value throws
                            // here.
                            dataTotal = Integer.parseInt(chatHome.getTotal());
                        }
                        if (chatHome.getCode() != null && Integer.parseInt(chatHome.getCode()) == 0) {
                            if (chatHome.getData() != null) {

                                if (chatHomeDataList != null && chatHomeDataList.size() > 0) {
                                    chatHomeDataList.clear();
                                }

                                if (chatHome.getData().size() > 0) {
                                    for (int i = chatHome.getData().size(); i > 0; i--) {
                                        if (chatHome.getData().get(i - 1) != null)
                                            chatHomeDataList.add(chatHome.getData().get(i - 1));
                                    }
                                    // The same list instance is passed each time, so later
                                    // in-place count edits show when the adapter is given it
                                    // again.
                                    adapter.setData(chatHomeDataList);
                                    // Rows animate in only when the reply holds at least one
                                    // square.
                                    LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(BaseApplication.mContext, R.anim.anim_listview_item);
                                    chat_msg_lv.setLayoutAnimation(controller);
                                    chat_msg_lv.scheduleLayoutAnimation();
                                } else {
                                    // No squares left: the adapter holds this list, so redraw it empty.
                                    adapter.setData(chatHomeDataList);
                                }
                            }
                        }
                    }

                    break;

                case UPDATE_COUNT:
                    // Redraws from the list as edited; several changes within 500 ms each post
                    // their own message.
                    adapter.setData(chatHomeDataList);


                    break;
            }
        }
    };

    private void getSquareListByUid() {
        LogJJ.d(TAG, "获取聊天列表 无分页");
        // The reply comes back to handler as what 137, sent with the stored user_token and
        // user_id.
        OkHttpUtil.getInstance().getSquareListByUid(APIUrl.GET_SQUARE_LIST_BY_UID_ALL, handler, ChatHome.class, 137, ShareParam.getStringParam(BaseApplication.mContext, "user_token"), "userId", ShareParam.getStringParam(BaseApplication.mContext, "user_id"));

    }

    /**
     * Milliseconds between heartbeats, and also the delay before the first one.
     */
    private int heartbeatInterval = 20000;

    /**
     * Starts a self-rescheduling heartbeat for one socket. Each beat serializes a ChatMessage with
     * cmd HEARTBEAT and the current user_id, and schedules the next beat only if send returns
     * true. Each opened socket starts its own chain on the handler.
     */
    private void sendHeart(WebSocket mWebSocket) {

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    ChatMessage msg = new ChatMessage();
                    msg.setUserId(ShareParam.getStringParam(BaseApplication.mContext, "user_id"));
                    msg.setCmd("HEARTBEAT");
                    Gson gson = new Gson();
                    String jsonStr = gson.toJson(msg);
                    LogJJ.d(TAG, "runnable jsonStr=" + jsonStr);
                    // send is false once this socket is closed or failed, which ends its beats.
                    if (mWebSocket.send(jsonStr))
                    handler.postDelayed(this, heartbeatInterval);
                } catch (Exception e) {
                    // A throw while building or sending ends the chain, because no next beat is
                    // scheduled.
                    e.printStackTrace();
                }
            }
        };
        handler.postDelayed(runnable, heartbeatInterval);
    }

    private boolean socketIsConnect;
    /**
     * Static and set on every open, so it holds the last socket opened by any instance; this class
     * never clears it on close or destroy.
     */
    public static WebSocket mWebSocket;
    /**
     * The socket this view opened last; null once the view is destroyed.
     */
    private WebSocket chatSocket;

    /**
     * Opens the user's socket at APIUrl.WSS plus user_id. The client, the request and the user id
     * at open time are captured so reconnects reuse them and can check that the same user is still
     * logged in.
     */
    private void initChat() {
        LogJJ.d(TAG, "*** 初始化长链接 ***");
        final OkHttpClient client = new OkHttpClient.Builder().build();
        final Request request = new Request.Builder().url(APIUrl.WSS + ShareParam.getStringParam(BaseApplication.mContext, "user_id")).build();
        final String socketUserId = ShareParam.getStringParam(BaseApplication.mContext, "user_id");
        WebSocketListener socketListener = new WebSocketListener() {
            /**
             * Reconnects 3 s later with the same request and this listener, only while the same
             * user is still logged in (logging out clears user_id, then cancels the socket) and
             * the ended socket is still this view's own (destroying the view cancels it).
             */
            private void reconnect(final WebSocket ended) {
                // The new socket gets this same listener, so its own close or failure keeps
                // reconnecting.
                final WebSocketListener listener = this;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Example: after logout, user_id no longer equals socketUserId, so no
                        // socket is made. After onDestroyView, chatSocket is null and no longer
                        // equals ended, so the chain stops.
                        if (ended == chatSocket && socketUserId != null && !socketUserId.equals("") && socketUserId.equals(ShareParam.getStringParam(BaseApplication.mContext, "user_id"))) {
                            chatSocket = client.newWebSocket(request, listener);
                        }
                    }
                }, 3000);
            }

            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                mWebSocket = webSocket;
                String res = "client onOpen\n";
                res += "client request header:" + response.request().headers() + "\n";
                res += "client response header:" + response.headers() + "\n";
                res += "client response:" + response + "\n";
                Log.v("sss", "onOpen=\n" + res);
                socketIsConnect = true;
                // Each open starts a heartbeat chain bound to this socket.
                sendHeart(webSocket);


            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                LogJJ.d("onMessage", "text=" + text);
                try {
                    // Every text frame is rebroadcast with setPackage before any parsing, so only
                    // this app's "chat_onMessage" receivers get the raw JSON.
                    Intent intent = new Intent("chat_onMessage");
                    intent.putExtra("onMessageJson", text);
                    intent.setPackage(BaseApplication.mContext.getPackageName());
                    BaseApplication.mContext.sendBroadcast(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Missing keys stay empty strings, which the checks below treat as absent.
                String squareId = "";
                String userId = "";
                String cmd = "";
                String msgType = "";
                String id = "";

                try {
                    JSONObject json = new JSONObject(text);
                    if (json.has("squareId")) {
                        squareId = json.getString("squareId");
                    }
                    if (json.has("userId")) {
                        userId = json.getString("userId");
                    }
                    if (json.has("cmd")) {
                        cmd = json.getString("cmd");
                    }
                    if (cmd != null && cmd.equals("GREATESQUARE")) {
                        //当有影响主页排序的消息提醒时,重新请求主页数据
                        getSquareListByUid();
                    }
                    if (json.has("msgType")) {
                        msgType = json.getString("msgType");
                    }
                    if (json.has("id")) {
                        id = json.getString("id");
                    }

                    // Example: a frame with squareId "12" from another user turns square 12's
                    // count "3" into "4"; the user's own frames are not counted. Ids compare as
                    // integers, so "012" matches "12". A non-numeric id or count throws, and the
                    // catch below drops the rest of the frame.
                    for (int i = 0; i < chatHomeDataList.size(); i++) {
                        if (squareId != null && !squareId.equals("")) {
                            if (Integer.parseInt(chatHomeDataList.get(i).getId()) == Integer.parseInt(squareId)) {
                                if (!userId.equals(ShareParam.getStringParam(BaseApplication.mContext, "user_id"))) {
                                    chatHomeDataList.get(i).setCount(Integer.parseInt(chatHomeDataList.get(i).getCount()) + 1 + "");
                                }
                            }
                        }
                    }

                    // Runs on OkHttp's socket thread, so the redraw is posted to the handler; it
                    // is posted for every parsed frame, whether or not a square matched.
                    handler.sendEmptyMessageDelayed(UPDATE_COUNT, 500);


                    if (msgType != null && !msgType.equals("") && Integer.parseInt(msgType) == 8) {//聊天室销毁
                        if (!id.equals("") && unplayedVoiceIds != null) {
                            unplayedVoiceIds.add(id);
                            List<?> storedIds = (List<?>) ShareParam.getObjectFromShare(BaseApplication.mContext, "integerList");
                            if (storedIds != null && storedIds.size() > 0) {
                                for (int i = 0; i < storedIds.size(); i++) {
                                    unplayedVoiceIds.add(storedIds.get(i).toString());
                                }
                            }
                            //去重
                            for (int i = 0; i < unplayedVoiceIds.size(); i++) {
                                for (int j = unplayedVoiceIds.size() - 1; j > i; j--) {
                                    if (unplayedVoiceIds.get(i).equals(unplayedVoiceIds.get(j))) {
                                        unplayedVoiceIds.remove(j);
                                    }
                                }
                            }
                            // Writes the merged list back over the previous value under
                            // "integerList".
                            ShareParam.putObjectToShare(BaseApplication.mContext, unplayedVoiceIds, "integerList");
                            // Read back only to log each stored id.
                            List<?> savedIds = (List<?>) ShareParam.getObjectFromShare(BaseApplication.mContext, "integerList");
                            for (int k = 0; k < savedIds.size(); k++) {
                                LogJJ.d(TAG, "out chat room 存储后的值: " + savedIds.get(k).toString());
                            }
                        }
                    }
                } catch (Exception ex) {
                }
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                String res = "client onClosing\n";
                res += "code:" + code + " reason:" + reason + "\n";
                Log.v("sss", "onClosing=\n" + res);
                socketIsConnect = false;
                // Completes the close; onClosed then reconnects.
                webSocket.close(1000, null);
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                String res = "client onClosing\n";
                res += "code:" + code + " reason:" + reason + "\n";
                Log.v("sss", "onClosing=\n" + res);
                socketIsConnect = false;
                // A clean close also reconnects, subject to the checks in reconnect.
                reconnect(webSocket);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                String res = "client onFailure\n";
                res += "throwable:" + t + "\n";
                res += "response:" + response + "\n";
                Log.v("sss", "onFailure=\n" + res);
                socketIsConnect = false;
                // A failure, including one during the handshake, is retried in the same way.
                reconnect(webSocket);
            }
        };
        // Kept so that reconnect and onDestroyView can tell this view's current socket from one it
        // replaced.
        chatSocket = client.newWebSocket(request, socketListener);
    }


    /**
     * Without removeValue, it asks the server for the list again; with it, it removes squares
     * whose id equals removeValue and redraws at once.
     */
    public class LocalChatReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {


            LogJJ.d(TAG, "刷新广播");
            String removeValue = intent.getStringExtra("removeValue");
            // Sent without removeValue after a new chat is made: reload the whole list.
            if (removeValue == null) {
                getSquareListByUid();
            }
            if (chatHomeDataList != null && chatHomeDataList.size() > 0) {
                for (int i = 0; i < chatHomeDataList.size(); i++) {

                    // Ids compare as strings here, unlike the integer comparisons used for counts.
                    if (chatHomeDataList.get(i) != null && chatHomeDataList.get(i).getId() != null && removeValue != null && chatHomeDataList.get(i).getId().equals(removeValue)) {

                        chatHomeDataList.remove(i);
                        adapter.notifyDataSetChanged();
                    }


                }
            }
        }
    }

    /**
     * Lowers the matching square's count by one, never below 0, then redraws after 500 ms.
     * Example: count "1" becomes "0", and a count of "0" stays "0".
     */
    public class UpdateMsgCountReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {


            // A missing or empty squareId changes no count but still posts a redraw.
            String squareId = intent.getStringExtra("squareId");

            LogJJ.d(TAG, "*** squareId: " + squareId);

            for (int i = 0; i < chatHomeDataList.size(); i++) {
                if (squareId != null && !squareId.equals("")) {
                    if (Integer.parseInt(chatHomeDataList.get(i).getId()) == Integer.parseInt(squareId)) {
                        if (Integer.parseInt(chatHomeDataList.get(i).getCount()) > 0) {
                            chatHomeDataList.get(i).setCount(Integer.parseInt(chatHomeDataList.get(i).getCount()) - 1 + "");
                        }
                    }
                }
            }


            handler.sendEmptyMessageDelayed(UPDATE_COUNT, 500);
        }
    }
}
