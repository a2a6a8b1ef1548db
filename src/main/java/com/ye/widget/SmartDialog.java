/*
 * Shows a configurable dialog whose content is fixed when it is created. The nested Builder
 * collects a title, a message or a custom content view, two button labels with their callbacks,
 * four text colours, a theme and cancelability, and create() copies them into a new SmartDialog.
 * On the first show, onCreate inflates a fixed layout, and initView fills it in, hiding every part
 * whose text is empty. showBottom then moves the shown window to the bottom edge at full width.
 * Both buttons report to onClick, which forwards each click to the nested OnClickListener
 * callbacks.
 */
package com.ye.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 智能弹窗
 *
 * @see StatusLayout
 * @see StatusRefreshLayout
 */

public class SmartDialog extends Dialog implements View.OnClickListener {
    //是否可以点击dialog外部和取消
    private boolean isCancelable;
    //contentView
    private View mContentView;
    /**
     * Used by showBottom to read the background colour resource.
     */
    private Context mContext;

    //内容
    private CharSequence content;
    //确定
    private CharSequence positiveName;
    //取消
    private CharSequence negativeName;
    private CharSequence title;
    //确定按钮回调
    private OnClickListener mPositiveButtonOnClickListener;
    /**
     * When this is null, the cancel button closes the dialog itself; when it is set, the callback
     * decides whether to close it.
     */
    private OnClickListener mNegativeButtonOnClickListener;

    /**
     * Each is an ARGB colour value; 0 means "not set" and leaves the layout's colour, so fully
     * transparent black cannot be applied through these fields.
     */
    private int contentTextColor, titleTextColor, positiveTextColor, negativeTextColor;


    /**
     * Reached only through Builder.create(); the theme goes to Dialog's constructor and the
     * content view is taken by reference, not copied.
     */
    private SmartDialog(Builder mBuilder) {
        super(mBuilder.mContext, mBuilder.themeResId);
        isCancelable = mBuilder.isCancelable;
        mContentView = mBuilder.mContentView;
        mContext = mBuilder.mContext;
        content = mBuilder.content;
        positiveName = mBuilder.positiveName;
        negativeName = mBuilder.negativeName;
        title = mBuilder.title;
        mPositiveButtonOnClickListener = mBuilder.mPositiveButtonOnClickListener;
        mNegativeButtonOnClickListener = mBuilder.mNegativeButtonOnClickListener;
        contentTextColor = mBuilder.contentTextColor;
        titleTextColor = mBuilder.titleTextColor;
        negativeTextColor = mBuilder.negativeTextColor;
        positiveTextColor = mBuilder.positiveTextColor;
    }

