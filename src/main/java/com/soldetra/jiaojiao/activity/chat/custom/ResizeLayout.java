/*
 * RelativeLayout that reports each size change to one optional listener and logs the old and new
 * dimensions.
 */
package com.soldetra.jiaojiao.activity.chat.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.soldetra.jiaojiao.util.LogJJ;

public class ResizeLayout extends RelativeLayout {
	public interface OnResizeListener {
		void OnResize(int w, int h, int oldw, int oldh);
	}

	private OnResizeListener mListener;

	public void setOnResizeListener(OnResizeListener l) {
		// Only one listener is kept: a later call replaces the earlier one, and null turns
		// reporting off.
		mListener = l;
	}

	public ResizeLayout(Context context) {
		super(context);
	}

	public ResizeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ResizeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The superclass runs first, so the framework has recorded the new size before the
		// listener hears of it; the log line is written even with no listener.
		super.onSizeChanged(w, h, oldw, oldh);
		if (mListener != null)
			mListener.OnResize(w, h, oldw, oldh);
		LogJJ.i("ResizeLayout","w= "+w+" h = "+h+" oldw = "+oldw+" oldh = "+oldh);

	}
}
