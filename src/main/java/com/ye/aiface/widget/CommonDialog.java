/*
 * Shows a prompt dialog that is configured through a Builder. create() hands the whole Builder to
 * the private constructor, which keeps it and applies only the cancelable flag. Title, message,
 * gravity and buttons are read from the Builder in onCreate, so they are applied when the dialog
 * is first shown. A button with a non-empty label calls its listener, if there is one, and then
 * dismisses the dialog. An empty label hides that button, and the divider appears only when both
 * labels are set.
 */
package com.ye.aiface.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ye.aiface.R;

/**
 * 通用提示弹窗：标题、内容、确定/取消按钮。
 * A button calls its listener and then closes the dialog.
 */
public class CommonDialog extends Dialog {

    private final Builder mBuilder;

    private CommonDialog(Builder builder) {
        super(builder.mContext);
        mBuilder = builder;
        // One flag controls both the back key and taps outside, so setCancelable(false) blocks
        // both ways of cancelling.
        setCancelable(builder.isCancelable);
        setCanceledOnTouchOutside(builder.isCancelable);
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before setContentView, because requesting a window feature after content
        // is added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_common);
        Window window = getWindow();
        if (window != null) {
            // This removes the platform's default dialog background, so only the inflated layout
            // is drawn.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        TextView tvTitle = findViewById(R.id.tv_common_dialog_title);
        // A null or empty title hides the whole title view instead of leaving a blank row.
        if (TextUtils.isEmpty(mBuilder.title)) {
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setText(mBuilder.title);
        }
        TextView tvMessage = findViewById(R.id.tv_common_dialog_message);
        // The message view is never hidden, and a null message shows as empty text.
        tvMessage.setText(mBuilder.message);
        // Without setContentGravity this is the Builder's default, Gravity.CENTER.
        tvMessage.setGravity(mBuilder.contentGravity);

        // Each bindButton call hides its own view when the label is empty, so a dialog can have
        // zero, one or two buttons.
        bindButton((TextView) findViewById(R.id.tv_common_dialog_negative),
                mBuilder.negativeName, mBuilder.mNegativeListener);
        bindButton((TextView) findViewById(R.id.tv_common_dialog_positive),
                mBuilder.positiveName, mBuilder.mPositiveListener);
        // 两个按钮都有时才显示中间的竖线
        if (TextUtils.isEmpty(mBuilder.negativeName) || TextUtils.isEmpty(mBuilder.positiveName)) {
            findViewById(R.id.view_common_dialog_division).setVisibility(View.GONE);
        }
    }

    /**
     * For an empty label this hides the view and installs nothing. Otherwise it sets the label and
     * a click handler that dismisses the dialog even when the listener is null.
     */
    private void bindButton(TextView button, CharSequence name, final OnClickListener listener) {
        if (TextUtils.isEmpty(name)) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setText(name);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The listener runs before dismiss(), so it still sees the dialog showing.
                    listener.onClick(CommonDialog.this);
                }
                dismiss();
            }
        });
    }

    public interface OnClickListener {
        void onClick(CommonDialog dialog);
    }

    /**
     * The setters only store values and return this for chaining, and nothing is validated. A
     * second setPositiveButton or setNegativeButton call replaces both the label and the listener.
     */
    public static class Builder {
        private final Context mContext;
        /**
         * The default is true, so a dialog is cancelable unless setCancelable(false) is called.
         */
        private boolean isCancelable = true;
        private CharSequence title;
        private CharSequence message;
        private int contentGravity = Gravity.CENTER;
        private CharSequence positiveName;
        private CharSequence negativeName;
        private OnClickListener mPositiveListener;
        private OnClickListener mNegativeListener;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setCancelable(boolean isCancelable) {
            this.isCancelable = isCancelable;
            return this;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        /**
         * 内容文字的对齐方式，如 Gravity.LEFT
         */
        public Builder setContentGravity(int gravity) {
            this.contentGravity = gravity;
            return this;
        }

        public Builder setPositiveButton(CharSequence name, OnClickListener listener) {
            this.positiveName = name;
            this.mPositiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(CharSequence name, OnClickListener listener) {
            this.negativeName = name;
            this.mNegativeListener = listener;
            return this;
        }

        /**
         * This does not show the dialog; the caller must call show(). Dialogs made from one
         * Builder share it, so later setter calls reach any of them not yet shown.
         */
        public CommonDialog create() {
            return new CommonDialog(this);
        }
    }
}
