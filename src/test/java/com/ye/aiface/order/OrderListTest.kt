/*
 * Robolectric tests of the order list screen against the shared local Backend.server, of
 * OrderListAdapter's labels, and of DateFormatHelper's use of the default time zone. The screen
 * test creates and pays orders through CommonRepository, resumes or pulls to refresh, and reads
 * the rows the RecyclerView lays out. The adapter test binds one holder again and again, so each
 * bind reuses the state left by the one before. Helpers read a row's text and visibility and find
 * the EmptyLayout anywhere in the view tree.
 */
package com.ye.aiface.order

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.elrerix.base.tools.DateFormatHelper
import com.ye.aiface.App
import com.ye.aiface.Backend
import com.ye.aiface.R
import com.ye.aiface.payByGoogle
import com.ye.aiface.pullToRefresh
import com.ye.aiface.signIn
import com.ye.aiface.source.entity.response.order.OrderDetailInfo
import com.ye.aiface.source.repository.CommonRepository
import com.ye.aiface.ui.adapter.OrderListAdapter
import com.ye.aiface.ui.order.OrderListActivity
import com.ye.aiface.waitFor
import com.ye.widget.status.EmptyLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class OrderListTest {

    /**
     * Backend.server is read for its side effect so the server exists first; a null App.uuid
     * starts each test signed out.
     */
    @Before
    fun signedOut() {
        Backend.server
        App.uuid = null
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun View.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    /**
     * Depth-first search that checks the view itself before its children and returns the first
     * EmptyLayout found, or null. EmptyLayout is tested before ViewGroup so that it is returned
     * and not just searched.
     */
    private fun emptyView(view: View): View? = when (view) {
        is EmptyLayout -> view
        is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { emptyView(view.getChildAt(it)) }.firstOrNull()
        else -> null
    }

    @Test
    fun ordersShowEmptyThenTheirDetailsAndPullToRefreshStopsOnABusinessError() {
        signIn()
        val controller = Robolectric.buildActivity(OrderListActivity::class.java).setup()
        val screen = controller.get()
        val empty = emptyView(screen.window.decorView)!!
        // With no orders yet, the empty view shows.
        waitFor { empty.visibility == View.VISIBLE }

        val repository = CommonRepository()
        // One order is paid through Google and a report is created, then a second order is left
        // waiting.
        val paid = repository.createForecastFeeOrder().blockingFirst().data
        payByGoogle(paid)
        repository.createReport().blockingFirst()
        val waiting = repository.createForecastFeeOrder().blockingFirst().data
        // Resuming reloads the list, which now holds the two orders.
        controller.pause().resume()
        val list = screen.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor { list.adapter!!.itemCount == 2 }
        // Moves the main looper 100 ms on, so work posted with a short delay runs before the rows
        // are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertTrue(list.isShown)
        // The later, waiting order is the first row.
        val first = list.getChildAt(0)
        assertEquals("等待支付", first.text(R.id.tvTitle))
        assertEquals("￥9.9", first.text(R.id.tv_sum_money))
        assertEquals(waiting.paymentCode, first.text(R.id.tv_bill_no))
        // An unpaid row hides the pay method and pay time.
        assertFalse(first.shown(R.id.layoutPayMode) || first.shown(R.id.linearLayoutPayTime))
        val second = list.getChildAt(1)
        assertEquals("已支付", second.text(R.id.tvTitle))
        assertEquals(paid.paymentCode, second.text(R.id.tv_bill_no))
        assertEquals("创建新报告", second.text(R.id.tv_des))
        assertTrue(second.shown(R.id.layoutPayMode) && second.shown(R.id.linearLayoutPayTime))
        // A Google payment shows the "其他" label, as neither WeChat nor Alipay.
        assertEquals("其他", second.text(R.id.tvPayMode))
        // The pay time is shown as yyyy-MM-dd HH:mm:ss.
        assertTrue(second.text(R.id.tvPayTime).matches(Regex("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}")))

        // A pull shows a new order and stops the spinner.
        val refresh = screen.findViewById<SwipeRefreshLayout>(R.id.smartRefresh)
        repository.createForecastFeeOrder().blockingFirst()
        pullToRefresh(refresh)
        waitFor { list.adapter!!.itemCount == 3 }
        // The spinner has stopped once the new third order is in.
        assertFalse(refresh.isRefreshing)

        // The server no longer knows this device: the spinner stops and the server's message shows.
        App.uuid = "unknown-device"
        // Pulling again with an unknown device must still stop the spinner and show the server's
        // message.
        pullToRefresh(refresh)
        waitFor { !refresh.isRefreshing }
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun labelsFollowTheStatusAndPayMethodAndARecycledRowHidesThePayDetails() {
        val adapter = OrderListAdapter()
        // The holder is made once with a plain FrameLayout parent and view type 0, and reused for
        // every bind.
        val holder = adapter.createViewHolder(FrameLayout(RuntimeEnvironment.getApplication()), 0)
        // Each bind replaces the data with one order and binds it into the same holder, like a
        // recycled row.
        fun bind(status: String, payMethod: String? = null): View {
            adapter.setNewData(listOf(OrderDetailInfo().also { it.status = status; it.payMethod = payMethod }))
            adapter.bindViewHolder(holder, 0)
            return holder.itemView
        }
        // The pay method code picks the label: WX and ALIPAY map to their own names.
        assertEquals("微信支付", bind("SUCCESS", "WX").text(R.id.tvPayMode))
        assertEquals("支付宝支付", bind("SUCCESS", "ALIPAY").text(R.id.tvPayMode))
        // REFUNDED has no label of its own and shows the same text as UNKNOWN.
        mapOf("PROCESSING" to "支付中", "FAILED" to "支付失败", "UNKNOWN" to "未知错误", "REFUNDED" to "未知错误").forEach { (status, label) ->
            val row = bind(status)
            assertEquals(label, row.text(R.id.tvTitle))
            // Even right after a SUCCESS bind showed them, a non-success row hides the pay
            // details.
            assertFalse(row.shown(R.id.layoutPayMode) || row.shown(R.id.linearLayoutPayTime))
        }
    }

    /**
     * 1614834306000 ms is 2021-03-04 05:05:06 UTC; at UTC+8 it is 13:05:06, so the output follows
     * the default zone.
     */
    @Test
    fun datesAreFormattedInTheDevicesZone() {
        // The previous default zone is kept and restored in finally, because TimeZone.setDefault
        // changes it for the whole JVM.
        val zone = TimeZone.getDefault()
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"))
            assertEquals("2021-03-04 13:05:06", DateFormatHelper.transformToString(1614834306000L, "yyyy-MM-dd HH:mm:ss"))
            TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
            assertEquals("2021-03-04 05:05", DateFormatHelper.transformToString(1614834306000L, "yyyy-MM-dd HH:mm"))
        } finally {
            TimeZone.setDefault(zone)
        }
    }
}
