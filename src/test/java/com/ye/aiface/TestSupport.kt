package com.ye.aiface

import android.os.Looper
import com.ye.aiface.source.entity.request.GooglePayResultDto
import com.ye.aiface.source.entity.response.CustomerVO
import com.ye.aiface.source.entity.response.order.OrderInfo
import com.ye.aiface.source.repository.CommonRepository
import com.ye.aiface.ui.main.fragment.HomeViewModel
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
