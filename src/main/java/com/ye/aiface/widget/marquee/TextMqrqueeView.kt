/*
 * Text view that always reports itself focused, so focus-dependent behaviour such as marquee
 * scrolling acts as if it had focus.
 */
package com.ye.aiface.widget.marquee

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

class TextMqrqueeView: TextView{
    //思路：重写isFocused方法，让它一直返回true即可
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Returns true even when another view holds real focus.
     */
    override fun isFocused(): Boolean {
        return true
    }
}
