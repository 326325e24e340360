/*
 * Sets the contract between a pinned-header list and its adapter. The adapter reports whether the
 * top header is hidden, shown, or pushed up by the next section, and it fills in the header view's
 * content.
 */
package com.jalvitix.carcar.thirdlib.pinnedlistview;

import android.view.View;

/**
 * PinnedHeaderListView需要的adapter实现的接口
 * 
 */
public interface IPinnedHeader {
    public  final int PINNED_HEADER_GONE = 0;
    public  final int PINNED_HEADER_VISIBLE = 1;
    public  final int PINNED_HEADER_PUSHED_UP = 2;

    /**
     * 获取headerView的状态。如果headerView显示在listview的顶部，根据当前显示将显示在下方的内容，决定是否将headerView顶起来
     * @param position 将显示在下方content的position
     */
    int getPinnedHeaderState(int position);
    /**
     * 配置headerView的显示
     * @param header 要显示的headerView
     * @param position 要显示的position
     */
    boolean configurePinnedHeader(View header, int position);
}
