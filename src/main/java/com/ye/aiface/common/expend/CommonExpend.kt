package com.ye.aiface.common.expend

import android.content.Context
import android.content.res.Resources
import android.util.TypedValue

import androidx.core.content.ContextCompat

/**
 * 工具类
 */
fun dp2Px(dp: Float): Float {
    // These are system display metrics, so the result ignores any app-level configuration
    // override. For example, 16dp at density 2.0 gives 32f.
    val metrics = Resources.getSystem().displayMetrics
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics)
}

/**
 * Unlike dp2Px, this also applies the user's font scale.
 */
fun sp2Px(sp: Float): Float {
    val metrics = Resources.getSystem().displayMetrics
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, metrics)
}

@JvmName("dp2PxOf")
fun Float.dp2Px(): Float = dp2Px(this)

@JvmName("sp2PxOf")
fun Float.sp2Px(): Float = sp2Px(this)

fun Context.getColorCompat(id: Int): Int {
    return ContextCompat.getColor(this, id)
}
/**
 * Truncates toward zero rather than rounding: 3.149 gives 3.14 and -1.239 gives -1.23. It cuts the
 * decimal text rounded to 15 significant digits, so 19.9 stays 19.9 and 6.6 - 3.0
 * (3.5999999999999996) gives 3.6.
 */
fun Double.toTransformAccuracy2(): Double {
    return toBigDecimal().round(java.math.MathContext(15)).setScale(2, java.math.RoundingMode.DOWN).toDouble()
}
fun Float.toTransformAccuracy2(): Float {
    return (this * 100).toInt() / 100.0f
}
