/*
 * A FrameLayout that inflates a shared feature layout into itself from each of its constructors
 * and then lets callers change the text of that layout's title view.
 */
package com.ye.aiface.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.ye.aiface.R

class FaceFeatureDescriptionParentView : FrameLayout {

    constructor(context: Context) : super(context){
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs){
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    ) {
        initView()
    }

    private fun initView() {
        // The inflated layout is attached as a child of this view, which is what lets setTitle
        // find tvTitle through this view's own findViewById.
        View.inflate(context, R.layout.layout_face_detail_common_feature,this)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
    }

    /**
     * 设置标题
     */
    fun setTitle(title : CharSequence){
        // tvTitle is looked up again on each call rather than held in a field.
        findViewById<TextView>(R.id.tvTitle).text = title
    }
}
