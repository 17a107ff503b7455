/*
 * Supplies the pull-to-refresh header for XRefreshView, built like the footer: a transparent
 * LinearLayout around one line spinner inflated from the shared layout. Every state, move and
 * refresh-time callback sets only the spinner VISIBLE, while hide and show change the visibility
 * of the whole header view. A hidden header therefore stays hidden until show is called, even
 * while the callbacks keep the spinner visible.
 */
package com.soldetra.jiaojiao.activity.chat.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.soldetra.jiaojiao.R;
import com.soldetra.jiaojiao.custom.xrefresh.callback.IHeaderCallBack;
import com.wang.avi.AVLoadingIndicatorView;

public class CustomHeadView extends LinearLayout implements IHeaderCallBack {

    private AVLoadingIndicatorView custom_head_image;

    public CustomHeadView(Context context) {
        super(context);
        //这里是修改header颜色为透明
        setBackgroundColor(context.getResources().getColor(R.color.transparent));
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.custom_gif_headview, this);
        // Must follow the inflate call, since the spinner only exists as a child after inflation.
        custom_head_image = (AVLoadingIndicatorView) findViewById(R.id.custom_head_image);
        custom_head_image.setIndicator("LineSpinFadeLoaderIndicator");
        custom_head_image.smoothToShow();
    }

    @Override
    public void onStateNormal() {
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
    public void onStateFinish(boolean success) {
        custom_head_image.setVisibility(VISIBLE);
    }

    @Override
    public void onHeaderMove(double headerMovePercent, int offsetY, int deltaY) {
        custom_head_image.setVisibility(VISIBLE);
    }

    @Override
    public void setRefreshTime(long time) {
        // The time value is not used here; the call only makes sure the spinner is visible.
        custom_head_image.setVisibility(VISIBLE);
    }

    @Override
    public void hide() {
        setVisibility(GONE);
    }

    @Override
    public void show() {
        setVisibility(VISIBLE);
    }

    @Override
    public int getHeaderHeight() {
        return this.getMeasuredHeight();
    }

}
