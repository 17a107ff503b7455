/*
 * Vertical container that fills itself with one content child, puts an optional header just above
 * it and a footer just below it, and shifts all of them together by mOffsetY. dispatchTouchEvent
 * watches each gesture. Past the touch slop toward an edge the content cannot scroll beyond,
 * startPull takes the gesture from the children and pullBy moves the views. On release, a refresh
 * or load-more starts or the views animate back. While attached, a scroll listener starts a silent
 * load-more when the content newly reaches its end.
 */
package com.soldetra.jiaojiao.custom.xrefresh;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldetra.jiaojiao.custom.xrefresh.callback.IFooterCallBack;
import com.soldetra.jiaojiao.custom.xrefresh.callback.IHeaderCallBack;

/**
 * Pull-to-refresh and load-more container around one scrolling child (a RecyclerView, ListView or
 * any view). The child fills the container; the header sits above it and the footer below it.
 * Pulling the child down while it is at its top shows the header, and releasing past the header's
 * height calls onRefresh. Pulling it up while it is at its end shows the footer, and releasing
 * past the footer's height calls onLoadMore; scrolling the child to its end calls onLoadMore by
 * itself (silently). stopRefresh / stopLoadMore / setLoadComplete end those states.
 */
public class XRefreshView extends LinearLayout {

    /** The content moves half as far as the finger. */
    private static final float DRAG_RATE = 0.5f;
    /**
     * Length in ms of every animateTo slide.
     */
    private static final int ANIM_DURATION = 250;
    /**
     * Threshold used when neither the callback nor the measured height of a header or footer is
     * positive.
     */
    private static final int DEFAULT_THRESHOLD_DP = 60;

    private View mHeaderView;
    private IHeaderCallBack mHeaderCallBack;
    private View mFooterView;
    private IFooterCallBack mFooterCallBack;
    private SimpleXRefreshListener mListener;

    /** How far the content is moved: &gt; 0 pulled down (header shown), &lt; 0 pulled up (footer shown). */
    private int mOffsetY = 0;
    /**
     * Delay before mHideHeaderRunnable hides the header after stopRefresh.
     */
    private int mPinnedTime = 1000;
    private boolean mPullLoadEnable = false;
    private boolean mMoveForHorizontal = false;
    private boolean mHasLoadComplete = false;
    private boolean mHideFooterWhenComplete = false;

    private boolean mRefreshing = false;
    private boolean mLoadingMore = false;

    private final int mTouchSlop;
    /**
     * mDownX and mDownY hold the ACTION_DOWN point for slop and direction totals. mLastY holds the
     * previous event's y, so each move gives its own dy.
     */
    private float mDownX, mDownY, mLastY;
    /**
     * Finger travel summed since startPull; pullBy halves it into the offset.
     */
    private float mPullDistance;
    /** 1 while the user pulls down, -1 while pulling up, 0 otherwise. */
    private int mPullDirection = 0;
    /**
     * The gesture is classed as horizontal or vertical once, the first time either axis passes the
     * slop, and stays so until the next ACTION_DOWN.
     */
    private boolean mGestureDecided;
    private boolean mHorizontalGesture;
    /**
     * Whether the current pull is beyond the header or footer threshold, so the ready and normal
     * callbacks fire only when it is crossed.
     */
    private boolean mPastThreshold;
    /**
     * Previous at-end result, so an auto load fires once per arrival at the end and not on every
     * scroll while there.
     */
    private boolean mWasAtEnd = false;
    /**
     * The only running offset animation; animateTo cancels it before starting another.
     */
    private ValueAnimator mAnimator;

