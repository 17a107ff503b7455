/*
 * ListView adapter that shows JoinData entries as item_join rows, each with a name and a round
 * logo. setData stores the list and redraws the view. While no list is set, getCount reports zero
 * and getItem returns null. getView builds a fresh row for each position and loads the logo from
 * the pic_path URL inside the item's headPic JSON.
 */
package com.soldetra.jiaojiao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.soldetra.jiaojiao.R;
import com.soldetra.jiaojiao.bean.join.JoinData;
import com.soldetra.jiaojiao.custom.GlideCircleTransform;

import java.util.List;

import org.json.JSONObject;

/**
 * 自定义适配器
 */
public class JoinAdapter extends BaseAdapter implements View.OnClickListener {
    private final String TAG = getClass().getName();
    private Context context;
    private LayoutInflater mInflater;
    private List<JoinData> circleList;

    public JoinAdapter(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(this.context);
    }

    public int getCount() {
        if (circleList != null) {
            return circleList.size();
        } else {
            return 0;
        }
    }

    /**
     * Returns null, the unset list itself, when setData has not been called.
     */
    public Object getItem(int position) {
        if (circleList != null) {
            return circleList.get(position);
        } else {
            return circleList;
        }
    }

    /**
     * The position doubles as the id.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Requires setData first, since circleList is read directly. Every call inflates a new
     * item_join row and its own holder.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        JoinData item = circleList.get(position);
        ViewHolder holder = new ViewHolder();
        convertView = mInflater.inflate(R.layout.item_join, null);
        holder.item_join_circle_name = (TextView) convertView.findViewById(R.id.item_join_circle_name);
        holder.circle_logo_image = (ImageView) convertView.findViewById(R.id.circle_logo_image);
        // A null group tag name leaves the text as inflated.
        if (item.getGroupTagName() != null) {
            holder.item_join_circle_name.setText(item.getGroupTagName());
        }
        // headPic must be JSON with a pic_path URL. Malformed JSON or a missing key is caught and
        // printed, and the logo stays as inflated.
        if (item.getHeadPic() != null) {
            try {
                JSONObject json_headPic = new JSONObject(item.getHeadPic());
                String photoUrl = json_headPic.getString("pic_path");
                Glide.with(context).load(photoUrl).centerCrop().transform(new GlideCircleTransform(context)).into(holder.circle_logo_image);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return convertView;
    }

    /**
     * Stores the caller's list without copying it and redraws, so later edits need another notify
     * to show.
     */
    public void setData(List<JoinData> circleList) {
        this.circleList = circleList;
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    static class ViewHolder {
        public TextView item_join_circle_name;
        public ImageView circle_logo_image;
    }
}
