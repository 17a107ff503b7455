/*
 * Supplies the pull-to-load-more footer for XRefreshView: a transparent LinearLayout holding one
 * animated line spinner inflated from the shared gif head layout. XRefreshView drives it through
 * the IFooterCallBack methods. The ready, refreshing, release and non-auto-load callbacks make the
 * spinner visible, finish and complete set it GONE, and show(boolean) toggles it. The spinner
 * field is set in the constructor, so every callback relies on construction having finished.
 */
package com.soldetra.jiaojiao.activity.chat.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.soldetra.jiaojiao.R;
import com.soldetra.jiaojiao.custom.xrefresh.XRefreshView;
import com.soldetra.jiaojiao.custom.xrefresh.callback.IFooterCallBack;
import com.wang.avi.AVLoadingIndicatorView;

import org.jetbrains.annotations.Nullable;

public class CustomFooterView extends LinearLayout implements IFooterCallBack {

    private AVLoadingIndicatorView custom_head_image;

    public CustomFooterView(Context context) {
        super(context);
        //这里是修改footer颜色为透明
        setBackgroundColor(context.getResources().getColor(R.color.transparent));
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.custom_gif_headview, this);
        // findViewById only finds the spinner after the inflate call above has attached the layout
        // as children of this view; in the other order the field would be null and every callback
        // would throw.
        custom_head_image = (AVLoadingIndicatorView) findViewById(R.id.custom_head_image);
        custom_head_image.setIndicator("LineSpinFadeLoaderIndicator");
        custom_head_image.smoothToShow();
    }

    @Override
    public void callWhenNotAutoLoadMore(@Nullable XRefreshView xRefreshView) {
        custom_head_image.setVisibility(VISIBLE);
    }

    @Override
    public void onStateReady() {
        custom_head_image.setVisibility(VISIBLE);
    }

    @Override
    public void onStateRefreshing() {
        custom_head_image.setVisibility(VISIBLE);
    }

    @Override
    public void onReleaseToLoadMore() {
        custom_head_image.setVisibility(VISIBLE);
    }

    /**
     * Finish and complete hide the spinner; the other states and show(true) show it again.
     */
    @Override
    public void onStateFinish(boolean hideFooter) {
        custom_head_image.setVisibility(GONE);
    }

    @Override
    public void onStateComplete() {
        custom_head_image.setVisibility(GONE);
    }

    @Override
    public void show(boolean show) {
        custom_head_image.setVisibility(show ? VISIBLE : GONE);
    }

    @Override
    public int getFooterHeight() {
        // Measured height stays zero until the first measure pass, so a caller asking before
        // layout gets 0.
        return this.getMeasuredHeight();
    }

    @Override
    public boolean isShowing() {
        return false;
    }

}