    /**
     * Fires for a scroll anywhere in the window's view tree, so checkAutoLoadMore rechecks the
     * content and all states each time.
     */
    private final ViewTreeObserver.OnScrollChangedListener mScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            checkAutoLoadMore();
        }
    };

    private final Runnable mHideHeaderRunnable = new Runnable() {
        @Override
        public void run() {
            // The state is checked again when the delay ends: a new refresh, a pull, or a header
            // already closed skips the hide.
            if (!mRefreshing && mPullDirection == 0 && mOffsetY > 0) {
                animateTo(0, new Runnable() {
                    @Override
                    public void run() {
                        if (mHeaderCallBack != null) {
                            mHeaderCallBack.onStateNormal();
                        }
                    }
                });
            }
        }
    };

    public XRefreshView(Context context) {
        this(context, null);
    }

    public XRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Header and footer sit outside the bounds while at rest, so clipping hides them until the
        // content is moved.
        setClipChildren(true);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    // ------------------------------------------------------------------ settings

    /** Sets the header; the view must implement IHeaderCallBack. */
    public void setCustomHeaderView(View headerView) {
        // Throws before any view is changed, so a rejected view leaves the old header in place.
        if (!(headerView instanceof IHeaderCallBack)) {
            throw new IllegalArgumentException("The header view must implement IHeaderCallBack");
        }
        if (mHeaderView != null) {
            removeView(mHeaderView);
        }
        mHeaderView = headerView;
        mHeaderCallBack = (IHeaderCallBack) headerView;
        // Index 0 keeps the header first; getContentView skips it either way.
        addView(headerView, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mHeaderCallBack.onStateNormal();
    }

    /** Sets the footer; the view must implement IFooterCallBack. */
    public void setCustomFooterView(View footerView) {
        if (!(footerView instanceof IFooterCallBack)) {
            throw new IllegalArgumentException("The footer view must implement IFooterCallBack");
        }
        if (mFooterView != null) {
            removeView(mFooterView);
        }
        mFooterView = footerView;
        mFooterCallBack = (IFooterCallBack) footerView;
        // The footer is appended at the end, and its state is set from the completion flag.
        addView(footerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (mHasLoadComplete) {
            mFooterCallBack.onStateComplete();
        } else {
            mFooterCallBack.onStateReady();
        }
        updateFooterVisibility();
    }

    /** How long (ms) the header stays shown after stopRefresh before it slides away. */
    public void setPinnedTime(int pinnedTime) {
        mPinnedTime = Math.max(0, pinnedTime);
    }

    /** Turns loading more (pull up at the end, or reaching the end) on or off. */
    public void setPullLoadEnable(boolean enable) {
        mPullLoadEnable = enable;
        // A default one-line footer is created only when loading is turned on and no footer exists
        // yet.
        if (enable && mFooterView == null) {
            setCustomFooterView(new DefaultFooterView(getContext()));
        }
        updateFooterVisibility();
    }

    /**
     * true: a gesture that starts mostly sideways is left to the child (e.g. a pager inside the
     * list) and never pulls the header or footer.
     */
    public void setMoveForHorizontal(boolean moveForHorizontal) {
        mMoveForHorizontal = moveForHorizontal;
    }

    public void setXRefreshViewListener(SimpleXRefreshListener listener) {
        mListener = listener;
    }

    /**
     * true: everything is loaded, so loading more stops and is not offered again; false: more can
     * be loaded. Either way a running load-more ends.
     */
    public void setLoadComplete(boolean hasComplete) {
        mHasLoadComplete = hasComplete;
        // Only a running load-more is finished here. The views slide back only when no finger is
        // pulling; otherwise release settles the offset.
        if (mLoadingMore) {
            mLoadingMore = false;
            if (mFooterCallBack != null) {
                mFooterCallBack.onStateFinish(hasComplete && mHideFooterWhenComplete);
            }
            if (mPullDirection == 0) {
                animateTo(0, null);
            }
        }
        if (mFooterCallBack != null) {
            if (hasComplete) {
                mFooterCallBack.onStateComplete();
            } else {
                mFooterCallBack.onStateReady();
            }
        }
        updateFooterVisibility();
    }

    /** Hides the footer once setLoadComplete(true) has been called. */
    public void setHideFooterWhenComplete(boolean hide) {
        mHideFooterWhenComplete = hide;
        updateFooterVisibility();
    }

    // ------------------------------------------------------------------ ending states

    /** Ends a refresh: the header shows its finished state and slides away after the pinned time. */
    public void stopRefresh() {
        // Returns at once when no refresh is running, so repeated calls neither call the header
        // again nor repost the hide.
        if (!mRefreshing) {
            return;
        }
        mRefreshing = false;
        if (mHeaderCallBack != null) {
            mHeaderCallBack.onStateFinish(true);
            mHeaderCallBack.setRefreshTime(System.currentTimeMillis());
        }
        // Removing the pending hide first leaves at most one hide scheduled.
        removeCallbacks(mHideHeaderRunnable);
        postDelayed(mHideHeaderRunnable, mPinnedTime);
    }

    /** Ends a load-more and hides the footer again. */
    public void stopLoadMore() {
        stopLoadMore(true);
    }

    /** Ends a load-more; hideFooter is passed on to the footer. */
    public void stopLoadMore(boolean hideFooter) {
        if (!mLoadingMore) {
            return;
        }
        mLoadingMore = false;
        if (mFooterCallBack != null) {
            mFooterCallBack.onStateFinish(hideFooter);
            // After the finish callback the footer is put back into its complete state if
            // everything has been loaded.
            if (mHasLoadComplete) {
                mFooterCallBack.onStateComplete();
            }
        }
        // During an active pull the offset is left to the finger and release.
        if (mPullDirection == 0) {
            animateTo(0, null);
        }
    }

    // ------------------------------------------------------------------ layout

    private View getContentView() {
        // The first child that is neither header nor footer. Only this child is checked for
        // scrolling, although onLayout places every such child the same way.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mHeaderView && child != mFooterView) {
                return child;
            }
        }
        return null;
    }

    /**
     * Header and footer are measured at their own height. The content gets exactly the container
     * height minus padding. Header and footer heights are not added, so both lie outside the
     * measured box.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int paddingH = getPaddingLeft() + getPaddingRight();
        int paddingV = getPaddingTop() + getPaddingBottom();
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

        // For an unspecified width, children measure freely and the width becomes the widest child
        // plus padding.
        int childWidthSpec = widthMode == MeasureSpec.UNSPECIFIED ? unspecified
                : MeasureSpec.makeMeasureSpec(Math.max(0, width - paddingH), MeasureSpec.EXACTLY);
        int contentHeightSpec = heightMode == MeasureSpec.UNSPECIFIED ? unspecified
                : MeasureSpec.makeMeasureSpec(Math.max(0, height - paddingV), MeasureSpec.EXACTLY);

        int maxChildWidth = 0;
        int maxContentHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            if (child == mHeaderView || child == mFooterView) {
                child.measure(childWidthSpec, unspecified);
            } else {
                child.measure(childWidthSpec, contentHeightSpec);
                maxContentHeight = Math.max(maxContentHeight, child.getMeasuredHeight());
            }
            maxChildWidth = Math.max(maxChildWidth, child.getMeasuredWidth());
        }
        if (widthMode == MeasureSpec.UNSPECIFIED) {
            width = maxChildWidth + paddingH;
        }
        // For an unspecified height, only the tallest content child counts, not the header or
        // footer.
        if (heightMode == MeasureSpec.UNSPECIFIED) {
            height = maxContentHeight + paddingV;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int right = r - l - getPaddingRight();
        // Every child is laid out shifted by mOffsetY, so a relayout during a pull keeps the
        // current position. For example, with offset 90, no padding and a 120 px header, the
        // header sits at -30..90 and the content starts at 90.
        int top = getPaddingTop() + mOffsetY;
        int contentHeight = Math.max(0, b - t - getPaddingTop() - getPaddingBottom());
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int h = child.getMeasuredHeight();
            if (child == mHeaderView) {
                child.layout(left, top - h, right, top);
            } else if (child == mFooterView) {
                child.layout(left, top + contentHeight, right, top + contentHeight + h);
            } else {
                child.layout(left, top, right, top + contentHeight);
            }
        }
    }

    /** Moves every child so that the content is offsetY below its resting place. */
    private void moveTo(int offsetY) {
        // Children are shifted by the difference rather than laid out again; onLayout reads the
        // same mOffsetY, so the two agree.
        int delta = offsetY - mOffsetY;
        if (delta == 0) {
            return;
        }
        mOffsetY = offsetY;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).offsetTopAndBottom(delta);
        }
        invalidate();
        // The header is told while the offset is positive or has just left a positive value. For
        // example, going from 30 to -10 reports offset 0. The percent is offset/threshold: 60 over
        // 120 gives 0.5.
        if (mHeaderCallBack != null && (offsetY > 0 || offsetY - delta > 0)) {
            mHeaderCallBack.onHeaderMove(Math.max(0, offsetY) / (double) getHeaderThreshold(), Math.max(0, offsetY), delta);
        }
    }

    private void animateTo(int target, final Runnable endAction) {
        // A running animation is cancelled first. Its listener then sees cancelled and skips its
        // end action.
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        // When already at the target, the end action runs at once, so the header still gets
        // onStateNormal.
        if (mOffsetY == target) {
            if (endAction != null) {
                endAction.run();
            }
            return;
        }
        final ValueAnimator animator = ValueAnimator.ofInt(mOffsetY, target);
        animator.setDuration(ANIM_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveTo((Integer) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The identity check stops an old animator's end callback from clearing a newer
                // mAnimator.
                if (mAnimator == animator) {
                    mAnimator = null;
                }
                if (!cancelled && endAction != null) {
                    endAction.run();
                }
            }
        });
        mAnimator = animator;
        animator.start();
    }

    private int defaultThreshold() {
        // 60 dp converted with the display density and truncated; for example, 180 px at density
        // 3.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_THRESHOLD_DP, getResources().getDisplayMetrics());
    }

    /**
     * Uses the callback's height first, then the measured height, then the 60 dp default.
     */
    private int getHeaderThreshold() {
        int h = 0;
        if (mHeaderCallBack != null) {
            h = mHeaderCallBack.getHeaderHeight();
        }
        if (h <= 0 && mHeaderView != null) {
            h = mHeaderView.getMeasuredHeight();
        }
        return h > 0 ? h : defaultThreshold();
    }

    private int getFooterThreshold() {
        int h = 0;
        if (mFooterCallBack != null) {
            h = mFooterCallBack.getFooterHeight();
        }
        if (h <= 0 && mFooterView != null) {
            h = mFooterView.getMeasuredHeight();
        }
        return h > 0 ? h : defaultThreshold();
    }

    private void updateFooterVisibility() {
        if (mFooterView == null) {
            return;
        }
        // Shown when loading more is on, unless the list is complete and hiding on complete is
        // set.
        boolean show = mPullLoadEnable && !(mHasLoadComplete && mHideFooterWhenComplete);
        mFooterView.setVisibility(show ? VISIBLE : GONE);
        // mFooterCallBack is always set together with mFooterView, so it is non-null here.
        mFooterCallBack.show(show);
    }

    // ------------------------------------------------------------------ state changes

    private boolean canContentScroll(int direction) {
        View content = getContentView();
        if (content == null) {
            return false;
        }
        // A direction of -1 asks whether the content can scroll further toward its top, and 1
        // toward its end; AbsListView answers through canScrollList.
        if (content instanceof AbsListView) {
            return ((AbsListView) content).canScrollList(direction);
        }
        return content.canScrollVertically(direction);
    }

    private boolean canLoadMore() {
        // A footer hidden by updateFooterVisibility also blocks loading, in both pull and auto
        // mode.
        return mPullLoadEnable && !mHasLoadComplete && mFooterView != null
                && mFooterView.getVisibility() != GONE;
    }

    private void startRefresh() {
        mRefreshing = true;
        if (mHeaderCallBack != null) {
            mHeaderCallBack.onStateRefreshing();
        }
        // The content is held at the header height while refreshing. Because the idle test in
        // dispatchTouchEvent needs offset 0, no new pull starts until stopRefresh slides it back.
        animateTo(getHeaderThreshold(), null);
        if (mListener != null) {
            mListener.onRefresh(true);
        }
    }

    private void startLoadMore(boolean isSilence) {
        mLoadingMore = true;
        if (mFooterCallBack != null) {
            mFooterCallBack.onStateRefreshing();
        }
        // The content is held pulled up by the footer height until stopLoadMore or setLoadComplete
        // animates it back.
        animateTo(-getFooterThreshold(), null);
        if (mListener != null) {
            mListener.onLoadMore(isSilence);
        }
    }

    /** Loads more by itself when the content has been scrolled to its end. */
    private void checkAutoLoadMore() {
        // At the end means scrollable backward but not forward, so content that fits without
        // scrolling never auto-loads.
        boolean atEnd = getContentView() != null && canContentScroll(-1) && !canContentScroll(1);
        if (atEnd && !mWasAtEnd && mPullDirection == 0 && !mRefreshing && !mLoadingMore && canLoadMore()) {
            startLoadMore(true);
        }
        mWasAtEnd = atEnd;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(mScrollChangedListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Undoes the attach registration and drops a pending header hide and any running slide.
        getViewTreeObserver().removeOnScrollChangedListener(mScrollChangedListener);
        removeCallbacks(mHideHeaderRunnable);
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        super.onDetachedFromWindow();
    }

    // ------------------------------------------------------------------ touch

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When disabled or without content, events pass straight to the children.
        if (!isEnabled() || getContentView() == null) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mLastY = mDownY;
                mPullDirection = 0;
                mGestureDecided = false;
                mHorizontalGesture = false;
                // Children see the down first, but true is returned whatever they answer.
                super.dispatchTouchEvent(ev);
                // Kept even when no child wants the gesture, so a pull on an empty list works.
                return true;
            case MotionEvent.ACTION_MOVE: {
                float y = ev.getY();
                float dy = y - mLastY;
                mLastY = y;
                // Until a pull starts each move is judged here; once it has started every move
                // goes to pullBy and the children get nothing.
                if (mPullDirection == 0) {
                    float totalX = ev.getX() - mDownX;
                    float totalY = y - mDownY;
                    if (!mGestureDecided && (Math.abs(totalX) > mTouchSlop || Math.abs(totalY) > mTouchSlop)) {
                        mGestureDecided = true;
                        // For example, with a slop of 16, totals of x 20 and y 10 mark the gesture
                        // horizontal.
                        mHorizontalGesture = Math.abs(totalX) > Math.abs(totalY);
                    }
                    boolean leaveToChild = mMoveForHorizontal && mHorizontalGesture;
                    // No new pull starts during a refresh or load-more, while the content is
                    // displaced, or while a slide runs.
                    boolean idle = !mRefreshing && !mLoadingMore && mOffsetY == 0
                            && (mAnimator == null || !mAnimator.isRunning());
                    if (mGestureDecided && !leaveToChild && idle && ev.getPointerCount() == 1) {
                        // Pull down needs total downward travel beyond the slop, a downward step
                        // now, and content already at its top. Pull up mirrors this and also needs
                        // canLoadMore.
                        if (totalY > mTouchSlop && dy > 0 && !canContentScroll(-1)) {
                            startPull(1, ev);
                        } else if (totalY < -mTouchSlop && dy < 0 && canLoadMore() && !canContentScroll(1)) {
                            startPull(-1, ev);
                        }
                    }
                    if (mPullDirection == 0) {
                        return super.dispatchTouchEvent(ev);
                    }
                }
                // The move that started the pull is applied as well, so the content follows the
                // finger at once.
                pullBy(dy);
                return true;
            }
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // Extra pointers are swallowed during a pull, since only mLastY of the event's y
                // is tracked.
                if (mPullDirection != 0) {
                    return true;
                }
                return super.dispatchTouchEvent(ev);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Up and cancel both end a pull through release, so a cancelled gesture can still
                // start a refresh.
                if (mPullDirection != 0) {
                    release();
                    return true;
                }
                return super.dispatchTouchEvent(ev);
            default:
                return super.dispatchTouchEvent(ev);
        }
    }

    private void startPull(int direction, MotionEvent ev) {
        mPullDirection = direction;
        mPullDistance = 0;
        mPastThreshold = false;
        // The children lose the gesture from here on.
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.dispatchTouchEvent(cancel);
        cancel.recycle();
        if (direction < 0 && mFooterCallBack != null) {
            mFooterCallBack.callWhenNotAutoLoadMore(this);
            mFooterCallBack.onStateReady();
        }
        if (direction > 0 && mHeaderCallBack != null) {
            mHeaderCallBack.show();
            mHeaderCallBack.onStateNormal();
        }
    }

    private void pullBy(float dy) {
        mPullDistance += dy;
        // For example, 200 px of finger travel gives a target of 100. Moving back past the start
        // clamps to 0 while the pull goes on, and the negative distance must be made up before the
        // content moves again.
        int target = (int) (mPullDistance * DRAG_RATE);
        if (mPullDirection > 0) {
            target = Math.max(0, target);
            moveTo(target);
            // The state callbacks fire only when the threshold is crossed in either direction, not
            // on every move.
            boolean past = target >= getHeaderThreshold();
            if (past != mPastThreshold) {
                mPastThreshold = past;
                if (mHeaderCallBack != null) {
                    if (past) {
                        mHeaderCallBack.onStateReady();
                    } else {
                        mHeaderCallBack.onStateNormal();
                    }
                }
            }
        } else {
            target = Math.min(0, target);
            moveTo(target);
            // The offset is negative here, so its negation is compared to the footer height.
            boolean past = -target >= getFooterThreshold();
            if (past != mPastThreshold) {
                mPastThreshold = past;
                if (mFooterCallBack != null) {
                    if (past) {
                        mFooterCallBack.onReleaseToLoadMore();
                    } else {
                        mFooterCallBack.onStateReady();
                    }
                }
            }
        }
    }

    private void release() {
        int direction = mPullDirection;
        // The direction is cleared before the listener runs, so a stop call made from onRelease
        // can animate back.
        mPullDirection = 0;
        if (mListener != null) {
            mListener.onRelease(direction);
        }
        if (direction > 0) {
            // Release compares the halved offset: with a 120 px header the finger must travel 240
            // px to refresh.
            if (mOffsetY >= getHeaderThreshold()) {
                startRefresh();
            } else {
                animateTo(0, null);
            }
        } else {
            if (-mOffsetY >= getFooterThreshold()) {
                startLoadMore(false);
            } else {
                animateTo(0, null);
            }
        }
    }

    // ------------------------------------------------------------------ listener

    /** Listener with every callback optional. */
    public static class SimpleXRefreshListener {
        /** A refresh started; isPullDown is true when the user pulled the header down. */
        public void onRefresh(boolean isPullDown) {
        }

        /** Loading more started; isSilence is true when it started by reaching the end. */
        public void onLoadMore(boolean isSilence) {
        }

        /** The finger was lifted after a pull: direction 1 after pulling down, -1 after pulling up. */
        public void onRelease(float direction) {
        }
    }

    /** Footer used when load-more is on and no custom footer was set: one line of text. */
    private static class DefaultFooterView extends TextView implements IFooterCallBack {

        DefaultFooterView(Context context) {
            super(context);
            // 14 dp of top and bottom padding gives the text line its height.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, getResources().getDisplayMetrics());
            setPadding(0, padding, 0, padding);
            setGravity(Gravity.CENTER);
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            setTextColor(Color.parseColor("#888888"));
            setText("上拉加载更多");
        }

        /**
         * Each state callback only swaps the single text line.
         */
        @Override
        public void callWhenNotAutoLoadMore(XRefreshView xRefreshView) {
            setText("上拉加载更多");
        }

        @Override
        public void onStateReady() {
            setText("上拉加载更多");
        }

        @Override
        public void onStateRefreshing() {
            setText("正在加载...");
        }

        @Override
        public void onReleaseToLoadMore() {
            setText("松开加载更多");
        }

        @Override
        public void onStateFinish(boolean hideFooter) {
            // hideFooter is ignored; visibility changes only through show, called from
            // updateFooterVisibility.
            setText("上拉加载更多");
        }

        @Override
        public void onStateComplete() {
            setText("没有更多了");
        }

        @Override
        public void show(boolean show) {
            setVisibility(show ? VISIBLE : GONE);
        }

        @Override
        public int getFooterHeight() {
            // Returns 0 before the first measure, in which case getFooterThreshold falls back to
            // the measured height or the 60 dp default.
            return getMeasuredHeight();
        }

        @Override
        public boolean isShowing() {
            return getVisibility() == VISIBLE;
        }
    }
}
