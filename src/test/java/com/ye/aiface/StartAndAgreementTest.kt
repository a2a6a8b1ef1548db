/*
 * Drives SplashActivity through the first-run agreement dialog against the local stub server.
 * Agreeing stores SP_USER_AGREEMENT_AGREE and leads to MainActivity, which must show four bottom
 * tabs. Denying finishes the splash and stores nothing. The agreement link opens AgreementActivity
 * while the dialog stays open. Each test reads the latest dialog from ShadowDialog, so the splash
 * must show its dialog during setup().
 */
package com.ye.aiface

import android.os.Looper
import android.view.View
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.elrerix.base.tools.SharedPreferenceHelper
import com.google.android.material.tabs.TabLayout
import com.ye.aiface.ui.SplashActivity
import com.ye.aiface.ui.face.AgreementActivity
import com.ye.aiface.ui.main.MainActivity
import com.ye.aiface.widget.UserAgreementDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StartAndAgreementTest {

    @Before
    fun backend() {
        Backend.server
    }

    /**
     * With false as the default, "never answered" and "denied" both read back as false.
     */
    private fun agreed(): Boolean? = SharedPreferenceHelper.getValue<Boolean>(
        RuntimeEnvironment.getApplication(), "SP_USER_AGREEMENT_AGREE", false
    )

    @Test
    fun firstLaunchAsksForAgreementThenMainShowsFourTabsAndLaterLaunchesSkipIt() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // setup() runs the splash through to resumed, so a dialog shown on first launch is already
        // the latest one.
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is UserAgreementDialog && dialog.isShowing)

        dialog.findViewById<View>(R.id.btnAgree).performClick()
        assertEquals(true, agreed())
        // Advancing the main looper by 500 ms lets a delayed start of the next screen run, and
        // MainActivity is expected within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        val main = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        // The splash finishes itself once it hands over to MainActivity.
        assertTrue(splash.isFinishing)

        // The started intent is passed on, so MainActivity is built from exactly what the splash
        // sent.
        val tabs = Robolectric.buildActivity(MainActivity::class.java, main).setup().get()
            .findViewById<TabLayout>(R.id.tab_layout_activity_main_bottom)
        assertEquals(4, tabs.tabCount)

        fun agreementDialogs() = ShadowDialog.getShownDialogs().count { it is UserAgreementDialog }
        // The dialogs are counted before and after, because the first agreement dialog is still in
        // ShadowDialog's list of shown dialogs.
        val agreementDialogsBefore = agreementDialogs()
        val again = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertEquals(agreementDialogsBefore, agreementDialogs())
        // With the agreement already stored, the second splash shows no dialog but must still
        // start MainActivity after the same 500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(MainActivity::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
    }

    @Test
    fun denyingClosesTheAppAndRecordsNothing() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnDeny).performClick()
        assertTrue(splash.isFinishing)
        // Denying stores nothing, so the false default is read back.
        assertEquals(false, agreed())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        // This is still null after the delay, so denying never starts another screen.
        assertNull(shadowOf(splash).nextStartedActivity)
    }

    @Test
    fun agreementLinkOpensTheAgreementTextAndLeavesTheDialogOpen() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.tvUserAgreement).performClick()
        val opened = shadowOf(splash).nextStartedActivity
        assertEquals(AgreementActivity::class.java.name, opened.component!!.className)
        // The link leaves the dialog open, so the user comes back to it after reading.
        assertTrue(dialog.isShowing)
        val agreement = Robolectric.buildActivity(AgreementActivity::class.java, opened).setup().get()
        // The title and the body text must both come from the agreement screen's own views.
        assertEquals("用户协议", agreement.findViewById<TextView>(R.id.tv_quick_title).text.toString())
        assertTrue(agreement.findViewById<TextView>(R.id.tv_agreement_content).text.startsWith("用户协议"))
    }
}
