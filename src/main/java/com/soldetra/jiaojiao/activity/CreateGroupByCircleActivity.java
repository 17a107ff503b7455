/*
 * Lets the user write a broadcast message for a circle and send it to the circle's members. On
 * setup it asks the server for the first page of members, up to 10, and the shared handler shows
 * avatars for the first four of them. The create button checks the text, shows the sending
 * animation and posts the message. The handler then either shows success and closes after two
 * seconds, or hides the sending views and shows an error. Whether broadcast_gif_rel is visible is
 * the shared state that tells the error branch a send is in progress.
 */
package com.soldetra.jiaojiao.activity;

import com.soldetra.jiaojiao.net.APIUrl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.soldetra.jiaojiao.R;
import com.soldetra.jiaojiao.base.BaseActivity;
import com.soldetra.jiaojiao.base.BaseApplication;
import com.soldetra.jiaojiao.bean.group.detail.CircleCreateSquare;
import com.soldetra.jiaojiao.bean.group.member.Member;
import com.soldetra.jiaojiao.custom.GlideCircleTransform;
import com.soldetra.jiaojiao.net.ConstantUtils;
import com.soldetra.jiaojiao.net.OkHttpUtil;
import com.soldetra.jiaojiao.storage.ShareParam;
import com.soldetra.jiaojiao.util.CustomToast;
import com.soldetra.jiaojiao.util.LogJJ;

import org.json.JSONObject;

public class CreateGroupByCircleActivity extends BaseActivity {
    /**
     * Read from the "groupID" extra and sent as the groupTagId value in both the member request
     * and the send request.
     */
    private String groupID;
    private Context context;
    /**
     * Kept as a string and shown as it is; if the extra is missing, string concatenation shows
     * "null 人".
     */
    private String circleCount;
    private TextView group_cancel;
    private TextView group_create;
    private EditText group_topic_edit;

    private ImageView gpc_ll_img1;
    private ImageView gpc_ll_img2;
    private ImageView gpc_ll_img3;
    private ImageView gpc_ll_img4;

    private TextView people_num_text;
    private RelativeLayout group_msg_pop_rel;
    private TextView group_msg_pop_text;

    private ImageView send_broadcast_image;
    private RelativeLayout broadcast_gif_rel;
    private TextView broadcast_gif_text;
    private LinearLayout broadcast_gif_alert_text;
    private TextView broadcast_count_text;
    /**
     * A message code used only inside this class, posted with a delay after a successful send; it
     * is handled in the same switch as the ConstantUtils codes.
     */
    private final int FINISH_THIS_ACTIVITY=300;

    private RelativeLayout create_group_circle_rel;

    @Override
    public void setContentLayout(Bundle savedInstanceState) {
        setStatusBarStyle();
        setContentView(R.layout.activity_create_group_by_circle);
        context=this;
    }

    @Override
    public void dealLogicBeforeInitView() {
        groupID=getIntent().getStringExtra("groupID");
        circleCount=getIntent().getStringExtra("circleCount");
    }

    @Override
    public void initView() {
        group_cancel=findViewById(R.id.group_cancel);
        group_create=findViewById(R.id.group_create);
        group_topic_edit=findViewById(R.id.group_topic_edit);
        gpc_ll_img1=findViewById(R.id.gpc_ll_img1);
        gpc_ll_img2=findViewById(R.id.gpc_ll_img2);
        gpc_ll_img3=findViewById(R.id.gpc_ll_img3);
        gpc_ll_img4=findViewById(R.id.gpc_ll_img4);
        people_num_text=findViewById(R.id.people_num_text);
        group_msg_pop_rel=findViewById(R.id.group_msg_pop_rel);
        group_msg_pop_text=findViewById(R.id.group_msg_pop_text);
        broadcast_gif_rel=findViewById(R.id.broadcast_gif_rel);
        send_broadcast_image=findViewById(R.id.send_broadcast_image);
        broadcast_gif_text=findViewById(R.id.broadcast_gif_text);
        broadcast_gif_alert_text=findViewById(R.id.broadcast_gif_alert_text);
        broadcast_count_text=findViewById(R.id.broadcast_count_text);
        create_group_circle_rel=findViewById(R.id.create_group_circle_rel);
    }

