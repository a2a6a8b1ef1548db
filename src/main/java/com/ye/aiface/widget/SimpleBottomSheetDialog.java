/*
 * Shows a bottom sheet list of strings whose Builder both builds and shows the dialog in show().
 * The constructor inflates one row per string into the item container, in array order. It also
 * wires the separate cancel view to dismiss the sheet without calling the listener. A row click
 * dismisses first and then reports the clicked view, its text and its index to the single item
 * listener.
 */
package com.ye.aiface.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.ye.aiface.R;

/**
 * 底部选择框：每个数据一行，最后是“取消”。点击一行先关闭弹窗，再回调它的文字和位置。
 */
public class SimpleBottomSheetDialog extends BottomSheetDialog {

    private SimpleBottomSheetDialog(Builder builder) {
        super(builder.mContext);
        setContentView(R.layout.dialog_simple_bottom_sheet);

        LinearLayout llItems = findViewById(R.id.ll_simple_bottom_sheet_items);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // mData must not be null. The default empty array gives a sheet with only the cancel row.
        for (int i = 0; i < builder.mData.length; i++) {
            // Copies into finals let each click handler capture its own row, so the second row
            // reports position 1.
            final int position = i;
            final String content = builder.mData[i];
            final OnItemClickListener listener = builder.mItemClickListener;
            // The row is inflated with the container as parent but not attached, so its layout
            // params suit the container; addView attaches it below.
            TextView item = (TextView) inflater.inflate(R.layout.dialog_simple_bottom_sheet_item, llItems, false);
            item.setText(content);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (listener != null) {
                        // This runs after dismiss(), so the sheet is already closing when the
                        // listener acts.
                        listener.onItemOnClick(v, content, position);
                    }
                }
            });
            llItems.addView(item);
        }
        findViewById(R.id.tv_simple_bottom_sheet_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public interface OnItemClickListener {
        void onItemOnClick(View view, String content, int position);
    }

    public static class Builder {
        private final Context mContext;
        private String[] mData = new String[0];
        private OnItemClickListener mItemClickListener;

        public Builder(Context context) {
            mContext = context;
        }

        /**
         * Calling setData() with no arguments stores an empty array, not null.
         */
        public Builder setData(String... data) {
            mData = data;
            return this;
        }

        public Builder setItemClickListener(OnItemClickListener listener) {
            mItemClickListener = listener;
            return this;
        }

        /**
         * Unlike CommonDialog.Builder.create(), this builds the dialog and returns it already
         * showing.
         */
        public SimpleBottomSheetDialog show() {
            SimpleBottomSheetDialog dialog = new SimpleBottomSheetDialog(this);
            dialog.show();
            return dialog;
        }
    }
}
