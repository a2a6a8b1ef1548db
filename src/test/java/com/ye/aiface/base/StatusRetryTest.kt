package com.ye.aiface.base

import android.view.View
import com.elrerix.base.core.mvvm.StatusInfo
import com.ye.aiface.App
import com.ye.aiface.Backend
import com.ye.aiface.signIn
import com.ye.aiface.ui.order.OrderListActivity
import com.ye.aiface.waitFor
import com.ye.widget.StatusLayout
import com.ye.widget.status.EmptyLayout
import com.ye.widget.status.NetworkErrorLayout
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** A screen's status views (QuickActivity's StatusLayout): the network error view's retry loads the screen again. */
@RunWith(RobolectricTestRunner::class)
class StatusRetryTest {

    @Before
    fun signedIn() {
        Backend.server
        App.uuid = null
        signIn()
    }

    @Test
    fun retryOnTheNetworkErrorViewLoadsAgain() {
        val orders = Robolectric.buildActivity(OrderListActivity::class.java).setup().get()
        val layout = findStatusLayout(orders.window.decorView)!!
        val views = (0 until layout.childCount).map { layout.getChildAt(it) }
        fun shown(type: Class<*>) = views.single { type.isInstance(it) }.visibility == View.VISIBLE
        waitFor { shown(EmptyLayout::class.java) }

        orders.showErrorView(StatusInfo("TYPE_NETWORK_ERROR"))
        assertEquals(true, shown(NetworkErrorLayout::class.java))
        views.filterIsInstance<NetworkErrorLayout>().single().getChildAt(0).performClick()
        waitFor { shown(EmptyLayout::class.java) }
        assertEquals(false, shown(NetworkErrorLayout::class.java))
    }

    private fun findStatusLayout(view: View): StatusLayout? = view as? StatusLayout
        ?: (view as? android.view.ViewGroup)?.let { group ->
            (0 until group.childCount).asSequence().mapNotNull { findStatusLayout(group.getChildAt(it)) }.firstOrNull()
        }
}
