/*
 * A FrameLayout base for status views, which subclasses fill in their constructors. addCenterText
 * adds grey 14sp text centered in the frame. addRetryText does the same but also gives the text a
 * freshly generated id, which getRetryId reports. Until retry text is added, the id stays
 * View.NO_ID.
 */
package com.ye.widget.status;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 状态布局基类，StatusLayout 的各个状态 view 都继承它
 */
public abstract class BasicStatusLayout extends FrameLayout {
    private int mRetryId = View.NO_ID;

    public BasicStatusLayout(Context context) {
        super(context);
    }

    /**
     * 重试按钮的 id，StatusLayout 为它设置点击重试；View.NO_ID 表示没有重试按钮
     */
    public int getRetryId() {
        return mRetryId;
    }

    /**
     * 在中间添加一行提示文字，点击它重试
     */
    protected void addRetryText(CharSequence text) {
        // The generated id will not clash with resource ids. A second call overwrites mRetryId, so
        // only the last text added this way counts as the retry target.
        mRetryId = View.generateViewId();
        addCenterText(text).setId(mRetryId);
    }

    /**
     * 在中间添加一行提示文字
     */
    protected TextView addCenterText(CharSequence text) {
        TextView textView = new TextView(getContext());
        textView.setText(text);
        textView.setTextColor(Color.parseColor("#999999"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setGravity(Gravity.CENTER);
        // Wrap-content size with center gravity keeps the text in the middle of the frame whatever
        // size the layout has.
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return textView;
    }
}
