package com.ye.aiface.pay

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import com.alipay.sdk.app.PayTask
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.google.gson.Gson
import com.tencent.mm.opensdk.modelpay.PayResp
import com.ye.aiface.Backend
import com.ye.aiface.R
import com.ye.aiface.newReport
import com.ye.aiface.signIn
import com.ye.aiface.source.entity.request.CreateOrderBody
import com.ye.aiface.source.entity.response.order.OrderInfo
import com.ye.aiface.source.repository.CommonRepository
import com.ye.aiface.ui.main.picture.GetFacePictureActivity
import com.ye.aiface.ui.pay.PayActivity
import com.ye.aiface.ui.pay.PayViewModel
import com.ye.aiface.ui.report.item.EmotionReportActivity
import com.ye.aiface.ui.report.item.EmotionReportUnlockActivity
import com.ye.aiface.ui.report.item.WorkReportUnlockActivity
import com.ye.aiface.waitFor
import com.ye.aiface.widget.CommonDialog
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PayTest {

    /** The pay-result poll's 2 s ticks, moved on by the tests. */
    private val ticks = TestScheduler()
    /**
     * Controllers of every screen built by start, destroyed in close.
     */
    private val opened = ArrayList<ActivityController<*>>()

    /**
     * Replacing the computation scheduler, which interval and timer use by default, means the poll
     * waits for the test instead of real time.
     */
    @Before
    fun signedIn() {
        Backend.server
        signIn()
        RxJavaPlugins.setComputationSchedulerHandler { ticks }
    }

    /** Closes the screens, so their pay view models leave the event bus. */
    @After
    fun close() {
        // Pause, stop and destroy follow the lifecycle order, so each screen is torn down as it
        // would be on a device.
        opened.forEach { it.pause().stop().destroy() }
        RxJavaPlugins.reset()
    }

    /**
     * setClass makes the intent target the given screen and keeps any extras it already holds.
     */
    private fun <A : Activity> start(screen: Class<A>, intent: Intent): A =
        Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().also { opened += it }.get()

    /**
     * The pay screen is ready once its view model holds the payment modes; the tests click its
     * buttons only after that.
     */
    private fun open(intent: Intent) = start(PayActivity::class.java, intent).also {
        waitFor { ViewModelProviders.of(it).get(PayViewModel::class.java).paymentModesLiveData.value != null }
    }

    private fun open(type: String, order: OrderInfo) = open(Intent().putExtra("type", type).putExtra("orderInfo", order))

    /** Clicks a button and returns the screen it starts. */
    private fun Activity.next(button: Int): Intent {
        // peek waits without consuming, and nextStartedActivity then takes the intent off the
        // queue.
        findViewById<View>(button).performClick()
        waitFor { shadowOf(this).peekNextStartedActivity() != null }
        return shadowOf(this).nextStartedActivity
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Waits, moving the poll on, for a CommonDialog with this title; returns its message. */
    private fun dialog(title: String): String {
        // Every check advances the poll by 2 s. A poll that never succeeds is thus driven on until
        // its timeout dialog shows.
        waitFor {
            ticks.advanceTimeBy(2, TimeUnit.SECONDS)
            (ShadowDialog.getLatestDialog() as? CommonDialog)?.takeIf { it.isShowing }?.window?.decorView?.text(R.id.tv_common_dialog_title) == title
        }
        // Returns the message of the dialog that matched.
        return ShadowDialog.getLatestDialog().window!!.decorView.text(R.id.tv_common_dialog_message)
    }

    /**
     * Presses the positive button of the latest dialog.
     */
    private fun confirm() = ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_common_dialog_positive).performClick()

    /** The billing stand-in's next flow ends in this purchase (the test's own payment). */
    private fun purchase(productId: String) = BillingClient.setNextBillingFlowResult(
        BillingClient.BillingResponseCode.OK, listOf(Purchase(JSONObject().put("orderId", "GPA.${System.nanoTime()}")
            .put("productId", productId).put("purchaseToken", "t${System.nanoTime()}").toString(), ""))
    )

    @Test
    fun newReportOrderFailsOnEachStandInThenAGooglePurchaseIsPaidAndMovesOnToThePhoto() {
        // A fresh order from the server, priced 9.9.
        val order = CommonRepository().createForecastFeeOrder().blockingFirst().data
        val pay = open("NEW_REPORT", order)
        val screen = pay.window.decorView
        assertEquals(listOf("创建新报告", "9.9元", order.paymentCode),
            listOf(R.id.tvDetectorName, R.id.tvRealPrice, R.id.tvOrderNo).map { screen.text(it) })
        // All three pay buttons show for a new-report order.
        assertTrue(listOf(R.id.btnWxPay, R.id.btnAliPay, R.id.btnGooglePlay).all { screen.findViewById<View>(it).isShown })

        pay.findViewById<View>(R.id.btnAliPay).performClick()
        assertEquals("用户中途取消", dialog("支付失败"))
        confirm()

        // WeChat answers through the entry activity of the application id's package.
        pay.findViewById<View>(R.id.btnWxPay).performClick()
        // The answer is started on the application, not on the pay screen, so the application's
        // shadow holds it.
        val app = shadowOf(RuntimeEnvironment.getApplication())
        waitFor { app.peekNextStartedActivity() != null }
        val answer = app.nextStartedActivity
        assertEquals("com.ye.forecast_01.wxapi.WXPayEntryActivity", answer.component!!.className)
        // The entry activity finishes at once after passing the answer on to the pay screen.
        assertTrue(start(com.ye.forecast_01.wxapi.WXPayEntryActivity::class.java, answer).isFinishing)
        assertEquals("用户取消", dialog("支付失败"))
        confirm()

        // With no purchase set, the billing flow is cancelled and only a toast shows.
        pay.findViewById<View>(R.id.btnGooglePlay).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "用户取消购买了" }
        // A purchase of the order's own product is paid, and the poll finds the success.
        purchase(order.googleProductId)
        pay.findViewById<View>(R.id.btnGooglePlay).performClick()
        assertEquals("支付成功", dialog("支付结果"))
        confirm()
        // After confirming, a new-report order goes on to taking the photo and the pay screen
        // finishes.
        assertEquals(GetFacePictureActivity::class.java.name, shadowOf(pay).nextStartedActivity.component!!.className)
        assertTrue(pay.isFinishing)
    }

    @Test
    fun theOtherWxEntryActivityAndAnEmptyAlipayMemoShowTheirOwnFailText() {
        val pay = open("NEW_REPORT", CommonRepository().createForecastFeeOrder().blockingFirst().data)
        // A WeChat answer with errCode -1 and its own error text, packed into a bundle.
        val resp = Bundle().also { PayResp().apply { errCode = -1; errStr = "签名错误" }.toBundle(it) }
        // This is the other package's entry activity, which passes the answer on the same way.
        start(com.ye.aiface.wxapi.WXPayEntryActivity::class.java, Intent().putExtras(resp))
        assertEquals("签名错误", dialog("支付失败"))
        confirm()

        // An Alipay result with an empty memo shows its raw fields as the failure message.
        PayTask.setNextResult("4000", "", "bad order")
        pay.findViewById<View>(R.id.btnAliPay).performClick()
        val shown = dialog("支付失败")
        assertTrue(shown, shown.contains("resultStatus=4000") && shown.contains("result=bad order"))
    }

    @Test
    fun aRefusedGooglePurchaseIsStillPolledAndTimesOutUnpaid() {
        val pay = open("NEW_REPORT", CommonRepository().createForecastFeeOrder().blockingFirst().data)
        // The purchased product is not the order's product, so the order stays unpaid and the poll
        // runs until it times out.
        purchase("face_unlock_all")
        pay.findViewById<View>(R.id.btnGooglePlay).performClick()
        assertEquals("等待支付结果超时,请稍后再查询...", dialog("支付失败"))
    }

    @Test
    fun statusLabelsAndPayButtonsFollowTheOrder() {
        // Each row gives type, status, product name, status label and whether pay buttons show;
        // the values are read back from a List of Any.
        for ((type, status, name, label, buttons) in listOf(
            listOf("NOSE", "SUCCESS", "解锁鼻相", "此笔订单支付成功...", false),
            listOf("EMOTIONAL_DETAIL", "PROCESSING", "解锁情感运程", "此笔订单正在支付中...", false),
            listOf("BUSINESS_DETAIL", "FAILED", "解锁事业运程", "此笔订单支付失败...", true),
            listOf("ALL", "UNKNOWN", "解锁面相全部内容", "此笔订单支付失败未知错误...", true),
            listOf("INTO_DETAIL", "WAIT_PAY", "获取报告详情", "", true)
        )) {
            // read from JSON as the app's Retrofit reads the server's answer (Gson)
            val order = Gson().fromJson("""{"paymentCode":"P","status":"$status"}""", OrderInfo::class.java)
            val screen = open(type as String, order).window.decorView
            assertEquals(listOf(name, label), listOf(screen.text(R.id.tvDetectorName), screen.text(R.id.tvPayStatus)))
            // Pay buttons show only for FAILED, UNKNOWN and WAIT_PAY, where paying again makes
            // sense.
            assertEquals(status.toString(), buttons, screen.findViewById<View>(R.id.btnWxPay).isShown)
        }
    }

    @Test
    fun successMovesOnToTheReportDetailEmotionOrCareerReportByType() {
        val repo = CommonRepository()
        // newReport creates a report, and its features give the unlock screens their data.
        val id = newReport("小华")
        val features = repo.getFaceReportBriefInfo(id).blockingFirst().data.featureList.associateBy { it.type }
        val intoDetail = repo.createOrder(CreateOrderBody(0, id, "INTO_DETAIL", repo.getUUID())).blockingFirst().data
        // Each intent is paired with the expected next type: null means no screen is expected to
        // start, while 0 and 1 expect EmotionReportActivity opened with that type extra.
        for ((intent, next) in listOf(
            Intent().putExtra("type", "INTO_DETAIL").putExtra("orderInfo", intoDetail) to null,
            // the pay screen as the unlock screens open it
            start(EmotionReportUnlockActivity::class.java, Intent().putExtra("FeatureInfo", features["EMOTIONAL_DETAIL"]))
                .next(R.id.btnEmotionReportLock) to 0,
            start(WorkReportUnlockActivity::class.java, Intent().putExtra("FeatureInfo", features["BUSINESS_DETAIL"]))
                .next(R.id.btnWorkReportLock) to 1
        )) {
            val pay = open(intent)
            // The product comes from the order in the intent, which the unlock screens put there
            // for the pay screen.
            purchase((intent.getSerializableExtra("orderInfo") as OrderInfo).googleProductId)
            pay.findViewById<View>(R.id.btnGooglePlay).performClick()
            dialog("支付结果")
            confirm()
            assertTrue(pay.isFinishing)
            val started = shadowOf(pay).nextStartedActivity
            assertEquals(next?.let { EmotionReportActivity::class.java.name }, started?.component?.className)
            // When nothing starts, both sides fall back to -1.
            assertEquals(next ?: -1, started?.getIntExtra("type", -1) ?: -1)
        }
    }
}
