/*
 * Checks that the home screen's report button signs a signed-out user in on the first press and
 * then opens CheckReportActivity. It also checks that a second press opens that screen at once.
 * Sign-in is judged by the stored SP_UUID matching the uuid of the user the repository returns.
 */
package com.ye.aiface

import android.view.View
import com.elrerix.base.tools.SharedPreferenceHelper
import com.ye.aiface.source.repository.CommonRepository
import com.ye.aiface.ui.face.CheckReportActivity
import com.ye.aiface.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SignInTest {

    @Before
    fun signedOut() {
        // Reading Backend.server starts the local stub server once per JVM and points the app at
        // it. Clearing App.uuid makes each test start signed out.
        Backend.server
        App.uuid = null
    }

    @Test
    fun homeReportButtonSignsInOnceThenGoesOnWithoutARequest() {
        val app = RuntimeEnvironment.getApplication()
        // This records the user agreement as accepted before the main screen is built.
        CommonRepository().agreeAgreement()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val button = main.findViewById<View>(R.id.btnFaceReport)

        button.performClick()
        val started = shadowOf(main)
        // The first press waits on a server round trip, so the main looper runs until some screen
        // has been started.
        waitFor { started.peekNextStartedActivity() != null }
        assertEquals(CheckReportActivity::class.java.name, started.nextStartedActivity.component!!.className)
        val uuid = SharedPreferenceHelper.getValue<String>(app, "SP_UUID", "")
        val user = CommonRepository().getUserInfo()
        assertNotNull(uuid)
        assertEquals(uuid, user!!.uuid)

        // Signed in: the button goes on at once, with no request to wait for.
        button.performClick()
        // There is no waitFor here, so the click itself must already have recorded the start.
        assertEquals(CheckReportActivity::class.java.name, started.nextStartedActivity.component!!.className)
        assertEquals(uuid, SharedPreferenceHelper.getValue<String>(app, "SP_UUID", ""))
    }
}
