/*
 * Fills member list rows with an avatar, a sex icon and a nickname, and tracks swipe-to-reveal
 * rows. mOpenedSil records open swipe layouts: when a row starts to open or finishes opening,
 * every recorded layout is closed first, and a closed row removes itself. Long-pressing a row
 * broadcasts "member_remove_receiver" with the row position and the nickname.
 */
package com.soldetra.jiaojiao.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import cn.bingoogolapple.androidcommon.adapter.BGAAdapterViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;
import cn.bingoogolapple.swipeitemlayout.BGASwipeItemLayout;

import com.bumptech.glide.Glide;
import com.soldetra.jiaojiao.R;
import com.soldetra.jiaojiao.bean.group.member.MemberData;
import com.soldetra.jiaojiao.custom.GlideCircleTransform;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 功      能: 群成员列表adapter
 * 使用说明: 滑动删除或者修改对应成员
 */

public class MemberListAdapter extends BGAAdapterViewAdapter<MemberData> implements View.OnClickListener{
    private final String TAG = this.getClass().getName();
    private Context context;
    /**
     * Swipe layouts currently open; both close methods empty it after closing each one.
     */
    private List<BGASwipeItemLayout> mOpenedSil = new ArrayList<>();

    public MemberListAdapter(Context context) {
        super(context, R.layout.item_member_list);
        this.context = context;
    }

    @Override
    protected void setItemChildListener(BGAViewHolderHelper viewHolderHelper) {
        // Gives each row's swipe layout a delegate that keeps mOpenedSil in step with what is
        // open.
        BGASwipeItemLayout swipeItemLayout = viewHolderHelper.getView(R.id.sil_item_bgaswipe_root);
        swipeItemLayout.setDelegate(new BGASwipeItemLayout.BGASwipeItemLayoutDelegate() {
            @Override
            public void onBGASwipeItemLayoutOpened(BGASwipeItemLayout swipeItemLayout) {
                // Closes the others before adding this row, so the new row is never closed by its
                // own call.
                closeOpenedSwipeItemLayoutWithAnim();
                mOpenedSil.add(swipeItemLayout);
            }

            @Override
            public void onBGASwipeItemLayoutClosed(BGASwipeItemLayout swipeItemLayout) {
                mOpenedSil.remove(swipeItemLayout);
            }

            @Override
            public void onBGASwipeItemLayoutStartOpen(BGASwipeItemLayout swipeItemLayout) {
                closeOpenedSwipeItemLayoutWithAnim();
            }
        });

        // Delete clicks and long clicks go to the base adapter's item-child listeners; this
        // class's onClick does nothing for that id.
        viewHolderHelper.setItemChildClickListener(R.id.tv_item_bgaswipe_delete);
        viewHolderHelper.setItemChildLongClickListener(R.id.tv_item_bgaswipe_delete);
    }

    @Override
    public void fillData(BGAViewHolderHelper helper, final int position, final MemberData model) {
        // headPic is a JSON object string with "pic_path". An empty, missing or unparsable value
        // shows no avatar: the recycled row's image and its pending load are cleared first.
        Glide.clear((ImageView)helper.getView(R.id.item_member_avatar_image));
        if(model.getHeadPic() != null){
            if(model.getHeadPic().length() > 0){
                try {
                    JSONObject jsonObject = new JSONObject(model.getHeadPic());
                    String pic_path = jsonObject.getString("pic_path");
                    if(pic_path != null){
                        if(pic_path.length() > 0){
                            Glide.with(context)
                                    .load(pic_path)
                                    .centerCrop()
                                    .transform(new GlideCircleTransform(context))
                                    .into((ImageView)helper.getView(R.id.item_member_avatar_image));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // A null sex shows the same icon as any non-zero value.
        if(model.getSex() != null){
            if(Integer.parseInt(model.getSex()) == 0){
                ((ImageView)helper.getView(R.id.item_member_sex_image)).setImageResource(R.drawable.member_nan_new);

            }else{
                ((ImageView)helper.getView(R.id.item_member_sex_image)).setImageResource(R.drawable.member_nv_new);;
            }
        }else{
            ((ImageView)helper.getView(R.id.item_member_sex_image)).setImageResource(R.drawable.member_nv_new);;
        }
        // A null nickname leaves the recycled row's text in place.
        if(model.getNickName() != null){
            helper.setText(R.id.item_member_name_text, model.getNickName());
        }

        // 长按
        BGASwipeItemLayout swipeItemLayout = helper.getView(R.id.sil_item_bgaswipe_root);
        // Replaced on every bind so it reports the current position and model. It returns false,
        // so the long press is not marked as consumed.
        swipeItemLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Intent mIntent = new Intent();
                mIntent.putExtra("position",position);
                mIntent.putExtra("member_name",model.getNickName());
                mIntent.setAction("member_remove_receiver");
                context.sendBroadcast(mIntent);
                return false;
            }
        });
    }

    /**
     * 关闭所有打开的item
     */
    public void closeOpenedSwipeItemLayoutWithAnim() {
        for (BGASwipeItemLayout sil : mOpenedSil) {
            // Animates each open row shut; closeOpenedSwipeItemLayout below closes them with no
            // animation.
            sil.closeWithAnim();
        }
        mOpenedSil.clear();
    }

    public void closeOpenedSwipeItemLayout() {
        for (BGASwipeItemLayout sil : mOpenedSil) {
            sil.close();
        }
        mOpenedSil.clear();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_item_bgaswipe_delete:
                break;
        }
    }
}
