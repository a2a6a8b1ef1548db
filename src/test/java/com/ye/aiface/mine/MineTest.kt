/*
 * Robolectric tests of the "mine" tab and the profile, update, contact and settings screens, run
 * against the shared local Backend.server. The click helper performs a click and returns the class
 * of the activity it started, or null. The tab test checks that most buttons need a stored user
 * while contact and agreement always open. The profile test then changes the name on the server,
 * renames, uploads avatars from the gallery and the camera, and ends with a device the server does
 * not know. Screens started by a click are not launched by Robolectric, so each next screen is
 * built by hand with buildActivity.
 */
package com.ye.aiface.mine

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.ye.aiface.App
import com.ye.aiface.Backend
import com.ye.aiface.R
import com.ye.aiface.signIn
import com.ye.aiface.source.repository.CommonRepository
import com.ye.aiface.ui.customer.ContactUsActivity
import com.ye.aiface.ui.face.AgreementActivity
import com.ye.aiface.ui.face.CheckReportActivity
import com.ye.aiface.ui.main.DefaultActivity
import com.ye.aiface.ui.main.MainActivity
import com.ye.aiface.ui.mine.MineActivity
import com.ye.aiface.ui.mine.SettingActivity
import com.ye.aiface.ui.mine.update.UpdateAvatarActivity
import com.ye.aiface.ui.mine.update.UpdateMobileActivity
import com.ye.aiface.ui.mine.update.UpdateNameActivity
import com.ye.aiface.ui.order.OrderListActivity
import com.ye.aiface.ui.report.MyAddsFaceReportActivity
import com.ye.aiface.utils.CommonUtils
import com.ye.aiface.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboCursor
import org.robolectric.shadows.ShadowBitmapFactory
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)

class MineTest {

    /**
     * Backend.server is read for its side effect so the server exists before any request; a null
     * App.uuid leaves each test signed out.
     */
    @Before
    fun signedOut() {
        Backend.server
        App.uuid = null
    }

    /**
     * nextStartedActivity takes the intent off the shadow's queue. Each call therefore sees only
     * the activity this click started, or null when it started none.
     */
    private fun Activity.click(id: Int): String? {
        findViewById<View>(id).performClick()
        return shadowOf(this).nextStartedActivity?.component?.className
    }

    @Test
    fun mineTabOpensItsScreensOnlyForAStoredUserButContactAndAgreementAlways() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        // Tab index 3 is the mine tab.
        main.findViewById<TabLayout>(R.id.tab_layout_activity_main_bottom).getTabAt(3)!!.select()
        waitFor { true }
        val gated = mapOf(
            R.id.tv_user_name to MineActivity::class.java, R.id.iv_avatar to MineActivity::class.java,
            R.id.btnMyReport to MyAddsFaceReportActivity::class.java, R.id.btnAddReport to CheckReportActivity::class.java,
            R.id.btnMyOrder to OrderListActivity::class.java, R.id.btn_setting to SettingActivity::class.java
        )
        // Signed out, every gated view starts nothing and shows the not-signed-in toast instead.
        gated.keys.forEach {
            assertNull(main.click(it))
            assertEquals("你未登录，请去首页先生成一份报告吧！", ShadowToast.getTextOfLatestToast())
        }
        // Contact and agreement open even with no user.
        assertEquals(ContactUsActivity::class.java.name, main.click(R.id.btn_contact_us))
        assertEquals(AgreementActivity::class.java.name, main.click(R.id.btn_agreement))

