// Stand-in for the com.zhy:flowlayout library (hongyangAndroid FlowLayout): TagFlowLayout.
package com.zhy.view.flowlayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A FlowLayout filled from a TagAdapter. A tap on a tag toggles its selection and calls the
 * adapter's onSelected/unSelected. XML attribute app:max_select: -1 (default) any number, 1 one
 * at a time (a new tap moves the selection), n at most n, 0 taps select nothing.
 */
public class TagFlowLayout extends FlowLayout implements TagAdapter.OnDataChangedListener {

    private TagAdapter mTagAdapter;
    private int mSelectedMax = -1;
    private final Set<Integer> mSelectedView = new LinkedHashSet<Integer>();

    public TagFlowLayout(Context context) {
        this(context, null);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagFlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray ta = context.obtainStyledAttributes(attrs, com.soldetra.jiaojiao.R.styleable.TagFlowLayout);
        mSelectedMax = ta.getInt(com.soldetra.jiaojiao.R.styleable.TagFlowLayout_max_select, -1);
        ta.recycle();
    }

    public void setMaxSelectCount(int count) {
        mSelectedMax = count;
    }

    public void setAdapter(TagAdapter adapter) {
        mTagAdapter = adapter;
        mTagAdapter.setOnDataChangedListener(this);
        onChanged();
    }

    public TagAdapter getAdapter() {
        return mTagAdapter;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onChanged() {
        // Selection always restarts empty here, while the library re-checks the tags the adapter
        // marks through setSelectedList or its setSelected(position, item) hook.
        mSelectedView.clear();
        removeAllViews();
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
        for (int i = 0; i < mTagAdapter.getCount(); i++) {
            // The adapter's view is added as it is and flagged with setSelected, so its drawables
            // must react to state_selected, while the library wraps each view in a checkable
            // TagView and drives state_checked.
            final View tagView = mTagAdapter.getView(this, i, mTagAdapter.getItem(i));
            if (tagView.getLayoutParams() == null) {
                MarginLayoutParams lp = (MarginLayoutParams) generateDefaultLayoutParams();
                lp.setMargins(margin, margin, margin, margin);
                tagView.setLayoutParams(lp);
            }
            final int position = i;
            tagView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    doSelect(tagView, position);
                }
            });
            addView(tagView);
        }
    }

    @SuppressWarnings("unchecked")
    private void doSelect(View child, int position) {
        if (mSelectedView.contains(position)) {
            mSelectedView.remove(position);
            child.setSelected(false);
            mTagAdapter.unSelected(position, child);
        } else if (mSelectedMax == 1 && mSelectedView.size() == 1) {
            Iterator<Integer> it = mSelectedView.iterator();
            Integer pre = it.next();
            it.remove();
            View preView = getChildAt(pre);
            if (preView != null) {
                preView.setSelected(false);
                mTagAdapter.unSelected(pre, preView);
            }
            mSelectedView.add(position);
            child.setSelected(true);
            mTagAdapter.onSelected(position, child);
        } else if (mSelectedMax < 0 || mSelectedView.size() < mSelectedMax) {
            mSelectedView.add(position);
            child.setSelected(true);
            mTagAdapter.onSelected(position, child);
        }
    }
}
