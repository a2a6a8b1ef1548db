/*
 * Stand-in for the SmartRefreshLayout 1.x library, which Maven Central does not serve (2.x moved
 * to another package): a pull-to-refresh wrapper around one child, built on androidx
 * SwipeRefreshLayout. Its only user, StatusRefreshLayout, is in no layout, so no pull reaches it
 * and it has no refresh listener.
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public class SmartRefreshLayout extends SwipeRefreshLayout implements RefreshLayout {

    public SmartRefreshLayout(Context context) {
        super(context);
    }
}
