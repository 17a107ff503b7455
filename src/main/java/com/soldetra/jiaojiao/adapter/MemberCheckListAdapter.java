/*
 * Binds member review records to RecyclerView rows, each showing an avatar, a sex icon, a
 * nickname, a date, the applicant's text, an optional picture and a status button. Tapping the
 * button on a pending row (status 2) sends an approval request through OkHttpUtil. Its result
 * comes back as a message on the adapter's Handler, which on code 0 marks the row at recordPos as
 * passed ("0") and redraws the list. recordPos is shared between the click and the handler, so the
 * handler updates the row of the most recent tap. Picture taps go out as a broadcast and avatar
 * taps start MinePageActivity.
 */
package com.soldetra.jiaojiao.adapter;

import com.soldetra.jiaojiao.net.APIUrl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.soldetra.jiaojiao.R;
import com.soldetra.jiaojiao.activity.MinePageActivity;
import com.soldetra.jiaojiao.bean.MsgCode;
import com.soldetra.jiaojiao.bean.group.check.MemberCheckData;
import com.soldetra.jiaojiao.custom.GlideCircleTransform;
import com.soldetra.jiaojiao.custom.xrefresh.recyclerview.BaseRecyclerAdapter;
import com.soldetra.jiaojiao.net.OkHttpUtil;
import com.soldetra.jiaojiao.storage.ShareParam;
import com.soldetra.jiaojiao.util.CustomToast;
import com.soldetra.jiaojiao.util.DateUtils;
import com.soldetra.jiaojiao.util.LogJJ;
import com.github.chrisbanes.photoview.PhotoView;
import com.github.chrisbanes.photoview.PhotoViewAttacher;

import java.util.List;

import org.json.JSONObject;

/**
 * 功      能: 标签审核列表适配器
 * 使用说明: 标签审核列表的适配器
 */

public class MemberCheckListAdapter extends BaseRecyclerAdapter<MemberCheckListAdapter.SimpleAdapterViewHolder> {

    /**
     * The `what` code given to the request and matched in the handler, so the handler can tell
     * which response arrived.
     */
    private static final int UPDATEGROUPTAG_AGUDITBYID = 125;

    private final String TAG = getClass().getName();
    private Context context;
    private List<MemberCheckData> list;
    private OnItemClickListener mClickListener;
    /**
     * Overwritten on every bind, so it holds the status of the last row bound rather than of any
     * particular row; updateGroupTagAuditById uses its own parameter of the same name.
     */
    private int passTypeValue;  // 审核状态(0已通过,1已拒绝,2待审核,3已过期)
    /**
     * Set to the row's bound position on every accept-button tap, and read later by the handler
     * when the response arrives.
     */
    private int recordPos; // 记录需要刷新的项目

    public MemberCheckListAdapter(List<MemberCheckData> list, Context context){
        this.list = list;
        this.context = context;
    }

    /**
     * Keeps the caller's list reference and redraws every row.
     */
    public void setData(List<MemberCheckData> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public SimpleAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType,boolean isItem) {
        // attachToRoot is false because RecyclerView attaches the row itself; the holder takes
        // mClickListener as it is at this moment.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mermber_check, parent, false);
        return new SimpleAdapterViewHolder(v, viewType, true,mClickListener);
    }


