/*
 * Stand-in for the SmartRefreshLayout 1.x library, which Maven Central does not serve (2.x moved
 * to another package): the refresh layout as its listeners see it.
 */
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

public interface RefreshLayout {

    RefreshLayout setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener);

    /** Ends the refresh: the spinner goes away. */
    RefreshLayout finishRefresh();
}
