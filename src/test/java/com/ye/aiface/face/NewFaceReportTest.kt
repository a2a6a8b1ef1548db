package com.ye.aiface.face

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.elrerix.base.constants.BusinessCodeEnum
import com.ye.aiface.App
import com.ye.aiface.Backend
import com.ye.aiface.R
import com.ye.aiface.payByGoogle
import com.ye.aiface.signIn
import com.ye.aiface.source.entity.event.ForecastIdChangeEvent
import com.ye.aiface.source.entity.request.UploadImageDTO
import com.ye.aiface.source.entity.response.order.OrderInfo
import com.ye.aiface.source.repository.CommonRepository
import com.ye.aiface.ui.adapter.FaceDetectorProgressAdapter
import com.ye.aiface.ui.face.CheckReportActivity
import com.ye.aiface.ui.face.FaceDetectorActivity
import com.ye.aiface.ui.face.UploadFaceImageActivity
import com.ye.aiface.ui.face.UploadFaceImageViewModel
import com.ye.aiface.ui.main.MainActivity
import com.ye.aiface.ui.main.picture.GetFacePictureActivity
import com.ye.aiface.ui.pay.PayActivity
import com.ye.aiface.ui.report.FaceReportDetailActivity
import com.ye.aiface.ui.report.MakeFaceReportActivity
import com.ye.aiface.utils.CommonUtils
import com.ye.aiface.waitFor
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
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
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO

