package com.ye.widget.status;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

/**
 * 加载失败，点击文字重试
 */
public class LoadErrorLayout extends BasicStatusLayout {
    private final int mRetryId = View.generateViewId();

    public LoadErrorLayout(Context context) {
        super(context);
        TextView textView = addCenterText("加载失败，点击重试");
        textView.setId(mRetryId);
    }

    @Override
    public int getRetryId() {
        return mRetryId;
    }
}
