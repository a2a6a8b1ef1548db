/*
 * Draws labelled markers over the face image that the parent FaceView lays out. Each
 * FaceFeatureInfo's centerPoint is scaled and offset into view coordinates using the inherited
 * scaleFaceX/Y and originalFaceLeft/Top. A dot is drawn there, with a guide line and the item's
 * summary text above that line. Items alternate sides by list index: even indices run to the left
 * margin and odd ones to the right margin. setFeaturePoints only stores the list, and it is read
 * on a later onDraw.
 */
package com.ye.aiface.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import com.elrerix.base.tools.LogPrinter
import com.ye.aiface.common.expend.dp2Px
import com.ye.aiface.common.expend.sp2Px
import com.ye.aiface.source.entity.response.report.FaceFeatureInfo
import com.ye.aiface.widget.face.FaceView

class FaceFeatureView : FaceView {

    /**
     * 左右边距
     */
    private var marginWidth = 50f

    /**
     * 文字底部间距
     */
    private var textMarginBottom = 2f

    /**
     * Shared by the dots and the guide lines, so both use the same colour.
     */
    private lateinit var mPointPaint: Paint
    private lateinit var textPaint: Paint

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs){
        initView()
    }
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr){
        initView()
    }

    private fun initView(){
        // These replace the field defaults with density-scaled values before any drawing happens.
        marginWidth = 20f.dp2Px()
        textMarginBottom = 2f.dp2Px()


        mPointPaint = Paint()
        mPointPaint.color = Color.parseColor("#6ED4E8")
        mPointPaint.strokeWidth = 1.5f
        mPointPaint.style = Paint.Style.FILL

        textPaint = Paint()
        textPaint.color = Color.WHITE
        textPaint.strokeWidth = 1.5f
        textPaint.textSize = 14f.sp2Px()
        textPaint.style = Paint.Style.FILL
    }


    /**
     * Stays null until setFeaturePoints is called, so onDraw draws only the base face until then.
     */
    private var pointData: List<FaceFeatureInfo>? = null

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        pointData?.let {
            for ((index,info) in it.withIndex()) {
                // The point is mapped from face-image coordinates to view pixels. For example, x
                // 100 with scaleFaceX 0.5 and originalFaceLeft 40 gives 90.
                val x = info.centerPoint.x * scaleFaceX + originalFaceLeft
                val y = info.centerPoint.y * scaleFaceY + originalFaceTop

                drawPoint(canvas!!,x,y)

                // The text baseline is lifted by textMarginBottom plus a quarter of the font
                // height. With bottom − top at 20 and textMarginBottom at 3, the text sits 8 px
                // above the line.
                val fontMetrics = textPaint.fontMetrics
                //上移1/4
                val textMoveHeight = textMarginBottom + (fontMetrics.bottom - fontMetrics.top) / 4

                // Even items are left-aligned at marginWidth. Odd items are measured so that their
                // right edge ends marginWidth from the view's right edge.
                if (index % 2 == 0) {
                    canvas.drawLine(marginWidth, y, x, y, mPointPaint)
                    canvas.drawText(info.summary,marginWidth,y - textMoveHeight,textPaint)
                } else {
                    var textWidth = 0f
                    canvas.drawLine(x, y, this@FaceFeatureView.width - marginWidth, y, mPointPaint)
                    if (!info.summary.isNullOrEmpty() && info.summary.isNotEmpty()) {
                        textWidth = textPaint.measureText(info.summary)
                        canvas.drawText(info.summary, this@FaceFeatureView.width - textWidth - marginWidth, y - textMoveHeight, textPaint)
                    }
                }

            }
        }
    }



    private fun drawPoint(canvas: Canvas, x: Float, y: Float){
        LogPrinter.d("特征坐标","x:${x} y:${y}")
        // The dot radius is a fixed 10 px and is not density-scaled.
        canvas.drawCircle(x,y,10f,mPointPaint)
    }

    /**
     * The same list instance is kept, not a copy.
     */
    fun setFeaturePoints(pointData: List<FaceFeatureInfo>){
        this.pointData = pointData
    }

}
