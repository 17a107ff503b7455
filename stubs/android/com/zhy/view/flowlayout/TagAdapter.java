// Stand-in for the com.zhy:flowlayout library (hongyangAndroid FlowLayout): TagAdapter.
package com.zhy.view.flowlayout;

import android.view.View;

import java.util.List;

/** Supplies the tag views of a TagFlowLayout and hears which tags get selected and unselected. */
public abstract class TagAdapter<T> {

    interface OnDataChangedListener {
        void onChanged();
    }

    private final List<T> mTagDatas;
    private OnDataChangedListener mOnDataChangedListener;

    /** The list itself is kept, so notifyDataChanged shows its current contents. */
    public TagAdapter(List<T> datas) {
        mTagDatas = datas;
    }

    void setOnDataChangedListener(OnDataChangedListener listener) {
        mOnDataChangedListener = listener;
    }

    public int getCount() {
        return mTagDatas == null ? 0 : mTagDatas.size();
    }

    public T getItem(int position) {
        return mTagDatas.get(position);
    }

    /** Rebuilds every tag view from the list and clears the selection. */
    public void notifyDataChanged() {
        if (mOnDataChangedListener != null) mOnDataChangedListener.onChanged();
    }

    public abstract View getView(FlowLayout parent, int position, T t);

    /** Called when a tap selects the tag at position; view is the one getView returned. */
    public void onSelected(int position, View view) {
    }

    /** Called when a tap (or a single-select switch) unselects the tag at position. */
    public void unSelected(int position, View view) {
    }
}
