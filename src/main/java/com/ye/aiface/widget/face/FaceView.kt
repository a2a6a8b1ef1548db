/*
 * Draws a face bitmap centred in the view and, once a face rectangle is set, paints everything
 * outside a centred circle in the cover colour. setFaceImagePath has to come before
 * createFaceBitmap and before any draw. createFaceBitmap loads the image on the io scheduler and
 * hands it to the main thread, which stores it and invalidates. Each draw scales the bitmap once
 * to faceImageWidth, draws it centred, and fills the cover region rectangle by rectangle.
 * Detaching cancels the load and drops the bitmap and its scale.
 */
package com.ye.aiface.widget.face

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.Region
import android.graphics.RegionIterator
import android.util.AttributeSet
import android.view.View

import com.bumptech.glide.Glide
import com.elrerix.base.tools.LogPrinter
import com.ye.aiface.common.expend.dp2Px
import com.ye.aiface.common.expend.sp2Px

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

open class FaceView : View {
  private var mPaint: Paint? = null
  private var faceCoverPaint: Paint? = null
  private lateinit var textPaint: Paint
  protected var facePaint: Paint? = null
  private var faceCoverBackgroundColor = Color.parseColor("#020A2F")
  private var mFaceImagePath: String? = null
  private var mFaceBitmap: Bitmap? = null
  /**
   * Only tested for null here. A non-null value turns on the cover and the offset bookkeeping; its
   * numbers are never read in this class.
   */
  private var faceRect: List<Int>? = null
  protected var originalWidth: Int = 0
  protected var originalHeight: Int = 0
  protected var scaleFaceX = 1f
  protected var scaleFaceY = 1f
  protected var originalFaceLeft = -1
  protected var originalFaceTop = -1
  /**
   * Built on the first cover draw and then reused, so the cover keeps the view size and radius
   * from that first draw.
   */
  private var mRegion: Region? = null
  private var bitmapSubscription: Disposable? = null
  /**
   * Target width in pixels for the scaled face. Once a face rectangle is set, each draw overwrites
   * it with the scaled bitmap's width.
   */
  private var faceImageWidth = dp2Px(130f)//人脸圆区域宽度

  constructor(context: Context) : super(context) {
    initView()
  }

  constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
    initView()
  }

  constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
    initView()
  }

  private fun initView() {
    mPaint = Paint()
    mPaint!!.style = Paint.Style.FILL
    mPaint!!.color = faceCoverBackgroundColor
    mPaint!!.isAntiAlias = true
    faceCoverPaint = Paint()
    faceCoverPaint!!.style = Paint.Style.STROKE
    faceCoverPaint!!.color = Color.BLUE
    textPaint = Paint()
    textPaint.color = Color.WHITE
    textPaint.strokeWidth = 1.5f
    textPaint.textSize = sp2Px(14f)
    textPaint.style = Paint.Style.FILL
    facePaint = Paint()
    facePaint!!.style = Paint.Style.FILL
    facePaint!!.strokeWidth = 1f
  }

  fun setFaceImagePath(faceImagePath: String) {
    this.mFaceImagePath = faceImagePath
  }

  override fun onDraw(canvas: Canvas?) {
    super.onDraw(canvas)
    // With no path, neither the face nor the cover is drawn.
    if (mFaceImagePath == null) return
    try {
      // Until a bitmap arrives, onDrawFace throws and the catch below swallows it, so frames stay
      // blank until the load calls invalidate.
      onDrawFace(canvas)
      if (faceRect == null) return
      onDrawFaceCover(canvas)
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }

  fun createFaceBitmap() {
    bitmapSubscription = Observable.create<Bitmap> {
      try {
        // A bitmap already held, for example one from setFaceBitmap, is emitted again instead of
        // being reloaded.
        if (mFaceBitmap != null && !mFaceBitmap!!.isRecycled) {
          it.onNext(mFaceBitmap!!)
          return@create
        }
        var bitmap: Bitmap = if (mFaceImagePath!!.startsWith("http://") || mFaceImagePath!!.startsWith("https://")) {
          // submit().get() blocks the thread, which this relies on the io scheduler to absorb.
          Glide.with(context).asBitmap().load(mFaceImagePath).submit().get()
        } else {
          BitmapFactory.decodeFile(mFaceImagePath)
        }
        it.onNext(bitmap)
      } catch (e: Exception) {
        e.printStackTrace()
        // A load cancelled at detach has no one left to tell.
        it.tryOnError(e)
      }

    }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
      mFaceBitmap = it
      invalidate()
    }, {
      // Printed above; the face stays out.
    })
  }


  private fun onDrawFace(canvas: Canvas?) {
    if (mFaceBitmap == null) throw NullPointerException()
    // Scaling runs only while both factors are still 1f (a new bitmap resets them); afterwards the
    // already scaled bitmap is reused. For a 780x780 bitmap and faceImageWidth of 390px, both
    // factors become 0.5 and the result is 390x390.
    if (scaleFaceX == 1f && scaleFaceY == 1f) {
      originalWidth = mFaceBitmap!!.width
      originalHeight = mFaceBitmap!!.height

      // Both factors divide the same target width, so a non-square bitmap becomes a square. For
      // example, 800x400 with a target of 400 gives 0.5 and 1.0, and the result is 400x400.
      scaleFaceX = faceImageWidth / originalWidth
      scaleFaceY = faceImageWidth / originalHeight
      val matrix = Matrix()
      matrix.postScale(scaleFaceX, scaleFaceY)
      mFaceBitmap = Bitmap.createBitmap(mFaceBitmap!!, 0, 0, originalWidth, originalHeight, matrix, true)
      originalWidth = mFaceBitmap!!.width
      originalHeight = mFaceBitmap!!.height
    }
    if (faceRect != null) {
      faceImageWidth = mFaceBitmap!!.width.toFloat();
      LogPrinter.d("drawFace", " 原始的宽高" + mFaceBitmap!!.width + "," + mFaceBitmap!!.height)
      // Offsets of the face's top-left corner in view coordinates, kept for subclasses through
      // their protected fields.
      originalFaceLeft = width / 2 - originalWidth / 2
      originalFaceTop = height / 2 - originalHeight / 2
      LogPrinter.d("drawFace", originalFaceLeft.toString() + "," + originalFaceLeft + "," + right + "," + bottom)
      LogPrinter.d("drawFace", "scaleFaceX $scaleFaceX, scaleFaceY $scaleFaceY")
    }
    val src = Rect(0, 0, originalWidth, originalHeight)
    // Integer halving centres the face. A 1080-wide view with a 390px face gives left 540-195=345
    // and right 540+195=735.
    val dst = Rect((width / 2 - originalWidth / 2), height / 2 - originalHeight / 2, (width / 2 + originalWidth / 2), height / 2 + originalHeight / 2)
    canvas!!.drawBitmap(mFaceBitmap!!, src, dst, facePaint!!)
  }

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    // A later createFaceBitmap reloads from the path because the cached bitmap is gone, and the
    // next draw scales it again.
    bitmapSubscription?.dispose()
    mFaceBitmap?.recycle()
    mFaceBitmap = null
    scaleFaceX = 1f
    scaleFaceY = 1f
  }

  private fun onDrawFaceCover(canvas: Canvas?) {
    val cx = width / 2f //圆心坐标
    val cy = height / 2f //圆心坐标
    // Half the scaled bitmap width, so the uncovered circle fits the drawn face.
    val radius = originalWidth / 2f//半径
    if (mRegion == null) {
      val p = Path()
      p.addCircle(cx, cy, radius, Path.Direction.CCW)
      val clip = Region()
      // Clipping to the view bounds turns the circle path into a region.
      clip.setPath(p, Region(0, 0, width, height))
      mRegion = Region(Rect(0, 0, width, height))
      // DIFFERENCE leaves the view bounds minus the circle, which is the area to cover.
      mRegion!!.op(clip, Region.Op.DIFFERENCE)
    }
    drawRegion(canvas!!, mRegion!!, mPaint)
  }

  private fun drawRegion(canvas: Canvas, region: Region, paint: Paint?) {
    val iterator = RegionIterator(region)
    val r = Rect()
    // A region is a union of rectangles, so filling each one covers the whole area.
    while (iterator.next(r)) {
      canvas.drawRect(r, paint!!)
    }
  }

  fun setFaceRect(faceRect: List<Int>) {
    this.faceRect = faceRect
  }

  fun setFaceImageWidth(faceImageWidth: Float) {
    // Used only the next time scaling runs, which happens after a new bitmap resets the factors.
    this.faceImageWidth = dp2Px(faceImageWidth)
  }

  fun setFaceCoverBackgroundColor(color: Int) {
    this.faceCoverBackgroundColor = color
    // Updates the cover paint at once; this method does not redraw the view.
    mPaint?.color = faceCoverBackgroundColor
  }

  fun setFaceBitmap(bitmap: Bitmap) {
    // Resetting both factors makes the next draw scale this bitmap to faceImageWidth.
    mFaceBitmap = bitmap
    scaleFaceX = 1f
    scaleFaceY = 1f
  }

}
