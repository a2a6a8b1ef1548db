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
import com.ye.aiface.payByGoogle
import com.ye.aiface.signIn
import com.ye.aiface.source.entity.request.CreateOrderBody
import com.ye.aiface.source.entity.request.UploadImageDTO
import com.ye.aiface.source.repository.CommonRepository
import com.ye.aiface.ui.face.CheckReportActivity
import com.ye.aiface.ui.face.FaceDetectorActivity
import com.ye.aiface.ui.main.MainActivity
import com.ye.aiface.ui.main.picture.GetFacePictureActivity
import com.ye.aiface.ui.report.FaceReportDetailActivity
import com.ye.aiface.ui.report.MyAddsFaceReportActivity
import com.ye.aiface.waitFor
import com.ye.widget.StatusLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.time.Duration
import java.util.Base64
import javax.imageio.ImageIO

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

/** The report list of [screen] once it has [n] rows laid out. */
fun rowsOf(screen: Activity, n: Int): RecyclerView = screen.findViewById<RecyclerView>(R.id.recyclerViewReport).also {
    waitFor { it.adapter!!.itemCount == n }
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
}

fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

@RunWith(RobolectricTestRunner::class)
class MyReportsTest {

    private fun names(screen: Activity, n: Int) = rowsOf(screen, n).run { (0 until childCount).map { getChildAt(it).findViewById<TextView>(R.id.tvUserName).text.toString() } }


    @Before
    fun signedIn() {
        Backend.server
        signIn()
    }

    private fun open(type: Int): MyAddsFaceReportActivity = Robolectric.buildActivity(
        MyAddsFaceReportActivity::class.java, Intent().putExtra("type", type)
    ).setup().get()

    @Test
    fun homeIconListsMyReportsNewestFirstRefreshesOnPullAndAddsOrOpensOne() {
        val first = newReport("张三")
        CommonRepository().agreeAgreement()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.iv_home_my_add_report).performClick()
        val screen = Robolectric.buildActivity(MyAddsFaceReportActivity::class.java, startedBy(main)).setup().get()
        assertEquals(listOf("张三的面相报告"), names(screen, 1))

        newReport("李四")
        val refresh = screen.findViewById<SwipeRefreshLayout>(R.id.smartRefresh)
        val pull = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (pull.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        assertEquals(listOf("李四的面相报告", "张三的面相报告"), names(screen, 2))
        assertFalse(refresh.isRefreshing)

        rowsOf(screen, 2).getChildAt(1).performClick()
        val detail = shadowOf(screen).nextStartedActivity
        assertEquals(FaceReportDetailActivity::class.java.name, detail.component!!.className)
        assertEquals(first, detail.getIntExtra("forecastId", 0))

        screen.findViewById<View>(R.id.tvAddFaceReport).performClick()
        assertEquals(CheckReportActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    }

    @Test
    fun noReportsShowsTheEmptyView() {
        val screen = open(MyAddsFaceReportActivity.Types.ALL.types)
        val empty = screen.findViewById<View>(R.id.content).parent as StatusLayout
        waitFor { empty.getChildAt(0).visibility == View.VISIBLE }
        assertFalse(screen.findViewById<SwipeRefreshLayout>(R.id.smartRefresh).isRefreshing)
    }

    @Test
    fun aTapGoesOnByTheReportStatusWithTheListType() {
        newReport(stage = Stage.CREATED)
        newReport(stage = Stage.UPLOADED)
        newReport(stage = Stage.ANALYSING)
        val type = MyAddsFaceReportActivity.Types.EMOTION.types
        val screen = open(type)
        val list = rowsOf(screen, 3)
        val opened = (0..2).map { list.getChildAt(it).performClick(); shadowOf(screen).nextStartedActivity }
        assertEquals(
            listOf(FaceDetectorActivity::class.java.name, FaceDetectorActivity::class.java.name, GetFacePictureActivity::class.java.name),
            opened.map { it.component!!.className }
        )
        assertEquals(listOf(type, type, type), opened.map { it.getIntExtra("type", -1) })
        assertEquals(List(2) { listOf(60, 87, 180, 225) }, opened.take(2).map { it.getIntegerArrayListExtra("faceRect") })
    }
}