    @Override
    public void dealLogicAfterInitView() {
        // This needs initView to have run already, because the request's reply and the lines below
        // use the view fields.
        getUsersByGroupTagId();
        people_num_text.setText(circleCount+" 人");
        group_cancel.setOnClickListener(this);
        group_create.setOnClickListener(this);
        group_msg_pop_rel.setOnClickListener(this);
        create_group_circle_rel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.group_cancel:{
                finish();
                break;
            }
            case R.id.group_create:{
                // Only a completely empty field is rejected; text made of spaces passes, and the
                // text is sent without trimming.
                if(group_topic_edit.getText().toString().length()==0){
                    CustomToast.showToast(context,"请填写圈子广播的内容");
                    return;
                }
                createSquareByGroupTagId();
                break;
            }
            case R.id.create_group_circle_rel:{
                // Tapping the background hides the soft keyboard; any failure while looking up the
                // input service is only logged.
                try{
                    InputMethodManager imm = (InputMethodManager) BaseApplication.mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(group_topic_edit.getWindowToken(), 0);
                }catch(Exception e){
                    e.printStackTrace();
                }
                break;
            }

            default:break;
        }
    }

    /**
     * Shows one member's avatar, cropped to a circle, in the given slot; number is the member's
     * index in member.getData().
     */
    private void initAvatar(Member member,int number,ImageView imageView) {
        // The slot is made visible before parsing, so a bad head picture still shows the empty
        // slot.
        imageView.setVisibility(View.VISIBLE);
        try {
            // headPic holds a JSON string whose "pic_path" field is the image URL; a parse error
            // or a missing key throws and is only logged.
            String head_pic=member.getData().get(number).getHeadPic();
            JSONObject jsonObject=new JSONObject(head_pic);
            String picPath=jsonObject.getString("pic_path");
            LogJJ.d(TAG,"圈子 picPath: "+picPath);
            Glide.with(context)
                    .load(picPath)
                    .centerCrop()
                    .transform(new GlideCircleTransform(context))
                    .into(imageView);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @SuppressLint("HandlerLeak")
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                // Fired 2000 ms after a successful send; it hides the sending views and closes the
                // screen.
                case FINISH_THIS_ACTIVITY:{
                    send_broadcast_image.setVisibility(View.GONE);
                    broadcast_gif_rel.setVisibility(View.GONE);
                    finish();
                    break;
                }
                // member list of the circle
                case ConstantUtils.GET_USERS_BY_GROUP_TAG_ID: {
                    Member members = (Member) msg.obj;
                    if(members!=null&&members.getData()!=null){
                        // Each slot is filled only if that index exists. For example, three
                        // members fill img1 to img3 and leave img4 untouched. Members after the
                        // fourth are never shown, even though the request asks for up to 10.
                        if(members.getData().size()>0){
                            initAvatar(members,0,gpc_ll_img1);
                        }
                        if(members.getData().size()>1){
                            initAvatar(members,1,gpc_ll_img2);
                        }
                        if(members.getData().size()>2){
                            initAvatar(members,2,gpc_ll_img3);
                        }
                        if(members.getData().size()>3){
                            initAvatar(members,3,gpc_ll_img4);
                        }
                    }
                    break;
                }
                // result of creating the broadcast
                case ConstantUtils.CREATE_SQUARE_BY_GROUP_TAG_ID:{
                    CircleCreateSquare square=(CircleCreateSquare)msg.obj;
                    // A reply that comes after the screen was closed has nothing left to show.
                    if(square!=null&&square.getCode()!=null&&!isDestroyed()){
                        // Only code "0" counts as success; any other code hides the sending state
                        // and shows the server's message.
                        if(Integer.parseInt(square.getCode())==0){
                            square.getMsg();
                            // On success the animated GIF is replaced by a static image and the
                            // alert text showing the circle count takes the place of the sending
                            // text.
                            Glide.with(context).load(R.drawable.send_broadcast_static).crossFade().into(send_broadcast_image);
                            broadcast_count_text.setText(" "+circleCount+" ");
                            broadcast_gif_text.setVisibility(View.GONE);
                            broadcast_gif_alert_text.setVisibility(View.VISIBLE);
                            // The two-second delay keeps the success state on screen before the
                            // screen closes.
                            handler.sendEmptyMessageDelayed(FINISH_THIS_ACTIVITY,2000);
                        }else{
                            send_broadcast_image.setVisibility(View.GONE);
                            broadcast_gif_rel.setVisibility(View.GONE);
                            CustomToast.showToast(context,square.getMsg());
                        }
                    }
                    break;
                }
                // a failed call, for the member list or the send; only a send shows the sending state
                case ConstantUtils.ERROR_404:{
                    // Only the send request makes this layout visible, so a failed member request
                    // leaves the screen unchanged here.
                    if(broadcast_gif_rel.getVisibility()==View.VISIBLE){
                        send_broadcast_image.setVisibility(View.GONE);
                        broadcast_gif_rel.setVisibility(View.GONE);
                        CustomToast.showToast(context,"发送失败,请重试");
                    }
                    break;
                }
                default:break;
            }
        }
    };

    /**
     * Puts the screen in the sending state first, then posts the request. The order matters
     * because the ERROR_404 branch decides from that state whether to report a failed send.
     */
    private void createSquareByGroupTagId(){
        send_broadcast_image.setVisibility(View.VISIBLE);
        Glide.with(context).load(R.drawable.send_broadcast).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(send_broadcast_image); // SOURCE 表示缓存原始图片，RESULT 表示缓存转换后的图片
        broadcast_gif_rel.setVisibility(View.VISIBLE);
        broadcast_gif_text.setVisibility(View.VISIBLE);
        broadcast_gif_alert_text.setVisibility(View.GONE);
        // The key names "groupTagId", "userId" and "message" are followed by their values in the
        // same order: groupID, the stored user_id and the text from the edit field. The stored
        // user_token is passed as well.
        OkHttpUtil.getInstance().createSquareByGroupTagId(APIUrl.CREATE_SQUARE_BY_GROUP_TAG_ID,handler,CircleCreateSquare.class,ConstantUtils.CREATE_SQUARE_BY_GROUP_TAG_ID,
                ShareParam.getStringParam(context, "user_token"), "groupTagId", "userId", "message",groupID,ShareParam.getStringParam(context, "user_id"),group_topic_edit.getText().toString());
    }

    /**
     * Asks for page 1 with a page size of "10"; the reply comes back to the handler as
     * GET_USERS_BY_GROUP_TAG_ID.
     */
    public void getUsersByGroupTagId(){
        OkHttpUtil.getInstance().getUsersByGroupTagId(APIUrl.GET_USERS_BY_GROUP_TAG_ID,handler,Member.class,ConstantUtils.GET_USERS_BY_GROUP_TAG_ID,
                ShareParam.getStringParam(context, "user_token"), "groupTagId", "pageNum", "pageSize",groupID,1,"10");
    }
}
