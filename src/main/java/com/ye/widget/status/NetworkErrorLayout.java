/*
 * Network-error status view built like LoadErrorLayout, with its own message on the retry text.
 */
package com.ye.widget.status;

import android.content.Context;

/**
 * 网络错误，点击文字重试
 */
public class NetworkErrorLayout extends BasicStatusLayout {

    public NetworkErrorLayout(Context context) {
        super(context);
        addRetryText("网络异常，点击重试");
    }
}
