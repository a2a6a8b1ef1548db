package com.ye.aiface.face

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.ye.aiface.App
import com.ye.aiface.Backend
import com.ye.aiface.R
import com.ye.aiface.face.NewFaceReportTest.Companion.faceImage
import com.ye.aiface.face.NewFaceReportTest.Companion.idle
import com.ye.aiface.signIn
import com.ye.aiface.source.entity.response.report.FaceFeatureInfo
import com.ye.aiface.ui.adapter.FaceDetectorProgressAdapter
import com.ye.aiface.ui.face.DetectorFaceImageViewModel
import com.ye.aiface.ui.face.FaceDetectorActivity
import com.ye.aiface.ui.face.UploadFaceImageViewModel
import com.ye.aiface.utils.BitmapUtil
import com.ye.aiface.utils.CommonUtils
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.awt.image.BufferedImage
import java.io.File
import java.lang.reflect.InvocationTargetException
import javax.imageio.ImageIO

/** The rules under jobs 6-8: BitmapUtil's compression, the upload's face crop, the detector's steps. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FaceImageRulesTest {

    private val dir = CommonUtils.getImageRootFile()

    /** A PNG whose pixel (x, y) has red x / 2 and green y / 4, so a crop's corner tells where it was cut. */
    private fun gradient(name: String, w: Int, h: Int) = File(dir, name).also { file ->
        val image = BufferedImage(w, h, BufferedImage.TYPE_INT_RGB)
        for (y in 0 until h) for (x in 0 until w) image.setRGB(x, y, (x / 2 shl 16) or (y / 4 shl 8))
        ImageIO.write(image, "png", file)
    }

    @Test
    fun compressionHalvesUntilTheLongestSideFitsAndWritesAJpeg() {
        val source = gradient("big.png", 3000, 2000)
        val out = BitmapUtil.compressImage(source.path, dir.path, "big")
        assertEquals(File(dir, "big.jpg").path, out)
        val bytes = File(out).readBytes()
        assertArrayEquals(byteArrayOf(0xFF.toByte(), 0xD8.toByte()), bytes.copyOf(2))
        val bitmap = BitmapFactory.decodeFile(out)
        assertEquals(750 to 500, bitmap.width to bitmap.height)
    }

    /** The square around the face [x, y, w, h] that UploadFaceImageViewModel cuts: its side and its corner (x, y) in the source. */
    private fun crop(w: Int, h: Int, rect: List<Double>): Triple<Int, Int, Int>? {
        val file = gradient("crop.png", w, h)
        val before = file.readBytes()
        val reset = UploadFaceImageViewModel::class.java.getDeclaredMethod("resetBitmap", String::class.java, List::class.java)
        reset.isAccessible = true
        reset.invoke(UploadFaceImageViewModel(), file.path, rect)
        if (file.readBytes().contentEquals(before)) return null
        val cut = BitmapFactory.decodeFile(file.path)
        val corner = cut.getPixel(0, 0)
        assertEquals(cut.width, cut.height)
        return Triple(cut.width, Color.red(corner) * 2, Color.green(corner) * 4)
    }

    @Test
    fun faceCropIsTheSquareAroundTheFacePinnedInsideTheImage() {
        // Centred on the face: the narrower side grows by half the difference on each side.
        assertEquals(Triple(300, 50, 52), crop(400, 600, listOf(100.0, 52.0, 200.0, 300.0)))
        // Past the right or the bottom edge: pinned to the left or the top edge.
        assertEquals(Triple(200, 0, 100), crop(400, 600, listOf(300.0, 100.0, 60.0, 200.0)))
        assertEquals(Triple(200, 100, 0), crop(400, 600, listOf(100.0, 500.0, 200.0, 100.0)))
        // Before the left edge: starts at 0.
        assertEquals(Triple(200, 0, 200), crop(400, 600, listOf(20.0, 200.0, 100.0, 200.0)))
        // A square picture stays as it is.
        assertNull(crop(400, 400, listOf(100.0, 100.0, 100.0, 150.0)))
        // A square larger than the picture fails, so the upload falls back to the whole picture.
        val failed = runCatching { crop(400, 600, listOf(0.0, 0.0, 100.0, 700.0)) }.exceptionOrNull()
        assertTrue((failed as InvocationTargetException).targetException is IllegalArgumentException)
    }

    private fun feature(type: String, points: String = "[]") = JSON.parseObject(
        """{"type":"$type","points":"${points.replace("\"", "\\\"")}","centerPoint":{"x":100,"y":100}}""", FaceFeatureInfo::class.java
    )

    @Test
    fun detectorStepsWaitForTheirFeaturesEachSecond() {
        Backend.server
        App.uuid = null
        signIn()
        // No such report: processing brings no features, so only what the view model holds counts.
        val detector = Robolectric.buildActivity(FaceDetectorActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), FaceDetectorActivity::class.java).putExtra("forecastId", 999_999)
                .putExtra("ImagePath", faceImage(File(dir, "still.jpg"), 360, 360).path)
                .putIntegerArrayListExtra("faceRect", arrayListOf(72, 45, 216, 270))).setup().get()
        val model = ViewModelProviders.of(detector).get(DetectorFaceImageViewModel::class.java)
        val rows = (detector.findViewById<RecyclerView>(R.id.recyclerViewProgress).adapter as FaceDetectorProgressAdapter).data

        idle(10_000)
        assertTrue(rows.none { it.isFinished })

        model.faceFeatureInfoData.addAll(listOf("HEAD_TOP", "HEAD_MIDDLE", "HEAD_BOTTOM").map { feature(it) })
        idle(10_000)
        // The three step-1 rows are done; step 2 waits for the eyebrows.
        assertEquals("定位五官", detector.findViewById<TextView>(R.id.tv_face_facial_features).text)
        assertEquals(4, rows.size)
        assertTrue(rows.none { it.isFinished })

        model.faceFeatureInfoData.add(feature("EYEBROW", """[{"x":90,"y":80},{"x":110,"y":80}]"""))
        idle(1000)
        assertEquals(listOf(true, false, false, false), rows.map { it.isFinished })
        assertNull(shadowOf(detector).nextStartedActivity)
    }
}
