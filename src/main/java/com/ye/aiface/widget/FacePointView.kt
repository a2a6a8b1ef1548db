/*
 * Draws an overlay of face-analysis results on top of a FaceView, and a step value set by the
 * caller decides what is drawn. Callers fill three lists through the add and set methods, choose a
 * step with setCurrentStep, and then trigger a redraw themselves, because none of these methods
 * invalidates the view. onDraw dispatches on the step, and every source coordinate goes through
 * the same mapping: x * scaleFaceX + originalFaceLeft and y * scaleFaceY + originalFaceTop, both
 * taken from the parent view. Any exception while drawing is caught and printed, so unusable data
 * leaves the overlay partly or wholly undrawn.
 */
package com.ye.aiface.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import com.alibaba.fastjson.JSON
import com.elrerix.base.constants.FaceFeatureEnum
import com.ye.aiface.common.expend.dp2Px
import com.ye.aiface.common.expend.sp2Px
import com.ye.aiface.source.entity.response.FaceFeaturePointInfo
import com.ye.aiface.source.entity.response.report.FaceFeatureInfo
import com.ye.aiface.widget.face.FaceView

class FacePointView : FaceView {

    /**
     * Radius of the small dots in steps 2 and 4, and one third of the radius drawPoint uses. It
     * starts at 1.5 and setPointPaintSize replaces it with a value converted from dp.
     */
    private var mPointPaintSize = 1.5f

    companion object {
        /**
         * 1个点，三庭
         */
        const val STEP_1 = 1

        /**
         * 特征点
         */
        const val STEP_2 = 2

        /**
         * 5官线
         */
        const val STEP_3 = 3

        /**
         * 5官线及特征点
         */
        const val STEP_4 = 4
    }

    private lateinit var mPointPaint: Paint
    private lateinit var textPaint: Paint
    private lateinit var mFaceFeatureLinePaint: Paint
    private lateinit var mLinePath: Path
    /**
     * Selects the branch in onDraw. A value outside STEP_1 to STEP_4 draws nothing beyond what the
     * parent draws.
     */
    private var currentStep = STEP_1

    /**
     * addFeatureThreePoint appends to this list and nothing clears it, so a second call adds
     * entries after the first set. Only indices 0 to 2 get a label text.
     */
    private val faceFeatureThreePointData by lazy {
        arrayListOf<FaceFeatureInfo>()
    }
    /**
     * Raw feature points for steps 2 and 4. The list is also append-only, so repeated
     * addFacePoints calls draw the same points twice.
     */
    private val points by lazy {
        arrayListOf<FaceFeaturePointInfo>()
    }
    /**
     * setFaceFeatureData replaces this list as a whole. drawFaceFeatureLinePaint takes the first
     * entry of each of the eyebrow, eye, nose and mouth types from it.
     */
    private val faceFeatureData by lazy {
        arrayListOf<FaceFeatureInfo>()
    }

