package com.ye.aiface.main

import android.Manifest
import android.app.DownloadManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.elrerix.base.network.RetrofitFactory
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonObject
import com.ye.aiface.App
import com.ye.aiface.Backend
import com.ye.aiface.R
import com.ye.aiface.source.CommonApiService
import com.ye.aiface.ui.main.MainActivity
import com.ye.aiface.ui.main.fragment.EmotionFragment
import com.ye.aiface.ui.main.fragment.FortuneFragment
import com.ye.aiface.ui.main.fragment.HomeFragment
import com.ye.aiface.ui.main.fragment.MineFragment
import com.ye.aiface.waitFor
import com.ye.aiface.widget.CommonDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MainTabsTest {

    @Before
    fun signedOut() {
        Backend.server
        App.uuid = null
    }

    private fun latestUpdateDialog(): CommonDialog? =
        (ShadowDialog.getLatestDialog() as? CommonDialog)?.takeIf { it.isShowing }

    @Test
    fun tabsShowOneFragmentEachAddedOnceWithTheirTitlesAndColours() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val tabs = main.findViewById<TabLayout>(R.id.tab_layout_activity_main_bottom)
        val kinds = listOf(HomeFragment::class.java, FortuneFragment::class.java, EmotionFragment::class.java, MineFragment::class.java)
        val blue = main.resources.getColor(R.color.colorBlue)
        for (position in listOf(1, 2, 3, 0, 2)) {
            tabs.getTabAt(position)!!.select()
            waitFor { true }
            val fragments = main.supportFragmentManager.fragments
            kinds.forEachIndexed { index, kind ->
                val added = fragments.filter { kind.isInstance(it) }
                assertTrue(added.size <= 1)
                if (index == position) assertFalse(added.single().isHidden) else added.forEach { assertTrue(it.isHidden) }
                val title = tabs.getTabAt(index)!!.customView!!.findViewById<TextView>(R.id.tvActivityMainNavigationTabTitle)
                assertEquals(listOf("首页", "财运", "情感", "我的")[index], title.text.toString())
                assertEquals(index == position, title.currentTextColor == blue)
            }
        }
        assertEquals(4, main.supportFragmentManager.fragments.count { f -> kinds.any { it.isInstance(f) } })
    }

    @Test
    fun resumeOffersTheServersNewerVersionAndUpdateDownloadsItOnceStorageIsGranted() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor { latestUpdateDialog() != null }
        val dialog = latestUpdateDialog()!!
        assertEquals("版本更新 1.0.7", dialog.findViewById<TextView>(R.id.tv_common_dialog_title).text.toString())
        assertEquals("下次再说", dialog.findViewById<TextView>(R.id.tv_common_dialog_negative).text.toString())

        dialog.findViewById<View>(R.id.tv_common_dialog_positive).performClick()
        val asked = shadowOf(main).lastRequestedPermission
        assertTrue(asked.requestedPermissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE))
        val manager = main.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        assertEquals(0, shadowOf(manager).requestCount)

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        waitFor { shadowOf(manager).requestCount == 1 }
        val url = RetrofitFactory.instance.obtainRetrofitService(CommonApiService::class.java)
            .getAppVersionInfo("com.ye.forecast_01").blockingFirst().data.appDownloadUrl
        assertEquals(url, shadowOf(shadowOf(manager).getRequest(0)).uri.toString())
    }

    /** The server's answer for this app, changed for one test and put back. */
    private fun withServerVersion(versionCode: Int, force: Boolean, check: () -> Unit) {
        val backend = Backend.server.javaClass.getDeclaredField("backend").apply { isAccessible = true }.get(Backend.server)
        val settings = backend.javaClass.getDeclaredField("settings").apply { isAccessible = true }.get(backend) as JsonObject
        val version = settings.getAsJsonObject("appVersions").getAsJsonObject("com.ye.forecast_01")
        val saved = version.deepCopy()
        version.addProperty("versionCode", versionCode)
        version.addProperty("forceUpdate", force)
        try {
            check()
        } finally {
            version.addProperty("versionCode", saved.get("versionCode").asInt)
            version.addProperty("forceUpdate", saved.get("forceUpdate").asBoolean)
        }
    }

    @Test
    fun updateDialogOnlyAboveVersionTenAndAForcedOneCannotBePutOff() {
        // Requests run on the calling thread, so the answer is in once the main looper is idle.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        try {
            withServerVersion(10, false) {
                Robolectric.buildActivity(MainActivity::class.java).setup()
                shadowOf(Looper.getMainLooper()).idle()
                assertNull(latestUpdateDialog())
            }
            withServerVersion(12, true) {
                Robolectric.buildActivity(MainActivity::class.java).setup()
                shadowOf(Looper.getMainLooper()).idle()
                val dialog = latestUpdateDialog()!!
                assertEquals("版本更新", dialog.findViewById<TextView>(R.id.tv_common_dialog_title).text.toString())
                assertEquals(View.GONE, dialog.findViewById<View>(R.id.tv_common_dialog_negative).visibility)
                dialog.onBackPressed()
                assertTrue(dialog.isShowing)
            }
        } finally {
            RxJavaPlugins.reset()
        }
    }
}
