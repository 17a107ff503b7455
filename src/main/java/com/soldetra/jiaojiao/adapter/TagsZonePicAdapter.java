/*
 * Shows a row per string in a list of picture entries: setData stores the list and asks the view
 * to redraw, getCount sizes the view from it, and getView builds each row. The literal entry
 * "icon" becomes the add-picture placeholder, and any other string is loaded by Glide into an
 * image view behind a loading spinner.
 */
package com.soldetra.jiaojiao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.soldetra.jiaojiao.R;
import com.soldetra.jiaojiao.util.LogJJ;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.List;

/**
 * 标签 图片
 */
public class TagsZonePicAdapter extends BaseAdapter implements View.OnClickListener {

    private final String TAG = getClass().getName();

    private Context context;
    /**
     * Each entry is either an image location handed to Glide or the literal "icon"; it stays null
     * until setData runs, and getCount then reports zero rows.
     */
    private List<String> dynamicList;
    private LayoutInflater mInflater;

    public TagsZonePicAdapter(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {       //get the number of items in the list
        if (dynamicList != null)
            return dynamicList.size();
        return 0;
    }

    @Override
    public Object getItem(int position) {  //get the data of an item from a specific position
        if (dynamicList != null)
            return dynamicList.get(position);
        return dynamicList;
    }

    @Override
    public long getItemId(int position) {  //get the position id of the item from the list
        return position;
    }

    /**
     * Holds the three child views found in item_tags_zone_publish; getView fills a new one on
     * every call.
     */
    static class ViewHolder {
        public ImageView item_tag_publish_image;
        public RelativeLayout item_tag_publish_rel;
        public AVLoadingIndicatorView item_tag_publish_loading;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        // A fresh row is inflated on every call and convertView is not used, so each view and
        // holder belongs to one position only.
        final View view = mInflater.inflate(R.layout.item_tags_zone_publish, null);
        holder.item_tag_publish_image = view.findViewById(R.id.item_tag_publish_image);
        holder.item_tag_publish_rel = view.findViewById(R.id.item_tag_publish_rel);
        holder.item_tag_publish_loading = (AVLoadingIndicatorView) view.findViewById(R.id.item_tag_publish_loading);

        // "icon" marks the add-picture placeholder entry
        if (dynamicList.get(position).equals("icon")) {
            holder.item_tag_publish_rel.setVisibility(View.VISIBLE);
            holder.item_tag_publish_image.setVisibility(View.GONE);

        } else {
            // For a real picture the spinner is started and the placeholder layout hidden before
            // Glide starts loading into the image view.
            holder.item_tag_publish_loading.setIndicator("LineSpinFadeLoaderIndicator");
            holder.item_tag_publish_loading.smoothToShow();
            holder.item_tag_publish_rel.setVisibility(View.GONE);
            holder.item_tag_publish_image.setVisibility(View.VISIBLE);
            Glide.with(context)
                    .load(dynamicList.get(position))
                    .crossFade()
                    .into(holder.item_tag_publish_image);
        }

        return view;
    }

    /**
     * Keeps the caller's list reference without copying it and logs each entry;
     * notifyDataSetChanged then makes the view call getCount and getView again.
     */
    public void setData(List<String> dynamicList) {
        this.dynamicList = dynamicList;
        for (int i = 0; i < this.dynamicList.size(); i++) {
            LogJJ.d(TAG, "setData: " + this.dynamicList.get(i));
        }
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {

    }
}
