package com.soldetra.jiaojiao.custom.xrefresh.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * RecyclerView adapter base for lists inside an XRefreshView. A subclass works with its own
 * holder type and item count (the "adapter items"); this class maps RecyclerView's calls onto
 * them, and offers insert/remove/clear helpers that change a list and animate the change.
 */
public abstract class BaseRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** Builds a holder around an already made item view. */
    public abstract VH getViewHolder(View view);

    /** Creates the holder for an item of the given view type. */
    public abstract VH onCreateViewHolder(ViewGroup parent, int viewType, boolean isItem);

    /** Binds the item at position. */
    public abstract void onBindViewHolder(VH holder, int position, boolean isItem);

    /** Number of items. */
    public abstract int getAdapterItemCount();

    /** View type of the item at position. */
    public int getAdapterItemViewType(int position) {
        return 0;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateViewHolder(parent, viewType, true);
    }

    @SuppressWarnings("unchecked")
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder((VH) holder, position, true);
    }

    @Override
    public int getItemCount() {
        return getAdapterItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return getAdapterItemViewType(position);
    }

    /** Adds object to list at position and shows it. */
    public <T> void insert(List<T> list, T object, int position) {
        list.add(position, object);
        notifyItemInserted(position);
    }

    /** Removes the entry at position from list and shows the change. */
    public void remove(List<?> list, int position) {
        if (position >= 0 && position < list.size()) {
            list.remove(position);
            notifyItemRemoved(position);
        }
    }

    /** Empties list and shows the change. */
    public void clear(List<?> list) {
        int size = list.size();
        list.clear();
        notifyItemRangeRemoved(0, size);
    }
}
