/*
 * RecyclerView adapter that binds ChatHomeData entries into item_chat_list rows and passes row
 * taps to an ItemChatClickListener. setData swaps in a list and redraws every row.
 * onBindViewHolder fills each row from the item's fields, several of which arrive as numeric text
 * and are parsed before use. The adapter is itself the click handler: each row container is tagged
 * with its position, so the listener can tell which row was tapped from the view it receives.
 */
package com.soldetra.jiaojiao.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.soldetra.jiaojiao.R;
import com.soldetra.jiaojiao.chat.bean.ChatHomeData;
import com.soldetra.jiaojiao.util.DateUtilsNew;

import java.util.List;

/**
 * 自定义适配器
 */
public class ChatListAdapter extends RecyclerView.Adapter<ChatListAdapter.MyViewHolder> implements View.OnClickListener {
    private final String TAG = getClass().getName();
    private Context context;
    private LayoutInflater mInflater;
    private List<ChatHomeData> chatList;
    private ItemChatClickListener itemChatClickListener;
    /**
     * chatList stays null until setData, and getItemCount reports 0 until then.
     */
    public ChatListAdapter(Context context, ItemChatClickListener itemChatClickListener) {
        this.context = context;
        this.itemChatClickListener = itemChatClickListener;
        mInflater = LayoutInflater.from(this.context);
    }

    //绑定item_chat_list.xml
    @NonNull
    @Override
    public ChatListAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Inflated against the parent with attachToRoot false, so the row gets the RecyclerView's
        // layout params without being added to it.
        return new MyViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_chat_list, viewGroup, false));
    }

    /**
     * Only called for positions below getItemCount, which is 0 while chatList is null, so chatList
     * is set whenever this runs.
     */
    public void onBindViewHolder(@NonNull final ChatListAdapter.MyViewHolder myViewHolder, final int position) {
        ChatHomeData item = chatList.get(position);
        if (item != null) {
            if (item.getUserList() != null) {
                // Shows the member count followed by a fixed label; for example, 5 gives "5位成员".
                myViewHolder.hp_msg_text.setText(item.getUserList()+"位成员");
                if (item.getType() != null) {
                    // type must be numeric text: 1 selects chat_item_yuan_hongse as the dot
                    // background, and any other number selects chat_item_yuan_lvse.
                    if (Integer.parseInt(item.getType()) == 1) {
                        myViewHolder.hp_tips_point_view.setBackground(context.getResources().getDrawable(R.drawable.chat_item_yuan_hongse));
                    } else {
                        myViewHolder.hp_tips_point_view.setBackground(context.getResources().getDrawable(R.drawable.chat_item_yuan_lvse));
                    }
                }
            }
            if (item.getPic() != null) {
                Glide.with(context).load(item.getPic()).crossFade().into(myViewHolder.hp_only_one_image);
            } else {
                // Without a picture, any pending load into the recycled image view is cleared, so
                // another chat's image does not appear in it.
                Glide.clear(myViewHolder.hp_only_one_image);
            }
            if (item.getTitle() != null) {
                myViewHolder.hp_title_text.setText(item.getTitle());
            } else {
                myViewHolder.hp_title_text.setText("");
            }
            if(item.getCreateTime()!=null){
                // createTime must be a number in text form; it is parsed as a long and formatted
                // by DateUtilsNew.
                myViewHolder.hp_time_text.setText(DateUtilsNew.getNewChatTime(Long.parseLong(item.getCreateTime())));
            }
            if (item.getCircleFriend() != null) {
                // circleFriend 1 shows the label. INVISIBLE keeps the label's space, so the row
                // layout does not shift between items.
                if (Integer.parseInt(item.getCircleFriend()) == 1) { //圈友
                    myViewHolder.hp_come_where_text.setVisibility(View.VISIBLE);
                } else {
                    myViewHolder.hp_come_where_text.setVisibility(View.INVISIBLE);
                }
            }
            // A positive count shows both the count label and the dot; for example, "3" gives
            // [3条]. A null, zero or negative count hides both with GONE. The text must be numeric.
            if (item.getCount() != null && Integer.parseInt(item.getCount()) > 0) {
                myViewHolder.hp_member_text.setText("[" + item.getCount() + "条]");
                myViewHolder.hp_member_text.setVisibility(View.VISIBLE);
                myViewHolder.hp_tips_point_view.setVisibility(View.VISIBLE);
            } else {
                myViewHolder.hp_member_text.setVisibility(View.GONE);
                myViewHolder.hp_tips_point_view.setVisibility(View.GONE);
            }
            if (item.getSex() != null) {
                // sex 0 picks chat_nan, and any other number picks chat_nv.
                if (Integer.parseInt(item.getSex()) == 0) {
                    myViewHolder.hp_sex_image.setImageResource(R.drawable.chat_nan);
                } else {
                    myViewHolder.hp_sex_image.setImageResource(R.drawable.chat_nv);
                }
            }
        }
        // The tag holds the position as of this bind, and onClick passes the view on, so the
        // listener reads the tag to find its item.
        myViewHolder.item_chat_rel.setOnClickListener(this);
        myViewHolder.item_chat_rel.setTag(position);
    }

    public int getItemCount() {
        if (chatList != null) {
            return chatList.size();
        } else {
            return 0;
        }
    }

    /**
     * Positions are used as ids.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Keeps the caller's list object itself, so later changes to that list appear only after
     * another notify call.
     */
    public void setData(List<ChatHomeData> chatList) {
        this.chatList = chatList;
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Only the row container is handled; the listener gets the tapped view, whose tag is the
        // row position.
        switch (v.getId()) {
            case R.id.item_chat_rel:
                itemChatClickListener.itemChatClickListener(v);
                break;
        }
    }

    //自定义viewHolder,绑定item_chat_list.xml中的控件
    class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView hp_only_one_image;
        public ImageView hp_sex_image;
        public TextView hp_title_text;
        public TextView hp_member_text;
        public TextView hp_msg_text;
        public TextView hp_come_where_text;
        public TextView hp_time_text;
        public View hp_tips_point_view;
        private RelativeLayout item_chat_rel;


        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            item_chat_rel = (RelativeLayout) itemView.findViewById(R.id.item_chat_rel);
            hp_only_one_image = (ImageView) itemView.findViewById(R.id.hp_only_one_image);
            hp_sex_image = (ImageView) itemView.findViewById(R.id.hp_sex_image);
            hp_title_text = (TextView) itemView.findViewById(R.id.hp_title_text);
            hp_time_text = (TextView) itemView.findViewById(R.id.hp_time_text);
            hp_member_text = (TextView) itemView.findViewById(R.id.hp_member_text);
            hp_msg_text = (TextView) itemView.findViewById(R.id.hp_msg_text);
            hp_come_where_text = (TextView) itemView.findViewById(R.id.hp_come_where_text);
            hp_tips_point_view = (View) itemView.findViewById(R.id.hp_tips_point_view);
        }
    }

    //监听接口
    public interface ItemChatClickListener {
        void itemChatClickListener(View view);
    }
}
