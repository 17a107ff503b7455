/*
 * A ListView that can be dragged down past its top: the content scrolls by a damped share of the
 * finger's travel and springs back when the finger is released. dispatchTouchEvent passes every
 * event to a GestureDetector, whose onScroll decides whether the drag is an over-pull and applies
 * the offset. The result is kept in outBound. On up or cancel the view resets its state and
 * animates back, and a registered BounceCallBack fires once the offset passes half the height.
 */
package com.soldetra.jiaojiao.custom.zuni;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ListView;

public class BounceListViewNew extends ListView {
	public static final String TAG = "BounceListView";

	/**
	 * True while the detector's last event was handled as an over-pull; it lets later moves keep
	 * pulling without the top-of-list check.
	 */
	private boolean outBound = false;
	private Context mContext;
	GestureDetector gestureDetector;
	/**
	 * Raw screen Y of the finger while not pulling, so it ends up holding the point where the pull
	 * started.
	 */
	private int firstOut;
	private int distance;
	/**
	 * Blocks the callback from firing again until the pull is released.
	 */
	private boolean isCalled = false;
	private BounceCallBack mBounceCallback;

	private boolean shouldCallBack(int scrollY) {
		if (scrollY > getHeight() / 2 && !isCalled) {
			Log.e(TAG, "shouldCallBack()");
			return true;
		}
		return false;
	}

	{
	gestureDetector = new GestureDetector(getContext(),
			new GestureDetector.OnGestureListener() {

				public boolean onSingleTapUp(MotionEvent e) {
					Log.d(TAG, "I'am onSingleTapUp().");
					return false;
				}

				public void onShowPress(MotionEvent e) {
					Log.d(TAG, "I'am onShowPress().");
				}

				public boolean onScroll(MotionEvent e1, MotionEvent e2,
						float distanceX, float distanceY) {
					Log.e(TAG, "Entry onscroll distanceX = " + distanceX
							+ ", distanceY = " + distanceY);

					int firstPos = getFirstVisiblePosition();

					// The list has left its first row during a pull, so drop the offset and end
					// the pull.
					if (outBound && firstPos != 0) {
						scrollTo(0, 0);
						return false;
					}

					View firstView = getChildAt(firstPos);

					int scroll_y = 0;
					if (!outBound) {
						firstOut = (int) e2.getRawY();
					}
					if (firstView != null
							&& (outBound || (0 == firstPos
									&& firstView.getTop() == 0 && distanceY < 0))) {
						distance = firstOut - (int) e2.getRawY();
						Log.e(TAG, "Lee--------distance = " + distance);
						Log.e(TAG, "firstOut = " + firstOut + ", firstPos = "
								+ firstPos + ", firstView.getTop() = "
								+ firstView.getTop());
						// Damps the pull to 60 percent of the finger's travel. For example, a 200
						// px downward drag gives distance -200 and scroll_y 120, which scrolls the
						// content by -120. The scroll is clamped to half the view height.
						scroll_y = 60 * -distance / 100;
						if (scroll_y > getHeight() / 2)
							scrollTo(0, -getHeight() / 2);
						else
							scrollTo(0, -scroll_y);
						
						// Receives the unclamped scroll_y.
						if(mBounceCallback != null && shouldCallBack(scroll_y)) {
							isCalled = true;
							mBounceCallback.onBounceCallBack();
						}
						return true;
					}
					return false;
				}

				public void onLongPress(MotionEvent e) {
					Log.d(TAG, "I'am onLongPress().");
				}

				public boolean onFling(MotionEvent e1, MotionEvent e2,
						float velocityX, float velocityY) {
					Log.d(TAG, "I'am onFling().");
					return false;
				}

				public boolean onDown(MotionEvent e) {
					Log.d(TAG, "I'am onDown().");
					return false;
				}
			});
	}



	public BounceListViewNew(Context context) {
		super(context);
		mContext = context;
	}
	
	public BounceListViewNew(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public BounceListViewNew(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {

		final int action = event.getAction();
		if (action == MotionEvent.ACTION_UP
				|| action == MotionEvent.ACTION_CANCEL) {
			if (outBound == true) {
				outBound = false;
				isCalled = false;
			}
		}
		// With these listeners, only onScroll can return true, so outBound tracks whether this
		// event was an over-pull.
		if (!gestureDetector.onTouchEvent(event)) {
			outBound = false;
		} else {
			outBound = true;
		}
		// On release, animate the list back from its pulled offset to the resting position.
		if (action == MotionEvent.ACTION_UP
				|| action == MotionEvent.ACTION_CANCEL) {
			Rect outRect = new Rect();
			getLocalVisibleRect(outRect);
			Log.i(TAG, "rect.top = " + outRect.top);
			// outRect.top mirrors the current negative scroll. The animation slides from there to
			// rest while scrollTo clears the real offset.
			TranslateAnimation anim = new TranslateAnimation(0, 0, -outRect.top, 0);
			anim.setDuration(300);
			startAnimation(anim);
			scrollTo(0, 0);
		}
		// The ListView still handles every event, including normal scrolling.
		return super.dispatchTouchEvent(event);
	}

	public void setOnBounceCallBack(BounceCallBack mBounceCallback) {
		this.mBounceCallback = mBounceCallback;
	}

	public interface BounceCallBack {
		public void onBounceCallBack();
	}
}