/** Jobs 5-9: a new report from the fee check to the named report, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class NewFaceReportTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun backend() {
        Backend.server
        App.uuid = null
    }

    @Test
    fun mineTabAddReportAsksAgreementThenFeeOpensPaymentAndAPaidFeeOpensThePicker() {
        signIn()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<TabLayout>(R.id.tab_layout_activity_main_bottom).getTabAt(3)!!.select()
        idle()
        main.findViewById<View>(R.id.btnAddReport).performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(CheckReportActivity::class.java.name, intent.component!!.className)

        val check = Robolectric.buildActivity(CheckReportActivity::class.java, intent).setup().get()
        idle(200)
        val popup = shadowOf(app).latestPopupWindow
        assertTrue(popup.isShowing)
        popup.contentView.findViewById<CheckBox>(R.id.checkboxAgreement).isChecked = true
        popup.contentView.findViewById<View>(R.id.btnNext).performClick()
        assertTrue(CommonRepository().isAgreeAgreement())
        assertFalse(check.isFinishing)

        // The fee (9.9) asks for payment; the dialog's button creates the fee order.
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.tv_common_dialog_message)?.let { texts(it).contains("支付随缘价") } == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_common_dialog_positive).performClick()
        waitFor { check.isFinishing }
        val pay = shadowOf(check).nextStartedActivity
        assertEquals(PayActivity::class.java.name, pay.component!!.className)
        assertEquals("NEW_REPORT", pay.getStringExtra("type"))

        // The test's own payment of that order: the next visit has nothing to pay.
        payByGoogle(pay.getSerializableExtra("orderInfo") as OrderInfo)
        val again = Robolectric.buildActivity(CheckReportActivity::class.java, intent).setup().get()
        waitFor { again.isFinishing }
        assertEquals(GetFacePictureActivity::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
    }

    @Test
    fun pickerReportsARefusedPermissionAndSendsCameraOrGalleryPhotoToUpload() {
        val picker = Robolectric.buildActivity(GetFacePictureActivity::class.java, Intent(app, GetFacePictureActivity::class.java)).setup().get()
        val asked = shadowOf(picker).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE), asked.requestedPermissions.toList())
        picker.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED))
        idle()
        assertEquals("您未授予存储权限，请到“设置-应用-权限”中开启后重试", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)

        // Camera: the photo is written where BitmapUtil.toPhoto asked the camera to put it.
        chooseInSheet(picker, 0)
        val camera = shadowOf(picker).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE to 201, camera.intent.action to camera.requestCode)
        val shot = File(CommonUtils.getImageRootFile(), camera.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.lastPathSegment!!)
        faceImage(shot)
        shadowOf(picker).receiveResult(camera.intent, Activity.RESULT_OK, null)
        val upload = shadowOf(picker).nextStartedActivity
        assertEquals(UploadFaceImageActivity::class.java.name, upload.component!!.className)
        assertEquals(shot.path, upload.getStringExtra("ImagePath"))
        assertEquals(0, upload.getIntExtra("forecastId", -1))

        // Gallery: the picked content URI is resolved to its file path.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, object : ContentProvider() {
            override fun onCreate() = true
            override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
                MatrixCursor(p).apply { addRow(arrayOf("/sdcard/DCIM/face.jpg")) }
            override fun getType(uri: Uri): String? = null
            override fun insert(uri: Uri, values: ContentValues?): Uri? = null
            override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
            override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
        })
        chooseInSheet(picker, 1)
        val gallery = shadowOf(picker).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK to 202, gallery.intent.action to gallery.requestCode)
        shadowOf(picker).receiveResult(gallery.intent, Activity.RESULT_OK,
            Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")))
        assertEquals("/sdcard/DCIM/face.jpg", shadowOf(picker).nextStartedActivity.getStringExtra("ImagePath"))
    }

    @Test
    fun uploadCreatesTheReportCropsAndUploadsTheFaceAndAPhotoErrorSendsBackForAnother() {
        paidFee()
        val seen = ForecastIds().also { EventBus.getDefault().register(it) }

        // A photo the server refuses: its dialog sends the report's id back to the picker.
        val dark = faceImage(File(CommonUtils.getImageRootFile(), "dark.jpg"), eyes = 0, face = 8)
        val refused = Robolectric.buildActivity(UploadFaceImageActivity::class.java, uploadIntent(dark, 0)).setup().get()
        waitFor { ShadowDialog.getLatestDialog() is androidx.appcompat.app.AlertDialog }
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        val shown = texts(dialog.window!!.decorView)
        assertTrue(shown, shown.contains("您的照片未符合以下标准") && shown.contains(BusinessCodeEnum._00011.description))
        dialog.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertTrue(refused.isFinishing)
        assertTrue(seen.ids.single() > 0)

        // Another photo for the same report: cropped to the square around the face and uploaded.
        val photo = faceImage(File(CommonUtils.getImageRootFile(), "face.jpg"))
        val upload = Robolectric.buildActivity(UploadFaceImageActivity::class.java, uploadIntent(photo, seen.ids.single())).setup().get()
        val model = ViewModelProviders.of(upload).get(UploadFaceImageViewModel::class.java)
        waitFor { model.uploadSuccessLivceData.value != null }
        assertEquals(listOf(72, 45, 216, 270), model.uploadSuccessLivceData.value!!.face_rect)
        val cropped = android.graphics.BitmapFactory.decodeFile(model.imagePathLiveData.value)
        assertEquals(360 to 360, cropped.width to cropped.height)

        upload.findViewById<View>(R.id.btnConfirmUpload).performClick()
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.btn_upload_confirm).performClick()
        val detector = shadowOf(upload).nextStartedActivity
        assertEquals(FaceDetectorActivity::class.java.name, detector.component!!.className)
        assertEquals(seen.ids.single(), detector.getIntExtra("forecastId", 0))
        assertEquals(arrayListOf(72, 45, 216, 270), detector.getIntegerArrayListExtra("faceRect"))
        EventBus.getDefault().unregister(seen)
    }

    @Test
    fun detectorWalksItsTenStepsAsFeaturesArriveThenOpensNaming() {
        val (photo, id, rect) = uploadedReport()
        val controller = Robolectric.buildActivity(FaceDetectorActivity::class.java, Intent(app, FaceDetectorActivity::class.java)
            .putExtra("forecastId", id).putExtra("ImagePath", photo.path).putIntegerArrayListExtra("faceRect", rect)).setup()
        val detector = controller.get()
        val end = System.currentTimeMillis() + 30_000
        while (!detector.isFinishing) {
            idle(1000)
            assertTrue(System.currentTimeMillis() < end)
            Thread.sleep(100)
        }
        val rows = detector.findViewById<RecyclerView>(R.id.recyclerViewProgress).adapter as FaceDetectorProgressAdapter
        assertEquals(listOf("量取下颌角度", "对比各部位数据", "匹配五行格局"), rows.data.map { it.title })
        assertTrue(rows.data.all { it.isFinished })
        assertTrue(drawn(detector.findViewById(R.id.facePointView)).contains(0xFF6ED4E8.toInt()))
        val next = shadowOf(detector).nextStartedActivity
        assertEquals(MakeFaceReportActivity::class.java.name, next.component!!.className)
        assertEquals(id, next.getIntExtra("forecastId", 0))
        assertEquals(photo.path, next.getStringExtra("ImagePath"))
        assertEquals(rect, next.getIntegerArrayListExtra("faceRect"))
        controller.destroy()
    }

    @Test
    fun namingRefusesAnEmptyNameThenSavesItOpensTheReportAndClosesEarlierScreens() {
        val (photo, id, rect) = uploadedReport()
        val repo = CommonRepository()
        repo.forecastProcess(id).blockingFirst()
        repeat(4) { repo.forecastProcessing(id).blockingFirst() }
        val picker = Robolectric.buildActivity(GetFacePictureActivity::class.java, Intent(app, GetFacePictureActivity::class.java)).setup().get()
        val naming = Robolectric.buildActivity(MakeFaceReportActivity::class.java, Intent(app, MakeFaceReportActivity::class.java)
            .putExtra("forecastId", id).putExtra("ImagePath", photo.path).putIntegerArrayListExtra("faceRect", rect)).setup().get()
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == false }
        idle(100)
        // The brief info's features are drawn over the face.
        assertTrue(drawn(naming.findViewById(R.id.facePointView)).contains(0xFF6ED4E8.toInt()))

        naming.findViewById<View>(R.id.btnGetReport).performClick()
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast())
        naming.findViewById<EditText>(R.id.etReportUserName).setText("张三")
        naming.findViewById<View>(R.id.btnGetReport).performClick()
        waitFor { naming.isFinishing }
        val report = shadowOf(naming).nextStartedActivity
        assertEquals(FaceReportDetailActivity::class.java.name, report.component!!.className)
        assertEquals(id, report.getIntExtra("forecastId", 0))
        assertTrue(picker.isFinishing)
        assertEquals("张三", repo.getFaceReportBriefInfo(id).blockingFirst().data.ownerName)
    }

    class ForecastIds {
        val ids = mutableListOf<Int>()

        @Subscribe
        fun on(event: ForecastIdChangeEvent) {
            ids.add(event.forecastId)
        }
    }

    companion object {
        fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

        /** A 480 x 640 face-like JPEG: mid grey with a darker eye band where the server looks for eyes. */
        fun faceImage(file: File, w: Int = 480, h: Int = 640, face: Int = 130, eyes: Int = 70): File {
            val image = BufferedImage(w, h, BufferedImage.TYPE_INT_RGB)
            for (y in 0 until h) for (x in 0 until w) {
                val v = if (y in h * 43 / 100 until h * 48 / 100 && x in w / 5 until w * 4 / 5) eyes else face
                image.setRGB(x, y, v * 0x010101)
            }
            file.parentFile!!.mkdirs()
            ImageIO.write(image, "jpg", file)
            return file
        }

        /** Signs in and pays the new-report fee the way only a test pays: its own google-call. */
        fun paidFee() {
            signIn()
            payByGoogle(CommonRepository().createForecastFeeOrder().blockingFirst().data)
        }

        /** A paid report with an uploaded photo: the photo file, the report id and the face rect. */
        fun uploadedReport(): Triple<File, Int, ArrayList<Int>> {
            paidFee()
            val photo = faceImage(File(CommonUtils.getImageRootFile(), "square.jpg"), 360, 360)
            val repo = CommonRepository()
            val id = repo.createReport().blockingFirst().data.id
            val rect = repo.uploadFile(UploadImageDTO(id, CommonUtils.fileToBase64(photo), repo.getUUID())).blockingFirst().data.face_rect
            return Triple(photo, id, ArrayList(rect))
        }

        fun uploadIntent(photo: File, forecastId: Int): Intent = Intent(RuntimeEnvironment.getApplication(), UploadFaceImageActivity::class.java)
            .putExtra("ImagePath", photo.path).putExtra("forecastId", forecastId).putExtra("type", 0)

        fun chooseInSheet(picker: GetFacePictureActivity, position: Int) {
            picker.findViewById<View>(R.id.btnConfirm).performClick()
            ShadowDialog.getLatestDialog().findViewById<ViewGroup>(R.id.ll_simple_bottom_sheet_items).getChildAt(position).performClick()
        }

        fun texts(view: View): String = if (view is android.widget.TextView) view.text.toString()
        else if (view is ViewGroup) (0 until view.childCount).joinToString(" ") { texts(view.getChildAt(it)) } else ""

        /** The colours a view draws. */
        fun drawn(view: View): Set<Int> {
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            val pixels = IntArray(view.width * view.height)
            bitmap.getPixels(pixels, 0, view.width, 0, 0, view.width, view.height)
            return pixels.toSet()
        }
    }
}