    /**
     * 获取子view
     *
     * @param layoutId view id
     * @param <T>      view
     * @return null 当 mContentView是null 时
     */
    public <T extends View> T getView(int layoutId) {
        // Searches only the custom content view, not the title, message or button views of the
        // dialog layout, and returns null when no custom view was given.
        return mContentView == null ? null : mContentView.findViewById(layoutId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Dialog calls onCreate once, on the first show, so initView builds the layout from the
        // values captured at create() time.
        setContentView(R.layout.layout_smart_dialog);
        initView();
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * 显示dialog为最常规的状态，可以在内部调用show
     *
     * @return SmartDialog
     */
    public SmartDialog showCenter() {
        // Adds nothing to show(), so the dialog's position comes from its theme.
        show();
        return this;
    }

    /**
     * 在屏幕底部显示，
     *
     * @return SmartDialog
     */
    public SmartDialog showBottom() {
        // show() comes first; the window attributes are changed afterwards, and setAttributes at
        // the end pushes them to the already shown window.
        show();
        // Edits the window's attribute object in place; nothing takes effect until setAttributes
        // below.
        WindowManager.LayoutParams mWindowLayoutParams = getWindow().getAttributes();
        mWindowLayoutParams.gravity = Gravity.BOTTOM;
        mWindowLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        mWindowLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Clears the decor view's padding so that a MATCH_PARENT width reaches both screen edges.
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().getDecorView().setBackgroundColor(mContext.getResources().getColor(R.color.white));
        getWindow().setAttributes(mWindowLayoutParams);

        return this;
    }

    /**
     * 根据传入参数布局
     */
    private void initView() {

        // All ids belong to layout_smart_dialog, which onCreate sets just before this runs.
        TextView mTvMessageDialog = findViewById(R.id.tv_smart_dialog_content);
        LinearLayout mLlContentDialog = findViewById(R.id.ll_smart_dialog_content);
        TextView mTvTitle = findViewById(R.id.tv_smart_dialog_title);
        TextView mTvSubmit = findViewById(R.id.tv_smart_dialog_submit); //确定
        TextView mTvCancel = findViewById(R.id.tv_smart_dialog_cancel);   //取消
        View mBtnDivision = findViewById(R.id.btn_smart_dialog_division_line);   //确定和取消中间的竖线
        View mTopLine = findViewById(R.id.view_smart_dialog_top_line);  //contentView的上边线
        View mBottomLine = findViewById(R.id.view_smart_dialog_bottom_line);  //contentView的底边线
        View mBottomParent = findViewById(R.id.ll_smart_dialog_bottom_parent);  //包含确定和取消按钮的布局

        mTvCancel.setOnClickListener(this);
        mTvSubmit.setOnClickListener(this);
        // A custom view replaces the message text view; removeAllViews clears the container first
        // so that only this view is in it.
        if (mContentView != null) {
            mTvMessageDialog.setVisibility(View.GONE);
            mLlContentDialog.setVisibility(View.VISIBLE);
            mLlContentDialog.removeAllViews();
            mLlContentDialog.addView(mContentView);
        }
        // With an empty message the text view keeps the layout's own text; with a custom view it
        // is set anyway, but stays hidden.
        if (!TextUtils.isEmpty(content)) {
            mTvMessageDialog.setText(content);
        }
        //颜色为ARGB值，不透明颜色为负数，0表示未设置
        if (contentTextColor != 0) {
            mTvMessageDialog.setTextColor(contentTextColor);
        }
        // An empty positive label hides the confirm button.
        if (!TextUtils.isEmpty(positiveName)) {
            mTvSubmit.setText(positiveName);
        } else {
            mTvSubmit.setVisibility(View.GONE);
        }
        if (positiveTextColor != 0) {
            mTvSubmit.setTextColor(positiveTextColor);
        }
        // The cancel button is made visible explicitly; with no label, both it and the divider
        // beside it are hidden.
        if (!TextUtils.isEmpty(negativeName)) {
            mTvCancel.setText(negativeName);
            mTvCancel.setVisibility(View.VISIBLE);
        } else {
            mTvCancel.setVisibility(View.GONE);
            mBtnDivision.setVisibility(View.GONE);
        }
        if (negativeTextColor != 0) {
            mTvCancel.setTextColor(negativeTextColor);
        }
        // With no title, the title and the line under it are both hidden.
        if (!TextUtils.isEmpty(title)) {
            mTvTitle.setText(title);
        } else {
            mTvTitle.setVisibility(View.GONE);
            mTopLine.setVisibility(View.GONE);
        }
        if (titleTextColor != 0) {
            mTvTitle.setTextColor(titleTextColor);
        }
        // With neither label, the whole button bar and the line above it are removed, leaving a
        // dialog that only the back key or an outside touch can close, if isCancelable allows.
        if (TextUtils.isEmpty(negativeName) && TextUtils.isEmpty(positiveName)) {
            mBottomParent.setVisibility(View.GONE);
            mBottomLine.setVisibility(View.GONE);
        }
        // One flag drives both outside-touch and back-key cancelling; Builder defaults it to true.
        setCanceledOnTouchOutside(isCancelable);
        setCancelable(isCancelable);
    }

    @Override
    public void onClick(View v) {
        // Both buttons share this listener, so the clicked button is told apart by its view id.
        int id = v.getId();
        // Cancel with a callback: the callback receives the dialog and must dismiss it if it
        // should close. Cancel without a callback: the dialog closes itself.
        if (id == R.id.tv_smart_dialog_cancel) {
            if (mNegativeButtonOnClickListener != null) {
                mNegativeButtonOnClickListener.onClick(SmartDialog.this);
            } else {
                dismiss();
                cancel();
            }

        } else if (id == R.id.tv_smart_dialog_submit) {
            // Confirm without a callback does nothing and leaves the dialog open; with a callback,
            // closing is again the callback's job.
            if (mPositiveButtonOnClickListener != null) {
                mPositiveButtonOnClickListener
                        .onClick(SmartDialog.this);
            }

        }
    }

    /**
     * 得到实例
     *
     * @param context context
     * @return Builder
     */
    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }


    public static class Builder {

        private Context mContext;
        /**
         * Dialogs are cancelable unless setCancelable(false) is called.
         */
        private boolean isCancelable = true;
        private View mContentView;
        private int themeResId;
        private CharSequence content;
        private CharSequence positiveName;
        private CharSequence negativeName;
        private CharSequence title;
        private OnClickListener mPositiveButtonOnClickListener;
        private OnClickListener mNegativeButtonOnClickListener;

        private int contentTextColor, titleTextColor, positiveTextColor, negativeTextColor;


        public Builder(Context context) {
            mContext = context;
            // Every builder starts with the library's default dialog style until setTheme replaces
            // it.
            themeResId = R.style.smart_default_dialog;
        }

        /**
         * set theme
         *
         * @param themeResId theme Resid
         * @return this
         */
        public Builder setTheme(int themeResId) {
            this.themeResId = themeResId;
            return this;
        }

        public Builder setCancelable(boolean isCancelable) {
            this.isCancelable = isCancelable;
            return this;
        }

        /**
         * set title
         *
         * @param title title
         * @return Builder
         */
        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        /**
         * set positive
         *
         * @param positiveName                 positive name
         * @param PositiveButtonOnClickListener call OnClick of positive button
         * @return Builder
         */
        public Builder setPositiveButton(CharSequence positiveName, OnClickListener PositiveButtonOnClickListener) {
            this.positiveName = positiveName;
            mPositiveButtonOnClickListener = PositiveButtonOnClickListener;
            return this;
        }

        /**
         * set negative
         *
         * @param negativeName                 negative name
         * @param NegativeButtonOnClickListener call OnClick of negative button
         * @return Builder
         */
        public Builder setNegativeButton(CharSequence negativeName, OnClickListener NegativeButtonOnClickListener) {
            this.negativeName = negativeName;
            mNegativeButtonOnClickListener = NegativeButtonOnClickListener;
            return this;
        }

        /**
         * set content text
         *
         * @param content content text
         * @return Builder
         */
        public Builder setMessage(CharSequence content) {
            this.content = content;
            return this;
        }

        /**
         * set content view
         *
         * @param view content view
         * @return Builder
         */
        public Builder setView(View view) {
            mContentView = view;
            return this;
        }

        /**
         * set content view
         *
         * @param layoutId content view of LayoutResId
         * @return Builder
         */
        public Builder setView(int layoutId) {
            // Inflates at once with a null parent, so the layout's root layout_ attributes are not
            // applied; a later setView call replaces this view.
            mContentView = LayoutInflater.from(mContext).inflate(layoutId, null);
            return this;
        }

        /**
         * create smartDialog
         *
         * @return SmartDialog
         */
        public SmartDialog create() {
            // Each call builds a new dialog from the builder's current values.
            return new SmartDialog(this);
        }

        /**
         * Takes a colour value, not a colour resource id; 0 means the layout's colour is kept.
         */
        public Builder setTitleTextColor(int titleTextColor) {
            this.titleTextColor = titleTextColor;
            return this;
        }

        public Builder setContentTextColor(int contentTextColor) {
            this.contentTextColor = contentTextColor;
            return this;
        }

        public Builder setPositiveTextColor(int positiveTextColor) {
            this.positiveTextColor = positiveTextColor;
            return this;
        }

        public Builder setNegativeTextColor(int negativeTextColor) {
            this.negativeTextColor = negativeTextColor;
            return this;
        }
    }

    public interface OnClickListener {

        /**
         * Receives the dialog itself so the callback can dismiss it.
         */
        void onClick(SmartDialog dialog);
    }

}
