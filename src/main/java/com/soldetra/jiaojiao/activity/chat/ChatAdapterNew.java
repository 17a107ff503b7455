package com.soldetra.jiaojiao.activity.chat;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.soldetra.jiaojiao.R;
import com.soldetra.jiaojiao.activity.MinePageActivity;
import com.soldetra.jiaojiao.activity.chat.audio_manager.MediaManager;
import com.soldetra.jiaojiao.activity.chat.custom.GlideRoundTransform;
import com.soldetra.jiaojiao.base.BaseApplication;
import com.soldetra.jiaojiao.chat.bean.ChatMessage;
import com.soldetra.jiaojiao.storage.ShareParam;
import com.soldetra.jiaojiao.util.DateUtils;
import com.soldetra.jiaojiao.activity.chat.custom.DensityUtil;
import com.soldetra.jiaojiao.util.LogJJ;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Row clicks are handled by anonymous listeners that onBindViewHolder installs on each row and
 * that capture the bound position, not by the class-level onClick. The two holder classes at the
 * end cache the views of item_chat_me and item_chat_other, and getItemViewType decides which of
 * them a position gets.
 */
public class ChatAdapterNew extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    /**
     * Index of the row that the auto-play handler last queued, or -1 when none. Being static, it
     * outlives a single adapter instance, which is why the constructor sets it back to -1.
     */
    public static int recordAutoPos = -1;
    /**
     * Index of the voice row last clicked on either side, or -1 before any click; being static, it
     * is shared by all adapter instances. Click handlers compare the tapped row with it to choose
     * between toggling the same clip and switching clips, then store the tapped row here;
     * onBindViewHolder compares each bound position with it to restart the playing animation after
     * a refresh.
     */
    public static int recordPostion = -1;
    private final String TAG = getClass().getName();
    /**
     * Message.what value the handler reacts to; the message's obj carries the chatList index of
     * the voice message to play.
     */
    private final int PLAY_VOICE = 100;
    /**
     * View type codes returned by getItemViewType; onCreateViewHolder maps ME_ITEM to item_chat_me
     * and every other value to item_chat_other.
     */
    private final int ME_ITEM = 1;
    private final int OTHER_ITEM = 2;
    /**
     * Holds the list passed to setData, not a copy; the adapter edits flags on its elements, such
     * as the unplayed-voice dot and videoAnim, so those changes show in the caller's list too. It
     * stays null until setData runs, and getItemCount reports 0 meanwhile.
     */
    private List<ChatMessage> chatList;
    private Context context;
    /**
     * 屏幕自适应类
     */
    private DensityUtil density;
    /**
     * 语音条的最大宽度
     */
    private int mMaxIItemWidth;
    /**
     * 语音条的最小宽度
     */
    private int mMinItemWidth;
    /**
     * Animated icon of the own voice row now playing, or null. Replaced when another clip starts
     * and cleared by stopVoice.
     */
    private View mAnimView = null;
    /**
     * Counterpart of mAnimView for rows sent by other users: it holds the animated icon of the
     * other-side voice row now playing, is set back to the still drawable v_anim3_other when
     * another clip starts or this one completes, and is cleared by stopVoice.
     */
    private View mAnimViewOther = null;
    /**
     * False from the moment a clip is handed to MediaManager until its completion callback or
     * stopVoice sets it back to true. onBindViewHolder restarts the play animation for
     * recordPostion only while it is false, so a finished clip is not animated again on the next
     * refresh.
     */
    private boolean isPlayFinish = true;
    /**
     * Which side was last clicked: 0 for an own voice row, 1 for another sender's, -1 before any
     * click. stopVoice uses it to decide which icon to reset.
     */
    private int whitchVoice = -1;
    /**
     * Built with the no-argument Handler constructor, so its messages run on the looper of the
     * thread that constructs the adapter. Each follow-up clip of an auto-play chain is posted here
     * as a PLAY_VOICE message from the completion listener below.
     */
    @SuppressLint("HandlerLeak")
    // 播放指定位置的语音,播放完成后自动播放下一条未播放的语音
    Handler handler = new Handler() {
        // Handles PLAY_VOICE only. Each completion pulls the next id from the stored unplayed
        // list, so one posted message can start a chain of clips.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages with any other what code fall through without effect.
            if (msg.what == PLAY_VOICE) {
                try {
                    // The object must be an Integer index into chatList; any other object, or an
                    // index outside the list, throws and the outer catch drops the message.
                    int recordPos = (int) msg.obj;
                    // Voice content is a JSON object and voice_path is the only field read here. A
                    // row whose content does not parse, or lacks that key, ends the chain at this
                    // point because the exception is caught below.
                    JSONObject jsObj = new JSONObject(chatList.get(recordPos).getContent());
                    String voicePath = jsObj.getString("voice_path");
                    LogJJ.d(TAG, "111 handler TA的语音 mmm播放语音 mAnimView: " + mAnimView);
                    // Marks playback as running until the completion listener below sets it back;
                    // while it is false, binding treats recordPostion as the playing row.
                    isPlayFinish = false;
                    // MediaManager.playSound receives the path and a completion listener;
                    // everything that happens after the current clip, including the next link of
                    // the chain, runs inside that listener.
                    MediaManager.playSound(voicePath, new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            LogJJ.d(TAG, "222 handler TA的语音 mmm播放语音 mAnimView: " + mAnimView);
                            // Playback is marked finished before the next clip is looked up; the
                            // queued PLAY_VOICE message sets it to false again when it runs.
                            isPlayFinish = true;
                            // Only the own-side icon held in mAnimView is set back to its still
                            // drawable here; mAnimViewOther is left as it is.
                            if (mAnimView != null) {
                                mAnimView.setBackgroundResource(R.drawable.v_anim3);
                            }
                            MediaManager.isPause = false;

                            // 点击了第一个
                            // 取出第二个,播放第二个
                            List listLastVoice = (List) ShareParam.getObjectFromShare(context, "integerList");
                            // An absent or empty list ends the chain: nothing else is posted and
                            // playback stops after the current clip.
                            if (listLastVoice != null && listLastVoice.size() > 0) {
                                if (listLastVoice.size() > 0 && listLastVoice.get(0) != null) {
                                    for (int i = 0; i < chatList.size(); i++) {
                                        // Rows that are null or carry no id are passed over; the
                                        // first row whose id occurs inside the head entry's string
                                        // ends the scan, and the equality check below decides
                                        // whether that row is played.
                                        if (chatList.get(i) != null && chatList.get(i).getId() != null && listLastVoice.get(0).toString().contains(chatList.get(i).getId())) {
                                            LogJJ.d(TAG, "444 未播放语音的ID: " + listLastVoice.get(0).toString());
                                            // Only an exact id match queues a clip: the row index
                                            // becomes recordAutoPos and travels to the handler in
                                            // the message's obj field.
                                            if (chatList.get(i).getId().equals(listLastVoice.get(0).toString())) {
                                                // 取出list的第一个,拿到ID,显示视频播放动画
                                                recordAutoPos = i;
                                                Message posMsg = new Message();
                                                LogJJ.d(TAG, "AL AL AL 333");
                                                posMsg.what = PLAY_VOICE;
                                                posMsg.obj = i;
                                                // A zero delay still goes through the message queue,
                                                // so the next clip starts after this completion
                                                // callback has returned rather than from inside it.
                                                handler.sendMessageDelayed(posMsg, 0);
                                                // The head entry is removed only after the message
                                                // is queued; the row's unplayed dot is cleared and
                                                // the shortened list is saved back, so later reads
                                                // of integerList no longer return this id.
                                                listLastVoice.remove(0);
                                                chatList.get(i).setShowVideoPoint(false);
                                                // Rebinds all rows so the cleared dot disappears
                                                // from the screen.
                                                notifyDataSetChanged();
                                                ShareParam.putObjectToShare(context, listLastVoice, "integerList");
                                                for (int j = 0; j < listLastVoice.size(); j++) {
                                                    LogJJ.d(TAG, "333 存储后的值: " + listLastVoice.get(j));
                                                }
                                            }
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    // A parse failure, a bad index or a wrong obj type is printed and the message
                    // is dropped without starting a clip.
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * saveImage takes the file name by cutting off as many leading characters as this prefix has,
     * so a path passed there must begin with this prefix to yield the bare name.
     */
    private String picUrlPrefix = "http://images.example/chatPic/";
    private String local = "/storage/emulated/0/Picturestest/";

    /**
     * Measures the screen once to size voice bubbles and resets shared playback state that static
     * fields or MediaManager may still carry from an earlier screen. Example: a 1080-pixel-wide
     * display gives a widest bubble of 756 and a base width of 162.
     */
    public ChatAdapterNew(Context context) {
        this.context = context;
        density = new DensityUtil(context);
        LogJJ.d(TAG, "初始化 mmm播放语音 状态: " + MediaManager.playStatus());
        // MediaManager.isPause lives outside this class and persists between adapters, so it is
        // cleared before any row can start a clip.
        MediaManager.isPause = false;
        // recordAutoPos is static, so without this reset an earlier adapter's queued index would
        // remain.
        recordAutoPos = -1;

        // The context passed in must be able to supply the window service, since the result is
        // cast to WindowManager and used at once.
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        // Metrics are read from the default display in pixels, so the bubble widths derived below
        // are pixel values that the layout params take directly.
        wm.getDefaultDisplay().getMetrics(outMetrics);
        // 70% of the screen width: the per-duration growth of a voice bubble is scaled from this
        // before the fixed clamp in onBindViewHolder applies.
        mMaxIItemWidth = (int) (outMetrics.widthPixels * 0.7f);
        // 15% of the screen width: the base width every voice bubble starts from before its
        // duration share is added.
        mMinItemWidth = (int) (outMetrics.widthPixels * 0.15f);
    }

    /**
     * Picks the row layout per position by comparing the sender id with the stored "user_id": a
     * different id gives OTHER_ITEM, an equal one ME_ITEM. Both comparisons call equals on the
     * message's user id, so every message needs a non-null getUserId, and the stored id is read
     * from ShareParam on each call.
     */
    @Override
    public int getItemViewType(int position) {
        if (!chatList.get(position).getUserId().equals(ShareParam.getStringParam(context, "user_id"))) {
            return OTHER_ITEM;
        }
        if (chatList.get(position).getUserId().equals(ShareParam.getStringParam(context, "user_id"))) {
            return ME_ITEM;
        }
        return position;
    }

    /**
     * Inflates item_chat_me for ME_ITEM and item_chat_other for every other type, passing false
     * for attach because RecyclerView adds the row view to the parent itself.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        RecyclerView.ViewHolder holder;
        if (ME_ITEM == viewType) {
            View viewItemMe = inflater.inflate(R.layout.item_chat_me, parent, false);
            holder = new MeViewHolder(viewItemMe);
        } else {
            View viewItem = inflater.inflate(R.layout.item_chat_other, parent, false);
            holder = new OtherViewHolder(viewItem);
        }
        return holder;
    }

    /**
     * Fills one row. The sender test is repeated here instead of reading the holder's view type,
     * so it has to stay in step with getItemViewType or the cast to the holder class fails. Each
     * side then dispatches on Integer.parseInt of getMsgType, which throws on a non-numeric type.
     * Listeners are recreated at every bind, capture the bound position and read chatList at that
     * position when they fire.
     */
    @SuppressLint({"SetTextI18n", "ClickableViewAccessibility"})
    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        LogJJ.d(TAG, "***onBindViewHolder***");
        // 不允许该 item view 视图进行复用，以达到刷新的效果
        holder.setIsRecyclable(false);
        // 别人聊天的消息
        if (!chatList.get(position).getUserId().equals(ShareParam.getStringParam(context, "user_id"))) {
            // The cast relies on onCreateViewHolder having built an OtherViewHolder for
            // OTHER_ITEM, which holds because both decisions use the same user id comparison.
            OtherViewHolder holderOther = (OtherViewHolder) holder;
            // When either view is missing from the inflated layout, nothing in this row is bound
            // and no listener is set.
            if (holderOther.chat_other_msg_text != null && holderOther.chat_other_icon_image != null) {
                // A tap on another user's avatar opens MinePageActivity with that user's id as
                // userID; a chat type that parses to 1 also adds a fromWhere extra with the value
                // ChatRoom.
                holderOther.chat_other_icon_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        if (chatList.get(position).getChatType() != null && Integer.parseInt(chatList.get(position).getChatType()) == 1) {
                            intent.putExtra("fromWhere", "ChatRoom");
                        }
                        intent.putExtra("userID", chatList.get(position).getUserId());
                        intent.setClass(context, MinePageActivity.class);
                        context.startActivity(intent);
                    }
                });
                // A long press sends the "chat_long_ta" broadcast with that user's nickname and
                // id, and returns true so the press is consumed and no click follows it.
                holderOther.chat_other_icon_image.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        Intent intent = new Intent();
                        intent.setAction("chat_long_ta");
                        intent.putExtra("ta_nickName", chatList.get(position).getNickName());
                        intent.putExtra("ta_userId", chatList.get(position).getUserId());
                        context.sendBroadcast(intent);
                        return true;
                    }
                });
                // The nickname is set only when the chat type is present; otherwise the name view
                // keeps the text the layout gives it.
                if (chatList.get(position).getChatType() != null) {
                    holderOther.chat_other_name_text.setText(chatList.get(position).getNickName());
                }
                // Sex is parsed as an integer: 0 picks member_nan_new and every other value
                // member_nv_new, while a null sex leaves the layout default.
                if (chatList.get(position).getSex() != null) {
                    // 姓别
                    if (Integer.parseInt(chatList.get(position).getSex()) == 0) {
                        holderOther.chat_other_sex_image.setImageResource(R.drawable.member_nan_new);
                    } else {
                        holderOther.chat_other_sex_image.setImageResource(R.drawable.member_nv_new);
                    }
                }
                // The owner label is shown when the sender equals the user id held statically by
                // ChatMsgListActivity; holders are marked non-recyclable above, so the label is
                // not carried into another message's row.
                if (chatList.get(position).getUserId().equals(ChatMsgListActivity.userId)) {
                    holderOther.chat_other_idcard_text.setText("(群主)");
                }
                // Without a message type none of the type branches run; the time and the listeners
                // set after this block are still applied.
                if (chatList.get(position).getMsgType() != null) {
                    // Restores the playing state after a rebind: when this row is recordPostion
                    // and playback has not finished, mAnimViewOther is pointed at this holder's
                    // icon and the frame animation is started on it. The check runs before the
                    // type dispatch, whatever the message type.
                    if (position == recordPostion && !isPlayFinish) {
                        LogJJ.d(TAG, "222 AL AL AL");
                        mAnimViewOther = holderOther.chat_other_recorder_ll.findViewById(R.id.chat_other_recorder_anim);
                        mAnimViewOther.setBackgroundResource(R.drawable.play_anim_other);
                        AnimationDrawable animationOther = (AnimationDrawable) mAnimViewOther.getBackground();
                        animationOther.start();
                    }
                    // 文本消息
                    if (Integer.parseInt(chatList.get(position).getMsgType()) == 1) {
                        holderOther.chat_other_name_sex_idcard_ll.setVisibility(View.VISIBLE);
                        holderOther.chat_other_recorder_ll.setVisibility(View.GONE);
                        holderOther.chat_other_voice_sanjiao_image.setVisibility(View.GONE);
                        holderOther.chat_other_recorder_time.setVisibility(View.GONE);
                        holderOther.chat_other_msg_text.setVisibility(View.VISIBLE);
                        holderOther.other_pic_image1.setVisibility(View.GONE);
                        holderOther.other_pic_image2.setVisibility(View.GONE);
                        holderOther.other_pic_image3.setVisibility(View.GONE);
                        LogJJ.d(TAG, "chatList.get(position).getContent(): " + chatList.get(position).getContent());
                        if (chatList.get(position).getContent() != null) {
                            // communityUsers is a JSON array of strings, and each string is a JSON
                            // object with "userId" and "nickName". When the array is empty or
                            // "[]", or missing, the content is shown as plain text with emoji.
                            if (chatList.get(position).getCommunityUsers() != null) {
                                if (chatList.get(position).getCommunityUsers().length() > 0 && !chatList.get(position).getCommunityUsers().equals("[]")) {
                                    // The spannable starts from the raw content, so emoji tokens
                                    // stay as text on this path; the color spans below are added
                                    // on top, one per mentioned nickname.
                                    SpannableString mentionText = new SpannableString(chatList.get(position).getContent());
                                    try {
                                        // A malformed array or entry jumps to the catch below, but
                                        // spans added before the failure are kept, because
                                        // mentionText is still set on the view afterwards.
                                        JSONArray array = new JSONArray(chatList.get(position).getCommunityUsers());
                                        for (int i = 0; i < array.length(); i++) {
                                            String arrayString = array.getString(i);
                                            // Both keys must be present, since getString throws on
                                            // a missing one and ends the whole mention loop.
                                            JSONObject object = new JSONObject(arrayString);
                                            String userId = object.getString("userId");
                                            String nickName = object.getString("nickName");
                                            if (chatList.get(position).getContent() != null) {
                                                int nameEnd = 0;
                                                String content = chatList.get(position).getContent();
                                                int nameStart = 0;
                                                // For each mentioned nickname, the scan jumps to
                                                // each occurrence after index 0 and keeps the last
                                                // one: nameStart is where it starts and nameEnd
                                                // where it ends. With content "hi @Bob ok" and
                                                // nickName "Bob", nameStart = 4 and nameEnd = 7.
                                                for (int k = 0; k < content.length(); k++) {
                                                    if (i <= content.length() - nickName.length()) {
                                                        // Requiring an index above 0 keeps nameStart at 1 or
                                                        // more whenever nameEnd is set, so nameStart - 1 in
                                                        // the span never goes below 0.
                                                        if (content.indexOf(nickName, k) > 0) {
                                                            k = content.indexOf(nickName, k);
                                                            System.out.println("jsonStr n:" + k);
                                                            nameEnd = k + nickName.length();
                                                            nameStart = k;
                                                        }
                                                    }
                                                }
                                                // The color span runs from nameStart - 1 to nameEnd, so the
                                                // character just before the nickname is colored too.
                                                // In the example, "@Bob" at 3..7 is colored. The
                                                // span is applied only when the nickname was found.
                                                if (nameEnd > 0) {
                                                    mentionText.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.world_text_color)), nameStart - 1, nameEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    holderOther.chat_other_msg_text.setText(mentionText);
                                } else {
                                    // No mentions: the plain text is set first and parseMessage
                                    // then replaces it with a copy carrying emoji image spans; if
                                    // parseMessage fails, the plain text set here remains on
                                    // screen.
                                    holderOther.chat_other_msg_text.setText(chatList.get(position).getContent());
                                    parseMessage(chatList.get(position).getContent(), holderOther.chat_other_msg_text);
                                }
                            } else {
                                // Same treatment when the message has no communityUsers at all.
                                holderOther.chat_other_msg_text.setText(chatList.get(position).getContent());
                                parseMessage(chatList.get(position).getContent(), holderOther.chat_other_msg_text);
                            }
                        }
                        // The avatar is loaded only when headPic is non-empty; it is JSON with
                        // pic_path, pic_height and pic_width, and getString throws on any missing
                        // key, which skips the avatar.
                        if (chatList.get(position).getHeadPic() != null && chatList.get(position).getHeadPic().length() > 0) {
                            try {
                                JSONObject jsonHeadObj = new JSONObject(chatList.get(position).getHeadPic());
                                String headpic_path = jsonHeadObj.getString("pic_path");
                                String headpic_height = jsonHeadObj.getString("pic_height");
                                String headpic_width = jsonHeadObj.getString("pic_width");
                                // A resize query is appended to the picture URL, Glide
                                // center-crops the bitmap, and the BitmapImageViewTarget override
                                // below swaps the plain bitmap for a circular drawable.
                                Glide.with(context).load(headpic_path + "?x-oss-process=image/resize,p_50")
                                        .asBitmap()
                                        .centerCrop()
                                        .into(new BitmapImageViewTarget(holderOther.chat_other_icon_image) {
                                            @Override
                                            protected void setResource(Bitmap resource) {
                                                // The drawable is built with the resources of the
                                                // application context held in
                                                // BaseApplication.mContext, and setCircular(true)
                                                // clips it to a circle before it is put into the
                                                // avatar view.
                                                RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(BaseApplication.mContext.getResources(), resource);
                                                circularBitmapDrawable.setCircular(true);
                                                holderOther.chat_other_icon_image.setImageDrawable(circularBitmapDrawable);
                                            }
                                        });
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // 图片消息
                    else if (Integer.parseInt(chatList.get(position).getMsgType()) == 2) {
                        // Type 2, picture: the text bubble, its triangle and the voice views are
                        // hidden, and the content is JSON carrying pic_path, pic_height and
                        // pic_width.
                        holderOther.chat_other_name_sex_idcard_ll.setVisibility(View.VISIBLE);
                        holderOther.chat_other_recorder_ll.setVisibility(View.GONE);
                        holderOther.chat_other_voice_sanjiao_image.setVisibility(View.GONE);
                        holderOther.chat_other_recorder_time.setVisibility(View.GONE);
                        holderOther.chat_other_msg_text.setVisibility(View.GONE);
                        holderOther.chat_other_msg_sanjiao_text.setVisibility(View.GONE);
                        try {
                            // Width and height arrive as strings and are parsed as integers; a
                            // non-numeric value, a missing key or a path shorter than four
                            // characters throws and is caught below, leaving the picture slots as
                            // the layout had them.
                            JSONObject jsonObj = new JSONObject(chatList.get(position).getContent());
                            String pic_path = jsonObj.getString("pic_path");
                            String pic_height = jsonObj.getString("pic_height");
                            String pic_width = jsonObj.getString("pic_width");
                            // 宽比高大,宽图
                            if (Integer.parseInt(pic_width) > Integer.parseInt(pic_height)) {
                                // Wider than tall selects slot 1. Example: width 800 and height
                                // 600 shows other_pic_image1 and its placeholder, while 600 by 800
                                // goes to slot 2 and 500 by 500 to slot 3.
                                holderOther.other_pic_image1.setVisibility(View.VISIBLE);
                                holderOther.other_pic_image2.setVisibility(View.GONE);
                                holderOther.other_pic_image3.setVisibility(View.GONE);
                                holderOther.other_pic_image1_place.setVisibility(View.VISIBLE);
                                holderOther.other_pic_image2_place.setVisibility(View.GONE);
                                holderOther.other_pic_image3_place.setVisibility(View.GONE);
                                // The last four characters decide between animated and still
                                // loading: "a.gif" yields ".gif", while "a.jpeg" yields "jpeg" and
                                // is loaded as a still picture.
                                String suffixValue = pic_path.substring(pic_path.length() - 4, pic_path.length());
                                LogJJ.d(TAG, "suffixValue: " + suffixValue);
                                // The placeholder drawable is loaded into the matching _place view
                                // with the same center crop and round transform as the real
                                // picture, which goes into the slot view next to it.
                                Glide.with(context)
                                        .load(R.drawable.place_holder_image)
                                        .transform(new CenterCrop(context), new GlideRoundTransform(context, 4))
                                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                        .into(holderOther.other_pic_image1_place);
                                // GIFs are loaded from the plain path with asGif and no rounding;
                                // other files get the resize query appended and the center-crop
                                // plus rounded-corner transform. Both cache the source data on
                                // disk.
                                if (suffixValue.contains(".gif")) {
                                    Glide.with(context)
                                            .load(pic_path)
                                            .asGif()
                                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                            .into(holderOther.other_pic_image1);
                                } else {
                                    Glide.with(context)
                                            .load(pic_path + "?x-oss-process=image/resize,p_10")
                                            .transform(new CenterCrop(context), new GlideRoundTransform(context, 4))
                                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                            .into(holderOther.other_pic_image1);
                                }
                            }
                            // 宽比高小,高图
                            else if (Integer.parseInt(pic_width) < Integer.parseInt(pic_height)) {
                                // Taller than wide: slot 2 and its placeholder are used, with the
                                // same loading rules as slot 1.
                                holderOther.other_pic_image1.setVisibility(View.GONE);
                                holderOther.other_pic_image2.setVisibility(View.VISIBLE);
                                holderOther.other_pic_image3.setVisibility(View.GONE);
                                holderOther.other_pic_image1_place.setVisibility(View.GONE);
                                holderOther.other_pic_image2_place.setVisibility(View.VISIBLE);
                                holderOther.other_pic_image3_place.setVisibility(View.GONE);
                                String suffixValue = pic_path.substring(pic_path.length() - 4, pic_path.length());
                                LogJJ.d(TAG, "suffixValue: " + suffixValue);
                                Glide.with(context)
                                        .load(R.drawable.place_holder_image)
                                        .transform(new CenterCrop(context), new GlideRoundTransform(context, 4))
                                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                        .into(holderOther.other_pic_image2_place);
                                if (suffixValue.contains(".gif")) {
                                    Glide.with(context)
                                            .load(pic_path)
                                            .asGif()
                                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                            .into(holderOther.other_pic_image2);
                                } else {
                                    Glide.with(context)
                                            .load(pic_path + "?x-oss-process=image/resize,p_10")
                                            .transform(new CenterCrop(context), new GlideRoundTransform(context, 4))
                                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                            .into(holderOther.other_pic_image2);
                                }
                            }
                            // 宽等于高
                            else {
                                // Equal sides land here and use slot 3, again with the same
                                // loading rules.
                                holderOther.other_pic_image1.setVisibility(View.GONE);
                                holderOther.other_pic_image2.setVisibility(View.GONE);
                                holderOther.other_pic_image3.setVisibility(View.VISIBLE);
                                holderOther.other_pic_image1_place.setVisibility(View.GONE);
                                holderOther.other_pic_image2_place.setVisibility(View.GONE);
                                holderOther.other_pic_image3_place.setVisibility(View.VISIBLE);
                                String suffixValue = pic_path.substring(pic_path.length() - 4, pic_path.length());
                                LogJJ.d(TAG, "suffixValue: " + suffixValue);
                                Glide.with(context)
                                        .load(R.drawable.place_holder_image)
                                        .transform(new CenterCrop(context), new GlideRoundTransform(context, 4))
                                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                        .into(holderOther.other_pic_image3_place);
                                if (suffixValue.contains(".gif")) {
                                    Glide.with(context)
                                            .load(pic_path)
                                            .asGif()
                                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                            .into(holderOther.other_pic_image3);
                                } else {
                                    Glide.with(context)
                                            .load(pic_path + "?x-oss-process=image/resize,p_10")
                                            .transform(new CenterCrop(context), new GlideRoundTransform(context, 4))
                                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                            .into(holderOther.other_pic_image3);
                                }
                            }
                        } catch (Exception e) {
                            // Any failure while parsing or setting up the picture load is printed,
                            // and the avatar load below is still attempted.
                            e.printStackTrace();
                        }
                        // Type 2 rows load the avatar the same way as text rows.
                        if (chatList.get(position).getHeadPic() != null && chatList.get(position).getHeadPic().length() > 0) {
                            try {
                                JSONObject jsonHeadObj = new JSONObject(chatList.get(position).getHeadPic());
                                String headpic_path = jsonHeadObj.getString("pic_path");
                                String headpic_height = jsonHeadObj.getString("pic_height");
                                String headpic_width = jsonHeadObj.getString("pic_width");
                                Glide.with(context).load(headpic_path + "?x-oss-process=image/resize,p_50")
                                        .asBitmap()
                                        .centerCrop()
                                        .into(new BitmapImageViewTarget(holderOther.chat_other_icon_image) {
                                            @Override
                                            protected void setResource(Bitmap resource) {
                                                RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(BaseApplication.mContext.getResources(), resource);
                                                circularBitmapDrawable.setCircular(true);
                                                holderOther.chat_other_icon_image.setImageDrawable(circularBitmapDrawable);
                                            }
                                        });
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // 退出群聊
                    else if (Integer.parseInt(chatList.get(position).getMsgType()) == 3) {
                        // 发出解散群聊广播,处理自动跳出群聊页面
                        if (chatList.get(position).getUserId().equals(ShareParam.getStringParam(context, "user_id"))) {
                            Intent intent = new Intent();
                            intent.setAction("chat_dissolve");
                            context.sendBroadcast(intent);
                        }
                        // Type 3, member left: the row collapses to the mask line, which shows the
                        // sender's nickname followed by the left-the-group text when a nickname is
                        // present. The avatar is made INVISIBLE rather than GONE, so it still
                        // reserves its space.
                        holderOther.chat_other_recorder_ll.setVisibility(View.GONE);
                        holderOther.chat_other_voice_sanjiao_image.setVisibility(View.GONE);
                        holderOther.chat_other_recorder_time.setVisibility(View.GONE);
                        holderOther.chat_other_name_sex_idcard_ll.setVisibility(View.GONE);
                        holderOther.other_about_mask_ll.setVisibility(View.VISIBLE);
                        holderOther.chat_other_sex_image.setVisibility(View.GONE);
                        if (chatList.get(position).getNickName() != null) {
                            holderOther.other_about_mask_text.setText(chatList.get(position).getNickName() + "已退出群聊");
                        }
                        holderOther.chat_other_msg_text.setVisibility(View.GONE);
                        holderOther.chat_other_msg_sanjiao_text.setVisibility(View.GONE);
                        holderOther.other_pic_image1.setVisibility(View.GONE);
                        holderOther.other_pic_image2.setVisibility(View.GONE);
                        holderOther.other_pic_image3.setVisibility(View.GONE);
                        holderOther.chat_other_icon_image.setVisibility(View.INVISIBLE);
                    }
                    // 解散群聊
                    else if (Integer.parseInt(chatList.get(position).getMsgType()) == 4) {
                        // 发出解散群聊广播,处理自动跳出群聊页面
                        Intent intent = new Intent();
                        // Type 4, group dissolved: the "chat_dissolve" broadcast is sent from
                        // binding, so it goes out again each time this row is bound, and the mask
                        // line shows the fixed dissolved notice.
                        intent.setAction("chat_dissolve");
                        context.sendBroadcast(intent);
                        holderOther.chat_other_recorder_ll.setVisibility(View.GONE);
                        holderOther.chat_other_voice_sanjiao_image.setVisibility(View.GONE);
                        holderOther.chat_other_recorder_time.setVisibility(View.GONE);
                        holderOther.chat_other_name_sex_idcard_ll.setVisibility(View.GONE);
                        holderOther.other_about_mask_ll.setVisibility(View.VISIBLE);
                        holderOther.chat_other_sex_image.setVisibility(View.GONE);
                        holderOther.other_about_mask_text.setText("群聊已被解散");
                        holderOther.chat_other_msg_text.setVisibility(View.GONE);
                        holderOther.chat_other_msg_sanjiao_text.setVisibility(View.GONE);
                        holderOther.other_pic_image1.setVisibility(View.GONE);
                        holderOther.other_pic_image2.setVisibility(View.GONE);
                        holderOther.other_pic_image3.setVisibility(View.GONE);
                        holderOther.chat_other_icon_image.setVisibility(View.INVISIBLE);
                    }
                    else if (Integer.parseInt(chatList.get(position).getMsgType()) == 5) {
                        // Types 5, 6 and 7 share one layout: the content string is shown as-is in
                        // the mask line, while the name line, bubbles and picture slots are hidden
                        // and the avatar keeps its space while invisible.
                        String contentChange = chatList.get(position).getContent();
                        holderOther.chat_other_recorder_ll.setVisibility(View.GONE);
                        holderOther.chat_other_voice_sanjiao_image.setVisibility(View.GONE);
                        holderOther.chat_other_recorder_time.setVisibility(View.GONE);
                        holderOther.chat_other_name_sex_idcard_ll.setVisibility(View.GONE);
                        holderOther.other_about_mask_ll.setVisibility(View.VISIBLE);
                        holderOther.chat_other_sex_image.setVisibility(View.GONE);
                        holderOther.other_about_mask_text.setText(contentChange);
                        holderOther.chat_other_msg_text.setVisibility(View.GONE);
                        holderOther.chat_other_msg_sanjiao_text.setVisibility(View.GONE);
                        holderOther.other_pic_image1.setVisibility(View.GONE);
                        holderOther.other_pic_image2.setVisibility(View.GONE);
                        holderOther.other_pic_image3.setVisibility(View.GONE);
                        holderOther.chat_other_icon_image.setVisibility(View.INVISIBLE);
                    }
                    else if (Integer.parseInt(chatList.get(position).getMsgType()) == 6) {
                        // Same handling as type 5.
                        String contentChange = chatList.get(position).getContent();
                        holderOther.chat_other_recorder_ll.setVisibility(View.GONE);
                        holderOther.chat_other_voice_sanjiao_image.setVisibility(View.GONE);
                        holderOther.chat_other_recorder_time.setVisibility(View.GONE);
                        holderOther.chat_other_name_sex_idcard_ll.setVisibility(View.GONE);
                        holderOther.other_about_mask_ll.setVisibility(View.VISIBLE);
                        holderOther.chat_other_sex_image.setVisibility(View.GONE);
                        holderOther.other_about_mask_text.setText(contentChange);
                        holderOther.chat_other_msg_text.setVisibility(View.GONE);
                        holderOther.chat_other_msg_sanjiao_text.setVisibility(View.GONE);
                        holderOther.other_pic_image1.setVisibility(View.GONE);
                        holderOther.other_pic_image2.setVisibility(View.GONE);
                        holderOther.other_pic_image3.setVisibility(View.GONE);
                        holderOther.chat_other_icon_image.setVisibility(View.INVISIBLE);
                    }
                    else if (Integer.parseInt(chatList.get(position).getMsgType()) == 7) {
                        // Same handling as type 5.
                        String contentChange = chatList.get(position).getContent();
                        holderOther.chat_other_recorder_ll.setVisibility(View.GONE);
                        holderOther.chat_other_voice_sanjiao_image.setVisibility(View.GONE);
                        holderOther.chat_other_recorder_time.setVisibility(View.GONE);
                        holderOther.chat_other_name_sex_idcard_ll.setVisibility(View.GONE);
                        holderOther.other_about_mask_ll.setVisibility(View.VISIBLE);
                        holderOther.chat_other_sex_image.setVisibility(View.GONE);
                        holderOther.other_about_mask_text.setText(contentChange);
                        holderOther.chat_other_msg_text.setVisibility(View.GONE);
                        holderOther.chat_other_msg_sanjiao_text.setVisibility(View.GONE);
                        holderOther.other_pic_image1.setVisibility(View.GONE);
                        holderOther.other_pic_image2.setVisibility(View.GONE);
                        holderOther.other_pic_image3.setVisibility(View.GONE);
                        holderOther.chat_other_icon_image.setVisibility(View.INVISIBLE);
                    }
                    // 语音信息
                    else if (Integer.parseInt(chatList.get(position).getMsgType()) == 8) {
                        // Type 8, voice: the position is stored as the bubble's tag, and the click
                        // handler reads it back to know which row was tapped.
                        holderOther.chat_other_recorder_ll.setTag(position);
                        holderOther.chat_other_recorder_ll.setVisibility(View.VISIBLE);
                        holderOther.chat_other_voice_sanjiao_image.setVisibility(View.GONE);
                        holderOther.chat_other_recorder_time.setVisibility(View.VISIBLE);
                        // Voice rows load the avatar from pic_path alone, so pic_height and
                        // pic_width need not be present here.
                        if (chatList.get(position).getHeadPic() != null && chatList.get(position).getHeadPic().length() > 0) {
                            try {
                                JSONObject jsonHeadObj = new JSONObject(chatList.get(position).getHeadPic());
                                String headpic_path = jsonHeadObj.getString("pic_path");
                                Glide.with(context).load(headpic_path + "?x-oss-process=image/resize,p_50")
                                        .asBitmap()
                                        .centerCrop()
                                        .into(new BitmapImageViewTarget(holderOther.chat_other_icon_image) {
                                            @Override
                                            protected void setResource(Bitmap resource) {
                                                RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(BaseApplication.mContext.getResources(), resource);
                                                circularBitmapDrawable.setCircular(true);
                                                holderOther.chat_other_icon_image.setImageDrawable(circularBitmapDrawable);
                                            }
                                        });
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        String contentChange = chatList.get(position).getContent();
                        holderOther.other_about_mask_ll.setVisibility(View.GONE);
                        holderOther.other_about_mask_text.setText(contentChange);
                        holderOther.chat_other_msg_text.setVisibility(View.GONE);
                        holderOther.chat_other_msg_sanjiao_text.setVisibility(View.GONE);
                        holderOther.other_pic_image1.setVisibility(View.GONE);
                        holderOther.other_pic_image2.setVisibility(View.GONE);
                        holderOther.other_pic_image3.setVisibility(View.GONE);
                        try {
                            // Voice content JSON carries voice_duration as a float in string form;
                            // it sets both the duration label and the bubble width.
                            JSONObject jsObj = new JSONObject(chatList.get(position).getContent());
                            String voice_duration = jsObj.getString("voice_duration");
                            // The label is the rounded duration followed by a double-quote mark;
                            // once the rounded value reaches 60, one is subtracted before
                            // rounding. Examples: 12.6 shows 13", 60.3 shows 59", and 59.6 rounds
                            // to 60 and so also shows 59".
                            if (Math.round(Float.parseFloat(voice_duration)) >= 60) {
                                holderOther.chat_other_recorder_time.setText(Math.round(Float.parseFloat(voice_duration) - 1) + "\"");
                            } else {
                                holderOther.chat_other_recorder_time.setText(Math.round(Float.parseFloat(voice_duration)) + "\"");
                            }
                            // 根据录音时常设置显示的长度
                            ViewGroup.LayoutParams lp = holderOther.chat_other_recorder_ll.getLayoutParams();
                            // Width grows from mMinItemWidth by one sixtieth of mMaxIItemWidth per
                            // unit of duration and is then clamped to 203..426 pixels. With a
                            // 1080-pixel screen: duration 10 gives 162 + 756 / 60 * 10 = 288;
                            // duration 1 gives 174, raised to 203; duration 60 gives 918, cut to
                            // 426.
                            lp.width = (int) (mMinItemWidth + (mMaxIItemWidth / 60f * Float.parseFloat(voice_duration)));
                            LogJJ.d(TAG, "lp.width: " + lp.width);
                            // The clamp bounds are fixed pixel values, independent of the
                            // screen-based widths above, so on wide screens the upper bound is
                            // reached well before duration 60.
                            if (lp.width < 203) {
                                lp.width = 203;
                            }
                            if (lp.width > 426) {
                                lp.width = 426;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The unplayed dot follows the message's showVideoPoint flag, which both
                        // the voice click and the auto-play handler clear.
                        if (chatList.get(position).isShowVideoPoint()) {
                            holderOther.chat_other_video_point.setVisibility(View.VISIBLE);
                        } else {
                            holderOther.chat_other_video_point.setVisibility(View.GONE);
                        }
                    }
                    // 处理消息类型不存在或版本过低
                    else {
                        // Any other type: the text view is underlined, tinted with tianlan_new and
                        // given a touch listener that broadcasts jump_to_download, and its text is
                        // replaced by an update notice when content is present.
                        holderOther.chat_other_msg_text.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                        holderOther.chat_other_msg_text.getPaint().setAntiAlias(true);
                        // 添加字体下划线并设置可点击颜色
                        holderOther.chat_other_msg_text.setTextColor(context.getResources().getColor(R.color.tianlan_new));
                        // 设置事件监听,点击跳转
                        holderOther.chat_other_msg_text.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                // The static jumpToDownLoadFlag in ChatMsgListActivity lets the
                                // broadcast go out once: the first touch sets it, and later
                                // touches on any row send nothing while it stays set.
                                if (!ChatMsgListActivity.jumpToDownLoadFlag) {
                                    LogJJ.d(TAG, "jump_to_download");
                                    ChatMsgListActivity.jumpToDownLoadFlag = true;
                                    Intent intent = new Intent();
                                    intent.setAction("jump_to_download");
                                    BaseApplication.mContext.sendBroadcast(intent);
                                }
                                // Returning false leaves the touch unconsumed, so long-press and
                                // other handling on the same view still run.
                                return false;
                            }
                        });
                        holderOther.chat_other_name_sex_idcard_ll.setVisibility(View.VISIBLE);
                        holderOther.chat_other_msg_text.setVisibility(View.VISIBLE);
                        holderOther.other_pic_image1.setVisibility(View.GONE);
                        holderOther.other_pic_image2.setVisibility(View.GONE);
                        holderOther.other_pic_image3.setVisibility(View.GONE);
                        if (chatList.get(position).getContent() != null) {
                            holderOther.chat_other_msg_text.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                            holderOther.chat_other_msg_text.getPaint().setAntiAlias(true);
                            holderOther.chat_other_msg_text.setText("未知消息类型,请前往更新最新版本。");
                        }
                        // Unknown-type rows load the avatar the same way as text rows.
                        if (chatList.get(position).getHeadPic() != null && chatList.get(position).getHeadPic().length() > 0) {
                            try {
                                JSONObject jsonHeadObj = new JSONObject(chatList.get(position).getHeadPic());
                                String headpic_path = jsonHeadObj.getString("pic_path");
                                String headpic_height = jsonHeadObj.getString("pic_height");
                                String headpic_width = jsonHeadObj.getString("pic_width");
                                Glide.with(context).load(headpic_path + "?x-oss-process=image/resize,p_50")
                                        .asBitmap()
                                        .centerCrop()
                                        .into(new BitmapImageViewTarget(holderOther.chat_other_icon_image) {
                                            @Override
                                            protected void setResource(Bitmap resource) {
                                                RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(BaseApplication.mContext.getResources(), resource);
                                                circularBitmapDrawable.setCircular(true);
                                                holderOther.chat_other_icon_image.setImageDrawable(circularBitmapDrawable);
                                            }
                                        });
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // 设置消息的时间
                if (chatList.get(position).getCreateMessageTime() != null) {
                    // Everything after the first "+" of the creation time is parsed as a long.
                    // Example: "x+12345" yields 12345, and a string without "+" is parsed whole
                    // because indexOf returns -1 and the substring starts at 0.
                    String times = chatList.get(position).getCreateMessageTime();
                    String timeChuo = times.substring(times.indexOf("+") + 1);
                    boolean show = chatList.get(position).isShowTime();
                    if (show) {
                        holderOther.chat_other_time_text.setVisibility(View.VISIBLE);
                        // The time header is shown only for messages flagged with showTime;
                        // DateUtils.getTime turns the parsed value into the displayed text, and a
                        // non-numeric remainder throws from parseLong.
                        holderOther.chat_other_time_text.setText(DateUtils.getTime(Long.parseLong(timeChuo)));
                    } else {
                        holderOther.chat_other_time_text.setVisibility(View.GONE);
                    }
                }
                // A long press on the text marks ChatMsgListActivity for copying and records this
                // row in recordCopyPos; returning false leaves the press unconsumed so the
                // framework may continue handling it.
                holderOther.chat_other_msg_text.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        LogJJ.d(TAG, "长按文字复制");
                        ChatMsgListActivity.isCopyFlag = true;
                        ChatMsgListActivity.recordCopyPos = position;
                        return false;
                    }
                });
                // Voice bubble click for another user's clip: it first drops this message from the
                // saved unplayed list, then either toggles the same clip or switches to a new one,
                // and finally stores the tapped row as recordPostion.
                holderOther.chat_other_recorder_ll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tells stopVoice that the last click was on this side, so it resets the
                        // icon held in mAnimViewOther.
                        whitchVoice = 1;
                        // The row index comes from the tag set while binding the voice row.
                        final int pos = (int) holderOther.chat_other_recorder_ll.getTag();
                        // The tapped message's id is removed from the unplayed list, its dot is
                        // cleared, and the list is saved back whenever it was found in storage.
                        List listLastVoice = (List) ShareParam.getObjectFromShare(context, "integerList");
                        if (listLastVoice != null) {
                            for (int k = 0; k < listLastVoice.size(); k++) {
                                if (listLastVoice.get(k) != null && listLastVoice.get(k).toString().equals(chatList.get(pos).getId())) {
                                    listLastVoice.remove(k);
                                    chatList.get(pos).setShowVideoPoint(false);
                                    notifyDataSetChanged();
                                }
                            }
                            ShareParam.putObjectToShare(context, listLastVoice, "integerList");
                        }
                        LogJJ.d(TAG, "TA的语音 mmm播放语音 如果第一个动画正在运行， 停止第一个播放其他的");
                        // 点击的是同一个消息
                        if (pos == recordPostion) {
                            // Same row tapped again: when MediaManager.playStatus() reports false,
                            // the clip is started again from its path with a fresh animation;
                            // otherwise stopVoice stops it.
                            if (!MediaManager.playStatus()) {
                                MediaManager.isPause = true;
                                if (mAnimViewOther != null) {
                                    mAnimViewOther.setBackgroundResource(R.drawable.v_anim3_other);
                                    mAnimViewOther = null;
                                }
                                // The icon is looked up inside the tapped bubble, so
                                // mAnimViewOther now refers to the view the user touched.
                                mAnimViewOther = view.findViewById(R.id.chat_other_recorder_anim);
                                mAnimViewOther.setBackgroundResource(R.drawable.play_anim_other);
                                AnimationDrawable animationOther = (AnimationDrawable) mAnimViewOther.getBackground();
                                animationOther.start();
                                // 播放当前语音,播放完成后停止动画
                                try {
                                    JSONObject jsObj = new JSONObject(chatList.get(position).getContent());
                                    String voicePath = jsObj.getString("voice_path");
                                    LogJJ.d(TAG, "666 TA的语音 mmm播放语音 mAnimViewOther: " + mAnimViewOther);
                                    isPlayFinish = false;
                                    MediaManager.playSound(voicePath, new MediaPlayer.OnCompletionListener() {
                                        @Override
                                        public void onCompletion(MediaPlayer mp) {
                                            LogJJ.d(TAG, "777 TA的语音 mmm播放语音 mAnimViewOther: " + mAnimViewOther);
                                            isPlayFinish = true;
                                            if (mAnimViewOther != null) {
                                                mAnimViewOther.setBackgroundResource(R.drawable.v_anim3_other);
                                            }
                                            MediaManager.isPause = false;
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // 同一个消息,停止播放
                            else {
                                // stopVoice pauses playback and resets the icons; isPause is
                                // cleared once more after it returns.
                                stopVoice();
                                MediaManager.isPause = false;
                            }
                        }
                        // 点击的不是同一个消息
                        else {
                            // A different row: the icons on both sides are set back to their still
                            // drawables first, so two bubbles do not animate at once, then this
                            // bubble's icon starts and its clip plays.
                            MediaManager.isPause = true;
                            if (mAnimViewOther != null) {
                                mAnimViewOther.setBackgroundResource(R.drawable.v_anim3_other);
                                mAnimViewOther = null;
                            }
                            if (mAnimView != null) {
                                mAnimView.setBackgroundResource(R.drawable.v_anim3);
                            }
                            // 播放当前视频,动画运行时,如果不想播放第一个,要恢复第一个的动画为最初状态
                            mAnimViewOther = view.findViewById(R.id.chat_other_recorder_anim);
                            // The frame animation comes from the play_anim_other background and is
                            // started on the view just found inside the tapped bubble.
                            mAnimViewOther.setBackgroundResource(R.drawable.play_anim_other);
                            AnimationDrawable animation = (AnimationDrawable) mAnimViewOther.getBackground();
                            animation.start();
                            try {
                                JSONObject jsObj = new JSONObject(chatList.get(position).getContent());
                                String voicePath = jsObj.getString("voice_path");
                                LogJJ.d(TAG, "888 TA的语音 mmm播放语音 mAnimViewOther: " + mAnimViewOther);
                                isPlayFinish = false;
                                MediaManager.playSound(voicePath, new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        LogJJ.d(TAG, "999 TA的语音 mmm播放语音 mAnimViewOther: " + mAnimViewOther);
                                        isPlayFinish = true;
                                        if (mAnimViewOther != null) {
                                            mAnimViewOther.setBackgroundResource(R.drawable.v_anim3_other);
                                        }
                                        MediaManager.isPause = false;
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Stored after the comparison above, so the next click is compared against
                        // this row.
                        recordPostion = pos;
                    }
                });
                // The three picture slots broadcast different actions, chat_click_width_pic,
                // chat_click_height_pic and chat_click_width_height_pic, each with the position,
                // the raw picture JSON as imagePath and imageType 1, 2 or 3 matching the slot.
                holderOther.other_pic_image1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.setAction("chat_click_width_pic");
                        intent.putExtra("position", position);
                        intent.putExtra("imagePath", chatList.get(position).getContent());
                        intent.putExtra("imageType", 1);
                        context.sendBroadcast(intent);
                    }
                });
                // Tall-picture slot: imageType 2.
                holderOther.other_pic_image2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.setAction("chat_click_height_pic");
                        intent.putExtra("position", position);
                        intent.putExtra("imagePath", chatList.get(position).getContent());
                        intent.putExtra("imageType", 2);
                        context.sendBroadcast(intent);
                    }
                });
                // Square-picture slot: imageType 3.
                holderOther.other_pic_image3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.setAction("chat_click_width_height_pic");
                        intent.putExtra("position", position);
                        intent.putExtra("imagePath", chatList.get(position).getContent());
                        intent.putExtra("imageType", 3);
                        context.sendBroadcast(intent);
                    }
                });
                // A tap on the row background sends chat_click_me_item with the position; own rows
                // send the same action.
                holderOther.item_chat_other_rel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.putExtra("position", position);
                        intent.setAction("chat_click_me_item");
                        context.sendBroadcast(intent);
                    }
                });
            }
        }
        // 自己发出的消息
        else if (chatList.get(position).getUserId().equals(ShareParam.getStringParam(context, "user_id"))) {
            // Own message: the cast matches the MeViewHolder that onCreateViewHolder built for
            // ME_ITEM.
            MeViewHolder holderMe = (MeViewHolder) holder;
            // The sending spinner follows the message's showLoading flag and is set before the
            // null guard below, so it applies even when the guard skips the rest.
            holderMe.item_me_msg_loading.setVisibility(chatList.get(position).isShowLoading() ? View.VISIBLE : View.GONE);
            if (holderMe.chat_me_msg_text != null && holderMe.chat_me_icon_image != null) {
                LogJJ.d(TAG, "chatList.get(position).getMsgType()): " + chatList.get(position).getMsgType());
                // Same animation restore as on the other side, using mAnimView and the play_anim
                // drawable.
                if (position == recordPostion && !isPlayFinish) {
                    mAnimView = holderMe.id_recorder_length.findViewById(R.id.id_recorder_anim);
                    mAnimView.setBackgroundResource(R.drawable.play_anim);
                    AnimationDrawable animation = (AnimationDrawable) mAnimView.getBackground();
                    animation.start();
                }
                if (chatList.get(position).getMsgType() != null) {
                    // 文本消息
                    if (Integer.parseInt(chatList.get(position).getMsgType()) == 1) {
                        holderMe.chat_me_msg_text.setVisibility(View.VISIBLE);
                        holderMe.id_recorder_length.setVisibility(View.GONE);
                        holderMe.chat_me_voice_image.setVisibility(View.GONE);
                        holderMe.id_recorder_time.setVisibility(View.GONE);
                        holderMe.me_pic_image1.setVisibility(View.GONE);
                        holderMe.me_pic_image2.setVisibility(View.GONE);
                        holderMe.me_pic_image3.setVisibility(View.GONE);
                        holderMe.me_about_mask_ll.setVisibility(View.GONE);
                        if (chatList.get(position).getCommunityUsers() != null) {
                            if (chatList.get(position).getCommunityUsers().length() > 0 && !chatList.get(position).getCommunityUsers().equals("[]")) {
                                // A null content becomes an empty string here, and mentions are
                                // colored white instead of world_text_color. Unlike the other
                                // side, the no-mention paths below set plain text without
                                // parseMessage, so own messages show emoji tokens as text.
                                SpannableString mentionText = new SpannableString(chatList.get(position).getContent() != null ? chatList.get(position).getContent() : "");
                                try {
                                    JSONArray array = new JSONArray(chatList.get(position).getCommunityUsers());
                                    for (int i = 0; i < array.length(); i++) {
                                        String arrayString = array.getString(i);
                                        JSONObject object = new JSONObject(arrayString);
                                        String userId = object.getString("userId");
                                        String nickName = object.getString("nickName");
                                        if (chatList.get(position).getContent() != null) {
                                            int nameEnd = 0;
                                            String content = chatList.get(position).getContent();
                                            int nameStart = 0;
                                            for (int k = 0; k < content.length(); k++) {
                                                if (i <= content.length() - nickName.length()) {
                                                    if (content.indexOf(nickName, k) > 0) {
                                                        k = content.indexOf(nickName, k);
                                                        System.out.println("jsonStr n:" + k);
                                                        nameEnd = k + nickName.length();
                                                        nameStart = k;
                                                    }
                                                }
                                            }
                                            if (nameEnd > 0) {
                                                mentionText.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.white)), nameStart - 1, nameEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                holderMe.chat_me_msg_text.setText(mentionText);
                            } else {
                                if (chatList.get(position).getContent() != null) {
                                    String contentChange = chatList.get(position).getContent();
                                    holderMe.chat_me_msg_text.setText(contentChange);
                                }
                            }
                        } else if (chatList.get(position).getContent() != null) {
                            holderMe.chat_me_msg_text.setText(chatList.get(position).getContent());
                        }
                        try {
                            // Own text rows load the avatar without checking headPic first; a
                            // headPic that fails to parse, or is absent, ends in the catch below.
                            JSONObject jsonObj = new JSONObject(chatList.get(position).getHeadPic());
                            String path = jsonObj.getString("pic_path");
                            Glide.with(context)
                                    .load(path + "?x-oss-process=image/resize,p_50")
                                    .asBitmap()
                                    .centerCrop()
                                    .into(new BitmapImageViewTarget(holderMe.chat_me_icon_image) {
                                        @Override
                                        protected void setResource(Bitmap resource) {
                                            RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(BaseApplication.mContext.getResources(), resource);
                                            circularBitmapDrawable.setCircular(true);
                                            holderMe.chat_me_icon_image.setImageDrawable(circularBitmapDrawable);
                                        }
                                    });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // 图片消息
                    else if (Integer.parseInt(chatList.get(position).getMsgType()) == 2) {
                        // Type 2, own picture: chat_me_msg_image is hidden along with the text,
                        // mask and voice views.
                        holderMe.chat_me_msg_text.setVisibility(View.GONE);
                        holderMe.chat_me_msg_image.setVisibility(View.GONE);
                        holderMe.me_about_mask_ll.setVisibility(View.GONE);
                        holderMe.id_recorder_length.setVisibility(View.GONE);
                        holderMe.chat_me_voice_image.setVisibility(View.GONE);
                        holderMe.id_recorder_time.setVisibility(View.GONE);
                        LogJJ.d(TAG, "是否显示进度值: " + chatList.get(position).isShowPicPresent());
                        try {
                            JSONObject jsonObj = new JSONObject(chatList.get(position).getContent());
                            String pic_path = jsonObj.getString("pic_path");
                            String pic_height = jsonObj.getString("pic_height");
                            String pic_width = jsonObj.getString("pic_width");
                            LogJJ.d(TAG, "me @@@ pic_path: " + pic_path);
                            LogJJ.d(TAG, "me @@@ pic_height: " + pic_height);
                            LogJJ.d(TAG, "me @@@ pic_width: " + pic_width);
                            // The first row gets extra logging of its path and upload progress
                            // value.
                            if (position == 0) {
                                LogJJ.d(TAG, "111 上传图片进度: " + pic_path);
                                LogJJ.d(TAG, "222 上传图片进度: " + chatList.get(0).getPicPresent());
                            }
                            // 本地图片
                            if (pic_path.indexOf("storage") > 0) {
                                // 宽比高大
                                if (Integer.parseInt(pic_width) > Integer.parseInt(pic_height)) {
                                    // The branch taken above treats a path containing "storage"
                                    // after its first character as a local file and loads it
                                    // without the resize query: "/storage/emulated/0/a.jpg" gives
                                    // index 1 and counts as local. Wide local pictures use slot 1.
                                    holderMe.me_pic_image1.setVisibility(View.VISIBLE);
                                    holderMe.me_pic_image2.setVisibility(View.GONE);
                                    holderMe.me_pic_image3.setVisibility(View.GONE);
                                    holderMe.me_pic_image1_place.setVisibility(View.VISIBLE);
                                    holderMe.me_pic_image2_place.setVisibility(View.GONE);
                                    holderMe.me_pic_image3_place.setVisibility(View.GONE);
                                    String suffixValue = pic_path.substring(pic_path.length() - 4, pic_path.length());
                                    LogJJ.d(TAG, "suffixValue: " + suffixValue);
                                    Glide.with(context)
                                            .load(R.drawable.place_holder_image)
                                            .transform(new CenterCrop(context), new GlideRoundTransform(context, 4))
                                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                            .into(holderMe.me_pic_image1_place);
                                    // Local GIFs are loaded with asGif; other local files get the
                                    // center-crop plus rounded transform, all from the plain path.
                                    if (suffixValue.contains(".gif")) {
                                        Glide.with(context)
                                                .load(pic_path)
                                                .asGif()
                                                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                                .into(holderMe.me_pic_image1);
                                    } else {
                                        Glide.with(context)
                                                .load(pic_path)
                                                .transform(new CenterCrop(context), new GlideRoundTransform(context, 4))
                                                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                                .into(holderMe.me_pic_image1);
                                    }
                                }
                                // 宽比高小，高图
                                else if (Integer.parseInt(pic_width) < Integer.parseInt(pic_height)) {
                                    holderMe.me_pic_image1.setVisibility(View.GONE);
                                    holderMe.me_pic_image2.setVisibility(View.VISIBLE);
                                    holderMe.me_pic_image3.setVisibility(View.GONE);
                                    holderMe.me_pic_image1_place.setVisibility(View.GONE);
                                    holderMe.me_pic_image2_place.setVisibility(View.VISIBLE);
                                    holderMe.me_pic_image3_place.setVisibility(View.GONE);
                                    String suffixValue = pic_path.substring(pic_path.length() - 4, pic_path.length());
                                    LogJJ.d(TAG, "suffixValue: " + suffixValue);
                                    Glide.with(context)
                                            .load(R.drawable.place_holder_image)
                                            .transform(new CenterCrop(context), new GlideRoundTransform(context, 4))
                                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                            .into(holderMe.me_pic_image2_place);
                                    if (suffixValue.contains(".gif")) {
                                        Glide.with(context)
                                                .load(pic_path)
                                                .asGif()
                                                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                                .into(holderMe.me_pic_image2);
                                    } else {
                                        Glide.with(context)
                                                .load(pic_path)
                                                .transform(new CenterCrop(context), new GlideRoundTransform(context, 4))
                                                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                                .into(holderMe.me_pic_image2);
                                    }
                                }
                                // 等宽高图
                                else {
                                    // Square local pictures use slot 3; here the GIF test looks
                                    // for "gif" anywhere in the path rather than in the last four
                                    // characters.
                                    holderMe.me_pic_image1.setVisibility(View.GONE);
                                    holderMe.me_pic_image2.setVisibility(View.GONE);
                                    holderMe.me_pic_image3.setVisibility(View.VISIBLE);
                                    holderMe.me_pic_image1_place.setVisibility(View.GONE);
                                    holderMe.me_pic_image2_place.setVisibility(View.GONE);
                                    holderMe.me_pic_image3_place.setVisibility(View.VISIBLE);
                                    Glide.with(context)
                                            .load(R.drawable.place_holder_image)
                                            .transform(new CenterCrop(context), new GlideRoundTransform(context, 4))
                                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                            .into(holderMe.me_pic_image3_place);
                                    if (pic_path.contains("gif")) {
                                        Glide.with(context)
                                                .load(pic_path)
                                                .asGif()
                                                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                                .into(holderMe.me_pic_image3);
                                    } else {
                                        Glide.with(context)
                                                .load(pic_path)
                                                .transform(new CenterCrop(context), new GlideRoundTransform(context, 4))
                                                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                                .into(holderMe.me_pic_image3);
                                    }
                                }
                            } else {
                                // 宽比高大,宽图
                                if (Integer.parseInt(pic_width) > Integer.parseInt(pic_height)) {
                                    // Remote paths: the same slot choice as other users' pictures,
                                    // with the resize query on still images and the plain path for
                                    // GIFs.
                                    holderMe.me_pic_image1.setVisibility(View.VISIBLE);
                                    holderMe.me_pic_image2.setVisibility(View.GONE);
                                    holderMe.me_pic_image3.setVisibility(View.GONE);
                                    holderMe.me_pic_image1_place.setVisibility(View.VISIBLE);
                                    holderMe.me_pic_image2_place.setVisibility(View.GONE);
                                    holderMe.me_pic_image3_place.setVisibility(View.GONE);
                                    String suffixValue = pic_path.substring(pic_path.length() - 4, pic_path.length());
                                    LogJJ.d(TAG, "suffixValue: " + suffixValue);
                                    Glide.with(context)
                                            .load(R.drawable.place_holder_image)
                                            .transform(new CenterCrop(context), new GlideRoundTransform(context, 4))
                                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                            .into(holderMe.me_pic_image1_place);
                                    if (suffixValue.contains(".gif")) {
                                        Glide.with(context)
                                                .load(pic_path)
                                                .asGif()
                                                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                                .into(holderMe.me_pic_image1);
                                    } else {
                                        Glide.with(context)
                                                .load(pic_path + "?x-oss-process=image/resize,p_10")
                                                .transform(new CenterCrop(context), new GlideRoundTransform(context, 4))
                                                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                                .into(holderMe.me_pic_image1);
                                    }
                                }
                                // 宽比高小,高图
                                else if (Integer.parseInt(pic_width) < Integer.parseInt(pic_height)) {
                                    // Remote tall pictures use slot 2.
                                    holderMe.me_pic_image1.setVisibility(View.GONE);
                                    holderMe.me_pic_image2.setVisibility(View.VISIBLE);
                                    holderMe.me_pic_image3.setVisibility(View.GONE);
                                    holderMe.me_pic_image1_place.setVisibility(View.GONE);
                                    holderMe.me_pic_image2_place.setVisibility(View.VISIBLE);
                                    holderMe.me_pic_image3_place.setVisibility(View.GONE);
                                    String suffixValue = pic_path.substring(pic_path.length() - 4, pic_path.length());
                                    LogJJ.d(TAG, "suffixValue: " + suffixValue);
                                    Glide.with(context)
                                            .load(R.drawable.place_holder_image)
                                            .transform(new CenterCrop(context), new GlideRoundTransform(context, 4))
                                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                            .into(holderMe.me_pic_image2_place);
                                    if (suffixValue.contains(".gif")) {
                                        Glide.with(context)
                                                .load(pic_path)
                                                .asGif()
                                                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                                .into(holderMe.me_pic_image2);
                                    } else {
                                        Glide.with(context)
                                                .load(pic_path + "?x-oss-process=image/resize,p_10")
                                                .transform(new CenterCrop(context), new GlideRoundTransform(context, 4))
                                                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                                .into(holderMe.me_pic_image2);
                                    }
                                }
                                // 宽等于高
                                else {
                                    // Remote square pictures use slot 3.
                                    holderMe.me_pic_image1.setVisibility(View.GONE);
                                    holderMe.me_pic_image2.setVisibility(View.GONE);
                                    holderMe.me_pic_image3.setVisibility(View.VISIBLE);
                                    holderMe.me_pic_image1_place.setVisibility(View.GONE);
                                    holderMe.me_pic_image2_place.setVisibility(View.GONE);
                                    holderMe.me_pic_image3_place.setVisibility(View.VISIBLE);
                                    String suffixValue = pic_path.substring(pic_path.length() - 4, pic_path.length());
                                    LogJJ.d(TAG, "suffixValue: " + suffixValue);
                                    Glide.with(context)
                                            .load(R.drawable.place_holder_image)
                                            .transform(new CenterCrop(context), new GlideRoundTransform(context, 4))
                                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                            .into(holderMe.me_pic_image3_place);
                                    if (suffixValue.contains(".gif")) {
                                        Glide.with(context)
                                                .load(pic_path)
                                                .asGif()
                                                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                                .into(holderMe.me_pic_image3);
                                    } else {
                                        Glide.with(context)
                                                .load(pic_path + "?x-oss-process=image/resize,p_10")
                                                .transform(new CenterCrop(context), new GlideRoundTransform(context, 4))
                                                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                                .into(holderMe.me_pic_image3);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            // Own picture rows load the avatar without a prior check; a parse
                            // failure is caught below.
                            JSONObject jsonHeadObj = new JSONObject(chatList.get(position).getHeadPic());
                            String headpic_path = jsonHeadObj.getString("pic_path");
                            Glide.with(context)
                                    .load(headpic_path + "?x-oss-process=image/resize,p_50")
                                    .asBitmap()
                                    .centerCrop()
                                    .into(new BitmapImageViewTarget(holderMe.chat_me_icon_image) {
                                        @Override
                                        protected void setResource(Bitmap resource) {
                                            RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(BaseApplication.mContext.getResources(), resource);
                                            circularBitmapDrawable.setCircular(true);
                                            holderMe.chat_me_icon_image.setImageDrawable(circularBitmapDrawable);
                                        }
                                    });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (Integer.parseInt(chatList.get(position).getMsgType()) == 3) {
                        // 发出解散群聊广播,处理自动跳出群聊页面
                        Intent intent = new Intent();
                        // Own type 3 broadcasts chat_dissolve on every bind and shows a fixed
                        // left-the-group notice in the mask line, with the avatar invisible but
                        // still taking space.
                        intent.setAction("chat_dissolve");
                        context.sendBroadcast(intent);
                        holderMe.id_recorder_length.setVisibility(View.GONE);
                        holderMe.chat_me_voice_image.setVisibility(View.GONE);
                        holderMe.id_recorder_time.setVisibility(View.GONE);
                        holderMe.me_about_mask_ll.setVisibility(View.VISIBLE);
                        holderMe.me_about_mask_text.setText("用户已退出群聊");
                        holderMe.chat_me_msg_text.setVisibility(View.GONE);
                        holderMe.chat_me_msg_image.setVisibility(View.GONE);
                        holderMe.me_pic_image1.setVisibility(View.GONE);
                        holderMe.me_pic_image2.setVisibility(View.GONE);
                        holderMe.me_pic_image3.setVisibility(View.GONE);
                        holderMe.chat_me_icon_image.setVisibility(View.INVISIBLE);
                    } else if (Integer.parseInt(chatList.get(position).getMsgType()) == 4) {
                        // 发出解散群聊广播,处理自动跳出群聊页面
                        Intent intent = new Intent();
                        // Own type 4 does the same with the fixed dissolved notice.
                        intent.setAction("chat_dissolve");
                        context.sendBroadcast(intent);
                        holderMe.id_recorder_length.setVisibility(View.GONE);
                        holderMe.chat_me_voice_image.setVisibility(View.GONE);
                        holderMe.id_recorder_time.setVisibility(View.GONE);
                        holderMe.me_about_mask_ll.setVisibility(View.VISIBLE);
                        holderMe.me_about_mask_text.setText("群聊已被解散");
                        holderMe.chat_me_msg_text.setVisibility(View.GONE);
                        holderMe.chat_me_msg_image.setVisibility(View.GONE);
                        holderMe.me_pic_image1.setVisibility(View.GONE);
                        holderMe.me_pic_image2.setVisibility(View.GONE);
                        holderMe.me_pic_image3.setVisibility(View.GONE);
                        holderMe.chat_me_icon_image.setVisibility(View.INVISIBLE);
                    } else if (Integer.parseInt(chatList.get(position).getMsgType()) == 5) {
                        // Own types 5, 6 and 7 show their content string as-is in the mask line,
                        // as on the other side.
                        String contentChange = chatList.get(position).getContent();
                        holderMe.id_recorder_length.setVisibility(View.GONE);
                        holderMe.chat_me_voice_image.setVisibility(View.GONE);
                        holderMe.id_recorder_time.setVisibility(View.GONE);
                        holderMe.me_about_mask_ll.setVisibility(View.VISIBLE);
                        holderMe.me_about_mask_text.setText(contentChange);
                        holderMe.chat_me_msg_text.setVisibility(View.GONE);
                        holderMe.chat_me_msg_image.setVisibility(View.GONE);
                        holderMe.me_pic_image1.setVisibility(View.GONE);
                        holderMe.me_pic_image2.setVisibility(View.GONE);
                        holderMe.me_pic_image3.setVisibility(View.GONE);
                        holderMe.chat_me_icon_image.setVisibility(View.INVISIBLE);
                    } else if (Integer.parseInt(chatList.get(position).getMsgType()) == 6) {
                        String contentChange = chatList.get(position).getContent();
                        holderMe.id_recorder_length.setVisibility(View.GONE);
                        holderMe.chat_me_voice_image.setVisibility(View.GONE);
                        holderMe.id_recorder_time.setVisibility(View.GONE);
                        holderMe.me_about_mask_ll.setVisibility(View.VISIBLE);
                        holderMe.me_about_mask_text.setText(contentChange);
                        holderMe.chat_me_msg_text.setVisibility(View.GONE);
                        holderMe.chat_me_msg_image.setVisibility(View.GONE);
                        holderMe.me_pic_image1.setVisibility(View.GONE);
                        holderMe.me_pic_image2.setVisibility(View.GONE);
                        holderMe.me_pic_image3.setVisibility(View.GONE);
                        holderMe.chat_me_icon_image.setVisibility(View.INVISIBLE);
                    } else if (Integer.parseInt(chatList.get(position).getMsgType()) == 7) {
                        String contentChange = chatList.get(position).getContent();
                        holderMe.id_recorder_length.setVisibility(View.GONE);
                        holderMe.chat_me_voice_image.setVisibility(View.GONE);
                        holderMe.id_recorder_time.setVisibility(View.GONE);
                        holderMe.me_about_mask_ll.setVisibility(View.VISIBLE);
                        holderMe.me_about_mask_text.setText(contentChange);
                        holderMe.chat_me_msg_text.setVisibility(View.GONE);
                        holderMe.chat_me_msg_image.setVisibility(View.GONE);
                        holderMe.me_pic_image1.setVisibility(View.GONE);
                        holderMe.me_pic_image2.setVisibility(View.GONE);
                        holderMe.me_pic_image3.setVisibility(View.GONE);
                        holderMe.chat_me_icon_image.setVisibility(View.INVISIBLE);
                    }
                    // 语音消息
                    else if (Integer.parseInt(chatList.get(position).getMsgType()) == 8) {
                        // Own voice: the position goes into the bubble's tag for the click
                        // handler, as with chat_other_recorder_ll.
                        holderMe.id_recorder_length.setTag(position);
                        LogJJ.d(TAG, "**** 发送的为语音");
                        holderMe.id_recorder_length.setVisibility(View.VISIBLE);
                        holderMe.chat_me_voice_image.setVisibility(View.GONE);
                        holderMe.id_recorder_time.setVisibility(View.VISIBLE);
                        if (chatList.get(position).getHeadPic() != null && chatList.get(position).getHeadPic().length() > 0) {
                            try {
                                JSONObject jsonHeadObj = new JSONObject(chatList.get(position).getHeadPic());
                                String headpic_path = jsonHeadObj.getString("pic_path");
                                String headpic_height = jsonHeadObj.getString("pic_height");
                                String headpic_width = jsonHeadObj.getString("pic_width");
                                // Own voice rows read all three avatar keys, so a missing
                                // pic_height or pic_width skips the avatar here.
                                Glide.with(context).load(headpic_path + "?x-oss-process=image/resize,p_50")
                                        .asBitmap()
                                        .centerCrop()
                                        .into(new BitmapImageViewTarget(holderMe.chat_me_icon_image) {
                                            @Override
                                            protected void setResource(Bitmap resource) {
                                                RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(BaseApplication.mContext.getResources(), resource);
                                                circularBitmapDrawable.setCircular(true);
                                                holderMe.chat_me_icon_image.setImageDrawable(circularBitmapDrawable);
                                            }
                                        });
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        String contentChange = chatList.get(position).getContent();
                        holderMe.me_about_mask_ll.setVisibility(View.GONE);
                        holderMe.me_about_mask_text.setText(contentChange);
                        holderMe.chat_me_msg_text.setVisibility(View.GONE);
                        holderMe.chat_me_msg_image.setVisibility(View.GONE);
                        holderMe.me_pic_image1.setVisibility(View.GONE);
                        holderMe.me_pic_image2.setVisibility(View.GONE);
                        holderMe.me_pic_image3.setVisibility(View.GONE);
                        try {
                            // Duration label and bubble width follow the same rules as the other
                            // side's voice row; with a 1080-pixel screen, duration 10 again gives
                            // 288.
                            JSONObject jsObj = new JSONObject(chatList.get(position).getContent());
                            String voice_duration = jsObj.getString("voice_duration");
                            if (Math.round(Float.parseFloat(voice_duration)) >= 60) {
                                holderMe.id_recorder_time.setText(Math.round(Float.parseFloat(voice_duration) - 1) + "\"");
                            } else {
                                holderMe.id_recorder_time.setText(Math.round(Float.parseFloat(voice_duration)) + "\"");
                            }
                            // 根据录音时常设置显示的长度
                            ViewGroup.LayoutParams lp = holderMe.id_recorder_length.getLayoutParams();
                            lp.width = (int) (mMinItemWidth + (mMaxIItemWidth / 60f * Float.parseFloat(voice_duration)));
                            if (lp.width < 203) {
                                lp.width = 203;
                            }
                            if (lp.width > 426) {
                                lp.width = 426;
                            }
                            LogJJ.d(TAG, "设置背景的宽度 lp.width: " + lp.width);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    else if (Integer.parseInt(chatList.get(position).getMsgType()) == 9) {
                        // Type 9 only hides the duration label; every other view keeps the state
                        // the layout gives it.
                        holderMe.id_recorder_time.setVisibility(View.GONE);
                    }
                }
                if (chatList.get(position).getCreateMessageTime() != null) {
                    String times = chatList.get(position).getCreateMessageTime();
                    // Same time header handling as on the other side.
                    String timeChuo = times.substring(times.indexOf("+") + 1);
                    boolean show = chatList.get(position).isShowTime();
                    if (show) {
                        holderMe.chat_me_time_text.setVisibility(View.VISIBLE);
                        holderMe.chat_me_time_text.setText(DateUtils.getTime(Long.parseLong(timeChuo)));
                    } else {
                        holderMe.chat_me_time_text.setVisibility(View.GONE);
                    }
                }
                // Tapping your own avatar opens MinePageActivity with the stored user_id, read
                // through the application context.
                holderMe.chat_me_icon_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.putExtra("userID", ShareParam.getStringParam(BaseApplication.mContext, "user_id"));
                        intent.setClass(context, MinePageActivity.class);
                        context.startActivity(intent);
                    }
                });
                holderMe.chat_me_msg_text.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        LogJJ.d(TAG, "长按文字复制");
                        ChatMsgListActivity.isCopyFlag = true;
                        ChatMsgListActivity.recordCopyPos = position;
                        return false;
                    }
                });
                // Own voice click mirrors the other side's handler but leaves the unplayed list
                // untouched, and also sets the message's videoAnim flag while its clip plays.
                holderMe.id_recorder_length.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tells stopVoice that the last click was on this side, so it resets the
                        // icon held in mAnimView.
                        whitchVoice = 0;
                        // The row index comes from the tag set while binding the voice row.
                        final int pos = (int) holderMe.id_recorder_length.getTag();
                        LogJJ.d(TAG, "我的语音 mmm播放语音 如果第一个动画正在运行， 停止第一个播放其他的");
                        // 点击的是同一个消息
                        if (pos == recordPostion) {
                            // Same toggle as on the other side: replay when playStatus() reports
                            // false, otherwise stopVoice.
                            if (!MediaManager.playStatus()) {
                                MediaManager.isPause = true;
                                if (mAnimView != null) {
                                    mAnimView.setBackgroundResource(R.drawable.v_anim3);
                                    mAnimView = null;
                                }
                                mAnimView = view.findViewById(R.id.id_recorder_anim);
                                mAnimView.setBackgroundResource(R.drawable.play_anim);
                                AnimationDrawable animation = (AnimationDrawable) mAnimView.getBackground();
                                animation.start();
                                // videoAnim is set when the clip starts and cleared in the
                                // completion listener, inside its mAnimView null check.
                                chatList.get(pos).setVideoAnim(true);
                                // 播放当前语音,播放完成后停止动画
                                try {
                                    JSONObject jsObj = new JSONObject(chatList.get(position).getContent());
                                    String voicePath = jsObj.getString("voice_path");
                                    LogJJ.d(TAG, "222 我的语音 mmm播放语音 mAnimView: " + mAnimView);
                                    isPlayFinish = false;
                                    MediaManager.playSound(voicePath, new MediaPlayer.OnCompletionListener() {
                                        @Override
                                        public void onCompletion(MediaPlayer mp) {
                                            LogJJ.d(TAG, "333 我的语音 mmm播放语音 mAnimView: " + mAnimView);
                                            isPlayFinish = true;
                                            if (mAnimView != null) {
                                                mAnimView.setBackgroundResource(R.drawable.v_anim3);
                                                chatList.get(pos).setVideoAnim(false);
                                            }
                                            MediaManager.isPause = false;
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // 同一个消息,停止播放
                            else {
                                stopVoice();
                                MediaManager.isPause = false;
                            }
                        }
                        // 点击的不是同一个消息
                        else {
                            LogJJ.d(TAG, "111 m诶诶诶诶诶");
                            // Switching rows: both sides' icons are set back to their still
                            // drawables, then this bubble's icon animates and its clip plays.
                            MediaManager.isPause = true;

                            if (mAnimView != null) {
                                mAnimView.setBackgroundResource(R.drawable.v_anim3);
                                mAnimView = null;
                            }
                            if (mAnimViewOther != null) {
                                mAnimViewOther.setBackgroundResource(R.drawable.v_anim3_other);
                            }
                            // 播放当前视频,动画运行时,如果不想播放第一个,要恢复第一个的动画为最初状态
                            mAnimView = view.findViewById(R.id.id_recorder_anim);
                            mAnimView.setBackgroundResource(R.drawable.play_anim);
                            AnimationDrawable animation = (AnimationDrawable) mAnimView.getBackground();
                            animation.start();
                            // The tapped message is flagged as animating until its completion
                            // listener runs.
                            chatList.get(pos).setVideoAnim(true);
                            try {
                                JSONObject jsObj = new JSONObject(chatList.get(position).getContent());
                                String voicePath = jsObj.getString("voice_path");
                                LogJJ.d(TAG, "444 我的语音 mmm播放语音 mAnimView: " + mAnimView);
                                isPlayFinish = false;
                                MediaManager.playSound(voicePath, new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        LogJJ.d(TAG, "555 我的语音 mmm播放语音 mAnimView: " + mAnimView);
                                        isPlayFinish = true;
                                        if (mAnimView != null) {
                                            mAnimView.setBackgroundResource(R.drawable.v_anim3);
                                            chatList.get(pos).setVideoAnim(false);
                                        }
                                        MediaManager.isPause = false;
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Stored after the comparison above, so the next click is compared against
                        // this row.
                        recordPostion = pos;
                    }
                });
                // Own picture slots send the same three actions, extras and imageType values as
                // the other side.
                holderMe.me_pic_image1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.setAction("chat_click_width_pic");
                        intent.putExtra("position", position);
                        intent.putExtra("imagePath", chatList.get(position).getContent());
                        intent.putExtra("imageType", 1);
                        context.sendBroadcast(intent);
                    }
                });
                holderMe.me_pic_image2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.setAction("chat_click_height_pic");
                        intent.putExtra("position", position);
                        intent.putExtra("imagePath", chatList.get(position).getContent());
                        intent.putExtra("imageType", 2);
                        context.sendBroadcast(intent);
                    }
                });
                holderMe.me_pic_image3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.setAction("chat_click_width_height_pic");
                        intent.putExtra("position", position);
                        intent.putExtra("imagePath", chatList.get(position).getContent());
                        intent.putExtra("imageType", 3);
                        context.sendBroadcast(intent);
                    }
                });
                // The own row background sends chat_click_me_item with the position.
                holderMe.item_chat_me_rel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.putExtra("position", position);
                        intent.setAction("chat_click_me_item");
                        context.sendBroadcast(intent);
                    }
                });
            }
        }
    }

    /**
     * Returns 0 until setData supplies a list, so the RecyclerView shows no rows before then.
     */
    @Override
    public int getItemCount() {

        if (chatList != null) {
            return chatList.size();
        } else {
            return 0;
        }
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    /**
     * Turns bracketed tokens into inline images: each match of "[name]" is looked up as a drawable
     * resource of that name in this app's package and drawn 25 density-independent pixels square.
     * Example: "hi [smile]!" matches "[smile]" at 3..10 and looks up drawable "smile". A name with
     * no drawable makes getDrawable throw, and the catch then skips the final setText, so the
     * caller's text stays.
     */
    private void parseMessage(String text, TextView tv) {
        try {
            // 创建一个 SpannableStringBuilder对象
            SpannableStringBuilder sb = new SpannableStringBuilder(text);
            // 正则表达式比配字符串里是否含有表情，如： 我好[开心]啊
            String regex = "\\[(\\S+?)\\]";
            // 通过传入的正则表达式来生成一个pattern
            Pattern pattern = Pattern.compile(regex);
            // The non-greedy \S+? stops at the first closing bracket and rejects whitespace
            // inside, so "[a b]" is not matched while "[a][b]" gives two tokens.
            Matcher matcher = pattern.matcher(text);
            while (matcher.find()) {
                int start = matcher.start();
                int end = matcher.end();
                // 返回匹配到的字符串
                String token = matcher.group();
                // Strips the brackets: "[smile]" becomes "smile".
                String drawableName = token.substring(1, token.length() - 1);
                int resId = context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
                Drawable drawable = context.getResources().getDrawable(resId);
                // Density times 25: on a screen with density 3 the image is 75 pixels square.
                int expressionSize = (int) (context.getResources().getDisplayMetrics().density * 25);
                drawable.setBounds(0, 0, expressionSize, expressionSize);
                ImageSpan span = new ImageSpan(drawable);
                sb.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // The builder with its image spans replaces the view's text as BufferType.SPANNABLE.
            tv.setText(sb, TextView.BufferType.SPANNABLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the caller's list and rebinds every row; later changes to that list need another
     * notify call before they show.
     */
    public void setData(List<ChatMessage> chatList) {
        this.chatList = chatList;
        notifyDataSetChanged();
    }

    /**
     * 保存图片到相册
     */
    private void saveImage(Bitmap bmp, String path) {
        // 拿到文件名称
        String fileName = path.substring(picUrlPrefix.length(), path.length());
        // fileName, computed just above, is the path with its first picUrlPrefix.length()
        // characters removed; a path shorter than the prefix throws there.
        LogJJ.d(TAG, "after 保存图片到相册 fileName: " + fileName);
        // 保存图片的文件夹
        File appDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "test");
        // The "test" suffix is joined to the pictures directory path as text, giving a sibling
        // folder such as .../Picturestest rather than a subfolder; it is created when missing, and
        // nothing is written if creation fails.
        if (appDir.exists() || appDir.mkdirs()) {
            File file = new File(appDir, fileName);
            String absolutePath = file.getAbsolutePath();
            try {
                // The bitmap is written as JPEG at quality 100; a write failure is printed, yet
                // the media scanner is still notified below with the same path.
                FileOutputStream fos = new FileOutputStream(file);
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // 其次把文件插入到系统图库
            galleryAddPic(absolutePath, context);
            LogJJ.d(TAG, "保存图片到相册");
        }
    }

    /**
     * 添加到图库
     */
    private void galleryAddPic(String absolutePath, Context context) {
        // 如果想能在其他的app看到,设置的文件名称要和图片名称一致
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        // Announces a single file to the media scanner with ACTION_MEDIA_SCANNER_SCAN_FILE and a
        // file-scheme uri built from the path.
        File f = new File(absolutePath);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        // The broadcast goes through the application context in BaseApplication.mContext, not the
        // context parameter.
        BaseApplication.mContext.sendBroadcast(mediaScanIntent);
        LogJJ.d(TAG, "保存图片到相册 文件名: " + f.getPath());
    }

    /**
     * 通过文件路径获取到Uri（MediaStore）
     */
    private Uri getMediaUriFromPath(Context context, String path) {
        // Finds an image in the external MediaStore by display name only: the part after the last
        // "/" is matched, so "/a/b/c.jpg" looks up "c.jpg", and images sharing that name resolve
        // to whichever row the query returns first.
        Uri mediaUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = context.getContentResolver().query(mediaUri,
                null,
                MediaStore.Images.Media.DISPLAY_NAME + "= ?",
                new String[]{path.substring(path.lastIndexOf("/") + 1)}, null);
        Uri uri = null;
        // Returns null when no row matched; otherwise the first row's _ID is appended to the
        // images content uri.
        if (cursor.moveToFirst()) {
            uri = ContentUris.withAppendedId(
                    mediaUri,
                    cursor.getLong(cursor
                            .getColumnIndex(MediaStore.MediaColumns._ID)));
        }
        cursor.close();
        return uri;
    }

    /**
     * Stops the current clip and resets the shared play state: isPlayFinish is set so rebinding
     * does not restart an animation, and both icon references are cleared. Only the side named by
     * whitchVoice gets its icon set back to the still drawable; the other reference is dropped as
     * it is.
     */
    public void stopVoice() {
        LogJJ.d(TAG, "停止播放语音");
        MediaManager.pause();
        LogJJ.d(TAG, "12 12 12 mmm播放语音 mAnimView: " + mAnimView);
        MediaManager.isPause = false;
        // Set here so that the recordPostion check in onBindViewHolder no longer restarts an
        // animation on the next refresh.
        isPlayFinish = true;
        // 播放状态
        if (mAnimView != null) {
            // whitchVoice 0 means the last click was an own voice row, so mAnimView gets the still
            // v_anim3 drawable.
            if (whitchVoice == 0) {
                mAnimView.setBackgroundResource(R.drawable.v_anim3);
            }
            mAnimView = null;
        }
        // whitchVoice 1 means the last click was another user's voice row, so mAnimViewOther gets
        // the still v_anim3_other drawable.
        if (mAnimViewOther != null) {
            if (whitchVoice == 1) {
                mAnimViewOther.setBackgroundResource(R.drawable.v_anim3_other);
            }
            mAnimViewOther = null;
        }
    }

    /**
     * 自己
     */
    class MeViewHolder extends RecyclerView.ViewHolder {
        /**
         * Views of item_chat_me, each looked up once in the constructor so binding reaches them
         * directly.
         */
        public RelativeLayout item_chat_me_rel;
        public TextView chat_me_msg_text;
        public ImageView chat_me_msg_image;

        public ImageView chat_me_icon_image;
        public LinearLayout me_about_mask_ll;
        public TextView me_about_mask_text;
        public ImageView me_pic_image1;
        public ImageView me_pic_image2;
        public ImageView me_pic_image3;
        public ImageView me_pic_image1_place;
        public ImageView me_pic_image2_place;
        public ImageView me_pic_image3_place;

        public TextView chat_me_time_text;
        /**
         * Both loading indicators get the LineSpinFadeLoaderIndicator style in the constructor;
         * item_me_msg_loading then follows the message's showLoading flag during binding.
         */
        private AVLoadingIndicatorView item_me_msg_loading;
        private AVLoadingIndicatorView item_me_image_loading;
        private TextView pic_progress_text;
        private ImageView chat_me_voice_image;

        /**
         * The own voice bubble: its tag carries the row position and its width is set from the
         * duration, and the id_recorder_anim view inside it is what mAnimView points at while a
         * clip plays.
         */
        private RelativeLayout id_recorder_length;
        private TextView id_recorder_time;

        /**
         * Both loading views must exist in item_chat_me, since setIndicator is called on them
         * without a null check.
         */
        public MeViewHolder(View itemView) {
            super(itemView);
            id_recorder_time = (TextView) itemView.findViewById(R.id.id_recorder_time);
            id_recorder_length = (RelativeLayout) itemView.findViewById(R.id.id_recorder_length);
            item_chat_me_rel = (RelativeLayout) itemView.findViewById(R.id.item_chat_me_rel);
            chat_me_msg_text = (TextView) itemView.findViewById(R.id.chat_me_msg_text);
            chat_me_msg_image = (ImageView) itemView.findViewById(R.id.chat_me_msg_image);

            chat_me_icon_image = (ImageView) itemView.findViewById(R.id.chat_me_icon_image);
            me_about_mask_ll = (LinearLayout) itemView.findViewById(R.id.me_about_mask_ll);
            me_about_mask_text = (TextView) itemView.findViewById(R.id.me_about_mask_text);
            me_pic_image1 = (ImageView) itemView.findViewById(R.id.me_pic_image1);
            me_pic_image2 = (ImageView) itemView.findViewById(R.id.me_pic_image2);
            me_pic_image3 = (ImageView) itemView.findViewById(R.id.me_pic_image3);
            me_pic_image1_place = (ImageView) itemView.findViewById(R.id.me_pic_image1_place);
            me_pic_image2_place = (ImageView) itemView.findViewById(R.id.me_pic_image2_place);
            me_pic_image3_place = (ImageView) itemView.findViewById(R.id.me_pic_image3_place);
            chat_me_time_text = (TextView) itemView.findViewById(R.id.chat_me_time_text);
            item_me_msg_loading = (AVLoadingIndicatorView) itemView.findViewById(R.id.item_me_msg_loading);
            item_me_image_loading = (AVLoadingIndicatorView) itemView.findViewById(R.id.item_me_image_loading);
            chat_me_voice_image = (ImageView) itemView.findViewById(R.id.chat_me_voice_image);
            pic_progress_text = (TextView) itemView.findViewById(R.id.pic_progress_text);
            item_me_msg_loading.setIndicator("LineSpinFadeLoaderIndicator");
            item_me_image_loading.setIndicator("LineSpinFadeLoaderIndicator");
        }
    }

    /**
     * 别人
     */
    class OtherViewHolder extends RecyclerView.ViewHolder {
        /**
         * Views of item_chat_other, each looked up once in the constructor.
         */
        public RelativeLayout item_chat_other_rel;
        // 显示别人的昵称
        public TextView chat_other_name_text;
        // 是否为群主
        public TextView chat_other_idcard_text;
        public ImageView chat_other_sex_image;
        public LinearLayout chat_other_name_sex_idcard_ll;
        public TextView chat_other_time_text;

        public TextView chat_other_msg_text;
        public ImageView chat_other_msg_sanjiao_text;
        public ImageView chat_other_icon_image;
        public LinearLayout other_about_mask_ll;
        public TextView other_about_mask_text;
        public ImageView other_pic_image1;
        public ImageView other_pic_image2;
        public ImageView other_pic_image3;
        public ImageView other_pic_image1_place;
        public ImageView other_pic_image2_place;
        public ImageView other_pic_image3_place;
        /**
         * The other-side voice bubble: its tag carries the row position, and the
         * chat_other_recorder_anim view inside it is what mAnimViewOther points at while a clip
         * plays.
         */
        public RelativeLayout chat_other_recorder_ll;
        public View chat_other_recorder_anim;
        public TextView chat_other_recorder_time;
        /**
         * Unplayed marker, shown while the message's showVideoPoint flag is set.
         */
        public TextView chat_other_video_point;
        public ImageView chat_other_voice_sanjiao_image;

        public OtherViewHolder(View itemView) {
            super(itemView);
            chat_other_msg_text = (TextView) itemView.findViewById(R.id.chat_other_msg_text);
            chat_other_msg_sanjiao_text = (ImageView) itemView.findViewById(R.id.chat_other_msg_sanjiao_text);
            chat_other_icon_image = (ImageView) itemView.findViewById(R.id.chat_other_icon_image);
            other_about_mask_ll = (LinearLayout) itemView.findViewById(R.id.other_about_mask_ll);
            other_about_mask_text = (TextView) itemView.findViewById(R.id.other_about_mask_text);
            other_pic_image1 = (ImageView) itemView.findViewById(R.id.other_pic_image1);
            other_pic_image2 = (ImageView) itemView.findViewById(R.id.other_pic_image2);
            other_pic_image3 = (ImageView) itemView.findViewById(R.id.other_pic_image3);
            other_pic_image1_place = (ImageView) itemView.findViewById(R.id.other_pic_image1_place);
            other_pic_image2_place = (ImageView) itemView.findViewById(R.id.other_pic_image2_place);
            other_pic_image3_place = (ImageView) itemView.findViewById(R.id.other_pic_image3_place);
            chat_other_time_text = (TextView) itemView.findViewById(R.id.chat_other_time_text);
            item_chat_other_rel = (RelativeLayout) itemView.findViewById(R.id.item_chat_other_rel);
            chat_other_name_text = (TextView) itemView.findViewById(R.id.chat_other_name_text);
            chat_other_sex_image = (ImageView) itemView.findViewById(R.id.chat_other_sex_image);
            chat_other_idcard_text = (TextView) itemView.findViewById(R.id.chat_other_idcard_text);
            chat_other_name_sex_idcard_ll = (LinearLayout) itemView.findViewById(R.id.chat_other_name_sex_idcard_ll);
            chat_other_recorder_ll = (RelativeLayout) itemView.findViewById(R.id.chat_other_recorder_ll);
            chat_other_recorder_anim = itemView.findViewById(R.id.chat_other_recorder_anim);
            chat_other_recorder_time = (TextView) itemView.findViewById(R.id.chat_other_recorder_time);
            chat_other_video_point = (TextView) itemView.findViewById(R.id.chat_other_video_point);
            chat_other_voice_sanjiao_image = (ImageView) itemView.findViewById(R.id.chat_other_voice_sanjiao_image);

        }
    }

    /**
     * Callback for a click on a wide picture, receiving the clicked view.
     */
    public interface ImageWidthClickListener {
        void imageWidthClickListener(View view);
    }
    /**
     * Callback for a click on a tall picture, receiving the clicked view.
     */
    public interface ImageHeightClickListener {
        void imageHeightClickListener(View view);
    }

}
