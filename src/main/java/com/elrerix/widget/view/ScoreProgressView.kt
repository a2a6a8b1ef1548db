/*
 * Draws a bar with round ends whose direction follows its shape: a view wider than tall fills left
 * to right, otherwise it fills upward from the bottom. Each onDraw first sets progressWidth to the
 * shorter side, then drawSumProgress paints the full track and drawScoreProgress paints the filled
 * part over it. Both are drawn as a rectangle between two circular caps of diameter progressWidth.
 * init reads the colours, the total and the current value from attributes, and setCurrentProgress
 * repaints with a new value.
 */
package com.elrerix.widget.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.elrerix.widget.R

class ScoreProgressView : View {

    /**
     * Divisor for the filled length, which is computed as side length / sumProgress *
     * currentScoreProgress.
     */
    private var sumProgress = 100
    private var currentScoreProgress = 0

    private var scoreProgressBackgroundColor: Int = 0
    private var scoreProgressColor: Int = 0

    private lateinit var sumScoreProgressPaint: Paint
    private lateinit var scoreProgressPaint: Paint

    /**
     * Replaced at the start of every onDraw by the view's shorter side before either draw method
     * reads it.
     */
    private var progressWidth = 20f

    constructor(context: Context) : this(context, null)

    constructor(
        context: Context,
        attrs: AttributeSet?
    ) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(attrs)
    }

    private fun init(attrs: AttributeSet?) {

        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.ScoreProgressView)
        scoreProgressBackgroundColor =
            typedArray.getColor(R.styleable.ScoreProgressView_progressBackgroundColor,
                Color.parseColor("#F0F0F0"))
        scoreProgressColor = typedArray.getColor(R.styleable.ScoreProgressView_progressColor,
            Color.parseColor("#69BCEB"))
        sumProgress = typedArray.getInteger(R.styleable.ScoreProgressView_sumProgress, 100)
        currentScoreProgress =
            typedArray.getInteger(R.styleable.ScoreProgressView_currentProgress, 0)
        // A layout whose current value exceeds its total is rejected with an exception while the
        // view is being constructed.
        if (sumProgress < currentScoreProgress) {
            throw Exception("sumProgress $sumProgress < currentScoreProgress $currentScoreProgress")
        }
        typedArray?.recycle()

        //初始化进度条背景画笔
        sumScoreProgressPaint = Paint()
        sumScoreProgressPaint.color = scoreProgressBackgroundColor
        sumScoreProgressPaint.style = Paint.Style.FILL

        //初始化进度条画笔
        scoreProgressPaint = Paint()
        scoreProgressPaint.color = scoreProgressColor
        scoreProgressPaint.style = Paint.Style.FILL

    }

    /**
     * Stores the total, which is used the next time the view draws.
     */
    fun setSumProgress(sumProgress: Int) {
        this.sumProgress = sumProgress
    }

    fun  setCurrentProgress(currentProgress :Int) {
        currentScoreProgress = currentProgress
        invalidate()
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if (canvas != null) {
            // The shorter side becomes the cap diameter: a 300x40 view gives progressWidth 40 and
            // caps of radius 20.
            if (width > height) {
                progressWidth = height.toFloat()
            } else {
                progressWidth = width.toFloat()
            }
            drawSumProgress(canvas)
            drawScoreProgress(canvas)
        }
    }

    private fun drawScoreProgress(canvas: Canvas) {
        // With a score of zero nothing is drawn and only the track shows; otherwise the two caps
        // would still paint a filled dot.
        if (currentScoreProgress == 0) {
            return
        }

        if (width > height) {
            // For a 300x40 view with total 100 and score 50, scoreWidth is 150. The rectangle runs
            // from 20 to 130, with caps of radius 20 centred at 20 and 130, so the fill covers 0
            // to 150.
            val scoreWidth = width.toFloat() / sumProgress * currentScoreProgress
            canvas.drawRect(progressWidth / 2 + 0f, 0f, scoreWidth - progressWidth / 2,
                height.toFloat(), scoreProgressPaint)
            canvas.drawCircle(progressWidth / 2, height / 2f,
                height / 2f, scoreProgressPaint)
            canvas.drawCircle(scoreWidth - progressWidth / 2, height / 2f,
                height / 2f, scoreProgressPaint)

        } else {
            // Measured along the height and filled from the bottom: height 400, total 100 and
            // score 25 centre the top cap at 300 + progressWidth / 2, so the fill ends at 300.
            val scoreWidth = height.toFloat() / sumProgress * currentScoreProgress
            canvas.drawRect(0f, height - scoreWidth + progressWidth / 2,
                width.toFloat(), height - progressWidth / 2, scoreProgressPaint)
            // The lower cap stays at the bottom end; the next cap follows the rectangle's moving
            // top edge.
            canvas.drawCircle(progressWidth / 2, height - progressWidth / 2,
                progressWidth / 2, scoreProgressPaint)
            canvas.drawCircle(progressWidth / 2, height - scoreWidth + progressWidth / 2,
                progressWidth / 2, scoreProgressPaint)
        }
    }

    private fun drawSumProgress(canvas: Canvas) {
        if (width > height) {
            // The horizontal track is a rectangle between cap centres at progressWidth/2 and width
            // - progressWidth/2, with caps of radius height/2, so it spans the full width with
            // round ends.
            canvas.drawRect(progressWidth / 2 + 0f, 0f, width.toFloat() - progressWidth / 2,
                height.toFloat(), sumScoreProgressPaint)
            canvas.drawCircle(progressWidth / 2, height / 2f,
                height / 2f, sumScoreProgressPaint)
            canvas.drawCircle(width - progressWidth / 2, height / 2f,
                height / 2f, sumScoreProgressPaint)
        } else {
            // The vertical track is the same shape stood upright, with caps centred
            // progressWidth/2 in from the top and bottom and placed at x = progressWidth/2 to fit
            // a column as wide as the view.
            canvas.drawRect(0f, progressWidth / 2 + 0f, width.toFloat(),
                height.toFloat() - progressWidth / 2,
                sumScoreProgressPaint
            )
            canvas.drawCircle(progressWidth / 2, progressWidth / 2, progressWidth / 2,
                sumScoreProgressPaint)
            canvas.drawCircle(progressWidth / 2, height - progressWidth / 2,
                progressWidth / 2, sumScoreProgressPaint)
        }
    }
}