    @Override
    public void onBindViewHolder(SimpleAdapterViewHolder holder, final int position,boolean isItem) {
        LogJJ.d(TAG,"MemberCheckListAdapter position="+position);
        final MemberCheckData memberCheckData = list.get(position);
        if(memberCheckData != null){
            if(memberCheckData.getAuditStatus() != null){
                // Status 0 shows passed, 1 refused, 2 pending (an "accept" label with the active
                // background), and 3 expired. Any other number leaves the button as the recycled
                // row had it.
                if(Integer.parseInt(memberCheckData.getAuditStatus()) == 0){
                    holder.item_member_check_accept_text.setText("已通过");
                    holder.item_member_check_accept_text.setBackgroundResource(R.drawable.circle_textview_tianlan_bg_10_qianse);
                    passTypeValue = 0 ;
                }else if(Integer.parseInt(memberCheckData.getAuditStatus()) == 1){
                    holder.item_member_check_accept_text.setText("已拒绝");
                    holder.item_member_check_accept_text.setBackgroundResource(R.drawable.circle_textview_tianlan_bg_10_qianse);
                    passTypeValue = 1 ;
                }else if(Integer.parseInt(memberCheckData.getAuditStatus()) == 2){
                    holder.item_member_check_accept_text.setText("接受");
                    holder.item_member_check_accept_text.setBackgroundResource(R.drawable.textview_moni_button_tianlan_bg);
                    passTypeValue = 2 ;
                }else if(Integer.parseInt(memberCheckData.getAuditStatus()) == 3){
                    holder.item_member_check_accept_text.setText("已过期");
                    holder.item_member_check_accept_text.setBackgroundResource(R.drawable.circle_textview_tianlan_bg_10_qianse);
                    passTypeValue = 3 ;
                }
            }
            // 头像
            if(memberCheckData.getHeadPic() != null){
                try {
                    // headPic is a JSON object string holding "pic_path"; if parsing fails the
                    // exception is printed and no avatar is loaded.
                    JSONObject jsonObject = new JSONObject(memberCheckData.getHeadPic());
                    String pic_path = jsonObject.getString("pic_path");
                    Glide.with(context)
                            .load(pic_path)
                            .centerCrop()
                            .transform(new GlideCircleTransform(context))
                            .into(holder.item_member_check_avatar_image);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // 内容图片
            if(memberCheckData.getPic() != null){
                if(memberCheckData.getPic().length() > 0){
                    holder.item_member_check_content_image.setVisibility(View.VISIBLE);
                    Glide.with(context)
                            .load(memberCheckData.getPic())
                            .into(holder.item_member_check_content_image);
                }else{
                    holder.item_member_check_content_image.setVisibility(View.GONE);
                }
            }

            // 性别
            if (memberCheckData.getSex() != null) {
                // "0" picks one icon; every other number picks the other.
                if(Integer.parseInt(memberCheckData.getSex()) == 0){
                    holder.item_member_check_sex_image.setImageResource(R.drawable.member_nan_new);
                }else{
                    holder.item_member_check_sex_image.setImageResource(R.drawable.member_nv_new);
                }
            }
            // 昵称
            if(memberCheckData.getNickName() != null){
                holder.item_member_check_nickname_text.setText(memberCheckData.getNickName());
            }
            // 日期
            if (memberCheckData.getCreateTime() != null) {
                holder.item_member_check_date_text.setText((DateUtils.timePokeToStrYMD(memberCheckData.getCreateTime())));
            }
            // 内容
            if(memberCheckData.getApplyExplain() != null){
                if(memberCheckData.getApplyExplain().length() > 0){
                    holder.item_member_check_content_text.setVisibility(View.VISIBLE);
                    holder.item_member_check_content_text.setText(memberCheckData.getApplyExplain());
                }else{
                    holder.item_member_check_content_text.setVisibility(View.GONE);
                }
            }
            // 接受申请(仅待审核状态可操作)
            holder.item_member_check_accept_text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogJJ.d(TAG,"accpet position="+position);
                    recordPos = position;
                    // Only a pending row sends a request, always with auditStatus 0; on other rows
                    // the tap only updates recordPos.
                    if(Integer.parseInt(memberCheckData.getAuditStatus()) == 2){
                        // 请求通过邀请申请
                        updateGroupTagAuditById(memberCheckData.getId(),0);
                    }
                }
            });

            // 查看大图
            holder.item_member_check_content_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogJJ.d(TAG,"tupian position="+position);
                    Intent intent = new Intent();
                    // The adapter only sends the broadcast; showing the picture is up to any
                    // receiver registered for "see_big_pic".
                    intent.setAction("see_big_pic");
                    intent.putExtra("picURL",memberCheckData.getPic());
                    context.sendBroadcast(intent);
                }
            });

            // 点击小头像
            holder.item_member_check_avatar_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogJJ.d(TAG,"点击头像 position="+position);
                    Intent intent = new Intent();
                    // Opens MinePageActivity with the applicant's id under "userID".
                    intent.putExtra("userID",memberCheckData.getUserId());
                    intent.setClass(context, MinePageActivity.class);
                    context.startActivity(intent);
                }
            });


        }
    }

    @Override
    public int getAdapterItemViewType(int position) {
        // Uses the list size as the view type, so all rows share one type for a given list (5
        // items → type 5). onCreateViewHolder ignores the type.
        if(list != null && list.size() > 0){
            return list.size();
        }
        return 0;
    }

    @Override
    public int getAdapterItemCount() {
        // Requires a non-null list, because size() on null throws.
        return list.size();
    }


    @Override
    public SimpleAdapterViewHolder getViewHolder(View v) {
        // Builds a holder with view type 0 and the listener that is current at this call.
        return new SimpleAdapterViewHolder(v, 0, true,mClickListener);
    }

    // 增加一条数据
    public void insert(final MemberCheckData mMemberCheckData, int position) {
        // Delegates to the base adapter's helper, working on this adapter's list.
        insert(list, mMemberCheckData, position);
    }

    // 移除一条数据
    public void remove(int position) {
        remove(list, position);
    }

    // 清空数据
    public void clear() {
        clear(list);
    }

    public MemberCheckData getItem(int position){
        // Positions at or past the end give null; a negative position still reaches list.get and
        // throws.
        if(position < list.size()){
            return list.get(position);
        }else{
            return null;
        }
    }

    /**
     * Looks up each row's views once so binding does not search the view tree again.
     */
    public class SimpleAdapterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public ImageView item_member_check_avatar_image;
        public ImageView item_member_check_sex_image;
        public TextView item_member_check_nickname_text;
        public TextView item_member_check_date_text;
        public TextView item_member_check_accept_text;
        public TextView item_member_check_content_text;
        public ImageView item_member_check_content_image;
        public PhotoViewAttacher photoViewAttacher;
        public PhotoView item_member_check_photoview;
        private OnItemClickListener mListener;

        public SimpleAdapterViewHolder(View view, int viewType, boolean isItem,MemberCheckListAdapter.OnItemClickListener listener) {
            super(view);
            init(view, viewType, isItem);
            mListener = listener;
            // The row is clickable only if a listener was set before this holder was built.
            if (listener != null) {
                view.setOnClickListener(this);
            }
        }

        private void init(View view, int viewType, boolean isItem) {
            item_member_check_avatar_image = (ImageView) view.findViewById(R.id.item_member_check_avatar_image);
            item_member_check_sex_image = (ImageView) view.findViewById(R.id.item_member_check_sex_image);
            item_member_check_nickname_text = (TextView) view.findViewById(R.id.item_member_check_nickname_text);
            item_member_check_date_text = (TextView) view.findViewById(R.id.item_member_check_date_text);
            item_member_check_accept_text = (TextView) view.findViewById(R.id.item_member_check_accept_text);
            item_member_check_content_text = (TextView) view.findViewById(R.id.item_member_check_content_text);
            item_member_check_content_image = (ImageView) view.findViewById(R.id.item_member_check_content_image);
            item_member_check_photoview = (PhotoView) view.findViewById(R.id.item_member_check_photoview);
        }

        @Override
        public void onClick(View v) {
            // Registered only when a listener was set before this holder was created.
            mListener.onItemClick(v, getPosition());
        }
    }

    /**
     * 布局被点击的监听器
     */
    public static interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

    /**
     * 对外提供设置监听的方法
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        // Only holders created after this call receive the listener.
        mClickListener = listener;
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what){
                case UPDATEGROUPTAG_AGUDITBYID:   // 通过请求
                    MsgCode mMsgCode = (MsgCode)msg.obj;
                    if(mMsgCode != null){
                        if(mMsgCode.getCode() != null){
                            // Success is only code 0. The toast and row update happen only when
                            // msg is also non-null.
                            int code = Integer.parseInt(mMsgCode.getCode());
                            if(code == 0){
                                if(mMsgCode.getMsg() != null){
                                    CustomToast.showToast(context, mMsgCode.getMsg());
                                    // 重新刷新数据
                                    list.get(recordPos).setAuditStatus("0");
                                    notifyDataSetChanged();
                                }
                            }
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Sends the audit id, the signed-in user's id and the status as a string (0 → "0"), using the
     * token from ShareParam. The three key names are matched to the three values in the same
     * order.
     */
    private void updateGroupTagAuditById(String auditId,int passTypeValue){
        // 群成员审核接口
        OkHttpUtil.getInstance().updateGroupTagAuditById(APIUrl.UPDATE_GROUP_TAG_AUDIT_BY_ID,
                handler,MsgCode.class,UPDATEGROUPTAG_AGUDITBYID,
                ShareParam.getStringParam(context,"user_token"),
                "auditId","userId","auditStatus",auditId,ShareParam.getStringParam(context,"user_id"),passTypeValue+"");
    }
}
