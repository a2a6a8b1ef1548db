/*
 * Stand-in for the SmartRefreshLayout 1.x library, which Maven Central does not serve: told when
 * the user pulls to refresh (and, in the library, when a list asks for more).
 */
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnRefreshLoadMoreListener {

    void onRefresh(RefreshLayout refreshLayout);

    void onLoadMore(RefreshLayout refreshLayout);
}
