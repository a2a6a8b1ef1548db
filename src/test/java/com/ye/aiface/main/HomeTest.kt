/*
 * Checks the home tab of MainActivity against server data: the report total, the recent-user
 * marquee, the notice text, the banner, and which panel shows when signed out and when signed in.
 * It also covers name masking in MarqueeAdapter and a share image that fails to save. A
 * TestScheduler replaces RxJava's computation scheduler before each test, and RxJavaPlugins.reset
 * puts it back afterwards. As a result, the 10 s poll of the total runs only when a test advances
 * the clock.
 */
package com.ye.aiface.main

import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.xiaweizi.marquee.MarqueeTextView
import com.ye.aiface.App
import com.ye.aiface.Backend
import com.ye.aiface.R
import com.ye.aiface.Stage
import com.ye.aiface.newReport
import com.ye.aiface.pullToRefresh
import com.ye.aiface.signIn
import com.ye.aiface.source.entity.response.MarqueeInfo
import com.ye.aiface.source.repository.CommonRepository
import com.ye.aiface.ui.adapter.MarqueeAdapter
import com.ye.aiface.ui.adapter.HomeBannerAdapter
import com.ye.aiface.ui.main.MainActivity
import com.ye.aiface.ui.main.fragment.HomeViewModel
import com.ye.aiface.waitFor
import com.ye.aiface.widget.marquee.MarqueeView
import com.youth.banner.Banner
import io.reactivex.Observable
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.After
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
import java.net.ConnectException
import java.time.Duration
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class HomeTest {

    /** Drives the 10 s poll of the report total. */
    private val clock = TestScheduler()

    @Before
    fun signedOut() {
        Backend.server
        App.uuid = null
        // Installed before any screen is built, so every computation-scheduler timer the screen
        // creates runs on clock.
        RxJavaPlugins.setComputationSchedulerHandler { clock }
    }

    @After
    fun realClock() {
        // reset also removes the assembly hook that the first test installs.
        RxJavaPlugins.reset()
    }

    private fun shown(view: View) = view.visibility == View.VISIBLE

    @Test
    fun homeShowsTheServersContentThePanelForTheStoredUserAndKeepsCountsFresh() {
        val repository = CommonRepository()
        // The total is read first, so the expected text follows whatever the server currently
        // holds.
        val total = repository.getReportTotal().blockingFirst().data
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        val quantity = main.findViewById<TextView>(R.id.tv_report_make_quantity)
        val marquee = main.findViewById<MarqueeView>(R.id.marqueeViewReport)
        val security = main.findViewById<MarqueeTextView>(R.id.tvContent)
        val banner = main.findViewById<Banner<String, HomeBannerAdapter>>(R.id.banner)
        waitFor { quantity.text == "已生成${total}份" && marquee.childCount > 0 && security.text.isNotEmpty() && banner.adapter != null }

        // Recent users, the operator's entries last, with masked names; it flips while shown.
        val names = (0 until marquee.childCount).map {
            marquee.getChildAt(it).findViewById<TextView>(R.id.tv_report_user_name).text.toString()
        }
        // Only the last three rows are compared, because the recent users ahead of them come from
        // the server's current data.
        assertEquals(listOf("李*明", "王", "张"), names.takeLast(3))
        assertTrue(marquee.isFlipping)
        assertTrue(security.text.startsWith("您上传的照片") && security.isSelected)
        // The first realCount items of the banner's adapter must equal the server's banner list,
        // in order.
        assertEquals(repository.getBanner().blockingFirst().data, (0 until banner.realCount).map { banner.adapter.getData(it) })
        assertTrue(shown(main.findViewById(R.id.layout_home_not_login)))
        assertFalse(shown(main.findViewById(R.id.layout_home_login)))

        // Signed in: the other panel, with the user's own count.
        signIn()
        // Pausing and resuming makes the home screen read the now signed-in user again.
        controller.pause().resume()
        val mine = main.findViewById<TextView>(R.id.tvMyReportCount)
        waitFor { mine.text == "0" }
        assertTrue(shown(main.findViewById(R.id.layout_home_login)))
        assertFalse(shown(main.findViewById(R.id.layout_home_not_login)))

        // One poll request fails (the network drops); the user makes a report: the next poll shows
        // the new total, pull to refresh the new count.
        var drop = true
        // The hook turns the next Observable assembled anywhere into a ConnectException error,
        // once. Every later assembly passes through unchanged.
        RxJavaPlugins.setOnObservableAssembly { if (drop) { drop = false; Observable.error<Any>(ConnectException()) } else it }
        // The first tick's poll request fails under the hook. The poll has to keep running after
        // that failure.
        clock.advanceTimeBy(10, TimeUnit.SECONDS)
        newReport(stage = Stage.CREATED)
        clock.advanceTimeBy(10, TimeUnit.SECONDS)
        // The second tick, after the new report, has to show the total plus one.
        waitFor { quantity.text == "已生成${total + 1}份" }
        val refresh = main.findViewById<SwipeRefreshLayout>(R.id.smartRefresh)
        pullToRefresh(refresh)
        waitFor { mine.text == "1" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // Two seconds of looper time after the refresh, the spinner has stopped.
        assertFalse(refresh.isRefreshing)

        // Pulled again and left at once: the spinner's timer outlives the screen.
        pullToRefresh(refresh)
        // The screen is destroyed while the refresh's delayed work is still queued. Running the
        // looper afterwards executes that work against the destroyed screen, and the test passes
        // only if nothing throws.
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
    }

    @Test
    fun aShareImageThatCannotBeWrittenSaysSo() {
        // The stored user's name contains a '/'. Saving the share image must then end with the
        // save-failed message in statusData.
        CommonRepository().setUserInfo(signIn().apply { name = "小/明" })
        val home = HomeViewModel()
        home.saveReportImage(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888))
        waitFor { home.statusData.value?.message == "保存失败" }
    }

    @Test
    fun marqueeMasksAllButTheEndsOfLongNamesAndShowsAFixedLabelForAnyContent() {
        val adapter = MarqueeAdapter()
        val marquee = MarqueeView(RuntimeEnvironment.getApplication())
        marquee.setAdapter(adapter)
        // A one-character name with content, a four-character name, an empty name and a null name,
        // each with their content cases.
        adapter.setNewData(listOf(
            MarqueeInfo("王", "福泽深厚", null), MarqueeInfo("欧阳娜娜", null, null), MarqueeInfo("", null, null), MarqueeInfo(null, null, null)
        ))
        val rows = (0 until marquee.childCount).map { marquee.getChildAt(it) }
        // One character stays as it is. A four-character name keeps its first and last characters
        // around a single '*'. Empty and null names both show empty text.
        assertEquals(listOf("王", "欧*娜", "", ""), rows.map { it.findViewById<TextView>(R.id.tv_report_user_name).text.toString() })
        // Only the first entry, which has content, gets the fixed label. Entries with null content
        // leave it empty.
        assertEquals(listOf("已获取运势报告", "", "", ""), rows.map { it.findViewById<TextView>(R.id.tv_report_content).text.toString() })
    }
}
