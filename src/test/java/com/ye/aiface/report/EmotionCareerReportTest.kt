/*
 * Drives the emotion and career unlock flows through real activities under Robolectric. Each test
 * builds MainActivity, clicks a home icon, checks the Intent that screen started and builds the
 * target activity from that Intent. Payment is made by passing the OrderInfo carried in
 * PayActivity's intent to payByGoogle, then posting a PaySuccessEvent of the same type on the
 * default EventBus. The unlock screen answers that event by finishing, and the next tap on the
 * same icon opens EmotionReportActivity.
 */
package com.ye.aiface.report

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.tabs.TabLayout
import com.ye.aiface.Backend
import com.ye.aiface.R
import com.ye.aiface.buy
import com.ye.aiface.newReport
import com.ye.aiface.payByGoogle
import com.ye.aiface.signIn
import com.ye.aiface.source.entity.event.PaySuccessEvent
import com.ye.aiface.source.entity.response.order.OrderInfo
import com.ye.aiface.source.repository.CommonRepository
import com.ye.aiface.startedBy
import com.ye.aiface.ui.face.CheckReportActivity
import com.ye.aiface.ui.main.MainActivity
import com.ye.aiface.ui.pay.PayActivity
import com.ye.aiface.ui.report.FaceReportDetailActivity
import com.ye.aiface.ui.report.MyAddsFaceReportActivity
import com.ye.aiface.ui.report.item.EmotionReportActivity
import com.ye.aiface.ui.report.item.EmotionReportUnlockActivity
import com.ye.aiface.ui.report.item.WorkReportUnlockActivity
import com.ye.aiface.waitFor
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class EmotionCareerReportTest {

    @Before
    fun signedIn() {
        // The bare read of Backend.server touches Backend first, so its initialisation has run
        // before signIn and the repository call below.
        Backend.server
        signIn()
        CommonRepository().agreeAgreement()
    }

    /**
     * Runs the full setup lifecycle, so the returned MainActivity is resumed and visible and its
     * views can be clicked.
     */
    private fun home(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * Checks that the intent targets cls before building it, so a wrong navigation fails here with
     * both class names rather than later on a missing view.
     */
    private fun <T : Activity> open(cls: Class<T>, intent: Intent): T {
        assertEquals(cls.name, intent.component!!.className)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /**
     * Clicks the view and returns the Intent that startedBy reports for the activity, which lets
     * one call go from a button to the screen it opens.
     */
    private fun tap(a: Activity, id: Int): Intent {
        a.findViewById<View>(id).performClick()
        return startedBy(a)
    }

    @Test
    fun homeEmotionIconUnlocksByAFeatureOrderThenOpensTheEmotionReport() {
        // A report must exist before the home icon is tapped; without one the unlock screen asks
        // for a new report instead (see withoutAReportTheUnlockScreenOffersANewOne).
        newReport()
        val main = home()
        val unlock = open(EmotionReportUnlockActivity::class.java, tap(main, R.id.iv_home_emotion))
        // The unlock count arrives asynchronously, so this waits until the text ends with its
        // fixed suffix before the prices are read.
        waitFor { unlock.text(R.id.tvUnlockCount).endsWith("人已购买") }
        // The prices must agree: original 19.9 less the 3.0 discount gives the 16.9 pay price.
        assertEquals(listOf("￥19.9", "-￥3.0", "￥16.9"), listOf(R.id.tvOriginalPrice, R.id.tvDiscountMoney, R.id.tvPayPrice).map { unlock.text(it) })

        val pay = tap(unlock, R.id.btnEmotionReportLock)
        assertEquals(PayActivity::class.java.name, pay.component!!.className)
        assertEquals("EMOTIONAL_DETAIL", pay.getStringExtra("type"))
        val order = pay.getSerializableExtra("orderInfo") as OrderInfo
        // The order is raised for the discounted pay price of 16.9, not the original 19.9.
        assertEquals(16.9f, order.requestAmount)
        payByGoogle(order)
        // The event type has to match the order's "EMOTIONAL_DETAIL" type; only then is the unlock
        // screen expected to finish.
        EventBus.getDefault().post(PaySuccessEvent("EMOTIONAL_DETAIL"))
        assertTrue(unlock.isFinishing)

        // After payment, the same home icon skips the unlock screen and opens the report itself.
        val report = open(EmotionReportActivity::class.java, tap(main, R.id.iv_home_emotion))
        assertEquals("情感运程报告", report.text(R.id.tvReportTitle))
        waitFor { report.text(R.id.tvDesc).startsWith("情感运：") }
        // The description holds the emotion section and then a suggestion section on a new line.
        assertTrue(report.text(R.id.tvDesc).contains("\n建议："))
    }

    @Test
    fun careerDetailStaysLockedUntilItsOrderIsPaidThenOpensAsCareerReport() {
        newReport()
        val main = home()
        val unlock = open(WorkReportUnlockActivity::class.java, tap(main, R.id.iv_home_work))
        val pay = tap(unlock, R.id.btnWorkReportLock)
        assertEquals("BUSINESS_DETAIL", pay.getStringExtra("type"))
        // ordered, not paid (WAIT_PAY): still the unlock screen
        open(WorkReportUnlockActivity::class.java, tap(main, R.id.iv_home_work))

        // The order is paid only now, after the second tap above still opened the unlock screen
        // while the order was unpaid.
        payByGoogle(pay.getSerializableExtra("orderInfo") as OrderInfo)
        EventBus.getDefault().post(PaySuccessEvent("BUSINESS_DETAIL"))
        assertTrue(unlock.isFinishing)
        // The career icon opens the same EmotionReportActivity as the emotion icon; the two are
        // told apart only by the title and description prefix.
        val report = open(EmotionReportActivity::class.java, tap(main, R.id.iv_home_work))
        assertEquals("事业运程报告", report.text(R.id.tvReportTitle))
        waitFor { report.text(R.id.tvDesc).startsWith("事业运：") }
    }

    @Test
    fun withoutAReportTheUnlockScreenOffersANewOne() {
        // No newReport here, so the user has no report when the unlock screen opens.
        val main = home()
        val unlock = open(EmotionReportUnlockActivity::class.java, tap(main, R.id.iv_home_emotion))
        // The unlock screen shows an AlertDialog at once; its positive button starts
        // CheckReportActivity and finishes the unlock screen.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("您还暂无情感信息，去生成？", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals(CheckReportActivity::class.java.name, startedBy(unlock).component!!.className)
        assertTrue(unlock.isFinishing)
    }

    @Test
    fun fortuneTabListAsksForTheReportsBusinessDetailByTypeName() {
        // newReport returns the report id, which later appears as forecastId in the detail
        // screen's intent.
        val id = newReport()
        buy(id, "INTO_DETAIL")
        val main = home()
        // Selects the second bottom tab, then idles the main looper so the tab's content is
        // attached before btnFortuneReport is looked up.
        main.findViewById<TabLayout>(R.id.tab_layout_activity_main_bottom).getTabAt(1)!!.select()
        shadowOf(Looper.getMainLooper()).idle()
        val list = open(MyAddsFaceReportActivity::class.java, tap(main, R.id.btnFortuneReport))
        // rowsOf waits for exactly one row, the report just made, before its first child is
        // clicked.
        rowsOf(list, 1).getChildAt(0).performClick()
        val detail = open(FaceReportDetailActivity::class.java, shadowOf(list).nextStartedActivity)
        val next = startedBy(detail)
        // Each extra defaults to -1, so a missing extra fails the comparison instead of passing as
        // 0: type 1, featureType 1 and forecastId equal to id.
        assertEquals(listOf(1, 1, id), listOf("type", "featureType", "forecastId").map { next.getIntExtra(it, -1) })

        // The controller is kept rather than the activity, so the screen can be paused and resumed
        // after the feature is bought.
        val screen = Robolectric.buildActivity(EmotionReportActivity::class.java, next).setup()
        waitFor { ShadowToast.getTextOfLatestToast()?.contains("尚未解锁") == true }
        // Buys the FEATURE order for the id of the first business report detail, fetched
        // synchronously with blockingFirst.
        buy(id, "FEATURE", CommonRepository().getFirstBusinessReportDetail().blockingFirst().data.id)
        // Pausing and resuming makes the screen load again, and this time the career text appears
        // instead of the locked toast.
        screen.pause().resume()
        waitFor { screen.get().text(R.id.tvDesc).startsWith("事业运：") }
    }
}
