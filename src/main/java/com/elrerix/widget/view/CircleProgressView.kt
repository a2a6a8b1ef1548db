/*
 * Draws a circular progress indicator: a coloured arc over a background ring, with the value shown
 * as "N %" in the centre. init reads colours, the starting progress and the text size from the
 * CircleProgressView attributes and builds the three paints once. onDraw uses only those paints,
 * strokeWidth and progress. setProgress stores a new value and invalidates the view so it
 * repaints.
 */
package com.elrerix.widget.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.elrerix.widget.R

class CircleProgressView: View {
    private var progressBackgroundColor: Int = 0
    private var textColor: Int = 0
    private var progressColor: Int = 0
    private var progress: Int = 10
    /**
     * Fixed width that is not read from attributes; it sets both ring paints and also pulls the
     * ring radius and arc bounds inward in onDraw.
     */
    private var strokeWidth = 10f
    private var textSize = 24f

    private lateinit var textPaint: Paint
    private lateinit var progressBackgroundPaint: Paint
    private lateinit var currentProgressPaint: Paint

    constructor(context: Context) : this(context, null)

    constructor(
        context: Context,
        attrs: AttributeSet?
    ) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(attrs)
    }

    private fun init(attrs: AttributeSet?) {

        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressView)
        progressBackgroundColor =
            typedArray.getColor(R.styleable.CircleProgressView_circleProgressBackgroundColor,
                Color.parseColor("#F0F0F0"))
        textColor = typedArray.getColor(R.styleable.CircleProgressView_circleProgressTextColor,
            Color.parseColor("#69BCEB"))
        progressColor = typedArray.getColor(R.styleable.CircleProgressView_circleProgressColor,
            Color.parseColor("#69BCEB"))
        progress = typedArray.getInteger(R.styleable.CircleProgressView_circleProgress, 0)
        textSize = typedArray.getFloat(R.styleable.CircleProgressView_circleProgressTextSize, 24f)
        typedArray.recycle()

        //初始化进度条背景画笔
        progressBackgroundPaint = Paint()
        progressBackgroundPaint.color = progressBackgroundColor
        progressBackgroundPaint.strokeWidth = strokeWidth
        progressBackgroundPaint.style = Paint.Style.STROKE
        progressBackgroundPaint.isAntiAlias = true

        //初始化进度条画笔
        currentProgressPaint = Paint()
        currentProgressPaint.color = progressColor
        currentProgressPaint.strokeWidth = strokeWidth
        currentProgressPaint.style = Paint.Style.STROKE
        currentProgressPaint.isAntiAlias = true

        //初始化文本画笔
        textPaint = Paint()
        textPaint.color = textColor
        textPaint.strokeWidth = 20f
        textPaint.textSize = textSize
        textPaint.style = Paint.Style.FILL
        textPaint.isAntiAlias = true

    }

    /**
     * The value is not clamped; onDraw turns each unit into 3.6 degrees, so 100 gives a full
     * circle.
     */
    fun setProgress(progress: Int) {
        this.progress = progress
        invalidate()
    }

    /**
     * Paints the text first, then the ring, then the arc over the ring. Both use centre (width/2,
     * height/2) and radius height/2 - strokeWidth, taken from height alone. The arc's bounds are
     * that circle's square, and it starts at -90 degrees (12 o'clock) and sweeps clockwise, so
     * progress 25 covers 90 degrees.
     */
    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        //文字
        val textWidth = textPaint.measureText("$progress %")
        // The label is centred horizontally by starting half its measured width left of the view's
        // centre.
        val fontMetrics = textPaint.fontMetrics
        // This baseline centres the glyph box vertically: with top -20 and bottom 5 it lands at
        // height/2 + 7.5, so the text spans height/2 - 12.5 to height/2 + 12.5.
        canvas?.drawText(
            "$progress %",
            width / 2f - textWidth / 2f,
            height / 2f + (fontMetrics.bottom - fontMetrics.top) / 2f - fontMetrics.bottom,
            textPaint
        )

        //画进度条背景
        canvas?.drawCircle(
            width / 2f,
            height / 2f,
            height / 2f - strokeWidth,
            progressBackgroundPaint
        )

        //画进度条: on the background ring's circle
        canvas?.drawArc(
            RectF(
                width / 2f - (height / 2f - strokeWidth),
                0 + strokeWidth,
                width / 2f + (height / 2f - strokeWidth),
                height - strokeWidth
            ),
            -90f,
            progress * 3.6f,
            false,
            currentProgressPaint
        )
    }

}