        signIn()
        // signIn stores a user; pausing and resuming the activity is what the test relies on for
        // the tab to show the signed-in label.
        controller.pause().resume()
        assertEquals("查看信息", main.findViewById<TextView>(R.id.tv_user_name).text.toString())
        // With a user stored, each gated view opens its own screen.
        gated.forEach { (id, screen) -> assertEquals(screen.name, main.click(id)) }
    }

    @Test
    fun profileShowsTheStoredUserThenTheServersAndChangesNameAndAvatar() {
        val user = signIn()
        // The name is changed on the server first, so the profile has to show the stored user and
        // then replace the name with the server's.
        CommonRepository().updateUserName("服务端", user.id.toLong()).blockingFirst()
        val controller = Robolectric.buildActivity(MineActivity::class.java).setup()
        val mine = controller.get()
        val name = mine.findViewById<TextView>(R.id.tvUserName)
        assertEquals(user.id.toString(), mine.findViewById<TextView>(R.id.tvUserId).text.toString())
        // The id shows at once from the stored user, while the name changes only when the server's
        // answer arrives.
        waitFor { name.text == "服务端" }
        // The server's answer is also written back to the stored user.
        assertEquals("服务端", CommonRepository().getUserInfo()!!.name)
        assertEquals(DefaultActivity::class.java.name, mine.click(R.id.btnUpdateMobile))
        // The started screen is built separately, because Robolectric records the intent without
        // launching it.
        val mobile = Robolectric.buildActivity(UpdateMobileActivity::class.java).setup().get()
        assertEquals("修改手机号", mobile.findViewById<TextView>(R.id.tv_quick_title).text.toString())
        assertTrue(mobile.findViewById<ViewGroup>(R.id.content).getChildAt(0) is EditText)

        // Name: an empty one is refused, a new one is saved trimmed on the server and here.
        assertEquals(UpdateNameActivity::class.java.name, mine.click(R.id.btnUpdateUserName))
        val update = Robolectric.buildActivity(UpdateNameActivity::class.java).setup().get()
        val edit = update.findViewById<EditText>(R.id.editName)
        // The edit field starts with the current name.
        assertEquals("服务端", edit.text.toString())
        edit.setText("")
        // An empty name shows a toast and keeps the screen open.
        update.click(R.id.btnCommit)
        assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast())
        assertFalse(update.isFinishing)
        // The surrounding spaces are trimmed: "  新名字 " is saved as "新名字" both in the stored user
        // and on the server.
        edit.setText("  新名字 ")
        update.click(R.id.btnCommit)
        waitFor { update.isFinishing }
        assertEquals("新名字", CommonRepository().getUserInfo()!!.name)
        assertEquals("新名字", CommonRepository().getCustomerInfo(user.id).blockingFirst().data.name)

        // Avatar: a gallery pick with no file path, then one that is no image, each say so.
        assertEquals(UpdateAvatarActivity::class.java.name, mine.click(R.id.ivAvatar))
        val screen = Robolectric.buildActivity(UpdateAvatarActivity::class.java).setup()
        // var, because recreate below replaces the activity instance.
        var avatar = screen.get()
        // Opens the bottom sheet from tv_right and clicks the item at that index; index 1 starts
        // the gallery and index 0 the camera, for a result.
        fun choose(item: Int): Intent {
            avatar.click(R.id.tv_right)
            (ShadowDialog.getLatestDialog().findViewById<ViewGroup>(R.id.ll_simple_bottom_sheet_items)).getChildAt(item).performClick()
            return shadowOf(avatar).nextStartedActivityForResult.intent
        }
        // A text file placed in the image folder serves as a picked file that is not an image.
        val notImage = File(CommonUtils.getImageRootFile(), "note.txt").apply { writeText("note") }.path
        ShadowBitmapFactory.setAllowInvalidImageData(false) // as on a device: no bitmap from a text file
        // A null path and a non-image path each end in their own failure toast.
        listOf(null to "未获取到图片", notImage to "头像上传失败").forEach { (path, message) ->
            shadowOf(avatar.contentResolver).setCursor(RoboCursor().apply { setColumnNames(listOf(MediaStore.Images.Media.DATA)); setResults(arrayOf(arrayOf<Any?>(path))) })
            shadowOf(avatar).receiveResult(choose(1), Activity.RESULT_OK, Intent().setData(Uri.parse("content://gallery/1")))
            waitFor { ShadowToast.getTextOfLatestToast() == message }
        }
        ShadowBitmapFactory.setAllowInvalidImageData(true)

        // A camera photo, while the system recreated the screen, compressed and uploaded.
        val camera = choose(0)
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        // The result goes to the recreated instance, so that instance must still know where the
        // camera wrote the photo.
        avatar = screen.recreate().get()
        val output = camera.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // Writes a 300 by 300 grey JPEG into the file named by the output URI's last segment,
        // standing for the camera's photo.
        File(CommonUtils.getImageRootFile(), output.lastPathSegment!!).outputStream().use {
            Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GRAY) }
                .compress(Bitmap.CompressFormat.JPEG, 90, it)
        }
        shadowOf(avatar).receiveResult(camera, Activity.RESULT_OK, null)
        // The screen finishes after the upload, and the server then holds a head icon for the
        // user.
        waitFor { avatar.isFinishing }
        assertEquals("头像上传成功", ShadowToast.getTextOfLatestToast())
        assertNotNull(CommonRepository().getCustomerInfo(user.id).blockingFirst().data.headIcon)

        // Back on the profile, the server no longer knows this device: its message shows.
        App.uuid = "unknown-device"
        // Resuming the profile fetches the user again, and the server's refusal for this unknown
        // device shows as a toast.
        controller.pause().resume()
        waitFor { ShadowToast.getTextOfLatestToast() == "请先登录" }
    }

    @Test
    fun contactUsShowsTheServersQqAndWechat() {
        val contact = Robolectric.buildActivity(ContactUsActivity::class.java).setup().get()
        // The QQ and WeChat values come from the local server, so the test waits for the fetch.
        waitFor { contact.findViewById<TextView>(R.id.tvQQ).text.toString() == "800012345" }
        assertEquals("face_service", contact.findViewById<TextView>(R.id.tvWechat).text.toString())
    }

    @Test
    fun settingsOpenTheAgreement() {
        val setting = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        assertEquals(AgreementActivity::class.java.name, setting.click(R.id.btnAgreement))
    }
}
