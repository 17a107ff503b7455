/*
 * Fills swipeable item_block rows from BlockListData entries, showing a round avatar and a
 * nickname. Each row's swipe layout reports its opening and closing to a delegate, which records
 * open rows in mOpenedSil. Starting to open a row, or finishing opening it, first closes every
 * recorded row, so opening a new row folds the others away. The delete button in each row is
 * registered for child click and long-click, and the adapter's item-child listeners handle those
 * events.
 */
package com.soldetra.jiaojiao.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import cn.bingoogolapple.androidcommon.adapter.BGAAdapterViewAdapter;
import cn.bingoogolapple.androidcommon.adapter.BGAViewHolderHelper;
import cn.bingoogolapple.swipeitemlayout.BGASwipeItemLayout;

import com.bumptech.glide.Glide;
import com.soldetra.jiaojiao.R;
import com.soldetra.jiaojiao.bean.block.block_list.BlockListData;
import com.soldetra.jiaojiao.custom.GlideCircleTransform;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BlockMenuAdapter extends BGAAdapterViewAdapter<BlockListData> implements View.OnClickListener {
    private final String TAG = getClass().getName();
    private Context context;

    /**
     * Rows currently swiped open. Both close methods empty it, and each row removes itself when
     * its own close finishes.
     */
    private List<BGASwipeItemLayout> mOpenedSil = new ArrayList<>();

    public BlockMenuAdapter(Context context) {
        super(context, R.layout.item_block);
        this.context = context;
    }

    @Override
    protected void setItemChildListener(BGAViewHolderHelper viewHolderHelper) {
        BGASwipeItemLayout bgaSwipeItemLayout = viewHolderHelper.getView(R.id.sil_item_bgaswipe_root);
        bgaSwipeItemLayout.setDelegate(new BGASwipeItemLayout.BGASwipeItemLayoutDelegate() {
            @Override
            public void onBGASwipeItemLayoutOpened(BGASwipeItemLayout swipeItemLayout) {
                // Earlier rows are closed and the list cleared before this row is added, so
                // afterwards it holds only this row.
                closeOpenedSwipeItemLayoutWithAnim();
                mOpenedSil.add(swipeItemLayout);
            }

            @Override
            public void onBGASwipeItemLayoutClosed(BGASwipeItemLayout swipeItemLayout) {
                // Also runs for rows closed by closeOpenedSwipeItemLayoutWithAnim, where the row
                // is usually already gone from the cleared list; remove then does nothing.
                mOpenedSil.remove(swipeItemLayout);
            }

            @Override
            public void onBGASwipeItemLayoutStartOpen(BGASwipeItemLayout swipeItemLayout) {
                // Closing the others as soon as a drag begins folds them away while this row is
                // still moving.
                closeOpenedSwipeItemLayoutWithAnim();
            }
        });
        // Taps and long presses on the delete button go to the item-child listeners set on the
        // adapter and are not handled in this class.
        viewHolderHelper.setItemChildClickListener(R.id.tv_item_bgaswipe_delete);
        viewHolderHelper.setItemChildLongClickListener(R.id.tv_item_bgaswipe_delete);
    }

    @Override
    public void fillData(BGAViewHolderHelper viewHolderHelper, int position, BlockListData model) {
        // headPic is a JSON string carrying "pic_path". Bad JSON or a missing key throws, is
        // logged, and the avatar is not loaded: the default avatar stays.
        Glide.clear((ImageView) viewHolderHelper.getView(R.id.item_member_avatar_image));
        ((ImageView) viewHolderHelper.getView(R.id.item_member_avatar_image)).setImageResource(R.drawable.profile_avatar_default);
        // A null or empty headPic skips parsing, so the default avatar set just above remains.
        if (model.getHeadPic() != null && model.getHeadPic().length() > 0) {
            try {
                JSONObject headPicJb = new JSONObject(model.getHeadPic());
                String imgPath = headPicJb.getString("pic_path");
                // An empty pic_path also keeps the default avatar.
                if (imgPath != null && imgPath.length() > 0) {
                    Glide.with(context).load(imgPath).centerCrop().transform(new GlideCircleTransform(context)).into((ImageView) viewHolderHelper.getView(R.id.item_member_avatar_image));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A null nickname is written as empty text, so a reused row does not keep the previous
        // item's name.
        if (model.getNickName() != null) {
            viewHolderHelper.setText(R.id.item_member_name_text, model.getNickName());
        } else {
            viewHolderHelper.setText(R.id.item_member_name_text, "");
        }
        BGASwipeItemLayout swipeItemLayout = viewHolderHelper.getView(R.id.sil_item_bgaswipe_root);
    }

    /**
     * Closes every recorded row with animation and then empties the list;
     * closeOpenedSwipeItemLayout does the same without animation.
     */
    public void closeOpenedSwipeItemLayoutWithAnim() {
        for (BGASwipeItemLayout sil : mOpenedSil) {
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
        switch (v.getId()) {

        }
    }

}
