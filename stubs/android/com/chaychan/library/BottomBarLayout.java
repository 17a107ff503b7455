// Stand-in for the BottomBarLayout library (com.chaychan.library): BottomBarLayout.
package com.chaychan.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A horizontal bar of BottomBarItem children. Tapping an item (or its performClick) makes it the
 * selected one and tells the listener, also when it was already selected. Item 0 starts selected.
 */
public class BottomBarLayout extends LinearLayout {

    public interface OnItemSelectedListener {
        void onItemSelected(BottomBarItem bottomBarItem, int previousPosition, int currentPosition);
    }

    private final List<BottomBarItem> mItemViews = new ArrayList<BottomBarItem>();
    private int mCurrentItem;
    private OnItemSelectedListener onItemSelectedListener;

    public BottomBarLayout(Context context) {
        this(context, null);
    }

    public BottomBarLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomBarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mItemViews.clear();
        for (int i = 0; i < getChildCount(); i++) {
            if (!(getChildAt(i) instanceof BottomBarItem)) continue;
            final BottomBarItem item = (BottomBarItem) getChildAt(i);
            final int index = mItemViews.size();
            mItemViews.add(item);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentItem(index);
                }
            });
        }
        if (mCurrentItem >= mItemViews.size()) mCurrentItem = 0;
        for (int i = 0; i < mItemViews.size(); i++) mItemViews.get(i).setStatus(i == mCurrentItem);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    /** Selects the item at position and tells the listener (previous and new position). */
    public void setCurrentItem(int position) {
        if (position < 0 || position >= mItemViews.size()) return;
        int previous = mCurrentItem;
        mItemViews.get(previous).setStatus(false);
        mCurrentItem = position;
        mItemViews.get(position).setStatus(true);
        if (onItemSelectedListener != null) {
            onItemSelectedListener.onItemSelected(mItemViews.get(position), previous, position);
        }
    }
}
