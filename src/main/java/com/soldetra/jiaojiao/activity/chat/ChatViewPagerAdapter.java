/*
 * Serves a fixed list of prebuilt page views to a ViewPager. instantiateItem attaches the view at
 * a position and returns it as its key, isViewFromObject matches by identity, and destroyItem
 * detaches the view.
 */
package com.soldetra.jiaojiao.activity.chat;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class ChatViewPagerAdapter extends PagerAdapter {

	private List<View> views;


	public ChatViewPagerAdapter(List<View> views) {
		this.views = views;

	}
	@Override
	public int getCount() {
		// A null list gives zero pages.
		if (views != null) {
			return views.size();
		}
		return 0;
	}

	@Override
	public void destroyItem(ViewGroup view, int position, Object object) {
		((ViewPager) view).removeView(views.get(position));
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == (object);
	}

	@Override
	public Object instantiateItem(ViewGroup view, int position) {
		((ViewPager) view).addView(views.get(position), 0);
		return views.get(position);
	}
}
