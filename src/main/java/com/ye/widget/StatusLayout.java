/*
 * A FrameLayout that switches among five children kept at fixed indices: empty, loading, load
 * error and network error views at 0 to 3, and the content at 4. The constructor adds the four
 * status views, taken from the static creator when one is set and otherwise from default classes.
 * The content is the child that comes after them and is recorded in mLayouts on the first draw or
 * the first switch. mLayouts must mirror the child order, because showChildAt makes the child at
 * the chosen index visible and hides the rest. Retry buttons inside status views call the
 * OnRetryListener.
 */
package com.ye.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;

import com.ye.widget.status.BasicStatusLayout;
import com.ye.widget.status.DefaultStatusCreator;
import com.ye.widget.status.EmptyLayout;
import com.ye.widget.status.LoadErrorLayout;
import com.ye.widget.status.LoadingLayout;
import com.ye.widget.status.NetworkErrorLayout;

/**
 * FrameLayout 封装
 * 加载空态(empty)，加载loading，加载失败(loadError)，加载网络错误(networkError)，正常加载(content)
 */

public class StatusLayout extends FrameLayout {
    //空态
    protected final int LAYOUT_INDEX_EMPTY = 0;
    //加载loading
    protected final int LAYOUT_INDEX_LOADING = 1;
    //加载失败
    protected final int LAYOUT_INDEX_LOAD_ERROR = 2;
    //加载网络错误
    protected final int LAYOUT_INDEX_NETWORK_ERROR = 3;
    //正常加载
    protected final int LAYOUT_INDEX_CONTENT = 4;
    /**
     * Static, so it is shared by every instance; it is read only in the constructor, and a creator
     * set later affects only layouts built after that.
     */
    private static DefaultStatusCreator mDefaultStatusCreator;
    /**
     * Maps each LAYOUT_INDEX constant to the child at that same position; setBasicStatusLayout and
     * showChildAt depend on the two matching.
     */
    protected SparseArray<View> mLayouts;
    private OnRetryListener mOnRetryListener;

    public StatusLayout(Context context) {
        this(context, null);
    }

