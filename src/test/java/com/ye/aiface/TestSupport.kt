package com.ye.aiface

import android.os.Looper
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
