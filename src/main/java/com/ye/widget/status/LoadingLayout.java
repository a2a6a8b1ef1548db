/*
 * Loading status view: a default ProgressBar centered in the frame, with no text. getRetryId
 * therefore stays View.NO_ID.
 */
package com.ye.widget.status;

import android.content.Context;
import android.view.Gravity;
import android.widget.ProgressBar;

/**
 * 加载中
 */
public class LoadingLayout extends BasicStatusLayout {

    public LoadingLayout(Context context) {
        super(context);
        addView(new ProgressBar(context), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }
}