    public StatusLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StatusLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Four status views plus one content view make five children, so a second content child
        // fails here at draw time.
        if (getChildCount() > 5) {
            throw new ArrayIndexOutOfBoundsException("子view 数量超出5，contentView只能有一个");
        }
        // The map holds 4 entries from the constructor; once a content child is added the count is
        // 5, so the child at index 4 is recorded as the content.
        if (mLayouts.size() != getChildCount()) {
            View mChildAt = getChildAt(LAYOUT_INDEX_CONTENT);
            if (mChildAt != null) {
                mLayouts.put(LAYOUT_INDEX_CONTENT, getChildAt(LAYOUT_INDEX_CONTENT));
            }
        }
    }

    /**
     * 设置其他状态和设置重试按钮的回调
     */
    private void initView() {
        // Runs from the constructor, before any children from XML are added, which is why the
        // status views take indices 0 to 3 and the content ends up at 4.
        mLayouts = new SparseArray<>();
        //优先使用外部设置的DefaultStatusCreator，否则使用默认状态布局
        if (mDefaultStatusCreator != null) {
            mLayouts.put(LAYOUT_INDEX_EMPTY, mDefaultStatusCreator.emptyLayout());
            mLayouts.put(LAYOUT_INDEX_LOADING, mDefaultStatusCreator.loadingLayout());
            mLayouts.put(LAYOUT_INDEX_LOAD_ERROR, mDefaultStatusCreator.loadErrorLayout());
            mLayouts.put(LAYOUT_INDEX_NETWORK_ERROR, mDefaultStatusCreator.networkErrorLayout());
        } else {
            mLayouts.put(LAYOUT_INDEX_EMPTY, new EmptyLayout(getContext()));
            mLayouts.put(LAYOUT_INDEX_LOADING, new LoadingLayout(getContext()));
            mLayouts.put(LAYOUT_INDEX_LOAD_ERROR, new LoadErrorLayout(getContext()));
            mLayouts.put(LAYOUT_INDEX_NETWORK_ERROR, new NetworkErrorLayout(getContext()));
        }
        final LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(mLayouts.get(LAYOUT_INDEX_EMPTY), lp);
        addView(mLayouts.get(LAYOUT_INDEX_LOADING), lp);
        addView(mLayouts.get(LAYOUT_INDEX_LOAD_ERROR), lp);
        addView(mLayouts.get(LAYOUT_INDEX_NETWORK_ERROR), lp);


        // At this point the only children are the four status views; each must be a
        // BasicStatusLayout, or the cast fails.
        for (int i = 0; i < getChildCount(); i++) {
            //隐藏状态布局，并为重试按钮设置回调
            final BasicStatusLayout basicStatusLayout = (BasicStatusLayout) getChildAt(i);
            basicStatusLayout.setVisibility(View.GONE);

            // A status view without a view for its retry id gets no retry handling.
            View mView = basicStatusLayout.findViewById(basicStatusLayout.getRetryId());
            if (mView != null) {
                mView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnRetryListener != null) {
                            // Retry switches to loading before calling the listener; without a
                            // listener, a click does nothing.
                            showLoading();
                            mOnRetryListener.onRetry();
                        }
                    }
                });
            }
        }

    }

    /**
     * 显示空态
     */
    public void showEmpty() {
        showChildAt(LAYOUT_INDEX_EMPTY);
    }

    /**
     * 显示加载loading
     */
    public void showLoading() {
        showChildAt(LAYOUT_INDEX_LOADING);
    }

    /**
     * 显示加载失败
     */
    public void showLoadError() {
        showChildAt(LAYOUT_INDEX_LOAD_ERROR);
    }

    /**
     * 显示网络错误
     */
    public void showNetworkError() {
        showChildAt(LAYOUT_INDEX_NETWORK_ERROR);
    }

    /**
     * 显示内容
     */
    public void showContent() {
        showChildAt(LAYOUT_INDEX_CONTENT);
    }

    /**
     * 设置空态view
     *
     * @param emptyLayout empty view
     */
    public void setEmptyView(BasicStatusLayout emptyLayout) {
        setBasicStatusLayout(emptyLayout, LAYOUT_INDEX_EMPTY);
    }

    /**
     * 设置加载loading view
     *
     * @param loadingLayout loadingLayout view
     */
    public void setLoadingView(BasicStatusLayout loadingLayout) {
        setBasicStatusLayout(loadingLayout, LAYOUT_INDEX_LOADING);
    }

    /**
     * 设置加载error view
     *
     * @param loadErrorLayout loadErrorLayout view
     */
    public void setLoadErrorView(BasicStatusLayout loadErrorLayout) {
        setBasicStatusLayout(loadErrorLayout, LAYOUT_INDEX_LOAD_ERROR);
    }

    /**
     * 设置网络错误 view
     *
     * @param networkErrorLayout networkErrorLayout
     */
    public void setNetworkError(BasicStatusLayout networkErrorLayout) {
        setBasicStatusLayout(networkErrorLayout, LAYOUT_INDEX_NETWORK_ERROR);
    }


    /**
     * The index must already have an entry in mLayouts, or the visibility check throws.
     */
    public void setBasicStatusLayout(BasicStatusLayout basicStatusLayout, int index) {
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        basicStatusLayout.setLayoutParams(lp);

        // Unlike the handlers set in initView, this retry handler calls the listener without
        // switching to loading first.
        if (basicStatusLayout.findViewById(basicStatusLayout.getRetryId()) != null) {
            basicStatusLayout.findViewById(basicStatusLayout.getRetryId()).
                    setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mOnRetryListener != null) {
                                mOnRetryListener.onRetry();
                            }
                        }
                    });
        }
        // A replacement for a hidden view starts hidden; if the old view was visible, the new one
        // keeps its own visibility.
        if (mLayouts.get(index).getVisibility() != View.VISIBLE) {
            basicStatusLayout.setVisibility(View.GONE);
        }
        // The map entry and the child position change together, so the index still names the same
        // view in both.
        mLayouts.put(index, basicStatusLayout);
        removeViewAt(index);
        addView(basicStatusLayout, index);
    }

    /**
     * 显示index 位置view和隐藏其他view
     *
     * @param index layout
     */
    private void showChildAt(int index) {
        // Records the content when a switch happens before the first draw. With no content child
        // there are only 4 children, so showContent hides all of them.
        if (mLayouts.size() != getChildCount()) {
            mLayouts.put(LAYOUT_INDEX_CONTENT, getChildAt(LAYOUT_INDEX_CONTENT));
        }
        // Hides every other child that is not already GONE, so exactly the chosen index stays
        // shown.
        for (int i = 0; i < getChildCount(); i++) {
            if (i == index) {
                mLayouts.get(index).setVisibility(View.VISIBLE);
            } else if (mLayouts.get(i).getVisibility() != GONE) {
                mLayouts.get(i).setVisibility(GONE);
            }
        }

    }

    public void setOnRetryListener(OnRetryListener onRetryListener) {
        mOnRetryListener = onRetryListener;
    }

    /**
     * Must be called before a StatusLayout is constructed for its views to be used.
     */
    public static void setDefaultStatusCreator(DefaultStatusCreator defaultStatusCreator) {
        mDefaultStatusCreator = defaultStatusCreator;
    }

    /**
     * 点击重试以后的回调
     */
    public interface OnRetryListener {
        void onRetry();
    }
}
