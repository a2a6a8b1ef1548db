/*
 * Stand-in for the SmartRefreshLayout 1.x library, which Maven Central does not serve: the listener
 * of pulls to refresh and of requests for more. The app's activities implement it but never hand
 * it to a SmartRefreshLayout, so nothing here calls it.
 */
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnRefreshLoadMoreListener {

    void onRefresh(RefreshLayout refreshLayout);

    void onLoadMore(RefreshLayout refreshLayout);
}
