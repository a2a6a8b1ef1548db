/*
 * Runs the new-report flow one screen at a time under Robolectric. It covers CheckReportActivity's
 * agreement and fee, GetFacePictureActivity's permissions and photo sources,
 * UploadFaceImageActivity's check, crop and confirmation, FaceDetectorActivity's progress steps,
 * and MakeFaceReportActivity's naming. Each test builds the screen it checks directly: it takes
 * the Intent the previous screen started from that activity's shadow and passes it on through
 * start. Server state, such as a paid fee, a created report or its processing stage, is set up
 * with CommonRepository calls that block on their first emission, wrapped in the helpers paidFee
 * and uploadedReport. The companion's helpers are also imported by FaceImageRulesTest.
 */
package com.ye.aiface.face

import android.Manifest
import android.app.Activity
import android.content.*
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.elrerix.base.constants.BusinessCodeEnum
import com.google.android.material.tabs.TabLayout
import com.ye.aiface.*
import com.ye.aiface.source.entity.event.ForecastIdChangeEvent
import com.ye.aiface.source.entity.request.UploadImageDTO
import com.ye.aiface.source.entity.response.order.OrderInfo
import com.ye.aiface.source.repository.CommonRepository
import com.ye.aiface.ui.adapter.FaceDetectorProgressAdapter
import com.ye.aiface.ui.face.*
import com.ye.aiface.ui.main.MainActivity
import com.ye.aiface.ui.main.picture.GetFacePictureActivity
import com.ye.aiface.ui.pay.PayActivity
import com.ye.aiface.ui.report.FaceReportDetailActivity
import com.ye.aiface.ui.report.MakeFaceReportActivity
import com.ye.aiface.utils.CommonUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.*
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO

/** Jobs 5-9: a new report from the fee check to the named report, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class NewFaceReportTest {

    /**
     * Every test starts with no stored uuid. Signing in is left to each test, because the picker
     * test runs signed out and the unreadable-photo part runs before signIn.
     */
    @Before
    fun backend() {
        Backend.server
        App.uuid = null
    }

    @Test
    fun mineTabAddReportAsksAgreementThenTheFeeOpensPaymentAndOncePaidThePicker() {
        signIn()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The fourth bottom tab, index 3, is the one that holds btnAddReport.
        main.findViewById<TabLayout>(R.id.tab_layout_activity_main_bottom).getTabAt(3)!!.select()
        idle()
        main.findViewById<View>(R.id.btnAddReport).performClick()
        // nextStartedActivity removes the Intent from the shadow's queue. The same Intent object
        // is reused below to open CheckReportActivity a second time.
        val intent = shadowOf(main).nextStartedActivity
        val check = start<CheckReportActivity>(intent)
        idle(200)
        // The agreement appears as a popup window, not a dialog, so it is read through the
        // application's shadow.
        val popup = shadowOf(app()).latestPopupWindow.contentView
        popup.findViewById<CheckBox>(R.id.checkboxAgreement).isChecked = true
        popup.findViewById<View>(R.id.btnNext).performClick()
        // Ticking the box and pressing next stores the agreement in the repository. The screen
        // stays open so that it can go on to the fee check.
        assertTrue(CommonRepository().isAgreeAgreement())
        assertFalse(check.isFinishing)

        // The fee (9.9) asks for payment; the dialog's button creates the fee order for PayActivity.
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tv_common_dialog_message)?.text?.contains("支付随缘价") == true }
        // The positive button creates the fee order. The screen then finishes and passes the order
        // to PayActivity as the orderInfo extra, with type NEW_REPORT.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_common_dialog_positive).performClick()
        waitFor { check.isFinishing }
        val pay = shadowOf(check).nextStartedActivity
        assertEquals(PayActivity::class.java.name to "NEW_REPORT", pay.component!!.className to pay.getStringExtra("type"))

        // The test's own payment of that order: the next visit has nothing to pay.
        payByGoogle(pay.getSerializableExtra("orderInfo") as OrderInfo)
        // With the fee paid and the agreement already stored, a second visit shows no dialog. It
        // goes straight to the photo picker and finishes.
        val again = start<CheckReportActivity>(intent)
        waitFor { again.isFinishing }
        assertEquals(GetFacePictureActivity::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
    }

    @Test
    fun pickerTellsOfARefusedPermissionAndSendsTheCameraOrGalleryPhotoToUpload() {
        // setup has already run create, so the permission request is recorded by the time the
        // shadow is read.
        val controller = Robolectric.buildActivity(GetFacePictureActivity::class.java).setup()
        val picker = controller.get()
        val asked = shadowOf(picker).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE), asked.requestedPermissions.toList())
        // Camera is granted and storage is denied. The picker must respond with the alert telling
        // the user to enable storage in the settings.
        picker.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PERMISSION_GRANTED, PERMISSION_DENIED))
        idle()
        assertEquals("您未授予存储权限，请到“设置-应用-权限”中开启后重试", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)

        // Camera: the photo is written where BitmapUtil.toPhoto told the camera to put it.
        val camera = choose(picker, 0)
        // Request codes 201 (camera) and 202 (gallery) are what the picker's onActivityResult
        // tells apart.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE to 201, camera.intent.action to camera.requestCode)
        // The test writes the photo under the image root, using the last path segment of
        // EXTRA_OUTPUT. This way the file exists where the picker expects it when the result
        // arrives.
        val shot = faceImage(File(CommonUtils.getImageRootFile(), camera.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.lastPathSegment!!))
        // The result carries no data Intent, so the picker has to rely on the output path it kept
        // itself.
        shadowOf(picker).receiveResult(camera.intent, Activity.RESULT_OK, null)
        val upload = shadowOf(picker).nextStartedActivity
        assertEquals(UploadFaceImageActivity::class.java.name, upload.component!!.className)
        // forecastId is 0 because the picker was started without one.
        assertEquals(shot.path to 0, upload.getStringExtra("ImagePath") to upload.getIntExtra("forecastId", -1))
        // Recreated while the camera was in front, the picker still knows where the photo went.
        val again = Robolectric.buildActivity(GetFacePictureActivity::class.java).setup(Bundle().also { controller.saveInstanceState(it) }).get()
        // Request code 201 with RESULT_OK is handled as the camera returning to the recreated
        // picker.
        shadowOf(again).callOnActivityResult(201, Activity.RESULT_OK, null)
        assertEquals(shot.path, shadowOf(again).nextStartedActivity.getStringExtra("ImagePath"))

        // Gallery: the picked content URI is resolved to its file path.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, object : ContentProvider() {
            override fun onCreate() = true
            override fun query(u: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = when (u.lastPathSegment) {
                "7" -> MatrixCursor(p).apply { addRow(arrayOf("/sdcard/DCIM/face.jpg")) }
                "8" -> MatrixCursor(arrayOf("_id")).apply { addRow(arrayOf(8)) }
                "9" -> MatrixCursor(p).apply { addRow(arrayOf<Any?>(null)) }
                else -> MatrixCursor(p)
            }
            override fun getType(u: Uri): String? = null
            override fun insert(u: Uri, v: ContentValues?): Uri? = null
            override fun delete(u: Uri, s: String?, a: Array<String>?) = 0
            override fun update(u: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
        })
        val gallery = choose(picker, 1)
        assertEquals(Intent.ACTION_PICK to 202, gallery.intent.action to gallery.requestCode)
        // The picked URI ends in 7, so the path from the provider's row becomes the ImagePath
        // extra.
        shadowOf(picker).receiveResult(gallery.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://media/external/images/media/7")))
        assertEquals("/sdcard/DCIM/face.jpg", shadowOf(picker).nextStartedActivity.getStringExtra("ImagePath"))
        // A pick the provider gives no file path for (no such column, no value, no row) opens nothing.
        for (media in 8..10) {
            // Ids 8, 9 and 10 are picked in turn. After each one, the next started activity is
            // still a pick Intent, which shows no upload screen was started for it.
            shadowOf(picker).receiveResult(choose(picker, 1).intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://media/external/images/media/$media")))
            assertEquals(Intent.ACTION_PICK, shadowOf(picker).nextStartedActivity.action)
        }
    }

    @Test
    fun uploadCreatesTheReportCropsAndUploadsTheFaceAndARefusedPhotoSendsBackForAnother() {
        // Signs in and pays the fee, so the upload screen can create a report.
        paidFee()
        // Collects the id from every ForecastIdChangeEvent posted while it is registered. It is
        // unregistered as soon as the single id has been read.
        val ids = ForecastIds().also { EventBus.getDefault().register(it) }

        // A photo the server refuses (too dark): its dialog hands the new report's id back.
        val refused = start<UploadFaceImageActivity>(uploadIntent(faceImage(File(CommonUtils.getImageRootFile(), "dark.jpg"), 8, 0), 0))
        waitFor { ShadowDialog.getLatestDialog() is AlertDialog }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("您的照片未符合以下标准", dialog.findViewById<TextView>(R.id.alertTitle)!!.text)
        assertEquals(BusinessCodeEnum._00011.description, dialog.findViewById<TextView>(android.R.id.message)!!.text)
        // The negative button closes the upload screen. By the time it finishes, exactly one new
        // report id has been posted.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertTrue(refused.isFinishing)
        // single fails unless exactly one id was posted.
        val id = ids.single()
        EventBus.getDefault().unregister(ids)

        // Another photo for that report: cut to the square around the face (360 of 480 x 640) and uploaded.
        val upload = start<UploadFaceImageActivity>(uploadIntent(faceImage(File(CommonUtils.getImageRootFile(), "face.jpg")), id))
        val model = ViewModelProviders.of(upload).get(UploadFaceImageViewModel::class.java)
        waitFor { model.uploadSuccessLiveData.value != null }
        // This is face_rect as the server returned it for the 480 x 640 photo. The file at
        // imagePathLiveData is the cut square, and its height is checked to be 360.
        assertEquals(listOf(72, 45, 216, 270), model.uploadSuccessLiveData.value!!.face_rect)
        assertEquals(360, BitmapFactory.decodeFile(model.imagePathLiveData.value).height)
        // The RecyclerView is measured and laid out by hand at 1000 x 3000, so its rows are bound
        // and can be read as children.
        val rows = upload.findViewById<RecyclerView>(R.id.recyclerViewResult).apply {
            measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY))
            layout(0, 0, 1000, 3000)
        }
        assertEquals(listOf("头部姿势", "左眼状态", "右眼状态"),
            (0 until rows.childCount).map { rows.getChildAt(it).findViewById<TextView>(R.id.tv_position).text.toString() })

        // The confirm button opens a popup. The popup's own confirm button starts the detector.
        upload.findViewById<View>(R.id.btnConfirmUpload).performClick()
        shadowOf(app()).latestPopupWindow.contentView.findViewById<View>(R.id.btn_upload_confirm).performClick()
        val detector = shadowOf(upload).nextStartedActivity
        assertEquals(FaceDetectorActivity::class.java.name, detector.component!!.className)
        // The detector receives the same report id and the face_rect the server returned.
        assertEquals(id to listOf(72, 45, 216, 270), detector.getIntExtra("forecastId", 0) to detector.getIntegerArrayListExtra("faceRect"))
    }

    @Test
    fun detectorWalksItsTenStepsAsFeaturesArriveThenOpensNaming() {
        val (intent, id) = uploadedReport()
        // setClass points the uploaded report's Intent, extras included, at the detector.
        val controller = Robolectric.buildActivity(FaceDetectorActivity::class.java, intent.setClass(app(), FaceDetectorActivity::class.java)).setup()
        val detector = controller.get()
        // Gives the detector up to 30 s of real time. Its steps follow the server's progress, so
        // each turn advances the main looper by 1 s and sleeps 100 ms to let background work
        // arrive. The loop ends once the detector finishes.
        val end = System.currentTimeMillis() + 30_000
        while (!detector.isFinishing && System.currentTimeMillis() < end) {
            idle(1000)
            Thread.sleep(100)
        }
        val rows = (detector.findViewById<RecyclerView>(R.id.recyclerViewProgress).adapter as FaceDetectorProgressAdapter).data
        // Of all progress rows, exactly these three titles must end up marked finished.
        assertEquals(listOf("量取下颌角度", "对比各部位数据", "匹配五行格局"), rows.filter { it.isFinished }.map { it.title })
        val face = detector.findViewById<View>(R.id.facePointView)
        // At least one pixel has the feature colour, so points or lines were actually drawn.
        assertTrue(drawn(face).contains(FEATURE_COLOUR))
        // Drawn narrower and then at its size again, it shows no lines left from the narrower face.
        val before = pixels(face)
        face.right -= 40
        pixels(face)
        face.right += 40
        assertArrayEquals(before, pixels(face))
        // Once finished, the detector opens the naming screen with the same id, path and face
        // rectangle.
        val next = shadowOf(detector).nextStartedActivity
        assertEquals(MakeFaceReportActivity::class.java.name, next.component!!.className)
        assertEquals(listOf(id, intent.getStringExtra("ImagePath"), intent.getIntegerArrayListExtra("faceRect")),
            listOf(next.getIntExtra("forecastId", 0), next.getStringExtra("ImagePath"), next.getIntegerArrayListExtra("faceRect")))
        // Destroying the detector here keeps its handler and subscriptions from running into later
        // tests.
        controller.destroy()
    }

    @Test
    fun anUnreadablePhotoAndAFailedPollAreShownAndALeftDetectorStops() {
        // A photo that cannot be read: the upload screen shows the error.
        val upload = start<UploadFaceImageActivity>(uploadIntent(File(CommonUtils.getImageRootFile(), "gone.jpg"), 1))
        // The file was never written, so the view model reports TYPE_UNKNOWN_ERROR in statusData
        // instead of uploading.
        val model = ViewModelProviders.of(upload).get(UploadFaceImageViewModel::class.java)
        waitFor { model.statusData.value != null }
        assertEquals("TYPE_UNKNOWN_ERROR", model.statusData.value!!.code)

        // A report without its photo: the processing poll fails, and the screen says so.
        signIn()
        // newReport with Stage.CREATED makes a report that has no photo. The processing poll
        // fails, and the screen shows that as a toast.
        val intent = Intent(app(), FaceDetectorActivity::class.java).putExtra("forecastId", newReport(stage = Stage.CREATED))
            .putExtra("ImagePath", faceImage(File(CommonUtils.getImageRootFile(), "still.jpg")).path).putIntegerArrayListExtra("faceRect", arrayListOf(96, 140, 288, 360))
        val controller = Robolectric.buildActivity(FaceDetectorActivity::class.java, intent).setup()
        waitFor { ShadowToast.getTextOfLatestToast() == "报告尚未开始分析" }
        // handler is private and is read by reflection so that its queue can be inspected after
        // destroy.
        val handler = FaceDetectorActivity::class.java.getDeclaredField("handler").apply { isAccessible = true }.get(controller.get()) as Handler
        controller.destroy()
        // After destroy the handler holds no message with what 200, so the detector does not keep
        // working once it has been left.
        assertFalse(handler.hasMessages(200))
    }

    @Test
    fun namingRefusesAnEmptyNameThenSavesItOpensTheReportAndClosesEarlierScreens() {
        val (intent, id) = uploadedReport()
        val repo = CommonRepository()
        // One forecastProcess call followed by four forecastProcessing calls, each blocking, moves
        // the report forward on the server before the naming screen opens, so the screen has
        // features to draw.
        repo.forecastProcess(id).blockingFirst()
        repeat(4) { repo.forecastProcessing(id).blockingFirst() }
        // A picker left open underneath shows that naming the report closes the earlier screens.
        val picker = start<GetFacePictureActivity>()
        val naming = start<MakeFaceReportActivity>(intent)
        // Waits until the latest dialog has been dismissed; idle(100) then lets the point view
        // draw.
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == false }
        idle(100)
        assertTrue(drawn(naming.findViewById(R.id.facePointView)).contains(FEATURE_COLOUR))

        naming.findViewById<View>(R.id.btnGetReport).performClick()
        // With the name still empty, the button only shows the toast and the screen stays open.
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast())
        naming.findViewById<TextView>(R.id.etReportUserName).text = "张三"
        naming.findViewById<View>(R.id.btnGetReport).performClick()
        waitFor { naming.isFinishing }
        val report = shadowOf(naming).nextStartedActivity
        assertEquals(FaceReportDetailActivity::class.java.name to id, report.component!!.className to report.getIntExtra("forecastId", 0))
        // The picker opened earlier has been finished too. The name is read back from the server
        // as the report's owner.
        assertTrue(picker.isFinishing)
        assertEquals("张三", repo.getFaceReportBriefInfo(id).blockingFirst().data.ownerName)
    }

    class ForecastIds : ArrayList<Int>() {
        @Subscribe
        fun on(event: ForecastIdChangeEvent) {
            add(event.forecastId)
        }
    }

    companion object {
        /** FacePointView's colour for feature points and lines. */
        const val FEATURE_COLOUR = 0xFF6ED4E8.toInt()

        fun app(): android.app.Application = RuntimeEnvironment.getApplication()

        /**
         * Runs main-looper tasks that fall due within ms of paused time. With 0, it runs only what
         * is due now.
         */
        fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

        /**
         * setClass overwrites any component on the Intent, so an Intent taken from another screen
         * can be replayed on T. The Intent passed in is changed as a result. setup runs create,
         * start and resume.
         */
        inline fun <reified T : Activity> start(intent: Intent = Intent()): T =
            Robolectric.buildActivity(T::class.java, intent.setClass(app(), T::class.java)).setup().get()

        /** A face-like JPEG: grey with a darker band where the server looks for the eyes. */
        fun faceImage(file: File, face: Int = 130, eyes: Int = 70, w: Int = 480, h: Int = 640): File {
            // 0x010101 times a level gives an even grey. The darker band covers 43% to 48% of the
            // height and the middle three fifths of the width; for 480 x 640 that is rows 275 to
            // 306 and columns 96 to 383.
            val image = BufferedImage(w, h, BufferedImage.TYPE_INT_RGB)
            for (y in 0 until h) for (x in 0 until w) {
                image.setRGB(x, y, 0x010101 * if (y in h * 43 / 100 until h * 48 / 100 && x in w / 5 until w * 4 / 5) eyes else face)
            }
            // JPEG is lossy, so decoded levels are close to these values but not exact. Parent
            // directories are created before writing.
            ImageIO.write(image, "jpg", file.also { it.parentFile!!.mkdirs() })
            return file
        }

        /** Signs in and pays the new-report fee the way only a test pays: its own google-call. */
        fun paidFee() {
            signIn()
            // The fee order is paid immediately, so CheckReportActivity later finds nothing to
            // pay.
            payByGoogle(CommonRepository().createForecastFeeOrder().blockingFirst().data)
        }

        /** A paid report with an uploaded square photo, and the extras the next screens get for it. */
        fun uploadedReport(): Pair<Intent, Int> {
            paidFee()
            // The photo is square, 360 x 360, so the upload's face crop leaves it unchanged.
            val photo = faceImage(File(CommonUtils.getImageRootFile(), "square.jpg"), w = 360, h = 360)
            val repo = CommonRepository()
            val id = repo.createReport().blockingFirst().data.id
            // The photo is sent as Base64 together with the repository's uuid. The face_rect the
            // server returns becomes the faceRect extra.
            val rect = repo.uploadFile(UploadImageDTO(id, CommonUtils.fileToBase64(photo), repo.getUUID())).blockingFirst().data.face_rect
            return Intent().putExtra("forecastId", id).putExtra("ImagePath", photo.path).putIntegerArrayListExtra("faceRect", ArrayList(rect)) to id
        }

        fun uploadIntent(photo: File, forecastId: Int) = Intent().putExtra("ImagePath", photo.path).putExtra("forecastId", forecastId)

        fun choose(picker: GetFacePictureActivity, item: Int): ShadowActivity.IntentForResult {
            // Opens the bottom sheet and clicks one of its rows; the tests use 0 for the camera
            // and 1 for the gallery. The started-for-result Intent is removed from the queue and
            // returned along with its request code.
            picker.findViewById<View>(R.id.btnConfirm).performClick()
            ShadowDialog.getLatestDialog().findViewById<ViewGroup>(R.id.ll_simple_bottom_sheet_items).getChildAt(item).performClick()
            return shadowOf(picker).nextStartedActivityForResult
        }

        /** The colours a view draws. */
        fun drawn(view: View): Set<Int> = pixels(view).toSet()

        /** The pixels a view draws. */
        fun pixels(view: View): IntArray {
            // Uses the view's current size. A width or height of 0 makes createBitmap throw.
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            // Reads the pixels row by row with a stride equal to the width, so index y * width + x
            // is pixel (x, y).
            return IntArray(view.width * view.height).also { bitmap.getPixels(it, 0, view.width, 0, 0, view.width, view.height) }
        }
    }
}
