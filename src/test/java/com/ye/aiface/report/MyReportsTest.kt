/*
 * Tests MyAddsFaceReportActivity, the list of the user's own reports: newest-first order,
 * pull-to-refresh, the empty view, and where a row tap leads for each report stage. The top-level
 * helpers rowsOf and Activity.text are shared with the other report tests in this package. Each
 * test signs in first and builds the list either from the home icon's intent or straight from an
 * Intent carrying a list type.
 */
package com.ye.aiface.report

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ye.aiface.Backend
import com.ye.aiface.R
import com.ye.aiface.Stage
import com.ye.aiface.newReport
import com.ye.aiface.pullToRefresh
import com.ye.aiface.signIn
import com.ye.aiface.source.repository.CommonRepository
import com.ye.aiface.startedBy
import com.ye.aiface.ui.face.CheckReportActivity
import com.ye.aiface.ui.face.FaceDetectorActivity
import com.ye.aiface.ui.main.MainActivity
import com.ye.aiface.ui.main.picture.GetFacePictureActivity
import com.ye.aiface.ui.report.FaceReportDetailActivity
import com.ye.aiface.ui.report.MyAddsFaceReportActivity
import com.ye.aiface.waitFor
import com.ye.widget.StatusLayout
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf


/** The report list of [screen] once it has [n] rows laid out. */
fun rowsOf(screen: Activity, n: Int): RecyclerView = screen.findViewById<RecyclerView>(R.id.recyclerViewReport).also {
    // Polls until the adapter holds exactly n items, then idles the main looper for 100 ms so the
    // RecyclerView lays out its children and getChildAt can reach the rows.
    waitFor { it.adapter!!.itemCount == n }
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
}

/**
 * Reads a TextView's current text as a String so assertions compare plain strings.
 */
fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

@RunWith(RobolectricTestRunner::class)
class MyReportsTest {

    // Reads tvUserName only from the children that are laid out, so it sees just the rows on
    // screen.
    private fun names(screen: Activity, n: Int) = rowsOf(screen, n).run { (0 until childCount).map { getChildAt(it).findViewById<TextView>(R.id.tvUserName).text.toString() } }


    @Before
    fun signedIn() {
        Backend.server
        signIn()
    }

    // Builds the list directly, with the list type as the "type" extra.
    private fun open(type: Int): MyAddsFaceReportActivity = Robolectric.buildActivity(
        MyAddsFaceReportActivity::class.java, Intent().putExtra("type", type)
    ).setup().get()

    @Test
    fun homeIconListsMyReportsNewestFirstRefreshesOnPullAndAddsOrOpensOne() {
        // The first report's id is kept so the later tap on the older row can be checked against
        // it.
        val first = newReport("张三")
        // The agreement is accepted before MainActivity opens.
        CommonRepository().agreeAgreement()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.iv_home_my_add_report).performClick()
        val screen = Robolectric.buildActivity(MyAddsFaceReportActivity::class.java, startedBy(main)).setup().get()
        assertEquals(listOf("张三的面相报告"), names(screen, 1))

        // A report made while the list is open only shows up after the pull below.
        newReport("李四")
        val refresh = screen.findViewById<SwipeRefreshLayout>(R.id.smartRefresh)
        pullToRefresh(refresh)
        // The newest report, 李四, comes first; the refresh indicator must be off once the reload is
        // done.
        assertEquals(listOf("李四的面相报告", "张三的面相报告"), names(screen, 2))
        assertFalse(refresh.isRefreshing)

        // Row 1 is the older report, so the detail it opens must carry the first report's
        // forecastId.
        rowsOf(screen, 2).getChildAt(1).performClick()
        val detail = shadowOf(screen).nextStartedActivity
        assertEquals(FaceReportDetailActivity::class.java.name, detail.component!!.className)
        assertEquals(first, detail.getIntExtra("forecastId", 0))

        screen.findViewById<View>(R.id.tvAddFaceReport).performClick()
        assertEquals(CheckReportActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    }

    @Test
    fun noReportsShowsTheEmptyView() {
        val screen = open(MyAddsFaceReportActivity.Types.ALL.type)
        // StatusLayout is the parent of the content view; its child 0 becoming visible is what
        // this test takes as the empty view.
        val empty = screen.findViewById<View>(R.id.content).parent as StatusLayout
        waitFor { empty.getChildAt(0).visibility == View.VISIBLE }
        // Loading an empty list must still clear the refresh indicator.
        assertFalse(screen.findViewById<SwipeRefreshLayout>(R.id.smartRefresh).isRefreshing)
    }

    @Test
    fun aTapGoesOnByTheReportStatusWithTheListType() {
        // Three reports in three stages; in the newest-first order the rows are ANALYSING,
        // UPLOADED and CREATED.
        newReport(stage = Stage.CREATED)
        newReport(stage = Stage.UPLOADED)
        newReport(stage = Stage.ANALYSING)
        val type = MyAddsFaceReportActivity.Types.EMOTION.type
        val screen = open(type)
        val list = rowsOf(screen, 3)
        // nextStartedActivity removes each intent as it reads it, so every click is paired with
        // the intent it started.
        val opened = (0..2).map { list.getChildAt(it).performClick(); shadowOf(screen).nextStartedActivity }
        // Given that order, the analysing and uploaded reports open FaceDetectorActivity and the
        // created one opens GetFacePictureActivity.
        assertEquals(
            listOf(FaceDetectorActivity::class.java.name, FaceDetectorActivity::class.java.name, GetFacePictureActivity::class.java.name),
            opened.map { it.component!!.className }
        )
        // Each started screen is handed the list type it came from.
        assertEquals(listOf(type, type, type), opened.map { it.getIntExtra("type", -1) })
        // Only the two face-detector intents carry faceRect; the same four integers come from both
        // reports.
        assertEquals(List(2) { listOf(60, 87, 180, 225) }, opened.take(2).map { it.getIntegerArrayListExtra("faceRect") })
    }
}
