/*
 * Empty-data status view: one centered text and no retry id.
 */
package com.ye.widget.status;

import android.content.Context;

/**
 * 空态
 */
public class EmptyLayout extends BasicStatusLayout {

    public EmptyLayout(Context context) {
        super(context);
        addCenterText("暂无数据");
    }
}
