/*
 * Stand-in for the SmartRefreshLayout 1.x library, which Maven Central does not serve (2.x moved
 * to another package): a pull-to-refresh wrapper around one child, built on androidx
 * SwipeRefreshLayout. A pull calls the listener's onRefresh; finishRefresh stops the spinner.
 * There is no pull-up load-more gesture, so onLoadMore is never called.
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

public class SmartRefreshLayout extends SwipeRefreshLayout implements RefreshLayout {

    private OnRefreshLoadMoreListener mRefreshLoadMoreListener;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (mRefreshLoadMoreListener != null) {
                    mRefreshLoadMoreListener.onRefresh(SmartRefreshLayout.this);
                } else {
                    // Nobody refreshes anything: end the pull at once.
                    finishRefresh();
                }
            }
        });
    }

    @Override
    public RefreshLayout setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        mRefreshLoadMoreListener = listener;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        setRefreshing(false);
        return this;
    }
}
