/*
 * Shows a list of picture URLs as grid cells, each loaded by Glide with a cross-fade and with the
 * source data cached on disk. The grid has no cells until setData supplies a list, and each
 * getView call inflates a new cell instead of reusing convertView.
 */
package com.soldetra.jiaojiao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.soldetra.jiaojiao.R;

import java.util.List;

/**
 * 功      能: 标签专区动态图片gridview适配器
 * 使用说明: 显示动态图片
 */

public class TagsZoneGridViewAdapter extends BaseAdapter implements  View.OnClickListener {
    private final  String TAG = getClass().getName();
    private Context context;
    private LayoutInflater mInflater;
    private List<String> dynamicList;

    public TagsZoneGridViewAdapter(Context context){
        this.context = context;
        mInflater = LayoutInflater.from(this.context);
    }
    @Override
    public int getCount() {
        if(dynamicList != null){
            return dynamicList.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if(dynamicList != null){
            return dynamicList.get(position);
        }
        // With no list this returns null.
        return dynamicList;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view ;
        ViewHolder viewHolder = new ViewHolder();
        view = mInflater.inflate(R.layout.item_tags_zone_gridview, null);
        viewHolder.item_tags_gridview_image = (ImageView)view.findViewById(R.id.item_tags_gridview_image);
        // The holder is stored as the view's tag, but getView never reads it back because
        // convertView is not reused.
        view.setTag(viewHolder);

        Glide.with(context)
                .load(dynamicList.get(position))
                .crossFade()
                .diskCacheStrategy( DiskCacheStrategy.SOURCE)
                .into(viewHolder.item_tags_gridview_image );

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

        }
    }

    public void setData(List<String> dynamicList) {
        // Keeps the caller's list reference and redraws the grid.
        this.dynamicList = dynamicList;
        notifyDataSetChanged();
    }

    static class ViewHolder {
        public ImageView item_tags_gridview_image;

    }
}
