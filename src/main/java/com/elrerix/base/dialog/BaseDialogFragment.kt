package com.elrerix.base.dialog

import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity

/**
 * 通用DialogFragment。Only its Builder is used, as the base of MyDialogFragment.Builder, and
 * nothing builds or shows a dialog from it, so the builder keeps neither the activity nor the view.
 */
open class BaseDialogFragment : DialogFragment() {

    @Suppress("UNCHECKED_CAST", "UNUSED_PARAMETER")
    open class Builder<B>(activity: FragmentActivity) {

        /**
         * Returns this builder as B, so chained calls keep returning the subclass.
         */
        open fun setContentView(view: View): B = this as B
    }
}
