package com.ye.aiface.face

import android.graphics.BitmapFactory
import android.graphics.Color
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.ye.aiface.App
import com.ye.aiface.Backend
import com.ye.aiface.R
import com.ye.aiface.face.NewFaceReportTest.Companion.faceImage
import com.ye.aiface.face.NewFaceReportTest.Companion.idle
import com.ye.aiface.face.NewFaceReportTest.Companion.start
import com.ye.aiface.signIn
import com.ye.aiface.source.entity.response.report.FaceFeatureInfo
import com.ye.aiface.ui.adapter.FaceDetectorProgressAdapter
import com.ye.aiface.ui.face.DetectorFaceImageViewModel
import com.ye.aiface.ui.face.FaceDetectorActivity
import com.ye.aiface.ui.face.UploadFaceImageViewModel
import com.ye.aiface.utils.BitmapUtil
import com.ye.aiface.utils.CommonUtils
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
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

    /** A PNG whose pixel (x, y) has red x / 2 and green y / 4, so a cut's corner tells where it was cut. */
    private fun gradient(w: Int, h: Int) = File(dir, "gradient.png").also { file ->
        val image = BufferedImage(w, h, BufferedImage.TYPE_INT_RGB)
        for (y in 0 until h) for (x in 0 until w) image.setRGB(x, y, (x / 2 shl 16) or (y / 4 shl 8))
        ImageIO.write(image, "png", file)
    }

    @Test
    fun compressionHalvesUntilTheLongestSideFitsAndWritesAJpeg() {
        val out = BitmapUtil.compressImage(gradient(3000, 2000).path, dir.path, "small")
        assertEquals(File(dir, "small.jpg").path, out)
        assertEquals(listOf(0xFF, 0xD8), File(out).readBytes().take(2).map { it.toInt() and 0xFF })
        val bitmap = BitmapFactory.decodeFile(out)
        assertEquals(750 to 500, bitmap.width to bitmap.height)
    }

    /** UploadFaceImageViewModel's cut around the face [x, y, w, h]: side and corner in the source, null when left uncut. */
    private fun cut(w: Int, h: Int, vararg rect: Double): List<Int>? {
        val file = gradient(w, h)
        val before = file.readBytes()
        UploadFaceImageViewModel::class.java.getDeclaredMethod("resetBitmap", String::class.java, List::class.java)
            .apply { isAccessible = true }.invoke(UploadFaceImageViewModel(), file.path, rect.toList())
        if (file.readBytes().contentEquals(before)) return null
        val bitmap = BitmapFactory.decodeFile(file.path)
        val corner = bitmap.getPixel(0, 0)
        return listOf(bitmap.width, bitmap.height, Color.red(corner) * 2, Color.green(corner) * 4)
    }

    @Test
    fun faceCutIsTheSquareAroundTheFaceKeptInsideThePicture() {
        // The narrower side of the face grows by half the difference on each side.
        assertEquals(listOf(300, 300, 50, 52), cut(400, 600, 100.0, 52.0, 200.0, 300.0))
        // Past the right or the bottom edge it ends at that edge; before the left edge it starts at 0.
        assertEquals(listOf(200, 200, 200, 100), cut(400, 600, 300.0, 100.0, 60.0, 200.0))
        assertEquals(listOf(200, 200, 100, 400), cut(400, 600, 100.0, 500.0, 200.0, 100.0))
        assertEquals(listOf(200, 200, 0, 200), cut(400, 600, 20.0, 200.0, 100.0, 200.0))
        // A square picture is left as it is; a square larger than the picture fails (the upload then sends it whole).
        assertNull(cut(400, 400, 100.0, 100.0, 100.0, 150.0))
        val failed = runCatching { cut(400, 600, 0.0, 0.0, 100.0, 700.0) }.exceptionOrNull() as InvocationTargetException
        assertTrue(failed.targetException is IllegalArgumentException)
    }

    /** A feature read from JSON as the app's Retrofit reads the server's answer (Gson). */
    private fun feature(type: String, points: String = "[]") = Gson().fromJson(
        """{"type":"$type","points":"${points.replace("\"", "\\\"")}","centerPoint":{"x":100,"y":100}}""", FaceFeatureInfo::class.java)

    @Test
    fun detectorStepsWaitForTheirFeatures() {
        Backend.server
        App.uuid = null
        signIn()
        // No such report: processing brings nothing, so only what the view model is given counts.
        val detector = start<FaceDetectorActivity>(android.content.Intent().putExtra("forecastId", 999_999)
            .putExtra("ImagePath", faceImage(File(dir, "still.jpg")).path).putIntegerArrayListExtra("faceRect", arrayListOf(96, 140, 288, 360)))
        val features = ViewModelProviders.of(detector).get(DetectorFaceImageViewModel::class.java).faceFeatureInfoData
        val rows = (detector.findViewById<RecyclerView>(R.id.recyclerViewProgress).adapter as FaceDetectorProgressAdapter).data
        idle(10_000)
        assertTrue(rows.none { it.isFinished })

        features.addAll(listOf("HEAD_TOP", "HEAD_MIDDLE", "HEAD_BOTTOM").map { feature(it) })
        idle(10_000)
        // The three step-1 rows are done; the four of step 2 wait for the eyebrows.
        assertEquals("定位五官", detector.findViewById<TextView>(R.id.tv_face_facial_features).text)
        assertEquals(listOf(false, false, false, false), rows.map { it.isFinished })

        features.add(feature("EYEBROW", """[{"x":90,"y":80},{"x":110,"y":80}]"""))
        idle(1000)
        assertEquals(listOf(true, false, false, false), rows.map { it.isFinished })
    }
}
