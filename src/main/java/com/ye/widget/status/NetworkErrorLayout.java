package com.ye.widget.status;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

/**
 * 网络错误，点击文字重试
 */
public class NetworkErrorLayout extends BasicStatusLayout {
    private final int mRetryId = View.generateViewId();

    public NetworkErrorLayout(Context context) {
        super(context);
        TextView textView = addCenterText("网络异常，点击重试");
        textView.setId(mRetryId);
    }

    @Override
    public int getRetryId() {
        return mRetryId;
    }
}
