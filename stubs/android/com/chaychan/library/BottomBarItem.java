// Stand-in for the BottomBarLayout library (com.chaychan.library): BottomBarItem.
package com.chaychan.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One tab of a BottomBarLayout: an icon over a label, with a red dot (showNotify) or a red unread
 * count (setUnreadNum) at the icon's top right. XML attributes: app:iconNormal, app:iconSelected,
 * app:itemText, app:itemTextSize, app:textColorNormal, app:textColorSelected, app:iconWidth,
 * app:iconHeight, app:itemMarginTop.
 */
public class BottomBarItem extends LinearLayout {

    private int mIconNormalResourceId;
    private int mIconSelectedResourceId;
    private int mTextColorNormal;
    private int mTextColorSelected;
    private boolean mSelected;
    private final ImageView mImageView;
    private final TextView mTextView;
    private final View mNotifyPoint;
    private final TextView mTvUnread;

    public BottomBarItem(Context context) {
        this(context, null);
    }

    public BottomBarItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomBarItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        TypedArray ta = context.obtainStyledAttributes(attrs, com.soldetra.jiaojiao.R.styleable.BottomBarItem);
        mIconNormalResourceId = ta.getResourceId(com.soldetra.jiaojiao.R.styleable.BottomBarItem_iconNormal, 0);
        mIconSelectedResourceId = ta.getResourceId(com.soldetra.jiaojiao.R.styleable.BottomBarItem_iconSelected, 0);
        String text = ta.getString(com.soldetra.jiaojiao.R.styleable.BottomBarItem_itemText);
        float textSize = ta.getDimension(com.soldetra.jiaojiao.R.styleable.BottomBarItem_itemTextSize, dp(12));
        mTextColorNormal = ta.getColor(com.soldetra.jiaojiao.R.styleable.BottomBarItem_textColorNormal, 0xFF999999);
        mTextColorSelected = ta.getColor(com.soldetra.jiaojiao.R.styleable.BottomBarItem_textColorSelected, 0xFF2FA8E1);
        int iconWidth = ta.getDimensionPixelSize(com.soldetra.jiaojiao.R.styleable.BottomBarItem_iconWidth, LayoutParams.WRAP_CONTENT);
        int iconHeight = ta.getDimensionPixelSize(com.soldetra.jiaojiao.R.styleable.BottomBarItem_iconHeight, LayoutParams.WRAP_CONTENT);
        int marginTop = ta.getDimensionPixelSize(com.soldetra.jiaojiao.R.styleable.BottomBarItem_itemMarginTop, 0);
        ta.recycle();

        FrameLayout iconBox = new FrameLayout(context);
        mImageView = new ImageView(context);
        iconBox.addView(mImageView, new FrameLayout.LayoutParams(iconWidth, iconHeight, Gravity.CENTER));
        mNotifyPoint = new View(context);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(Color.RED);
        mNotifyPoint.setBackground(dot);
        mNotifyPoint.setVisibility(GONE);
        iconBox.addView(mNotifyPoint, new FrameLayout.LayoutParams((int) dp(8), (int) dp(8), Gravity.TOP | Gravity.END));
        mTvUnread = new TextView(context);
        GradientDrawable badge = new GradientDrawable();
        badge.setCornerRadius(dp(8));
        badge.setColor(Color.RED);
        mTvUnread.setBackground(badge);
        mTvUnread.setTextColor(Color.WHITE);
        mTvUnread.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        mTvUnread.setGravity(Gravity.CENTER);
        mTvUnread.setMinWidth((int) dp(16));
        mTvUnread.setPadding((int) dp(3), 0, (int) dp(3), 0);
        mTvUnread.setVisibility(GONE);
        iconBox.addView(mTvUnread, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (int) dp(16), Gravity.TOP | Gravity.END));
        iconBox.setPadding((int) dp(8), 0, (int) dp(8), 0);
        addView(iconBox, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mTextView = new TextView(context);
        mTextView.setText(text);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        LayoutParams tlp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tlp.topMargin = marginTop;
        addView(mTextView, tlp);
        if (text == null || text.length() == 0) mTextView.setVisibility(GONE);
        refresh();
    }

    private float dp(float v) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    private void refresh() {
        int icon = mSelected && mIconSelectedResourceId != 0 ? mIconSelectedResourceId : mIconNormalResourceId;
        if (icon != 0) mImageView.setImageResource(icon);
        mTextView.setTextColor(mSelected ? mTextColorSelected : mTextColorNormal);
    }

    /** Shows the selected (true) or normal icon and text colour. */
    public void setStatus(boolean isSelected) {
        mSelected = isSelected;
        refresh();
    }

    public void setNormalIconResourceId(int resId) {
        mIconNormalResourceId = resId;
        refresh();
    }

    /** Shows the red dot and hides any unread count. */
    public void showNotify() {
        mTvUnread.setVisibility(GONE);
        mNotifyPoint.setVisibility(VISIBLE);
    }

    /** Hides the red dot and shows num as a count; 0 or less hides the count too. */
    public void setUnreadNum(int num) {
        mNotifyPoint.setVisibility(GONE);
        if (num <= 0) {
            mTvUnread.setVisibility(GONE);
        } else {
            mTvUnread.setText(num > 99 ? "99+" : String.valueOf(num));
            mTvUnread.setVisibility(VISIBLE);
        }
    }
}
