/*
 * Feeds an AdapterView one text row per string from the list given to setData. setData replaces
 * the list and calls notifyDataSetChanged so the widget redraws. Until setData is called, the
 * count is zero and getItem returns null.
 */
package com.soldetra.jiaojiao.activity.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.soldetra.jiaojiao.R;

import java.util.List;

/**
 * 动态列表
 */
public class DynamicAdapter extends BaseAdapter implements View.OnClickListener {
	private final String TAG = getClass().getName();
	private List<String> dynamicList;
	private LayoutInflater mInflater;
	private Context context;

	/**
	 * 构造方法
	 * 
	 * @param context
	 *            上下文
	 */
	public DynamicAdapter(Context context) {
		super();
		this.context = context;
		mInflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return dynamicList != null ? dynamicList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return dynamicList != null ? dynamicList.get(position) : dynamicList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		holder = new ViewHolder();
		// Inflates a new item_dynamic row on every call rather than reusing convertView, then sets
		// its text to the string at position.
		convertView = mInflater.inflate(R.layout.item_dynamic, null);
		holder.dynamic_text = (TextView) convertView
				.findViewById(R.id.dynamic_text);
		convertView.setTag(holder);

		holder.dynamic_text.setText(dynamicList
				.get(position));

		return convertView;
	}

	@Override
	public void onClick(View v) {
	}

	static class ViewHolder {
		public TextView dynamic_text;
	}

	/**
	 * 设置数据源
	 *
	 * @param list
	 */
	public void setData(List<String> list) {
		this.dynamicList = list;
		// 动态更新
		notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they shift whenever setData supplies a different list.
		return position;
	}
}
