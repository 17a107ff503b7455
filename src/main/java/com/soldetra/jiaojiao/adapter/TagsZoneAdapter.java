/*
 * Builds list rows for tag-zone posts, each with text, a formatted time, a delete link and a
 * nested grid of pictures parsed from the post's picPath JSON array. Every getView call inflates a
 * new row and a new grid adapter and never reuses convertView. Delete taps and picture taps leave
 * the adapter as broadcasts ("det_tag_item" and "gv_item_click") instead of callbacks.
 */
package com.soldetra.jiaojiao.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.soldetra.jiaojiao.R;
import com.soldetra.jiaojiao.bean.tags.TagsZoneData;
import com.soldetra.jiaojiao.custom.MyGridView;
import com.soldetra.jiaojiao.util.DateUtils;
import com.soldetra.jiaojiao.util.LogJJ;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功      能: 标签专区适配器
 * 使用说明: 填充标签内容
 */

public class TagsZoneAdapter extends BaseAdapter implements View.OnClickListener{

    private final  String TAG = getClass().getName();
    private Context context;
    private LayoutInflater mInflater;
    private List<TagsZoneData> postList;
    /**
     * Replaced on every getView call, so it holds the grid adapter of the last row built.
     */
    private TagsZoneGridViewAdapter tagsZoneGridViewAdapter;

    public TagsZoneAdapter(Context context){
        this.context = context;
        mInflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        // Before setData is called, the list shows no rows.
        if(postList != null){
            return postList.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if(postList != null){
            return postList.get(position);
        }
        // With no list this returns null.
        return postList;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // getCount is 0 while postList is null, so this is only reached once setData has given a
        // list.
        final TagsZoneData data = postList.get(position);
        View view ;
        ViewHolder viewHolder = new ViewHolder();
        // convertView is ignored and the view is inflated with a null root, so the layout's root
        // layout params are not applied by the inflater.
        view = mInflater.inflate(R.layout.item_tags_zone, null);
        viewHolder.item_tags_title_text = (TextView) view.findViewById(R.id.item_tags_title_text);
        viewHolder.item_tags_time_text = (TextView)view.findViewById(R.id.item_tags_time_text);
        viewHolder.tags_gv = (MyGridView)view.findViewById(R.id.tags_gv);
        viewHolder.item_tags_del_text = (TextView)view.findViewById(R.id.item_tags_del_text);
        viewHolder.item_tags_del_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Sends the row's position so the receiver can tell which post to delete.
                intent.putExtra("item_position",position);
                intent.setAction("det_tag_item");
                context.sendBroadcast(intent);
            }
        });
        // 需要显示的图片路径集合
        final List<String> picPathList = new ArrayList<>();
        //  解析图片数据
        String jsonStr = data.getPicPath();
        LogJJ.d(TAG,"jsonStr:"+jsonStr);
        try {
            JSONArray jsonArray = new JSONArray(jsonStr);
            for(int i=0;i<jsonArray.length();i++){
                String picJson = jsonArray.getString(i);
                LogJJ.d(TAG,"sssss:"+picJson);
                JSONObject jsonObject = new JSONObject(picJson);
                String pic_path = jsonObject.getString("pic_path");
                String pic_height = jsonObject.getString("pic_height");
                String pic_width = jsonObject.getString("pic_width");
                LogJJ.d(TAG,"pic_path: "+pic_path);
                LogJJ.d(TAG,"pic_height: "+pic_height);
                LogJJ.d(TAG,"pic_width: "+pic_width);
                picPathList.add(pic_path);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 显示动态图片
        tagsZoneGridViewAdapter = new TagsZoneGridViewAdapter(context);
        viewHolder.tags_gv.setAdapter(tagsZoneGridViewAdapter);
        tagsZoneGridViewAdapter.setData(picPathList);
        // 图片放大
        viewHolder.tags_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("urlPath",picPathList.get(position));
                intent.putExtra("item_position",position);
                // The cast holds because picPathList was created as an ArrayList.
                intent.putStringArrayListExtra("picPathList", (ArrayList<String>) picPathList);
                intent.setAction("gv_item_click");
                context.sendBroadcast(intent);
            }
        });

        // Empty text hides the title. A null value leaves the freshly inflated layout's default.
        if(data.getContent() != null){
            viewHolder.item_tags_title_text.setText(data.getContent());
            if(data.getContent().length() == 0){
                viewHolder.item_tags_title_text.setVisibility(View.GONE);
            }else{
                viewHolder.item_tags_title_text.setVisibility(View.VISIBLE);
            }
        }
        if(data.getCreateTime() != null){
            viewHolder.item_tags_time_text.setText((DateUtils.getTimeFormatText(data.getCreateTime())));
        }
        return view;
    }

    public void setData(List<TagsZoneData> postList) {
        // Keeps the caller's list reference and redraws the list.
        this.postList = postList;
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

        }
    }
    static class ViewHolder {
        public TextView item_tags_title_text;
        public TextView item_tags_time_text;
        public MyGridView tags_gv;
        public TextView item_tags_del_text;
    }
}
