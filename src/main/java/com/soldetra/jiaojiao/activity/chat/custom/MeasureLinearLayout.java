/*
 * LinearLayout that hands each height measure spec to its KeyBoardObservable before the normal
 * measure pass; callers reach that observable through getKeyBoardObservable.
 */
package com.soldetra.jiaojiao.activity.chat.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MeasureLinearLayout extends LinearLayout {
    private final String TAG = getClass().getName();
    /**
     * Created once per layout and kept for its lifetime, so the getter always returns the same
     * instance.
     */
    private   KeyBoardObservable keyBoardObservable = new KeyBoardObservable();
    public MeasureLinearLayout(Context context,AttributeSet attrs,int defStyle) {
        super(context, attrs,defStyle);
    }

    public MeasureLinearLayout(Context context) {
        // Chains to the three-argument constructor with defStyle 0, so all constructors end in one
        // super call.
        this(context,null);
    }

    public MeasureLinearLayout(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 测量前把高度规格交给键盘观察者
        keyBoardObservable.beforeMeasure(getContext(),heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public KeyBoardObservable getKeyBoardObservable() {
        return keyBoardObservable;
    }
}
