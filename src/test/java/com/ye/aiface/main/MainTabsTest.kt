/*
 * Robolectric tests of the main screen's bottom tabs and of the app-update prompt that resuming it
 * shows, run against the shared local Backend.server. Each test builds a fresh MainActivity. The
 * tab test selects tabs and checks fragments, titles, colours and icons. The update tests wait for
 * the CommonDialog over that activity and follow its positive button to a DownloadManager request
 * or a browser intent. withServerVersion edits the server's stored version entry and swaps
 * RetrofitFactory's Retrofit and service cache by reflection, then puts all three back in finally
 * so later tests see the usual answer.
 */
package com.ye.aiface.main

import android.Manifest
import android.app.DownloadManager
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.elrerix.base.network.RetrofitFactory
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.ye.aiface.App
import com.ye.aiface.Backend
import com.ye.aiface.R
import com.ye.aiface.ui.main.MainActivity
import com.ye.aiface.ui.main.fragment.EmotionFragment
import com.ye.aiface.ui.main.fragment.FortuneFragment
import com.ye.aiface.ui.main.fragment.HomeFragment
import com.ye.aiface.ui.main.fragment.MineFragment
import com.ye.aiface.waitFor
import com.ye.aiface.widget.CommonDialog
import org.junit.Assert.assertEquals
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
import retrofit2.Retrofit

/**
 * Robolectric shadows activities, dialogs, permissions and system services in the JVM, so the
 * screens run without a device.
 */
@RunWith(RobolectricTestRunner::class)
class MainTabsTest {

    /**
     * Backend.server is read only for its side effect, so the local server exists before any
     * screen asks it; a null App.uuid starts every test signed out.
     */
    @Before
    fun signedOut() {
        Backend.server
        App.uuid = null
    }

    /** The update dialog showing over [main] (a late answer to an earlier test may show another). */
    private fun updateDialogOf(main: Activity): CommonDialog? = ShadowDialog.getShownDialogs()
        .filterIsInstance<CommonDialog>().lastOrNull { it.isShowing && (it.context as ContextWrapper).baseContext === main }

