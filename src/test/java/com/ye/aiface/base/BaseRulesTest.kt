/*
 * Pins down rules that all screens build on. StatusObserver routes each status code to one
 * BaseView method. BaseObserver turns a thrown error into a status code and a message after its
 * start and end hooks. SharedPreferenceHelper reads a value by the type of its default, and
 * attached subscriptions live until their screen is destroyed. StatusRefreshLayout wraps its
 * content once it has some. Recorder logs each call as a string, so a whole dispatch sequence is
 * checked in one assertion.
 */
package com.ye.aiface.base

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.elrerix.base.core.mvvm.BaseView
import com.elrerix.base.core.mvvm.StatusInfo
import com.elrerix.base.core.mvvm.StatusObserver
import com.elrerix.base.network.observer.BaseObserver
import com.elrerix.base.tools.SharedPreferenceHelper
import com.google.gson.JsonSyntaxException
import com.ye.aiface.ui.main.fragment.ShoppingCartFragment
import com.ye.aiface.ui.mine.SettingActivity
import com.ye.widget.StatusRefreshLayout
import io.reactivex.Observable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.net.ConnectException

/** The rules every screen rests on: status dispatch, error mapping, stored values. */
@RunWith(RobolectricTestRunner::class)
class BaseRulesTest {

    /**
     * Each override appends one tag, plus the message or code when the status carries one, so call
     * order and arguments are kept together.
     */
    private class Recorder : BaseView {
        val calls = mutableListOf<String>()
        override fun showMessage(message: String) { calls += "message $message" }
        override fun dismissLoadingDialog() { calls += "dismiss" }
        override fun showLoadingDialog() { calls += "dialog" }
        override fun onBusinessCodeError(errorData: StatusInfo) { calls += "business ${errorData.message}" }
        override fun showEmptyDataView() { calls += "empty" }
        override fun showLoadingView() { calls += "loading" }
        override fun showErrorView(errorData: StatusInfo) { calls += "error ${errorData.code}" }
        override fun showContentView() { calls += "content" }
    }

    @Test
    fun eachStatusCodeReachesItsViewAndOthersAreIgnored() {
        val view = Recorder()
        val observer = StatusObserver(view)
        // Ten statuses are sent in total, but only nine calls are expected. Of TYPE_OTHER and the
        // default StatusInfo() below, one must be ignored and the other must show the content.
        // Both error codes reach showErrorView and differ only in the logged code.
        listOf(
            "TYPE_ACTION_LOADING_DIALOG", "TYPE_ACTION_LOADED", "TYPE_ACTION_LOADING_VIEW", "TYPE_EMPTY_DATA",
            "TYPE_NETWORK_ERROR", "TYPE_UNKNOWN_ERROR", "TYPE_BUSINESS_CODE_ERROR", "TYPE_ACTION_MESSAGE", "TYPE_OTHER"
        ).forEach { observer.onChanged(StatusInfo(it, "m")) }
        observer.onChanged(StatusInfo())
        assertEquals(
            listOf(
                "dialog", "dismiss", "loading", "empty", "error TYPE_NETWORK_ERROR", "error TYPE_UNKNOWN_ERROR",
                "business m", "message m", "content"
            ), view.calls
        )
    }

    /**
     * Subscribing to an already-failed Observable runs every hook before subscribe returns, so the
     * list is complete. A failure adds its code and its message as two separate entries.
     */
    private fun failureOf(error: Throwable): List<Any> {
        val seen = mutableListOf<Any>()
        Observable.error<Any>(error).subscribe(object : BaseObserver<Any>() {
            override fun onRequestStart() { seen += "start" }
            override fun onRequestEnd() { seen += "end" }
            override fun onSuccessful(data: Any?) { seen += "data" }
            override fun onFailure(failureInfo: StatusInfo) { seen += failureInfo.code; seen += failureInfo.message }
        })
        return seen
    }

    @Test
    fun failuresAreMappedToNetworkParseOrUnknownAfterTheRequestEnds() {
        // onRequestEnd must fire before onFailure. ConnectException maps to the network error. A
        // Gson parse error and any other exception both map to the unknown error, told apart only
        // by their messages.
        assertEquals(listOf("start", "end", "TYPE_NETWORK_ERROR", "与服务器连接失败"), failureOf(ConnectException()))
        assertEquals(listOf("start", "end", "TYPE_UNKNOWN_ERROR", "解析失败"), failureOf(JsonSyntaxException("bad")))
        assertEquals(listOf("start", "end", "TYPE_UNKNOWN_ERROR", "未知错误"), failureOf(IllegalStateException()))
    }

