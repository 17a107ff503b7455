// Stand-in for the BGASwipeItemLayout library (cn.bingoogolapple.swipeitemlayout): BGASwipeItemLayout.
package cn.bingoogolapple.swipeitemlayout;

import android.content.Context;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

/**
 * A list row that slides open to the left. It needs exactly two children: the first is the
 * bottom view (e.g. a delete button) shown at the right edge, the second the top view that covers
 * it and is dragged. A tap closes an open row, otherwise it counts as a click on the row (or on
 * the AdapterView item holding it); a long press is a long click.
 */
public class BGASwipeItemLayout extends RelativeLayout {

    public interface BGASwipeItemLayoutDelegate {
        void onBGASwipeItemLayoutOpened(BGASwipeItemLayout swipeItemLayout);

        void onBGASwipeItemLayoutClosed(BGASwipeItemLayout swipeItemLayout);

        void onBGASwipeItemLayoutStartOpen(BGASwipeItemLayout swipeItemLayout);
    }

    private static final int CLOSED = 0, OPENED = 1, MOVING = 2;
    private final ViewDragHelper mDragHelper;
    private final GestureDetector mGestureDetector;
    private final int mTouchSlop;
    private View mTopView, mBottomView;
    private BGASwipeItemLayoutDelegate mDelegate;
    private int mOffset; // top view's shift, from 0 (closed) to -bottom width (open)
    private int mStatus = CLOSED;
    private boolean mSilent;
    private float mDownX, mDownY;

    public BGASwipeItemLayout(Context context) {
        this(context, null);
    }

    public BGASwipeItemLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The XML attributes of the library class (swipe direction, bottom mode, spring distance) are
     * not read here. This stub always slides the top view to the left, over a bottom view fixed at
     * the right edge, and the drag stops exactly at the bottom view's width. The library instead
     * lets those attributes choose the direction, whether the bottom view is pulled out or laid
     * down, and an extra spring distance past the open position.
     */
    public BGASwipeItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mDragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                return child == mTopView;
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                return range();
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                return Math.max(getPaddingLeft() - range(), Math.min(getPaddingLeft(), left));
            }

            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {
                return child.getTop();
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                boolean open = xvel < -mDragHelper.getMinVelocity()
                        || (xvel <= mDragHelper.getMinVelocity() && mOffset < -range() / 2);
                mDragHelper.settleCapturedViewAt(getPaddingLeft() + (open ? -range() : 0), releasedChild.getTop());
                postInvalidateOnAnimation();
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                mOffset = left - getPaddingLeft();
                mBottomView.setVisibility(mOffset == 0 ? INVISIBLE : VISIBLE);
                if (mOffset == 0) {
                    setStatus(CLOSED);
                } else if (mOffset == -range()) {
                    setStatus(OPENED);
                } else {
                    if (mStatus == CLOSED && mDelegate != null && !mSilent) mDelegate.onBGASwipeItemLayoutStartOpen(BGASwipeItemLayout.this);
                    mStatus = MOVING;
                }
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (mStatus != CLOSED) {
                    closeWithAnim();
                } else if (!performClick()) {
                    performItemClick();
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (mStatus == CLOSED && mDragHelper.getViewDragState() != ViewDragHelper.STATE_SETTLING) performLongClick();
            }
        });
    }

    private int range() {
        return mBottomView == null ? 0 : mBottomView.getWidth();
    }

    private void setStatus(int status) {
        if (mStatus == status) return;
        mStatus = status;
        if (mDelegate == null || mSilent) return;
        if (status == OPENED) mDelegate.onBGASwipeItemLayoutOpened(this);
        else if (status == CLOSED) mDelegate.onBGASwipeItemLayoutClosed(this);
    }

    private void performItemClick() {
        View child = this;
        ViewParent parent = getParent();
        while (parent instanceof View && !(parent instanceof AdapterView)) {
            child = (View) parent;
            parent = parent.getParent();
        }
        if (parent instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) parent;
            int position = list.getPositionForView(child);
            if (position != AdapterView.INVALID_POSITION) {
                list.performItemClick(child, position, list.getItemIdAtPosition(position));
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() != 2) {
            throw new IllegalStateException("BGASwipeItemLayout needs two children: the bottom view, then the top view");
        }
        mBottomView = getChildAt(0);
        mTopView = getChildAt(1);
        mBottomView.setVisibility(INVISIBLE); // a closed row's hidden button takes no taps
    }

    public void setDelegate(BGASwipeItemLayoutDelegate delegate) {
        mDelegate = delegate;
    }

    /** Slides the top view back over the bottom view. */
    public void closeWithAnim() {
        if (mTopView == null) return;
        if (mDragHelper.smoothSlideViewTo(mTopView, getPaddingLeft(), mTopView.getTop())) postInvalidateOnAnimation();
    }

    /** Closes at once; the delegate hears onBGASwipeItemLayoutClosed right after this call. */
    public void close() {
        if (mTopView == null) return;
        boolean wasClosed = mStatus == CLOSED;
        mSilent = true;
        mDragHelper.abort();
        mSilent = false;
        mOffset = 0;
        mStatus = CLOSED;
        mBottomView.setVisibility(INVISIBLE);
        requestLayout();
        if (mDelegate != null && !wasClosed) {
            post(new Runnable() {
                public void run() {
                    if (mStatus == CLOSED) mDelegate.onBGASwipeItemLayoutClosed(BGASwipeItemLayout.this);
                }
            });
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mTopView == null) return;
        int right = getWidth() - getPaddingRight();
        mBottomView.layout(right - mBottomView.getMeasuredWidth(), mBottomView.getTop(), right, mBottomView.getBottom());
        if (mOffset < -range()) mOffset = -range();
        int left = getPaddingLeft() + mOffset;
        mTopView.layout(left, mTopView.getTop(), left + mTopView.getMeasuredWidth(), mTopView.getBottom());
    }

    @Override
    public void computeScroll() {
        if (mDragHelper.continueSettling(true)) postInvalidateOnAnimation();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mDragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - mDownX), dy = Math.abs(ev.getY() - mDownY);
                if (dx > mTouchSlop && dx > dy && getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                break;
        }
        mGestureDetector.onTouchEvent(ev);
        mDragHelper.processTouchEvent(ev);
        return true;
    }
}
