/*
 * Tests FaceReportDetailActivity across its states: the fee dialog for an unpaid report, the paid
 * report with its lock images, the unlock buttons and the orders they make, a missing photo, the
 * discount countdowns, the redirect when there is no report, the swipe prompt, and the drawing of
 * the two progress views. Each screen made by open is recorded in opened and torn down after the
 * test. Payment goes through payByGoogle with an OrderInfo taken from the view model or from
 * PayActivity's intent. A pause and resume of the controller then makes the screen reload as paid.
 */
package com.ye.aiface.report

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import com.elrerix.widget.view.CircleProgressView
import com.elrerix.widget.view.ScoreProgressView
import com.ye.aiface.Backend
import com.ye.aiface.R
import com.ye.aiface.buy
import com.ye.aiface.newReport
import com.ye.aiface.payByGoogle
import com.ye.aiface.signIn
import com.ye.aiface.startedBy
import com.ye.aiface.source.entity.request.CreateOrderBody
import com.ye.aiface.source.entity.response.order.OrderInfo
import com.ye.aiface.source.entity.response.report.OptionFeeInfo
import com.ye.aiface.source.repository.CommonRepository
import com.ye.aiface.ui.face.CheckReportActivity
import com.ye.aiface.ui.pay.PayActivity
import com.ye.aiface.ui.report.FaceReportDetailActivity
import com.ye.aiface.ui.report.FaceReportDetailViewModel
import com.ye.aiface.ui.report.item.EmotionReportActivity
import com.ye.aiface.ui.report.item.EmotionReportUnlockActivity
import com.ye.aiface.ui.report.item.WorkReportUnlockActivity
import com.ye.aiface.waitFor
import com.ye.aiface.widget.CommonDialog
import com.ye.aiface.widget.NewReportPayDialog
import io.reactivex.plugins.RxJavaPlugins
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class ReportDetailTest {

    /**
     * Every controller built by open, kept so close can tear each one down after the test.
     */
    private val opened = ArrayList<ActivityController<*>>()

    @Before
    fun signedIn() {
        Backend.server
        signIn()
    }

    /** Closes the screens, so their pay view models leave the event bus. */
    @After
    fun close() = opened.forEach { it.pause().stop().destroy() }

    /** Opens the detail as the naming screen does; with no id as the report entrance does. */
    private fun open(id: Int?, photo: String? = null) = Robolectric.buildActivity(FaceReportDetailActivity::class.java,
        Intent().apply { id?.let { putExtra("forecastId", it) }; photo?.let { putExtra("ImagePath", it) } }).setup().also { opened += it }

    /**
     * The safe cast returns null when no dialog was shown or the latest one is another type, so
     * tests can both wait for it and assert it is absent.
     */
    private fun feeDialog() = ShadowDialog.getLatestDialog() as? NewReportPayDialog

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Gives the resource id the lock ImageView's drawable was created from, so lock and unlock
     * images can be compared as ids.
     */
    private fun FaceReportDetailActivity.lockImage(id: Int) = shadowOf(findViewById<ImageView>(id).drawable).createdFromResId

    /** Clicks and returns the screen started. */
    private fun FaceReportDetailActivity.next(button: Int): Intent {
        // The start can follow asynchronous work, so this waits for a pending intent and then
        // takes it; taking it clears it for the next call.
        findViewById<View>(button).performClick()
        waitFor { shadowOf(this).peekNextStartedActivity() != null }
        return shadowOf(this).nextStartedActivity
    }

    @Test
    fun unpaidReportShowsTheFeeThenThePaidReportRendersWithItsLocks() {
        val controller = open(newReport("小明"))
        val detail = controller.get()
        waitFor { feeDialog()?.isShowing == true }
        val dialog = feeDialog()!!.window!!.decorView
        // The dialog shows the original 19.9 and the discounted 14.9.
        assertEquals(listOf("￥19.9", "￥14.9"), listOf(dialog.text(R.id.tvReportOriginalrice), dialog.text(R.id.tvDiscountPrice)))
        // The countdown has begun and reads between 00:29:00 and 00:29:59.
        waitFor { dialog.text(R.id.tvReportDiscountDate).startsWith("00:29:") }

        // Alipay pays in place: the order is made, the stand-in answers unpaid.
        dialog.findViewById<View>(R.id.btnAliPay).performClick()
        // PayTask answers with resultStatus 6001 and this memo unless a test set another result,
        // and the screen shows that memo as a toast.
        waitFor { ShadowToast.getTextOfLatestToast() == "用户中途取消" }
        // The order made by the Alipay click is read back from the view model's LiveData so it can
        // be paid another way.
        val order = ViewModelProviders.of(detail).get(FaceReportDetailViewModel::class.java).orderInfoLiveData.value!!
        assertEquals("INTO_DETAIL", order.type)

        payByGoogle(order.orderInfo)
        // Resuming makes the detail load again, now as a paid report.
        controller.pause().resume()
        waitFor { detail.window.decorView.text(R.id.tvUserName) == "小明的面相报告" }
        val rows = detail.findViewById<LinearLayout>(R.id.linearLayoutFaceScore)
        // The paid report has seven face-score rows, the first titled 上庭.
        assertEquals(7, rows.childCount)
        assertEquals("上庭", rows.getChildAt(0).text(R.id.tvFaceFeatureTitle))
        assertTrue(listOf(R.id.ivWuXingLeft, R.id.ivWuXingRight).all { detail.findViewById<ImageView>(it).drawable != null })
        // Both feature sections still show their lock images, because only INTO_DETAIL was bought.
        assertEquals(listOf(R.mipmap.ic_work_lock, R.mipmap.ic_emotion_lock),
            listOf(detail.lockImage(R.id.ivWorkReportLock), detail.lockImage(R.id.ivEmotionReportLock)))
        assertTrue(detail.findViewById<View>(R.id.tvNoseUnlockReport).isShown)
        assertEquals("3.6元解锁鼻相解读", detail.window.decorView.text(R.id.tvNoseUnlockReport))
    }

    @Test
    fun paidDetailOpensAtOnceAndItsUnlockButtonsOrderOrOpenTheReports() {
        val id = newReport("小红")
        val repo = CommonRepository()
        // The INTO_DETAIL order is created through the repository and paid before the screen
        // opens, so no fee dialog may appear.
        payByGoogle(repo.createOrder(CreateOrderBody(0, id, "INTO_DETAIL", repo.getUUID())).blockingFirst().data)
        val controller = open(id)
        val detail = controller.get()
        waitFor { detail.window.decorView.text(R.id.tvUserName) == "小红的面相报告" }
        assertTrue(feeDialog() == null)
        // The nose button leads to a screen with type "NOSE".
        assertEquals("NOSE", detail.next(R.id.tvNoseUnlockReport).getStringExtra("type"))
        // While the features are locked, the work and emotion buttons open their unlock screens.
        assertEquals(WorkReportUnlockActivity::class.java.name, detail.next(R.id.btnWorkReportLock).component!!.className)
        assertEquals(EmotionReportUnlockActivity::class.java.name, detail.next(R.id.btnEmotionReportLock).component!!.className)
        val all = detail.next(R.id.tvReportUnlockAll)
        assertEquals(listOf(PayActivity::class.java.name, "ALL"), listOf(all.component!!.className, all.getStringExtra("type")))

        // Paying the ALL order unlocks every section once the screen resumes.
        payByGoogle(all.getSerializableExtra("orderInfo") as OrderInfo)
        controller.pause().resume()
        waitFor { detail.window.decorView.text(R.id.btnEmotionReportLock) == "查看报告" }
        // The nose cover is hidden and the work lock shows ic_unlock after the ALL purchase.
        assertTrue(!detail.findViewById<View>(R.id.rlNoseCover).isShown)
        assertEquals(R.mipmap.ic_unlock, detail.lockImage(R.id.ivWorkReportLock))
        // Once unlocked, both buttons open the report screen itself.
        assertEquals(EmotionReportActivity::class.java.name, detail.next(R.id.btnWorkReportLock).component!!.className)
        assertEquals(EmotionReportActivity::class.java.name, detail.next(R.id.btnEmotionReportLock).component!!.className)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aMissingLocalPhotoLeavesTheFaceOutAndCrashesNothing() {
        val id = newReport("小白")
        buy(id, "INTO_DETAIL")
        val unhandled = ArrayList<Throwable>()
        // Collects every error RxJava would pass to its global handler; reset in finally so other
        // tests keep the default handler.
        RxJavaPlugins.setErrorHandler { unhandled += it }
        try {
            // ImagePath names a file that does not exist.
            val detail = open(id, "/sdcard/gone.jpg").get()
            waitFor { detail.window.decorView.text(R.id.tvUserName) == "小白的面相报告" }
            // The pause gives background loading time to fail before the collected errors are
            // checked.
            Thread.sleep(300)
            waitFor { true }
            assertEquals(emptyList<Throwable>(), unhandled)
        } finally {
            RxJavaPlugins.reset()
        }
    }

    @Test
    fun discountCountdownsStopAtZeroWhileTheScreenStaysOpen() {
        // The discount ends one second from now; the dialog and the view model both count down to
        // this same instant.
        val end = System.currentTimeMillis() + 1000
        // A proxy listener whose every call returns null, enough to build the dialog without
        // handling clicks.
        val listener = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(NewReportPayDialog.NewReportPayOnClickListener::class.java)) { _, _, _ -> null }
        val dialog = NewReportPayDialog(RuntimeEnvironment.getApplication(), OptionFeeInfo(19.9f, 0f, null, 5f, end, null, null),
            listener as NewReportPayDialog.NewReportPayOnClickListener).apply { show() }
        val model = FaceReportDetailViewModel().apply { countdown(end) }
        // Sleeps until 1.5 s after the end, so both countdowns have passed zero.
        Thread.sleep(end + 1500 - System.currentTimeMillis())
        waitFor { true }
        // Both stop at zero rather than going negative; the view model writes the hours without a
        // leading zero, while the dialog pads them to two digits.
        assertEquals("0:00:00", model.countdownDateLiveData.value)
        assertEquals("00:00:00", dialog.window!!.decorView.text(R.id.tvReportDiscountDate))
    }

    @Test
    fun noReportSendsToANewReport() {
        // Without a forecastId the screen starts CheckReportActivity and finishes.
        val detail = open(null).get()
        waitFor { shadowOf(detail).peekNextStartedActivity() != null }
        assertEquals(CheckReportActivity::class.java.name, shadowOf(detail).nextStartedActivity.component!!.className)
        assertTrue(detail.isFinishing)
    }

    @Test
    fun unpaidDetailMakesAnIntoDetailOrderForThePayScreen() {
        val id = newReport("小刚")
        val detail = open(id).get()
        waitFor { feeDialog()?.isShowing == true }
        // The detail asked for while unpaid: the server answers 00039.
        ViewModelProviders.of(detail).get(FaceReportDetailViewModel::class.java).getReportByUserName(id)
        waitFor { shadowOf(detail).peekNextStartedActivity() != null }
        val pay = shadowOf(detail).nextStartedActivity
        // That answer makes the screen start PayActivity with an INTO_DETAIL order.
        assertEquals(listOf(PayActivity::class.java.name, "INTO_DETAIL"), listOf(pay.component!!.className, pay.getStringExtra("type")))
    }

    @Test
    fun upwardSwipeWhileLockedShowsThePayPromptWhichUnlocksThisReport() {
        // The user's earliest report is unlocked already, so only an order for this one can be paid.
        buy(newReport("小甲"), "FORECAST")
        // The second report is the one opened, and it is still unpaid.
        val detail = open(newReport("小丽")).get()
        val scroll = detail.findViewById<View>(R.id.nestedScrollView)
        // Down at y=500, then up at y=200 100 ms later: a 300 px upward swipe on the scroll view.
        scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100f, 500f, 0))
        scroll.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 100f, 200f, 0))
        waitFor { ShadowDialog.getLatestDialog() is CommonDialog }
        val prompt = ShadowDialog.getLatestDialog().window!!.decorView
        assertTrue(prompt.text(R.id.tv_common_dialog_message).startsWith("想看全部内容"))
        // Before the report has loaded, the order is for the screen's report.
        prompt.findViewById<View>(R.id.tv_common_dialog_positive).performClick()
        // The prompt's positive button starts PayActivity with an ALL order.
        val all = startedBy(detail)
        assertEquals(listOf(PayActivity::class.java.name, "ALL"), listOf(all.component!!.className, all.getStringExtra("type")))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun uprightScoreBarsEndAtTheirShareAndTheRingsArcRunsOnTheRing() {
        val app = RuntimeEnvironment.getApplication()
        val fill = Color.parseColor("#69BCEB")
        // Lays the view out at the given size and draws it into a new ARGB_8888 bitmap, so single
        // pixels can be checked.
        fun draw(view: View, width: Int, height: Int) = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            .also { view.layout(0, 0, width, height); view.draw(Canvas(it)) }
        val bar = ScoreProgressView(app).apply { setCurrentProgress(50) }
        // At 50% on a 200 px tall bar the fill ends at y=100: the pixel at y=105 is filled and the
        // one at y=95 is not, so the bar fills from the bottom up.
        draw(bar, 20, 200).let { assertEquals(fill, it.getPixel(10, 105)); assertNotEquals(fill, it.getPixel(10, 95)) }
        bar.setCurrentProgress(100)
        // Even at 100% the top-left corner pixel stays fully transparent (0).
        assertEquals(0, draw(bar, 20, 200).getPixel(0, 0))
        // A wide view: the ring is a circle of radius 40 around (100, 50); a quarter arc passes its upper right.
        assertEquals(fill, draw(CircleProgressView(app).apply { setProgress(25) }, 200, 100).getPixel(128, 21))
    }
}
