package com.elrerix.base.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity

/**
 * 通用DialogFragment，内容View由Builder设置
 */
open class BaseDialogFragment : DialogFragment() {
    private var mContentView: View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The content view is detached from an earlier parent, so showing the dialog again works.
        (mContentView?.parent as? ViewGroup)?.removeView(mContentView)
        return mContentView
    }

    /**
     * B is the concrete builder type, so chained calls keep returning the subclass.
     */
    @Suppress("UNCHECKED_CAST")
    open class Builder<B>(protected val activity: FragmentActivity) {
        private var mContentView: View? = null

        open fun setContentView(view: View): B {
            mContentView = view
            return this as B
        }

        /**
         * 创建并显示对话框
         */
        open fun show(): BaseDialogFragment {
            val dialogFragment = BaseDialogFragment()
            dialogFragment.mContentView = mContentView
            dialogFragment.show(activity.supportFragmentManager, javaClass.name)
            return dialogFragment
        }
    }
}