    /**
     * Horizontal inset, in pixels, from the view edges where the guide lines and labels of the
     * three-point step end.
     */
    private var marginWidth = 50f
    /**
     * Extra pixels added to the gap between a guide line and the baseline of its label.
     */
    private var textMarginBottom = 2f

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
            context,
            attrs,
            defStyleAttr
    ) {
        initView()
    }

    /**
     * Every constructor calls this. The paints are lateinit, so they must exist before the first
     * onDraw.
     */
    private fun initView() {
        mPointPaint = Paint().apply {
            color = Color.parseColor("#6ED4E8")
            // The stroke width is copied only here. Later setPointPaintSize calls change the dot
            // radius used in drawing, not this width.
            strokeWidth = mPointPaintSize
            style = Paint.Style.FILL
        }
        textPaint = Paint().apply {
            color = Color.WHITE
            strokeWidth = 1.5f
            textSize = 14F.sp2Px()
            style = Paint.Style.FILL
        }

        mFaceFeatureLinePaint = Paint().apply {
            color = Color.parseColor("#6ED4E8")
            strokeWidth = 1F.sp2Px()
            style = Paint.Style.STROKE
        }
        mLinePath = Path()
    }

    /**
     * Only stores the value. The caller has to invalidate the view for the change to show.
     */
    fun setCurrentStep(currentStep: Int) {
        this.currentStep = currentStep
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // A single try covers all branches. In STEP_4, a failure while building the feature lines
        // also skips the dot loop that follows it.
        try {
            when (currentStep) {
                STEP_1 -> {
                    drawFaceFeatureThreePoint(canvas)
                }
                STEP_2 -> {
                    canvas?.run {
                        for (point in points) {
                            // Maps the source point into view coordinates. For example, with x =
                            // 100, scaleFaceX = 0.5 and originalFaceLeft = 20, the dot is drawn at
                            // 70.
                            val x =
                                    (point.x * scaleFaceX + originalFaceLeft).toFloat()
                            val y =
                                    (point.y * scaleFaceY + originalFaceTop).toFloat()
                            drawCircle(x, y, mPointPaintSize, mPointPaint)
                        }
                    }
                }
                STEP_3 -> {
                    canvas!!
                    drawFaceFeatureLinePaint(canvas)
                }
                STEP_4 -> {
                    canvas!!
                    drawFaceFeatureLinePaint(canvas)
                    for (point in points) {
                        val x =
                                (point.x * scaleFaceX + originalFaceLeft).toFloat()
                        val y =
                                (point.y * scaleFaceY + originalFaceTop).toFloat()
                        canvas.drawCircle(x, y, mPointPaintSize, mPointPaint)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The argument is in dp. The converted pixel value becomes the dot radius on the next draw.
     */
    fun setPointPaintSize(pointPaintSize: Float) {
        mPointPaintSize = pointPaintSize.dp2Px()
    }

    /**
     * Appends to the list rather than replacing it.
     */
    fun addFacePoints(points: ArrayList<FaceFeaturePointInfo>) {
        this.points.addAll(points)
    }

    /**
     * Marker dot at three times the point size. With the default of 1.5, the radius is 4.5 pixels.
     */
    private fun drawPoint(canvas: Canvas, x: Float, y: Float) {
        canvas.drawCircle(x, y, mPointPaintSize * 3, mPointPaint)
    }

    fun addFeatureThreePoint(faceFeatureThreePointData: List<FaceFeatureInfo>) {
        this.faceFeatureThreePointData.addAll(faceFeatureThreePointData)
    }

    /**
     * Clears the list first, so each call replaces the previous data set.
     */
    fun setFaceFeatureData(faceFeatureData: List<FaceFeatureInfo>) {
        this.faceFeatureData.clear()
        this.faceFeatureData.addAll(faceFeatureData)
    }

    /**
     * Draws one marker per entry at its mapped center point. A horizontal guide line and a label
     * run from it toward the side of the view chosen by the entry's index.
     */
    private fun drawFaceFeatureThreePoint(canvas: Canvas?) {
        faceFeatureThreePointData.forEachIndexed { index, faceFeatureInfo ->
            val text = when (index) {
                0 -> {
                    "上庭"
                }
                1 -> {
                    "中庭"
                }
                2 -> {
                    "下庭"
                }
                else -> {
                    ""
                }
            }

            val x =
                    faceFeatureInfo.centerPoint.x * scaleFaceX + originalFaceLeft
            val y =
                    faceFeatureInfo.centerPoint.y * scaleFaceY + originalFaceTop
            canvas!!
            drawPoint(canvas, x, y)
            // Offset of the label baseline above the line: a quarter of the font's top-to-bottom
            // height plus textMarginBottom. For a height of 20 pixels this is 20 / 4 + 2 = 7.
            val textHeight =
                    (textPaint.fontMetrics.bottom - textPaint.fontMetrics.top) / 4 + textMarginBottom
            // Even indices (0 and 2) run the line from the left inset to the marker and place the
            // label at the left inset. Index 1 runs the line from the marker to width -
            // marginWidth.
            if (index % 2 == 0) {
                canvas.drawLine(marginWidth, y, x, y, mPointPaint)
                canvas.drawText(text, marginWidth, y - textHeight, textPaint)
            } else {
                canvas.drawLine(x, y, width - marginWidth, y, mPointPaint)
                val textWidth = textPaint.measureText(text)
                // Right-aligns the label at the inset. A 40-pixel-wide label in a 500-pixel view
                // starts at 500 - 40 - 50 = 410.
                canvas.drawText(text, width - textWidth - marginWidth, y - textHeight, textPaint)
            }
        }
    }

    /**
     * Connects extreme points of the eyebrows, eyes, nose and mouth with strokes, then puts dots
     * on the eyebrow points, the mouth points and three nose points.
     */
    private fun drawFaceFeatureLinePaint(canvas: Canvas) {
        // The path is built afresh on every draw.
        mLinePath.reset()
        // A missing feature type, or points that cannot be parsed, throws here before anything is
        // drawn. onDraw catches the exception.
        val eyebrowData =
                faceFeatureData.firstOrNull { it.type == FaceFeatureEnum.EYEBROW.type }
                        ?.convert()!!
        val eyeData =
                faceFeatureData.firstOrNull { it.type == FaceFeatureEnum.EYE.type }
                        ?.convert()!!
        val noseData =
                faceFeatureData.firstOrNull { it.type == FaceFeatureEnum.NOSE.type }
                        ?.convert()!!
        val mouseData =
                faceFeatureData.firstOrNull { it.type == FaceFeatureEnum.MOUSE.type }
                        ?.convert()!!

        /**
         * 右眉
         */
        val rightEyebrowPoint = eyebrowData.subList(0, 12).findBasePoint()
        // The path is reset only once. Each moveTo therefore starts a new contour in the same
        // path, and every later drawPath strokes all contours added so far. The eyebrow slices
        // need at least 24 points. The base points are indexed as 0 smallest x, 1 largest x, 2
        // smallest y and 3 largest y. This closed outline runs smallest x, smallest y, largest x,
        // then back to smallest x.
        mLinePath.moveTo(
                rightEyebrowPoint[0].x.toFloat().getRealPointX(),
                rightEyebrowPoint[0].y.toFloat().getRealPointY()
        )
        mLinePath.lineTo(
                rightEyebrowPoint[2].x.toFloat().getRealPointX(),
                rightEyebrowPoint[2].y.toFloat().getRealPointY()
        )
        mLinePath.lineTo(
                rightEyebrowPoint[1].x.toFloat().getRealPointX(),
                rightEyebrowPoint[1].y.toFloat().getRealPointY()
        )
        mLinePath.lineTo(
                rightEyebrowPoint[0].x.toFloat().getRealPointX(),
                rightEyebrowPoint[0].y.toFloat().getRealPointY()
        )
        canvas.drawPath(mLinePath, mFaceFeatureLinePaint)

        /**
         * 左眉
         */
        val leftEyebrowPoint = eyebrowData.subList(12, 24).findBasePoint()
        mLinePath.moveTo(
                leftEyebrowPoint[0].x.toFloat().getRealPointX(),
                leftEyebrowPoint[0].y.toFloat().getRealPointY()
        )
        mLinePath.lineTo(
                leftEyebrowPoint[2].x.toFloat().getRealPointX(),
                leftEyebrowPoint[2].y.toFloat().getRealPointY()
        )
        mLinePath.lineTo(
                leftEyebrowPoint[1].x.toFloat().getRealPointX(),
                leftEyebrowPoint[1].y.toFloat().getRealPointY()
        )
        mLinePath.lineTo(
                leftEyebrowPoint[0].x.toFloat().getRealPointX(),
                leftEyebrowPoint[0].y.toFloat().getRealPointY()
        )
        canvas.drawPath(mLinePath, mFaceFeatureLinePaint)

        /**
         * 右眼
         */
        val rightEyePoint = eyeData.subList(0, 16).findBasePoint()
        // Each eye is drawn as one segment between its smallest-x and largest-x points. The two
        // slices need at least 32 eye points.
        mLinePath.moveTo(
                rightEyePoint[0].x.toFloat().getRealPointX(),
                rightEyePoint[0].y.toFloat().getRealPointY()
        )
        mLinePath.lineTo(
                rightEyePoint[1].x.toFloat().getRealPointX(),
                rightEyePoint[1].y.toFloat().getRealPointY()
        )
        canvas.drawPath(mLinePath, mFaceFeatureLinePaint)

        /**
         * 左眼
         */
        val leftEyePoint = eyeData.subList(16, 32).findBasePoint()
        mLinePath.moveTo(
                leftEyePoint[0].x.toFloat().getRealPointX(),
                leftEyePoint[0].y.toFloat().getRealPointY()
        )
        mLinePath.lineTo(
                leftEyePoint[1].x.toFloat().getRealPointX(),
                leftEyePoint[1].y.toFloat().getRealPointY()
        )
        canvas.drawPath(mLinePath, mFaceFeatureLinePaint)

        /**
         * 左晴明，右晴明
         */
        mLinePath.moveTo(
                rightEyePoint[1].x.toFloat().getRealPointX(),
                rightEyePoint[1].y.toFloat().getRealPointY()
        )
        // Joins the largest-x point of the first eye slice to the smallest-x point of the second.
        mLinePath.lineTo(
                leftEyePoint[0].x.toFloat().getRealPointX(),
                leftEyePoint[0].y.toFloat().getRealPointY()
        )
        canvas.drawPath(mLinePath, mFaceFeatureLinePaint)

        /**
         * 鼻子
         */
        mLinePath.moveTo(
                noseData[5].x.toFloat().getRealPointX(),
                noseData[5].y.toFloat().getRealPointY()
        )
        // The nose uses raw indices 5, 1 and 4, so the nose list needs at least six points.
        mLinePath.lineTo(
                noseData[1].x.toFloat().getRealPointX(),
                noseData[1].y.toFloat().getRealPointY()
        )
        mLinePath.lineTo(
                noseData[4].x.toFloat().getRealPointX(),
                noseData[4].y.toFloat().getRealPointY()
        )
        canvas.drawPath(mLinePath, mFaceFeatureLinePaint)

        /**
         * 嘴巴
         */
        val mouseLine = mouseData.findBasePoint()

        // Polyline from the first brow's smallest-x point, through the first eye's smallest-x
        // point, to the mouth's smallest-x, largest-y and largest-x points. It then continues
        // through the second eye's and second brow's largest-x points.
        mLinePath.moveTo(
                rightEyebrowPoint[0].x.toFloat().getRealPointX(),
                rightEyebrowPoint[0].y.toFloat().getRealPointY()
        )
        mLinePath.lineTo(
                rightEyePoint[0].x.toFloat().getRealPointX(),
                rightEyePoint[0].y.toFloat().getRealPointY()
        )
        mLinePath.lineTo(
                mouseLine[0].x.toFloat().getRealPointX(),
                mouseLine[0].y.toFloat().getRealPointY()
        )
        mLinePath.lineTo(
                mouseLine[3].x.toFloat().getRealPointX(),
                mouseLine[3].y.toFloat().getRealPointY()
        )
        mLinePath.lineTo(
                mouseLine[1].x.toFloat().getRealPointX(),
                mouseLine[1].y.toFloat().getRealPointY()
        )
        mLinePath.lineTo(
                leftEyePoint[1].x.toFloat().getRealPointX(),
                leftEyePoint[1].y.toFloat().getRealPointY()
        )
        mLinePath.lineTo(
                leftEyebrowPoint[1].x.toFloat().getRealPointX(),
                leftEyebrowPoint[1].y.toFloat().getRealPointY()
        )
        canvas.drawPath(mLinePath, mFaceFeatureLinePaint)

        // Second polyline: the mouth's smallest x, nose point 4, the first brow's largest x, the
        // second brow's smallest x, nose point 5, then the mouth's largest x.
        mLinePath.moveTo(
                mouseLine[0].x.toFloat().getRealPointX(),
                mouseLine[0].y.toFloat().getRealPointY()
        )
        mLinePath.lineTo(
                noseData[4].x.toFloat().getRealPointX(),
                noseData[4].y.toFloat().getRealPointY()
        )
        mLinePath.lineTo(
                rightEyebrowPoint[1].x.toFloat().getRealPointX(),
                rightEyebrowPoint[1].y.toFloat().getRealPointY()
        )
        mLinePath.lineTo(
                leftEyebrowPoint[0].x.toFloat().getRealPointX(),
                leftEyebrowPoint[0].y.toFloat().getRealPointY()
        )
        mLinePath.lineTo(
                noseData[5].x.toFloat().getRealPointX(),
                noseData[5].y.toFloat().getRealPointY()
        )
        mLinePath.lineTo(
                mouseLine[1].x.toFloat().getRealPointX(),
                mouseLine[1].y.toFloat().getRealPointY()
        )
        canvas.drawPath(mLinePath, mFaceFeatureLinePaint)

        // Dots go on all four base points of each brow and of the mouth. The eyes get no dots.
        rightEyebrowPoint.forEach {
            drawPoint(canvas, it.x.toFloat().getRealPointX(), it.y.toFloat().getRealPointY())
        }

        leftEyebrowPoint.forEach {
            drawPoint(canvas, it.x.toFloat().getRealPointX(), it.y.toFloat().getRealPointY())
        }

        mouseLine.forEach {
            drawPoint(canvas, it.x.toFloat().getRealPointX(), it.y.toFloat().getRealPointY())
        }

        drawPoint(
                canvas,
                noseData[4].x.toFloat().getRealPointX(),
                noseData[4].y.toFloat().getRealPointY()
        )
        drawPoint(
                canvas,
                noseData[5].x.toFloat().getRealPointX(),
                noseData[5].y.toFloat().getRealPointY()
        )
        drawPoint(
                canvas,
                noseData[1].x.toFloat().getRealPointX(),
                noseData[1].y.toFloat().getRealPointY()
        )
    }

    private fun FaceFeatureInfo.convert(): ArrayList<FaceFeaturePointInfo> {
        val allPointData = arrayListOf<FaceFeaturePointInfo>()
        // Parses the entry's points string as a JSON array of point objects and copies the result
        // into a new list.
        allPointData.addAll(JSON.parseArray(this.points, FaceFeaturePointInfo::class.java))
        return allPointData
    }

    /**
     * 按 x 排序的首尾两点，再加按 y 排序的首尾两点
     */
    private fun List<FaceFeaturePointInfo>.findBasePoint(): ArrayList<FaceFeaturePointInfo> {
        // sortedBy is stable, so among ties first() picks the earliest input point and last() the
        // latest. An empty list makes first() throw. One point can appear twice, for example when
        // it has both the smallest x and the smallest y.
        val result = arrayListOf<FaceFeaturePointInfo>()
        val xList = this.sortedBy {
            it.x
        }
        result.add(xList.first())
        result.add(xList.last())

        val yList = this.sortedBy {
            it.y
        }
        result.add(yList.first())
        result.add(yList.last())
        return result
    }

    /**
     * The same mapping onDraw uses, applied to a coordinate already converted to Float.
     */
    private fun Float.getRealPointX(): Float {
        return this * scaleFaceX + originalFaceLeft
    }

    private fun Float.getRealPointY(): Float {
        return this * scaleFaceY + originalFaceTop
    }
}
