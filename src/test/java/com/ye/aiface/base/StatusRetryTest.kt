/*
 * Drives real screens under Robolectric: it puts an activity, or one tab of the main screen, into
 * the network-error state through showErrorView, clicks the retry view, and waits until the screen
 * has loaded again. Status gathers the children of the first StatusLayout found depth-first under
 * a root view. Its checks expect exactly one child of each status class. Every test signs in
 * first, so each reload is made as a signed-in user.
 */
package com.ye.aiface.base

import android.view.View
import android.widget.TextView
import com.elrerix.base.core.BaseFragment
import com.elrerix.base.core.mvvm.StatusInfo
import com.google.android.material.tabs.TabLayout
import com.ye.aiface.App
import com.ye.aiface.Backend
import com.ye.aiface.R
import com.ye.aiface.signIn
import com.ye.aiface.ui.customer.ContactUsActivity
import com.ye.aiface.ui.main.MainActivity
import com.ye.aiface.ui.order.OrderListActivity
import com.ye.aiface.waitFor
import com.ye.widget.StatusLayout
import com.ye.widget.status.BasicStatusLayout
import com.ye.widget.status.EmptyLayout
import com.ye.widget.status.LoadErrorLayout
import com.ye.widget.status.NetworkErrorLayout
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The status views (StatusLayout in QuickActivity and BaseFragment): a retry on an error view loads the screen again. */
@RunWith(RobolectricTestRunner::class)
class StatusRetryTest {

    /**
     * Runs before every test, so each one starts from the same signed-in state with no stored
     * uuid. Backend.server is evaluated ahead of signIn.
     */
    @Before
    fun signedIn() {
        Backend.server
        App.uuid = null
        signIn()
    }

    /** The status views under [root]; [shown] tells whether one of a kind is visible. */
    private class Status(root: View) {
        /**
         * The list is captured once, when the Status is built. The `!!` makes a root without any
         * StatusLayout fail at once instead of reading as "nothing shown".
         */
        val views = findStatusLayout(root)!!.let { layout -> (0 until layout.childCount).map { layout.getChildAt(it) } }
        /**
         * single throws when no child, or more than one child, is of that class, so a missing
         * status view fails the test rather than counting as hidden.
         */
        fun shown(type: Class<*>) = views.single { type.isInstance(it) }.visibility == View.VISIBLE
        /**
         * Only BasicStatusLayout children count here, so the loaded content itself never makes
         * this true.
         */
        fun anyShown() = views.any { it is BasicStatusLayout && it.visibility == View.VISIBLE }
        /**
         * Clicks the first child of that status view, which these tests treat as its retry
         * control.
         */
        fun retry(type: Class<out BasicStatusLayout>) = views.filterIsInstance(type).single().getChildAt(0).performClick()
    }

    @Test
    fun retryOnTheNetworkErrorViewLoadsAgain() {
        // setup runs create, start and resume. With no orders the list settles on the empty view,
        // which is the state the retry has to return to.
        val orders = Robolectric.buildActivity(OrderListActivity::class.java).setup().get()
        val status = Status(orders.window.decorView)
        waitFor { status.shown(EmptyLayout::class.java) }

        orders.showErrorView(StatusInfo("TYPE_NETWORK_ERROR"))
        assertEquals(true, status.shown(NetworkErrorLayout::class.java))
        // The retry must reload and show the empty view again. The assertion after the wait checks
        // that the error view was hidden, not just covered.
        status.retry(NetworkErrorLayout::class.java)
        waitFor { status.shown(EmptyLayout::class.java) }
        assertEquals(false, status.shown(NetworkErrorLayout::class.java))
    }

    @Test
    fun contactUsRetryAsksAgainAndShowsTheContacts() {
        val contact = Robolectric.buildActivity(ContactUsActivity::class.java).setup().get()
        val qq = contact.findViewById<TextView>(R.id.tvQQ)
        waitFor { qq.text.isNotEmpty() }
        // Clearing the text means the later wait can pass only if the retry fetched the contacts
        // and set them again.
        qq.text = ""
        contact.showErrorView(StatusInfo("TYPE_NETWORK_ERROR"))
        val status = Status(contact.window.decorView)
        status.retry(NetworkErrorLayout::class.java)
        // Both must hold together: the expected contact text is back, and no status view covers
        // the screen.
        waitFor { qq.text.toString() == "800012345" && !status.anyShown() }
    }

    @Test
    fun retryOnATabsLoadErrorBringsTheTabBack() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Tabs 0 to 2 of the bottom bar are each checked in turn; every tab's fragment has to
        // recover on its own.
        for (position in 0..2) {
            main.findViewById<TabLayout>(R.id.tab_layout_activity_main_bottom).getTabAt(position)!!.select()
            waitFor { true }
            // The selected tab is taken to be the only BaseFragment that is not hidden. single
            // fails if two are shown at once.
            val tab = main.supportFragmentManager.fragments.filterIsInstance<BaseFragment>().single { !it.isHidden }
            tab.showErrorView(StatusInfo("TYPE_NETWORK_ERROR"))
            val status = Status(tab.requireView())
            // In a fragment, the same network-error code shows LoadErrorLayout, not
            // NetworkErrorLayout.
            assertEquals(true, status.shown(LoadErrorLayout::class.java))
            status.retry(LoadErrorLayout::class.java)
            waitFor { !status.anyShown() }
        }
    }

    private companion object {
        /**
         * Depth-first search that returns the view itself if it is a StatusLayout, otherwise the
         * first match among its descendants in child order, or null when there is none.
         */
        fun findStatusLayout(view: View): StatusLayout? = view as? StatusLayout
            ?: (view as? android.view.ViewGroup)?.let { group ->
                (0 until group.childCount).asSequence().mapNotNull { findStatusLayout(group.getChildAt(it)) }.firstOrNull()
            }
    }
}
