/*
 * Wraps BaseDialogFragment.Builder in a self-typed Builder that adds toast helpers; the outer
 * final class holds no state and only namespaces the builder. Subclasses pass themselves as B so
 * inherited setters return the subclass type.
 */
package com.ye.aiface.common.dialog;

import android.view.View;

import androidx.annotation.StringRes;
import androidx.fragment.app.FragmentActivity;

import com.hjq.toast.ToastUtils;
import com.elrerix.base.dialog.BaseDialogFragment;

public final class MyDialogFragment {

    public static class Builder<B extends Builder> extends BaseDialogFragment.Builder<B> {

        public Builder(FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        @Override
        public B setContentView(View view) {
            // Returns B so chained calls stay typed as the subclass builder.
            return super.setContentView(view);
        }

        /**
         * Each toast overload hands its argument straight to ToastUtils.show, with the overload
         * chosen by the argument's static type.
         */
        public void toast(CharSequence text) {
            ToastUtils.show(text);
        }

        public void toast(Object object) {
            ToastUtils.show(object);
        }

        public void toast(@StringRes int id) {
            ToastUtils.show(id);
        }
    }
}
