package com.ye.aiface

import android.app.Activity
import android.content.Intent
import android.os.Looper
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ye.aiface.source.entity.request.CreateOrderBody
import com.ye.aiface.source.entity.request.GooglePayResultDto
import com.ye.aiface.source.entity.request.UploadImageDTO
import com.ye.aiface.source.entity.response.CustomerVO
import com.ye.aiface.source.entity.response.order.OrderInfo
import com.ye.aiface.source.repository.CommonRepository
import com.ye.aiface.ui.main.fragment.HomeViewModel
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.util.Base64
import javax.imageio.ImageIO
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServer

/**
 * The stand-in backend, started once per test JVM on a free port; the app is pointed at it
 * through HttpConfig's setting before its first request.
 */
object Backend {
    val server: StubServer by lazy {
        StubServer.start(0).also {
            System.setProperty("aiface.base_url", "http://127.0.0.1:${it.port()}/")
        }
    }
}

/** Runs the main looper until the app's requests have come back and [done] holds. */
fun waitFor(timeoutMs: Long = 10_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(20)
    }
}

/** Signs in as the Home tab does (HomeViewModel.checkLogin) and returns the stored user. */
fun signIn(): CustomerVO {
    App.uuid = null
    HomeViewModel().checkLogin()
    waitFor { CommonRepository().getUserInfo() != null }
    return CommonRepository().getUserInfo()!!
}

/**
 * A test's own payment of an order: the server's google-call, as the billing flow would send it
 * after a purchase. Nothing in the app pays this way without the billing stand-in's test hook.
 */
fun payByGoogle(order: OrderInfo) {
    val user = CommonRepository().getUserInfo()!!
    var done = false
    CommonRepository().googlePayCall(
        GooglePayResultDto(
            user.id, "GPA.test-" + order.paymentCode, RuntimeEnvironment.getApplication().packageName,
            order.paymentCode, order.googleProductId, "token-" + order.paymentCode, user.uuid
        )
    ).subscribe({ done = true }, { throw it })
    waitFor { done }
}

/** How far the new-report flow goes: report created, photo uploaded, analysis running, owner named (DONE). */
enum class Stage { CREATED, UPLOADED, ANALYSING, DONE }

/** A mid-grey face photo with a darker eye band, PNG in Base64 as UploadImageDTO carries it. */
fun facePhoto(): String {
    val img = BufferedImage(300, 400, BufferedImage.TYPE_INT_RGB)
    img.createGraphics().run {
        color = Color(128, 128, 128); fillRect(0, 0, 300, 400)
        color = Color(70, 70, 70); fillRect(0, 165, 300, 35)
    }
    val out = ByteArrayOutputStream()
    ImageIO.write(img, "png", out)
    return Base64.getEncoder().encodeToString(out.toByteArray())
}

/** The new-report flow through the app's CommonRepository calls, up to [stage]; returns the report id. */
fun newReport(owner: String = "张三", stage: Stage = Stage.DONE): Int {
    val repo = CommonRepository()
    if (repo.getCreateForecastFee().blockingFirst().data > 0) payByGoogle(repo.createForecastFeeOrder().blockingFirst().data)
    val id = repo.createReport().blockingFirst().data.id
    if (stage == Stage.CREATED) return id
    repo.uploadFile(UploadImageDTO(id, facePhoto(), repo.getUUID())).blockingFirst()
    if (stage == Stage.UPLOADED) return id
    repo.forecastProcess(id).blockingFirst()
    repeat(4) { repo.forecastProcessing(id).blockingFirst() }
    if (stage == Stage.DONE) repo.createReportByUserName(id, owner).blockingFirst()
    return id
}

/** Creates an order for the report (featureId 0 unless a FEATURE order) and pays it by Google. */
fun buy(forecastId: Int, category: String, featureId: Int = 0) {
    val repo = CommonRepository()
    payByGoogle(repo.createOrder(CreateOrderBody(featureId, forecastId, category, repo.getUUID())).blockingFirst().data)
}

/** The screen [from] has started, once it has. */
fun startedBy(from: Activity): Intent {
    waitFor { shadowOf(from).peekNextStartedActivity() != null }
    return shadowOf(from).nextStartedActivity
}

/** What a pull does: the spinner shows and the layout's listener is told. */
fun pullToRefresh(layout: SwipeRefreshLayout) {
    layout.isRefreshing = true
    (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        .get(layout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
}
