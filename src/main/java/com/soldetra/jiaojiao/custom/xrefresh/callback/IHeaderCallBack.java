package com.soldetra.jiaojiao.custom.xrefresh.callback;

/**
 * What XRefreshView tells a header view (set with setCustomHeaderView) while the user pulls
 * down to refresh.
 */
public interface IHeaderCallBack {
    /** The header is being pulled but is not yet past the refresh threshold. */
    void onStateNormal();

    /** The header is past the threshold: releasing now starts a refresh. */
    void onStateReady();

    /** The refresh is running. */
    void onStateRefreshing();

    /** The refresh has been stopped. */
    void onStateFinish(boolean success);

    /**
     * The header moved.
     *
     * @param headerMovePercent how far it is pulled, 1.0 at the threshold
     * @param offsetY           the distance the content is pulled down, in px
     * @param deltaY            the change since the last call, in px
     */
    void onHeaderMove(double headerMovePercent, int offsetY, int deltaY);

    /** The time (ms) the last refresh ended. */
    void setRefreshTime(long time);

    void hide();

    void show();

    /** Height of the header; pulling the content this far down arms a refresh. */
    int getHeaderHeight();
}
