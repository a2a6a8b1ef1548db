/*
 * Tests AllReportEntranceActivity, the hub that shows report counts and routes each button. Each
 * test waits for the user's own report count before acting. With a bought report, the buttons open
 * the unlock, luck and detail screens. With none, the report buttons only show a toast, while the
 * list and add buttons still navigate.
 */
package com.ye.aiface.report

import android.app.Activity
import android.os.Looper
import android.view.View
import com.ye.aiface.Backend
import com.ye.aiface.R
import com.ye.aiface.buy
import com.ye.aiface.newReport
import com.ye.aiface.signIn
import com.ye.aiface.source.entity.response.report.FaceFeatureInfo
import com.ye.aiface.startedBy
import com.ye.aiface.ui.face.CheckReportActivity
import com.ye.aiface.ui.main.DefaultActivity
import com.ye.aiface.ui.report.AllReportEntranceActivity
import com.ye.aiface.ui.report.FaceReportDetailActivity
import com.ye.aiface.ui.report.MyAddsFaceReportActivity
import com.ye.aiface.ui.report.item.WorkReportUnlockActivity
import com.ye.aiface.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ReportEntranceTest {

    @Before
    fun signedIn() {
        Backend.server
        signIn()
    }

    /** The entrance once it shows the user's own count [mine]. */
    private fun open(mine: Int): AllReportEntranceActivity {
        val entrance = Robolectric.buildActivity(AllReportEntranceActivity::class.java).setup().get()
        waitFor { entrance.text(R.id.tvMyReportCount) == "我已生成 $mine 份面相报告" }
        return entrance
    }

    /**
     * Clicks and gives back the class name of the started screen, consuming that intent.
     */
    private fun opened(a: Activity, id: Int): String {
        a.findViewById<View>(id).performClick()
        return startedBy(a).component!!.className
    }

    @Test
    fun showsTheCountsAndWithAReportOpensTheReportScreens() {
        // One report with only INTO_DETAIL bought, so the feature reports stay locked.
        buy(newReport("小明"), "INTO_DETAIL")
        val entrance = open(1)
        waitFor {
            // Both shared counts must show a number of users who got the report.
            listOf(R.id.tvFaceBusinessDetailCount, R.id.tvFaceEmotionDetailCount)
                .all { entrance.text(it).matches(Regex("已有\\d+人获取报告")) }
        }
        entrance.findViewById<View>(R.id.btnFaceBusinessDetail).performClick()
        val unlock = startedBy(entrance)
        assertEquals(WorkReportUnlockActivity::class.java.name, unlock.component!!.className)
        // The unlock screen receives a FaceFeatureInfo whose status is still "LOCKED".
        assertEquals("LOCKED", (unlock.getSerializableExtra("FeatureInfo") as FaceFeatureInfo).status)
        assertEquals(DefaultActivity::class.java.name, opened(entrance, R.id.btnFaceLuckDetail))
        // The report button opens the user's report, though it passes no id.
        entrance.findViewById<View>(R.id.btnFaceReport).performClick()
        // The started intent is built into a real detail screen, which must load the one report by
        // itself; the screen is torn down afterwards.
        val detail = Robolectric.buildActivity(FaceReportDetailActivity::class.java, startedBy(entrance)).setup()
        waitFor { detail.get().text(R.id.tvUserName) == "小明的面相报告" }
        detail.pause().stop().destroy()
    }

    @Test
    fun withoutOwnReportsTheReportButtonsOnlyShowTheMessage() {
        val entrance = open(0)
        // Each of the four report buttons shows the same toast instead of opening a screen.
        for (id in listOf(R.id.btnFaceReport, R.id.btnFaceLuckDetail, R.id.btnFaceBusinessDetail, R.id.btnFaceEmotionDetail)) {
            entrance.findViewById<View>(id).performClick()
            assertEquals("您还没添加过面相报告哦，请先添加面相报告!", ShadowToast.getTextOfLatestToast())
        }
        // The looper is idled first, so any delayed start would have happened before the check
        // that none did.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(entrance).nextStartedActivity)
        // The list and add buttons work even when the user has no reports.
        assertEquals(MyAddsFaceReportActivity::class.java.name, opened(entrance, R.id.btnMyAddFaceReport))
        assertEquals(CheckReportActivity::class.java.name, opened(entrance, R.id.btnAddFaceReport))
    }
}
