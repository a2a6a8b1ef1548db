/*
 * Extension helpers that fill in a QuickActivity's shared title bar by view id and load images
 * through Glide. Each setter looks its view up on every call and, through ?.run or ?.let, does
 * nothing when the current layout lacks that id, so screens without a title bar can still call
 * them; getRightTextView has no such null handling.
 */
package com.ye.aiface.common.expend

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.StringRes
import androidx.appcompat.widget.Toolbar

import com.bumptech.glide.Glide
import com.elrerix.base.core.QuickActivity
import com.elrerix.base.core.mvvm.BaseViewModel
import com.elrerix.base.tools.StatusBarUtil
import com.ye.aiface.R

/**
 * Sets the black back arrow on iv_back and makes a tap finish the activity.
 */
fun <T : BaseViewModel> QuickActivity<T>.setLeftImageBack() {
    findViewById<ImageView>(R.id.iv_back)?.run {
        setImageResource(R.mipmap.ic_back_black)
        setOnClickListener { finish() }
    }
}

fun <T : BaseViewModel> QuickActivity<T>.setTextTitle(@StringRes resId: Int) {
    findViewById<TextView>(R.id.tv_quick_title)?.run {
        setText(resId)
    }
}

fun <T : BaseViewModel> QuickActivity<T>.setTextTitle(title: CharSequence) {
    findViewById<TextView>(R.id.tv_quick_title)?.run {
        text = title
    }
}

/**
 * title is a string resource id passed to setText(Int); the CharSequence overload below takes
 * literal text.
 */
fun <T : BaseViewModel> QuickActivity<T>.setRightTextBtn(title: Int, onClickListener: View.OnClickListener) {
    findViewById<TextView>(R.id.tv_right)?.run {
        setText(title)
        setOnClickListener(onClickListener)
    }
}

fun <T : BaseViewModel> QuickActivity<T>.setRightTextBtn(title: CharSequence, onClickListener: View.OnClickListener) {
    findViewById<TextView>(R.id.tv_right)?.run {
        text = title
        setOnClickListener(onClickListener)
    }
}

fun <T : BaseViewModel> QuickActivity<T>.getRightTextView(): TextView {
    return findViewById<TextView>(R.id.tv_right)
}

fun <T : BaseViewModel> QuickActivity<T>.setToolbarDefaultStyle() {
    // toolbarParent is handed to StatusBarUtil.setPadding only when this layout has it, while
    // darkMode runs either way.
    if (findViewById<View>(R.id.toolbarParent) != null) {
        StatusBarUtil.setPadding(this, findViewById<View>(R.id.toolbarParent))
    }
    StatusBarUtil.darkMode(this)
}
/**
 * An explicit toolbar argument wins; otherwise the id comes from com.ye.forecast_01 resources, and
 * with no view nothing changes.
 */
fun <T : BaseViewModel> QuickActivity<T>.setToolbarTransparentWhiteStyle(toolbar: View? = null) {
    (toolbar ?: findViewById<View>(com.ye.forecast_01.R.id.toolbar))?.let {
        it.setBackgroundResource(R.color.transparent)
    }
}
fun <T : BaseViewModel> QuickActivity<T>.setToolbarTransparentDarkStyle() {
    findViewById<Toolbar>(com.ye.forecast_01.R.id.toolbar)?.let {
        it.setBackgroundResource(R.color.white)

    }
}

/**
 * 加载图片或GIF
 *
 * @param placeholder 占位符
 * @param error 错误占位图
 */
fun Context.setImage(
    image: ImageView,
    source: Any,
    placeholder: Int = R.color.colorLine,
    error: Int = R.color.colorLine,
    isGif: Boolean = false
) {
    // isGif selects Glide's asGif decoding; both branches share the same placeholder and error
    // drawables.
    when {
        isGif -> Glide.with(this).asGif().load(source).placeholder(placeholder).error(error).into(image)
        else -> Glide.with(this).load(source).placeholder(placeholder).error(error).into(image)
    }
}

fun <T : BaseViewModel> QuickActivity<T>.setStatusBarFull() {
}