    /**
     * Checks that switching tabs hides fragments instead of re-adding them, and that only the
     * selected tab is highlighted.
     */
    @Test
    fun tabsShowOneFragmentEachAddedOnceWithTheirTitlesAndColours() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val tabs = main.findViewById<TabLayout>(R.id.tab_layout_activity_main_bottom)
        // The list order matches tab positions 0 to 3; the titles and icons below use the same
        // indexes.
        val kinds = listOf(HomeFragment::class.java, FortuneFragment::class.java, EmotionFragment::class.java, MineFragment::class.java)
        val blue = main.resources.getColor(R.color.colorBlue)
        val titles = listOf("首页", "财运", "情感", "我的")
        val icons = listOf(
            R.drawable.selector_activity_main_navigation_tab_home, R.drawable.icon_main_fortune_select,
            R.drawable.icon_main_emotion_select, R.drawable.selector_activity_main_navigation_tab_mine
        )
        // The order 1, 2, 3, 0, 2 returns to tab 0 and to tab 2, so fragments that were already
        // added must be shown again rather than added a second time.
        for (position in listOf(1, 2, 3, 0, 2)) {
            tabs.getTabAt(position)!!.select()
            waitFor { true }
            kinds.forEachIndexed { index, kind ->
                val added = main.supportFragmentManager.fragments.filter { kind.isInstance(it) }
                // A kind that was never selected may be absent, which passes. One that is present
                // must exist once, and it is hidden exactly when it is not the selected one.
                assertTrue(added.size <= 1 && added.all { it.isHidden == (index != position) })
                // The selected kind must really be present. For example, at position 0
                // HomeFragment must be added and visible.
                if (index == position) assertEquals(1, added.size)
                val tab = tabs.getTabAt(index)!!.customView!!
                val title = tab.findViewById<TextView>(R.id.tvActivityMainNavigationTabTitle)
                assertEquals(titles[index], title.text.toString())
                // Blue marks the selected title only, so this fails if a tab keeps its highlight
                // after another is chosen.
                assertEquals(index == position, title.currentTextColor == blue)
                // createdFromResId gives the resource the tab's background drawable came from, so
                // each tab keeps its own selector or icon whichever tab is selected.
                assertEquals(icons[index], shadowOf(tab.findViewById<ImageView>(R.id.ivActivityMainNavigationTabIcon).background).createdFromResId)
            }
        }
    }

    @Test
    fun resumeOffersTheServersNewerVersionAndUpdateDownloadsItOnceStorageIsGranted() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The version check answers asynchronously, and a dialog from an earlier test's activity
        // may still show, so this waits for the one whose base context is this activity.
        waitFor { updateDialogOf(main) != null }
        val dialog = updateDialogOf(main)!!
        assertEquals("版本更新 1.0.7", dialog.findViewById<TextView>(R.id.tv_common_dialog_title).text.toString())
        assertEquals("下次再说", dialog.findViewById<TextView>(R.id.tv_common_dialog_negative).text.toString())

        // Pressing update only asks for storage permission. The zero request count shows nothing
        // is queued before permission is granted.
        dialog.findViewById<View>(R.id.tv_common_dialog_positive).performClick()
        val asked = shadowOf(main).lastRequestedPermission
        assertTrue(asked.requestedPermissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE))
        val manager = main.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        assertEquals(0, shadowOf(manager).requestCount)

        // Robolectric does not call back by itself: the permission is granted on the shadow
        // application and onRequestPermissionsResult is called by hand with all results granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        // Exactly one download is queued, and its URI ends with the apk name carrying the offered
        // version 1.0.7.
        waitFor { shadowOf(manager).requestCount == 1 }
        assertTrue(shadowOf(shadowOf(manager).getRequest(0)).uri.toString().endsWith("/face-1.0.7.apk"))
    }

    /**
     * The server's answer for this app, changed for one test and put back. The app is pointed at
     * this sandbox's server meanwhile: a test class may have built its Retrofit before that server
     * started, while the address still named another sandbox's server.
     */
    private fun withServerVersion(vararg changes: Pair<String, Any>, check: () -> Unit) {
        // getDeclaredField finds only fields declared on the object's own class; isAccessible lets
        // private fields be read and set.
        fun field(owner: Any, name: String) = owner.javaClass.getDeclaredField(name).apply { isAccessible = true }
        // Reaches the server's in-memory settings JSON, whose appVersions object is keyed by
        // application id.
        val backend = field(Backend.server, "backend").get(Backend.server)
        val versions = (field(backend, "settings").get(backend) as JsonObject).getAsJsonObject("appVersions")
        val saved = versions.getAsJsonObject("com.ye.forecast_01")
        // A deep copy is changed and put in place, so the saved entry stays unchanged for the
        // restore. For example, "versionCode" to 10 is turned into a JSON number by
        // Gson.toJsonTree.
        versions.add("com.ye.forecast_01", saved.deepCopy().also { version ->
            changes.forEach { (key, value) -> version.add(key, Gson().toJsonTree(value)) }
        })
        // The Retrofit and the service cache are kept together in app so that finally can restore
        // both.
        val factory = RetrofitFactory.instance
        val retrofit = field(factory, "mRetrofit")
        val services = field(factory, "mRetrofitServiceCache")
        val app = retrofit.get(factory) as Retrofit to services.get(factory)
        // Points Retrofit at this server's port and empties the service cache, so services are
        // built anew from the new Retrofit instead of reused with the old address.
        retrofit.set(factory, app.first.newBuilder().baseUrl("http://127.0.0.1:${Backend.server.port()}/").build())
        services.set(factory, HashMap<String, Any>())
        // finally restores the entry and the factory even when a check fails, so a failing test
        // does not leak its version into others.
        try {
            check()
        } finally {
            versions.add("com.ye.forecast_01", saved)
            retrofit.set(factory, app.first)
            services.set(factory, app.second)
        }
    }

    /**
     * Covers the lower bound for offering an update and a forced update that cannot be dismissed
     * and whose non-http address goes to a browser.
     */
    @Test
    fun updateDialogOnlyAboveVersionTenAndAForcedOneFallsBackToTheBrowser() {
        // Requests run on the calling thread, so the answer is in once the main looper is idle.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        // The scheduler handler is global to RxJava, so finally resets it for every other test.
        try {
            // With the server's versionCode at 10 no dialog may appear; with 12 below, one must.
            withServerVersion("versionCode" to 10) {
                val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
                // Idling the main looper delivers the answer, so a missing dialog really means
                // none was shown.
                shadowOf(Looper.getMainLooper()).idle()
                assertNull(updateDialogOf(main))
            }
            val url = "ftp://127.0.0.1/face.apk"
            // Three entries are changed at once: a higher code, a forced flag and an ftp address.
            withServerVersion("versionCode" to 12, "forceUpdate" to true, "appDownloadUrl" to url) {
                val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
                shadowOf(Looper.getMainLooper()).idle()
                val dialog = updateDialogOf(main)!!
                assertEquals("版本更新", dialog.findViewById<TextView>(R.id.tv_common_dialog_title).text.toString())
                // A forced update hides the negative button, leaving the user no "later" choice.
                assertEquals(View.GONE, dialog.findViewById<View>(R.id.tv_common_dialog_negative).visibility)
                // Back must not dismiss a forced dialog.
                dialog.onBackPressed()
                assertTrue(dialog.isShowing)
                // The download manager takes only http(s): the browser opens the address.
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                // Storage is granted beforehand, so the click goes straight to opening the
                // address.
                dialog.findViewById<View>(R.id.tv_common_dialog_positive).performClick()
                // The browser intent carries the server's address unchanged as its data.
                val browser = shadowOf(main).nextStartedActivity
                assertEquals(Intent.ACTION_VIEW, browser.action)
                assertEquals(url, browser.dataString)
            }
        } finally {
            RxJavaPlugins.reset()
        }
    }
}
