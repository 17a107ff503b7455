package com.soldetra.jiaojiao.custom.xrefresh.callback;

import com.soldetra.jiaojiao.custom.xrefresh.XRefreshView;

/**
 * What XRefreshView tells a footer view (set with setCustomFooterView, or its own default
 * footer) about loading more at the end of the list.
 */
public interface IFooterCallBack {
    /** The user is pulling the footer up by hand (the load did not start by itself). */
    void callWhenNotAutoLoadMore(XRefreshView xRefreshView);

    /** The footer is visible and more can be loaded. */
    void onStateReady();

    /** Loading more is running. */
    void onStateRefreshing();

    /** The footer is pulled past its height: releasing now loads more. */
    void onReleaseToLoadMore();

    /** Loading more has been stopped; hideFooter asks the footer to hide. */
    void onStateFinish(boolean hideFooter);

    /** Everything has been loaded; there is nothing more to load. */
    void onStateComplete();

    void show(boolean show);

    /** Height of the footer; pulling the content this far up arms a load. */
    int getFooterHeight();

    boolean isShowing();
}
