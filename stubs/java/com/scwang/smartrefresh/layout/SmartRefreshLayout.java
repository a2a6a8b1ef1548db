/*
 * Stand-in for the SmartRefreshLayout 1.x library, which Maven Central does not serve (2.x moved
 * to another package): a pull-to-refresh wrapper around one child, built on androidx
 * SwipeRefreshLayout. The app sets no listener on it, so a pull has nothing to refresh and ends at
 * once.
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public class SmartRefreshLayout extends SwipeRefreshLayout implements RefreshLayout {

    public SmartRefreshLayout(Context context) {
        super(context);
        setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                setRefreshing(false);
            }
        });
    }
}
