/*
 * Load-failure status view whose centered text carries the retry id, so tapping it triggers a
 * retry.
 */
package com.ye.widget.status;

import android.content.Context;

/**
 * 加载失败，点击文字重试
 */
public class LoadErrorLayout extends BasicStatusLayout {

    public LoadErrorLayout(Context context) {
        super(context);
        addRetryText("加载失败，点击重试");
    }
}