    @Test
    fun storedValuesAreReadByTheTypeOfTheirDefault() {
        val app = RuntimeEnvironment.getApplication()
        // Each value is stored with its own type. The reads below expect the getter to follow the
        // default's type, so 0L reads back 4L as a Long.
        SharedPreferenceHelper.put(app, "int", 3)
        SharedPreferenceHelper.put(app, "long", 4L)
        SharedPreferenceHelper.put(app, "flag", true)
        SharedPreferenceHelper.put(app, "text", "abc")
        assertEquals(3, SharedPreferenceHelper.getValue<Int>(app, "int", 0))
        assertEquals(4L, SharedPreferenceHelper.getValue<Long>(app, "long", 0L))
        assertEquals(true, SharedPreferenceHelper.getValue<Boolean>(app, "flag", false))
        // With no default given, a String read still returns the stored text.
        assertEquals("abc", SharedPreferenceHelper.getValue<String>(app, "text"))
        // A missing key: null with the empty default, else the default.
        assertNull(SharedPreferenceHelper.getValue<String>(app, "missing"))
        assertEquals("none", SharedPreferenceHelper.getValue<String>(app, "missing", "none"))
        assertEquals(1.5f, SharedPreferenceHelper.getValue<Float>(app, "missing", 1.5f))
        // After remove, the key reads like one never stored: null when there is no default.
        SharedPreferenceHelper.remove(app, "text")
        assertNull(SharedPreferenceHelper.getValue<String>(app, "text"))
    }

    @Test
    fun attachedWorkOutlastsAPauseAndEndsWithItsScreenOrView() {
        // setup() takes the activity to resumed, so the pause, stop and destroy below follow the
        // normal lifecycle order.
        val screen = Robolectric.buildActivity(SettingActivity::class.java).setup()
        val fragment = ShoppingCartFragment()
        // commitNow attaches the fragment synchronously, so from here on its lifecycle follows the
        // activity's.
        screen.get().supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        // Subscriptions to never() stay open until disposed, so isDisposed shows only whether the
        // screen or fragment ended them.
        val screenWork = Observable.never<Any>().subscribe()
        val viewWork = Observable.never<Any>().subscribe()
        screen.get().attachSubscribe(screenWork)
        fragment.attachSubscribe(viewWork)
        // A pause alone must leave both subscriptions running.
        screen.pause()
        assertFalse(screenWork.isDisposed || viewWork.isDisposed)
        // Destroying the activity must dispose both its own subscription and the fragment's.
        screen.stop().destroy()
        assertTrue(screenWork.isDisposed && viewWork.isDisposed)
    }

    @Test
    fun refreshLayoutWrapsContentOnceThereIsSomeAndTheWrapperTakesItsPlace() {
        val app = RuntimeEnvironment.getApplication()
        // The layout has no content yet and is drawn once, to show that no wrapper is created
        // while it is empty.
        val layout = StatusRefreshLayout(app)
        // The parent gives match_parent width, wrap_content height (-1, -2) and a 30 px top
        // margin, so the wrapper's params can be told apart from the layout's own.
        FrameLayout(app).addView(layout, FrameLayout.LayoutParams(-1, -2).apply { topMargin = 30 })
        val canvas = Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888))
        layout.draw(canvas)
        assertNull(layout.refreshLayout)
        val content = TextView(app)
        layout.addView(content)
        // After content is added, the next draw is expected to create the wrapper. showLoading
        // comes first, so the wrapper starts hidden.
        layout.showLoading()
        layout.draw(canvas)
        val wrapper = layout.refreshLayout
        assertTrue(content.parent === wrapper && wrapper.layoutParams !== layout.layoutParams)
        // The wrapper gets its own params, with match_parent height (-1) and a top margin of 0
        // instead of the layout's 30 px.
        assertEquals(listOf(-1, 0), (wrapper.layoutParams as FrameLayout.LayoutParams).run { listOf(height, topMargin) })
        // While loading, only the wrapper is hidden and the content inside it stays visible.
        // Status switches therefore toggle just the wrapper.
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(wrapper.visibility, content.visibility))
        layout.showContent()
        // showContent shows the wrapper again, and showEmpty below hides it once more.
        assertEquals(View.VISIBLE, wrapper.visibility)
        layout.showEmpty()
        assertEquals(View.GONE, wrapper.visibility)
    }
}
