package com.ye.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

/**
 * FrameLayout 结合SmartRefreshLayout封装
 */

public class StatusRefreshLayout extends StatusLayout {
    private static final String TAG = StatusRefreshLayout.class.getSimpleName();
    private SmartRefreshLayout mSmartRefreshLayout;

    public StatusRefreshLayout(Context context) {
        super(context);
    }

    public StatusRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StatusRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // On draw, the content child at index 4, once there is one, is wrapped in a
        // SmartRefreshLayout once. Afterwards that index holds the wrapper, so the check fails.
        // The wrapper fills this layout, takes the content's visibility and its place in the map.
        View mChildAt = getChildAt(LAYOUT_INDEX_CONTENT);
        if (mChildAt != null && !(mChildAt instanceof SmartRefreshLayout)) {
            removeViewAt(LAYOUT_INDEX_CONTENT);
            mSmartRefreshLayout = new SmartRefreshLayout(getContext());
            mSmartRefreshLayout.setVisibility(mChildAt.getVisibility());
            mChildAt.setVisibility(VISIBLE);
            mSmartRefreshLayout.addView(mChildAt);
            addView(mSmartRefreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            mLayouts.put(LAYOUT_INDEX_CONTENT, mSmartRefreshLayout);
        }
    }

    /**
     * @return SmartRefreshLayout
     */
    public SmartRefreshLayout getRefreshLayout() {
        // This is null until a draw finds a content child. It stays null if the content child was
        // already a SmartRefreshLayout.
        return mSmartRefreshLayout;
    }
}
