package com.ye.aiface

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/**
 * The host's part only, as a launcher does it: starts the app's launcher activity, runs the main
 * looper for launch.seconds (default 5), then prints the screen on top and saves a screenshot to
 * target/screen.png. The app talks to the server that HttpConfig's setting names
 * (-Daiface.base_url, default http://127.0.0.1:8080/). Not a test: run it with
 * mvn test -Dtest=HostLauncher (see README).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HostLauncher {

    @Test
    fun launch() {
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
            ?: Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val component = app.packageManager.resolveActivity(intent, 0)!!.activityInfo
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(component.name) as Class<Activity>
        var top: Activity = Robolectric.buildActivity(launcher, intent).setup().get()
        val end = System.currentTimeMillis() + 1000L * Integer.getInteger("launch.seconds", 5)
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            // What the activity starts, the host creates and brings to the front.
            shadowOf(top).nextStartedActivity?.let { next ->
                @Suppress("UNCHECKED_CAST")
                val cls = Class.forName(next.component!!.className) as Class<Activity>
                top = Robolectric.buildActivity(cls, next).setup().get()
            }
            Thread.sleep(50)
        }
        val root = top.window.decorView
        println("screen: " + top.javaClass.name)
        printTexts(root, "  ")
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        root.draw(canvas)
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.let {
            println("dialog: " + ShadowDialog.getLatestDialog().javaClass.name)
            printTexts(it, "  ")
            it.draw(canvas)
        }
        val file = File("target/screen.png")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: " + file.absolutePath)
    }

    private fun printTexts(view: View, indent: String) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) println(indent + view.text)
        if (view is ViewGroup) (0 until view.childCount).forEach { printTexts(view.getChildAt(it), indent) }
    }
}
